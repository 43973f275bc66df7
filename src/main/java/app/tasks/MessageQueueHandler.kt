/*
 * Sends straight to the target handler when one is set, and otherwise queues the message.
 * Assigning a non-null target posts the drain job on that handler, while a null assignment posts
 * nothing. Both queues are concurrent, so any thread may add while a drain runs.
 */
package app.tasks

import android.os.Handler
import android.os.Message
import android.os.SystemClock
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Sends messages to [target], holding them while there is none. Setting a target posts the drain
 * job [drainTaskId], which replays the held messages.
 */
open class MessageQueueHandler(private val drainTaskId: Int = 2) {

    @JvmField
    val frontMessages: Queue<Message> = ConcurrentLinkedQueue()

    @JvmField
    val delayedMessages: Queue<QueuedMessage> = ConcurrentLinkedQueue()

    var target: Handler? = null
        set(value) {
            field = value
            value?.post(TaskRunnable(this, drainTaskId))
        }

    fun sendDelayed(msg: Message, delayMillis: Long) {
        val handler = target
        if (handler != null) {
            handler.sendMessageDelayed(msg, delayMillis)
        } else {
            // Stores an absolute due time: a 500 ms delay at uptime 10000 is due at 10500.
            delayedMessages.add(QueuedMessage(msg, SystemClock.uptimeMillis() + delayMillis))
        }
    }
}
