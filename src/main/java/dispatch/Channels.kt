/*
 * Holds the default channel, one EventInbox per process.
 */
package dispatch

object Channels {

    /** Receives the events that EventTracker sends. */
    @JvmField
    val defaultChannel: Channel = EventInbox()
}
