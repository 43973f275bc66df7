/*
 * Holds a session id, an active-event flag and a process-wide start type.
 */
package launch

class Session {

    @JvmField
    var id: String? = null

    @JvmField
    var hasActiveEvent = false

    companion object {
        @JvmField
        var startType = 0
    }
}
