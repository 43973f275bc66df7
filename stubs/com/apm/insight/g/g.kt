// Stand-in for the crash SDK's settings: whether the main-looper monitor runs (q) and where Java
// crashes are uploaded. The URL is a setting: runs and tests point it at a server on this machine.
package com.apm.insight.g

@JvmField
var q = false

object g {

    @JvmField
    var uploadUrl: String? = System.getProperty("crash.upload.url")

    @JvmStatic
    fun getJavaCrashUploadUrl(): String? = uploadUrl
}
