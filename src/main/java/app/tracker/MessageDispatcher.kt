/*
 * The main Looper prints these two prefixes before and after each message when a printer is
 * installed. The text after the dispatch prefix becomes the label, and any other line is ignored.
 */
package app.tracker

import android.util.Printer

/** Turns the Looper's dispatch lines into start and end calls on [MonitorRegistry.listeners]. */
class MessageDispatcher : Printer {

    override fun println(x: String?) {
        if (x == null) {
            return
        }
        // Copies the list under its lock, so listeners added or removed during callbacks do not
        // disturb this iteration.
        val listeners = synchronized(MonitorRegistry.listeners) { ArrayList(MonitorRegistry.listeners) }
        if (x.startsWith(">>>>> Dispatching to ")) {
            val label = x.substring(">>>>> Dispatching to ".length)
            for (listener in listeners) {
                listener.onMessageStart(label)
            }
        } else if (x.startsWith("<<<<< Finished to ")) {
            for (listener in listeners) {
                listener.onMessageEnd()
            }
        }
    }
}
