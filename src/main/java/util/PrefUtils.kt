/*
 * Reads a string from program_prefs, returning defValue when the key is absent. A null context
 * throws inside PrefsProvider.
 */
package util

import android.content.Context
import storage.PrefsProvider

object PrefUtils {

    @JvmStatic
    fun getString(context: Context?, key: String, defValue: String): String =
        PrefsProvider.get(context).getString(key, defValue) ?: defValue
}
