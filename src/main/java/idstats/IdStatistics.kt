/*
 * Keeps query, hit, miss and error counts for three id kinds in static fields shared without
 * locking. Each new instance replaces providerClient. formatStats ignores its stats argument, so
 * counts 5, 3, 1 and 1 give "5,3,1,1".
 */
package idstats

import android.content.Context

/**
 * Counts id queries and their outcomes; job 9 writes them to the id provider and resets them. The
 * latest instance is the [providerClient].
 */
class IdStatistics(@JvmField val context: Context) {

    init {
        providerClient = this
    }

    companion object {
        @JvmField var oaidQueries = 0
        @JvmField var oaidHits = 0
        @JvmField var oaidMisses = 0
        @JvmField var oaidErrors = 0
        @JvmField var vaidQueries = 0
        @JvmField var vaidHits = 0
        @JvmField var vaidMisses = 0
        @JvmField var vaidErrors = 0
        @JvmField var aaidQueries = 0
        @JvmField var aaidHits = 0
        @JvmField var aaidMisses = 0
        @JvmField var aaidErrors = 0

        /**
         * Unset until the first instance is constructed; reading it earlier throws.
         */
        lateinit var providerClient: IdStatistics

        /** "queries,hits,misses,errors". */
        @JvmStatic
        fun formatStats(stats: IdStatistics, queries: Int, hits: Int, misses: Int, errors: Int): String =
            "$queries,$hits,$misses,$errors"
    }
}
