/*
 * A callback handed a time value on each tick.
 */
package app.tasks

/** Told the wall-clock time on each tick of a [TimeEventNotifier]. */
interface TimeEventListener {
    fun onTimeEvent(time: Long)
}
