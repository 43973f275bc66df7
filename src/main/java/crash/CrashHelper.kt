/*
 * Logs at info level under the CrashHelper tag and builds path builders through PathHelper.
 */
package crash

import android.util.Log
import files.PathHelper

object CrashHelper {

    @JvmStatic
    fun log(msg: String) {
        Log.i("CrashHelper", msg)
    }

    @JvmStatic
    fun pathBuilder(path: String?): StringBuilder = PathHelper.pathBuilder(path)
}
