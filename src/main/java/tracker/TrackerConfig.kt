/*
 * Wraps the preferences that the client's config reads, plus a flushDisabled flag that starts
 * false.
 */
package tracker

import android.content.SharedPreferences

class TrackerConfig(@JvmField val prefs: SharedPreferences) {

    @JvmField
    var flushDisabled = false
}
