/*
 * Holds warning strings in a plain HashSet shared across the process, without locking.
 */
package animlog

object WarningLog {

    /** Warnings already logged in this process. */
    @JvmField
    val loggedWarnings: MutableSet<String> = HashSet()
}
