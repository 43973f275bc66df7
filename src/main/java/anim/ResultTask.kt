/*
 * Pairs one result holder with insertion-ordered sets of success and failure listeners. setResult
 * stores a value and an exception, then posts the delivery job to the main looper.
 */
package anim

import android.os.Handler
import android.os.Looper
import app.tasks.TaskRunnable

/** Holds a result and, once it is set, delivers it to its listeners on the main looper. */
class ResultTask<T> {

    /** A value, or the exception that stands in for it. */
    class Result<V> {
        @Volatile
        @JvmField
        var value: V? = null

        @Volatile
        @JvmField
        var exception: Throwable? = null
    }

    @JvmField
    val result = Result<T>()

    @JvmField
    val successListeners = LinkedHashSet<ResultListener<T>>()

    @JvmField
    val failureListeners = LinkedHashSet<ResultListener<Throwable?>>()

    /**
     * Both fields are written before the post, so the main-looper job sees them; a second call
     * overwrites them and posts another delivery.
     */
    fun setResult(value: T?, exception: Throwable?) {
        result.value = value
        result.exception = exception
        // Any id outside 0..25 is the delivery job.
        Handler(Looper.getMainLooper()).post(TaskRunnable(this, -1))
    }
}
