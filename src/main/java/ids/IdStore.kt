/*
 * Stores a value of any type and loads it back as a string.
 */
package ids

interface IdStore {
    fun save(value: Any?)

    fun load(): String?
}
