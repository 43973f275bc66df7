/*
 * A mutable record of one launch. Each field has a matching column in the launch table that
 * LaunchStore writes, and setTimestamp only assigns ts.
 */
package events

/** The event stored for each app launch. */
class LaunchEvent {

    @JvmField
    var sid: String? = null

    @JvmField
    var localId = 0L

    @JvmField
    var ts = 0L

    @JvmField
    var appVersion: String? = null

    @JvmField
    var appChannel: String? = null

    @JvmField
    var sessionType = 0

    @JvmField
    var userUniqueId: String? = null

    @JvmField
    var ssid: String? = null

    @JvmField
    var abSdkVersion: String? = null

    @JvmField
    var flags = 0

    fun setTimestamp(time: Long) {
        ts = time
    }
}
