/*
 * Logs errors under tag Tracker; code 7 with "Run task failed" becomes "[7] Run task failed".
 */
package tracker

import android.util.Log

class TrackerLogger {

    fun error(code: Int, t: Throwable?, msg: String) {
        Log.e("Tracker", "[$code] $msg", t)
    }
}
