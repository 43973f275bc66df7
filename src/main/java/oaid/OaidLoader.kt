/*
 * Bundles a context, a store and an optional source; start posts job 19 on the default handler
 * with no delay. The last OAID and the observer list are process-wide.
 */
package oaid

import android.content.Context
import app.tasks.TaskRunnable
import com.bytedance.applog.IOaidObserver
import runtime.ThreadUtils
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/** Loads the stored OAID and fetches a fresh one from [source] (job 19). */
class OaidLoader(@JvmField val context: Context?, @JvmField val cache: OaidStore, @JvmField val source: OaidSource?) {

    @JvmField
    val lock: Lock = ReentrantLock()

    @JvmField
    var extra: org.json.JSONObject? = null

    @JvmField
    var params: Map<String, String>? = null

    fun start() {
        ThreadUtils.defaultHandler().postDelayed(TaskRunnable(this, 19), 0L)
    }

    companion object {
        @Volatile
        @JvmField
        var oaid: String? = null

        /**
         * Copy-on-write, so observers can be added while the list is iterated; getObservers hands
         * out this live list, not a copy.
         */
        private val observers = CopyOnWriteArrayList<IOaidObserver>()

        @JvmStatic
        fun getObservers(): MutableList<IOaidObserver> = observers
    }
}
