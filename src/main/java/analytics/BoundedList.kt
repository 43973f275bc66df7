/*
 * A list guarded by its own lock that drops items from the front once it exceeds capacity;
 * snapshot returns a copy.
 */
package analytics

/** Keeps the latest [capacity] items, dropping the oldest. */
class BoundedList(@JvmField var capacity: Int) {

    @JvmField
    var items: MutableList<Any?> = ArrayList()

    @Synchronized
    fun add(item: Any?) {
        items.add(item)
        // A loop rather than one removal, so a lowered capacity is enforced fully on the next add.
        while (items.size > capacity) {
            items.removeAt(0)
        }
    }

    @Synchronized
    fun snapshot(): List<Any?> = ArrayList(items)
}
