/*
 * Appends each code and payload as a pair to a copy-on-write list, so other threads can iterate it
 * while events arrive.
 */
package dispatch

import java.util.concurrent.CopyOnWriteArrayList

/** The end of the event path: keeps each event it receives, in order, with its code. */
class EventInbox : Channel {

    @JvmField
    val received = CopyOnWriteArrayList<Pair<Int, Any?>>()

    override fun onEvent(what: Int, obj: Any?) {
        received.add(Pair(what, obj))
    }
}
