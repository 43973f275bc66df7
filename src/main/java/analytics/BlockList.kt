/*
 * Keeps the reserved key names in one shared static array.
 */
package analytics

object BlockList {

    /** Reserved: the keys that EventTracker writes into each event itself. */
    @JvmField
    val names = arrayOf("id", "ts", "__t", "__i", "_\$sp", "ds", "pn", "\$st_fl")
}
