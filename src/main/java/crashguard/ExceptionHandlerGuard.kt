/*
 * Installing makes this the default uncaught-exception handler and remembers the one it replaced.
 * Each exception is passed to that handler, or dropped when there was none.
 */
package crashguard

import app.tasks.TaskRunnable

/** The default uncaught-exception handler; passes each exception on to the one it replaced. */
class ExceptionHandlerGuard : Thread.UncaughtExceptionHandler {

    @JvmField
    var recheckCount = 0

    @JvmField
    val recheckTask = TaskRunnable(this, 8)

    private var previous: Thread.UncaughtExceptionHandler? = null

    @Synchronized
    fun install() {
        val current = Thread.getDefaultUncaughtExceptionHandler()
        // A repeat install is skipped, so previous never becomes this guard itself, which would
        // make the handler call itself forever.
        if (current !== this) {
            previous = current
            Thread.setDefaultUncaughtExceptionHandler(this)
        }
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        previous?.uncaughtException(t, e)
    }
}
