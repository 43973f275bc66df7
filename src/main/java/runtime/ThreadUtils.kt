/*
 * Lazily starts one background HandlerThread and returns the same SafeHandler, bound to that
 * thread's looper, on every call. Because lazy initialisation is synchronized, callers never
 * receive the handler before its target is set.
 */
package runtime

import android.os.Handler
import android.os.HandlerThread

object ThreadUtils {

    private val handler: SafeHandler by lazy {
        val thread = HandlerThread("default-handler")
        thread.start()
        SafeHandler().also { it.target = Handler(thread.looper) }
    }

    /** The process-wide handler, on a background thread. */
    @JvmStatic
    fun defaultHandler(): SafeHandler = handler
}
