/*
 * Locates the heartbeat timestamp file from a context that is set at runtime, and writes text
 * through CommonUtils. lastWriteUptime is a shared volatile marker.
 */
package tracker

import android.content.Context
import common.CommonUtils
import java.io.File
import java.io.IOException

/** The heartbeat's timestamp file, under the app's files. */
object FileStore {

    @Volatile
    @JvmField
    var lastWriteUptime = 0L

    @JvmField
    var context: Context? = null

    @JvmStatic
    @Throws(IOException::class)
    fun timestampFile(): File = File((context ?: throw IOException("no context")).filesDir, "heartbeat_time")

    @JvmStatic
    @Throws(IOException::class)
    fun writeText(text: String, file: File, append: Boolean) {
        CommonUtils.writeText(text, file, append)
    }
}
