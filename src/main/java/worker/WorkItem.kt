/*
 * Pairs one Worker with job 13; the worker's perform call does the work.
 */
package worker

/** Hands a piece of work to its worker (job 13). */
class WorkItem(@JvmField val worker: Worker) {

    interface Worker {
        fun perform()
    }
}
