/*
 * Logs a throwable at error level under the given tag, using its toString as the message.
 */
package report

import android.util.Log

object Reporter {

    @JvmStatic
    fun report(tag: String, t: Throwable) {
        Log.e(tag, t.toString(), t)
    }
}
