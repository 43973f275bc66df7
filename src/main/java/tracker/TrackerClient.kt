/*
 * Collects JSON events and sends each one to the default channel with code 4097. The tests show
 * job 20 leaves events queued while there is no config, while getConfig is blocked, or while
 * enter_background_not_send is true.
 */
package tracker

import dispatch.Channels
import org.json.JSONObject
import util.EventSender

/** Queues events and flushes them to the default channel (job 20 on going to background). */
class TrackerClient {

    /** Holds the client's config once it is read. */
    class Runtime {
        @JvmField
        var config: TrackerConfig? = null
    }

    @JvmField
    val runtime = Runtime()

    @JvmField
    val logger = TrackerLogger()

    @JvmField
    val blockedApis: MutableSet<String> = HashSet()

    @JvmField
    val events = ArrayList<JSONObject>()

    fun isApiBlocked(name: String): Boolean = name in blockedApis

    fun flush() {
        // Copies and clears in one locked step, so an add that also locks events is neither lost
        // nor sent twice. The sending below runs outside the lock.
        val sending = synchronized(events) { ArrayList(events).also { events.clear() } }
        for (event in sending) {
            // The null context and the code are passed unchanged to WorkDispatcher.sendEvent.
            EventSender.send(null, 4097, Channels.defaultChannel, event)
        }
    }
}
