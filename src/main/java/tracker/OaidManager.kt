/*
 * Fetches OAIDs on ThreadUtils' background handler and fans the result out to registered observers
 * and a single callback. start posts job 22 with no delay. The id and params live in volatile
 * companion fields, so every thread reads the latest values. Observers sit in a copy-on-write
 * list, so adding or removing one while a notification loop runs does not disturb that loop.
 */
package tracker

import android.content.Context
import app.tasks.TaskRunnable
import com.bytedance.applog.IOaidObserver
import oaid.OaidSource
import oaid.OaidStore
import runtime.ThreadUtils
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/** Loads the stored OAID, fetches a fresh one from [provider] and tells the observers (job 22). */
class OaidManager(@JvmField val context: Context?, @JvmField val storage: OaidStore, @JvmField val provider: OaidSource?) {

    /** Told the request params after each load. */
    interface Callback {
        fun update(params: Map<String, String>?)
    }

    @JvmField
    val lock: Lock = ReentrantLock()

    @JvmField
    var extra: org.json.JSONObject? = null

    fun start() {
        ThreadUtils.defaultHandler().postDelayed(TaskRunnable(this, 22), 0L)
    }

    companion object {
        @Volatile
        @JvmField
        var oaid: String? = null

        @Volatile
        @JvmField
        var params: Map<String, String>? = null

        @JvmField
        var callback: Callback? = null

        private val observers = CopyOnWriteArrayList<IOaidObserver>()

        /**
         * Returns the live list, not a copy, so adding to it registers an observer.
         */
        @JvmStatic
        fun getObservers(): MutableList<IOaidObserver> = observers

        @JvmStatic
        fun notifyObservers(oaid: IOaidObserver.Oaid, observers: List<IOaidObserver>) {
            // Walks whatever list is passed in, which may differ from the shared observer list.
            for (observer in observers) {
                observer.onOaidLoaded(oaid)
            }
        }
    }
}
