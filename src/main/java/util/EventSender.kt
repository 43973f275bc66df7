/*
 * Forwards context, code, channel and payload unchanged to WorkDispatcher.sendEvent.
 */
package util

import android.content.Context
import dispatch.Channel
import dispatch.WorkDispatcher

object EventSender {

    @JvmStatic
    fun send(context: Context?, code: Int, channel: Channel?, obj: Any?) {
        WorkDispatcher.sendEvent(context, code, channel, obj)
    }
}
