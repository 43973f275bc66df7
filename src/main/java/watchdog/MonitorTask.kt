/*
 * Detects a stalled main thread with a ping flag. Each check records whether the previous ping has
 * run, clears the flag and posts a new ping to the main looper. execute starts the heartbeat's
 * tick on the default handler immediately.
 */
package watchdog

import android.os.Handler
import android.os.Looper
import pulse.HeartbeatTask
import runtime.ThreadUtils

/**
 * Watches the main thread: each heartbeat tick pings it, and a ping still unanswered at the next
 * tick marks it [blocked].
 */
class MonitorTask {

    @JvmField
    val lock = Any()

    @JvmField
    val heartbeat = HeartbeatTask(this)

    @Volatile
    @JvmField
    var blocked = false

    /**
     * Starts true, so the very first check never reports blocked.
     */
    @Volatile
    private var answered = true

    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmField
    val checkTask = Runnable {
        // The lock keeps the read of answered and its reset together for other holders of lock.
        // The main thread's write happens outside the lock and relies on the field being volatile.
        synchronized(lock) {
            // Suppose a ping is posted at one tick. If the main thread runs it before the next
            // tick, answered is true and blocked becomes false; if not, blocked becomes true.
            blocked = !answered
            answered = false
            mainHandler.post { answered = true }
        }
    }

    fun execute() {
        ThreadUtils.defaultHandler().postDelayed(heartbeat.tickTask, 0L)
    }
}
