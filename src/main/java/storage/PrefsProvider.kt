/*
 * Opens the private "program_prefs" file. A null context throws NullPointerException through the
 * !! operator.
 */
package storage

import android.content.Context
import android.content.SharedPreferences

object PrefsProvider {

    /** The library's own preferences. */
    @JvmStatic
    fun get(context: Context?): SharedPreferences =
        context!!.getSharedPreferences("program_prefs", Context.MODE_PRIVATE)
}
