/*
 * A singleton that fills each {} in turn with the next argument and writes through
 * android.util.Log, using LogManager as the tag when none is given.
 */
package logger

import android.util.Log

/** Logs through android.util.Log; each "{}" in a message takes the next argument. */
class LogManager private constructor() {

    /** level 0 is verbose, 1 debug, 2 info, 3 warn, 4 error. */
    fun log(level: Int, tag: String?, msg: String, vararg args: Any?) {
        // Log.VERBOSE is 2, so levels 0 to 4 map to VERBOSE through ERROR.
        Log.println(Log.VERBOSE + level, tag ?: TAG, format(msg, args))
    }

    fun error(tag: String?, msg: String, t: Throwable?, vararg args: Any?) {
        Log.e(tag ?: TAG, format(msg, args), t)
    }

    private fun format(msg: String, args: Array<out Any?>): String {
        val out = StringBuilder()
        var start = 0
        for (arg in args) {
            val at = msg.indexOf("{}", start)
            // Extra arguments are dropped and unfilled {} stay literal: "a {} b {}" with 1 gives
            // "a 1 b {}".
            if (at < 0) {
                break
            }
            out.append(msg, start, at).append(arg)
            start = at + 2
        }
        return out.append(msg, start, msg.length).toString()
    }

    companion object {
        private const val TAG = "LogManager"
        private val instance = LogManager()

        @JvmStatic
        fun getInstance(): LogManager = instance
    }
}
