/*
 * False for a null context, a missing files directory, or one that is not a directory.
 */
package files

import android.content.Context

object FileChecks {

    /** Whether the app's files directory can be used. */
    @JvmStatic
    fun isEnabled(context: Context?): Boolean = context?.filesDir?.isDirectory == true
}
