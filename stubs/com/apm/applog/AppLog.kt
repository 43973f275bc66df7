// Stand-in for the analytics SDK's AppLog: one instance per app id, holding what its caller set.
package com.apm.applog

import java.util.concurrent.ConcurrentHashMap

class AppLog private constructor() {

    @JvmField
    var userUniqueId: String? = null

    @JvmField
    var ssid: String? = null

    @JvmField
    var abSdkVersion: String? = null

    fun getUserUniqueID(): String? = userUniqueId

    fun getSsid(): String? = ssid

    fun getAbSdkVersion(): String? = abSdkVersion

    companion object {
        private val instances = ConcurrentHashMap<String, AppLog>()

        /** The instance for this app id, or null when none was made. */
        @JvmStatic
        fun getInstance(appId: String?): AppLog? = appId?.let { instances[it] }

        @JvmStatic
        fun newInstance(appId: String): AppLog = instances.getOrPut(appId) { AppLog() }
    }
}
