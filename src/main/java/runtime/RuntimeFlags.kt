/*
 * Holds one volatile switch, so a write from the app's thread is seen by readers on background
 * threads.
 */
package runtime

object RuntimeFlags {

    /** Set by the app once crash files may be uploaded. */
    @Volatile
    @JvmField
    var ready = false
}
