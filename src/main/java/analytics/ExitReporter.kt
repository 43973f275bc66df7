/*
 * Preparing only starts the shared dispatcher's worker thread, since Channel.init ignores the
 * context.
 */
package analytics

import android.content.Context
import dispatch.Channel

object ExitReporter {

    /** Readies the channel that the exit event goes to. */
    @JvmStatic
    fun prepare(context: Context?) {
        Channel.init(context)
    }
}
