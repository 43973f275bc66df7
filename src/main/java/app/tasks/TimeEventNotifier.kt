/*
 * Listeners sit in a copy-on-write set, so they can change during a tick. start sends the first
 * job at once, and the queueing handler holds it if no target exists yet.
 */
package app.tasks

import android.os.Message
import java.util.concurrent.CopyOnWriteArraySet

/** Tells its listeners the time every 30 s, through job 0 on [handler]. */
class TimeEventNotifier(@JvmField val handler: MessageQueueHandler) {

    @JvmField
    val listeners = CopyOnWriteArraySet<TimeEventListener>()

    fun start() {
        handler.sendDelayed(Message.obtain(handler.target, TaskRunnable(this, 0)), 0L)
    }
}
