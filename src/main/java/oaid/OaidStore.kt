/*
 * Reads the saved OaidModel back; when nothing is stored under "oaid", fromJson receives null.
 */
package oaid

import android.content.SharedPreferences

/** Keeps the last [OaidModel] as JSON under "oaid" in [preferences]. */
class OaidStore(@JvmField val preferences: SharedPreferences) {

    fun load(): OaidModel? = OaidModel.fromJson(preferences.getString("oaid", null))
}
