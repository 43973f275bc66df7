/*
 * Starts a StringBuilder with the path, or an empty one when the path is null.
 */
package files

object PathHelper {

    /** A builder that starts with [path], for appending names to it. */
    @JvmStatic
    fun pathBuilder(path: String?): StringBuilder = StringBuilder(path ?: "")
}
