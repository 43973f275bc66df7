/*
 * Owns a launch store, a session and a pending list. start posts job 16 on the given handler, and
 * process moves any list's events into the store.
 */
package launch

import android.content.Context
import android.os.Handler
import app.tasks.TaskRunnable
import events.LaunchEvent

/** Records each launch (job 16) and then stores the events that waited for the device id (job 15). */
class LaunchEngine(context: Context, @JvmField val config: EngineConfig, @JvmField val handler: Handler) {

    @JvmField
    val session = Session()

    @JvmField
    val pendingData = ArrayList<LaunchEvent>()

    private val dbStore = LaunchStore(context)

    fun getDbStore(): LaunchStore = dbStore

    fun start() {
        handler.post(TaskRunnable(this, 16))
    }

    fun process(data: MutableList<LaunchEvent>) {
        // Holds the list's lock through the copy, the insert and the clear; if the insert throws,
        // clear is skipped and the events stay in the list.
        synchronized(data) {
            if (data.isNotEmpty()) {
                dbStore.insertAll(ArrayList(data))
                data.clear()
            }
        }
    }
}
