package files

object PathHelper {

    @JvmField
    var enabled = true

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    /** A builder that starts with [path], for appending names to it. */
    @JvmStatic
    fun pathBuilder(path: String?): StringBuilder = StringBuilder(path ?: "")
}
