/*
 * Returns the context's package name, or null when no context is given.
 */
package util

import android.content.Context

object PackageUtils {

    @JvmStatic
    fun getName(context: Context?): String? = context?.packageName
}
