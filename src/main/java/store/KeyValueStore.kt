/*
 * Two-method string store whose values may be null on both write and read.
 */
package store

/** Keeps strings by key; handed in by the app. */
interface KeyValueStore {
    fun putString(key: String, value: String?)

    fun getString(key: String): String?
}
