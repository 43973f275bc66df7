/*
 * Holds a crash count, a start uptime and a started flag. getCountFile places native_crash_count
 * directly in the files directory and throws when context is null.
 */
package app.tracker

import android.content.Context
import java.io.File

/** Counts native crashes across starts, in a file under the app's files. */
class NativeCrashGuard(@JvmField val context: Context?) {

    @JvmField
    var crashCount = 0

    @JvmField
    var startUptime = 0L

    @JvmField
    var started = false

    fun getCountFile(): File = File(context!!.filesDir, "native_crash_count")
}
