/*
 * Holds the settings, a JSON header and nullable ssid, uuid and uuid type; each getter returns its
 * field as last set, or null until then.
 */
package common

import org.json.JSONObject

/** The app's settings and the device's ids; [header] holds those from registration. */
class DeviceInfo(@JvmField val settings: AppSettings) {

    @JvmField
    val header = JSONObject()

    @JvmField
    var ssid: String? = null

    @JvmField
    var uuid: String? = null

    @JvmField
    var uuidType: String? = null

    fun getSsid(): String? = ssid

    fun getUuid(): String? = uuid

    fun getUuidType(): String? = uuidType
}
