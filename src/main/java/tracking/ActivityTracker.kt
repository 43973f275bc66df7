/*
 * A process-wide volatile slot for the last activity event; it is untyped and starts null.
 */
package tracking

object ActivityTracker {

    /** The last activity event seen, if any. */
    @Volatile
    @JvmField
    var lastEvent: Any? = null
}
