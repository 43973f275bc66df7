/*
 * Holds one process-wide inbox as the exit-event channel.
 */
package analytics

import dispatch.Channel
import dispatch.EventInbox

object EventCallbacks {

    /** Receives the exit event (8210). */
    @JvmField
    val instance: Channel = EventInbox()
}
