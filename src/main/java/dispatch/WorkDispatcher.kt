/*
 * Creates one worker thread and handler on first use. sendEvent ignores the context and sends a
 * message tagged with the code; its callback calls the channel's onEvent, or does nothing for a
 * null channel. hasEvent looks for a message with that code still queued.
 */
package dispatch

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message

/** One worker thread that hands events to their channels. */
object WorkDispatcher {

    @Volatile
    private var handler: Handler? = null

    @JvmStatic
    @Synchronized
    fun start(): Handler = handler ?: HandlerThread("work-dispatcher").let {
        it.start()
        Handler(it.looper).also { created -> handler = created }
    }

    @JvmStatic
    fun sendEvent(context: Context?, what: Int, callback: Channel?, obj: Any?) {
        val worker = start()
        val msg = Message.obtain(worker) { callback?.onEvent(what, obj) }
        msg.what = what
        worker.sendMessage(msg)
    }

    /** Whether an event with this code is still queued. */
    @JvmStatic
    fun hasEvent(what: Int): Boolean = handler?.hasMessages(what) == true
}
