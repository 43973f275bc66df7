/*
 * Shared static slots for one dispatcher, an init flag and the listener list; code that copies the
 * list locks on it.
 */
package app.tracker

/** The process-wide dispatcher of main-looper messages and the listeners it tells. */
object MonitorRegistry {

    @JvmField
    var initialized = false

    @JvmField
    var dispatcher: MessageDispatcher? = null

    @JvmField
    val listeners = ArrayList<SampleListener>()
}
