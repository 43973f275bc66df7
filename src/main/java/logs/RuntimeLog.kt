/*
 * Static wrappers that log info text, or a throwable with its text and stack.
 */
package logs

import android.util.Log

object RuntimeLog {

    @JvmStatic
    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun error(tag: String, t: Throwable) {
        Log.e(tag, t.toString(), t)
    }
}
