/*
 * Pairs one Callback with job 24; the callback's proceed call does the work.
 */
package tracker

/** Lets a held request go on (job 24). */
class RequestTask(@JvmField val callback: Callback) {

    interface Callback {
        fun proceed()
    }
}
