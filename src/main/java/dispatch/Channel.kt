/*
 * Receivers get an event code and a payload. init ignores the context and only starts the
 * dispatcher's worker thread.
 */
package dispatch

import android.content.Context

/** Receives the events that [WorkDispatcher] hands on, on its worker thread. */
interface Channel {

    fun onEvent(what: Int, obj: Any?)

    companion object {
        /** Readies the channels: starts the dispatcher's worker thread. */
        @JvmStatic
        fun init(context: Context?) {
            WorkDispatcher.start()
        }
    }
}
