/*
 * A callback that turns a text and its key into a nullable string.
 */
package convert

/** Converts a value's text; handed in by the app. */
interface Converter {
    fun apply(text: String?, key: String?): String?
}
