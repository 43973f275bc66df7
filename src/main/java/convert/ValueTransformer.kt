/*
 * Turns any value and its key into a string, with an optional converter.
 */
package convert

interface ValueTransformer {
    fun transform(value: Any?, key: String?, converter: Converter?): String?
}
