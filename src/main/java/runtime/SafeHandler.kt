/*
 * Queues Runnables after a delay by wrapping each in a Message aimed at the inherited target.
 * ThreadUtils assigns that target before handing the handler out.
 */
package runtime

import android.os.Message
import app.tasks.MessageQueueHandler

/** A [MessageQueueHandler] whose drain (job 12) goes on past a failing message. */
class SafeHandler : MessageQueueHandler(12) {

    fun postDelayed(r: Runnable, delayMillis: Long) {
        sendDelayed(Message.obtain(target, r), delayMillis)
    }
}
