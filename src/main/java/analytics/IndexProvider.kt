/*
 * A singleton with no state: fromStamp returns its argument unchanged, null included, and fromTime
 * returns the time's decimal digits.
 */
package analytics

/** Gives an event's "__i" index from the app's stamp or, without one, from the event time. */
class IndexProvider private constructor() {

    fun fromStamp(stamp: String?): String? = stamp

    fun fromTime(time: Long): String? = time.toString()

    companion object {
        private val instance = IndexProvider()

        @JvmStatic
        fun getInstance(): IndexProvider = instance
    }
}
