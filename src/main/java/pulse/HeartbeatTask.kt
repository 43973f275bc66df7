/*
 * Holds one MonitorTask's stop flag and its reusable tick runnable. lastTickUptime is shared by
 * all instances. Both flags are volatile, so a write made on one thread is seen by the ticking
 * thread.
 */
package pulse

import app.tasks.TaskRunnable
import watchdog.MonitorTask

/** Runs the watchdog's check every 500 ms (job 6) until [stopped]. */
class HeartbeatTask(@JvmField val monitor: MonitorTask) {

    @Volatile
    @JvmField
    var stopped = false

    @JvmField
    val tickTask = TaskRunnable(this, 6)

    companion object {
        @Volatile
        @JvmField
        var lastTickUptime = 0L
    }
}
