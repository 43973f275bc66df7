/*
 * Pairs nullable, replaceable settings and preferences with a blocked-event array that starts
 * empty.
 */
package common

import android.content.SharedPreferences
import org.json.JSONArray

/** The app's settings and the config kept in its preferences. */
class ConfigHolder(@JvmField var settings: AppSettings?, @JvmField var prefs: SharedPreferences?) {

    @JvmField
    var blockedEvents = JSONArray()
}
