/*
 * Caches an application context in the shared Caches instance. getStamp reads the app's first
 * install time as a decimal string and returns null on any exception, a null context included.
 */
package helper

import android.content.Context
import registry.Caches

/** The app context and package name, cached once found. */
class ContextCache {

    @JvmField
    var cachedName: String? = null

    @JvmField
    var context: Context? = null

    companion object {
        /** The app's install time, as the stamp of its event indexes; null when unknown. */
        @JvmStatic
        fun getStamp(context: Context?): String? = try {
            context!!.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime.toString()
        } catch (e: Exception) {
            null
        }

        @JvmStatic
        fun prepare(context: Context?) {
            val cache = Caches.contextCache
            // Set only once: an existing context is never replaced, and the application context is
            // preferred over the one passed in.
            if (cache.context == null && context != null) {
                cache.context = context.applicationContext ?: context
            }
        }
    }
}
