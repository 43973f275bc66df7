/*
 * Subclasses share one static appContext, which stays null until some caller assigns it.
 */
package analytics

import android.content.Context

/** A session told when the app goes to the background; see lifecycle.AppStateWatcher. */
open class AnalyticsSession {

    companion object {
        @JvmField
        var appContext: Context? = null
    }
}
