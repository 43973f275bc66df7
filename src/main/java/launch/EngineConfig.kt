/*
 * Fixed, nullable app id, version and channel, plus a mutable header object for device ids.
 */
package launch

import org.json.JSONObject

/** The app's identity for launch events; [header] holds the device ids once known. */
class EngineConfig(private val appId: String?, private val appVersion: String?, private val appChannel: String?) {

    @JvmField
    val header = JSONObject()

    fun getAppId(): String? = appId

    fun getAppVersion(): String? = appVersion

    fun getAppChannel(): String? = appChannel
}
