/*
 * Converts the kernel's clock-tick rate into milliseconds per tick, returning 10 when anything
 * fails.
 */
package timing

import android.system.Os
import android.system.OsConstants

object ClockInfo {

    /** Milliseconds per clock tick; 10 when the system will not say. */
    @JvmStatic
    fun getTickMillis(): Long = try {
        // Uses integer division: 100 ticks per second gives 10. A rate of zero throws
        // ArithmeticException, which is caught below.
        1000L / Os.sysconf(OsConstants._SC_CLK_TCK)
    } catch (e: Throwable) {
        10L
    }
}
