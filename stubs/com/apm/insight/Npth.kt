// Stand-in for the crash SDK's entry class: only whether uploads are stopped.
package com.apm.insight

object Npth {

    @Volatile
    @JvmField
    var stopUpload = false

    @JvmStatic
    fun isStopUpload(): Boolean = stopUpload
}
