/*
 * Provides one process-wide monitor thread and lets it be started at most once, however many
 * callers ask.
 */
package scheduler

import android.os.HandlerThread

/** The monitor's background thread. */
class Scheduler private constructor() : HandlerThread("monitor-scheduler") {

    companion object {
        private val instance = Scheduler()

        @JvmStatic
        fun current(): Scheduler = instance

        /** Starts the thread unless it runs already. */
        @JvmStatic
        fun start(scheduler: Scheduler) {
            // The lock and the NEW check together stop a second call, even from another thread,
            // from calling start again. Thread would reject that second call with
            // IllegalThreadStateException.
            synchronized(scheduler) {
                if (scheduler.state == Thread.State.NEW) {
                    scheduler.start()
                }
            }
        }
    }
}
