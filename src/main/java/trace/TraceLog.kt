/*
 * Writes debug logs under the fixed tag TraceLog, with an optional throwable.
 */
package trace

import android.util.Log

object TraceLog {

    @JvmStatic
    fun debug(msg: String, t: Throwable?) {
        Log.d("TraceLog", msg, t)
    }
}
