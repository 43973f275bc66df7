/*
 * Process-wide holder of a single ContextCache, created when Caches is first loaded.
 */
package registry

import helper.ContextCache

object Caches {

    @JvmField
    val contextCache = ContextCache()
}
