/*
 * Runs one of many unrelated background jobs, chosen by taskId, with payload cast to the type that
 * job needs. A wrong payload type fails with ClassCastException at that cast. Several branches
 * reschedule themselves: the time notifiers and upload loop every 30 s, the heartbeat every 500
 * ms, and the handler guard up to three times. Branch 16 posts a new TaskRunnable wrapping itself
 * with taskId 15, which reaches back through that wrapper to the LaunchEngine. Branch 18 runs
 * another TaskRunnable inside a catch, and any taskId outside 0 to 25 delivers a ResultTask's
 * outcome to its listeners.
 */
package app.tasks

import analytics.AnalyticsSession
import analytics.EventCallbacks
import analytics.ExitReporter

import android.content.ContentValues
import android.net.Uri
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.View

import anim.ResultListener
import anim.ResultTask

import animlog.WarningLog

import cleanup.DeprecatedFileCleaner

import com.apm.applog.AppLog
import com.apm.insight.Npth
import com.bytedance.applog.IOaidObserver
import com.bytedance.applog.oneid.IDBindCallback

import crash.CrashHelper

import crashguard.ExceptionHandlerGuard

import diskcache.JournalCache

import dispatch.WorkDispatcher

import events.LaunchEvent

import files.PathHelper

import idstats.IdStatistics

import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.WeakHashMap

import kotlin.jvm.internal.Lambda

import launch.LaunchEngine
import launch.Session

import lifecycle.AppStateWatcher

import logger.LogManager

import logs.RuntimeLog

import oaid.DetailedOaidResult
import oaid.OaidLoader
import oaid.OaidModel

import observers.ObserverCalls

import okio.Okio

import org.json.JSONException
import org.json.JSONObject

import pulse.HeartbeatTask

import runtime.DelayedMessage
import runtime.RuntimeFlags
import runtime.SafeHandler
import runtime.ThreadUtils

import switches.CloudSwitches

import trace.TraceLog

import tracker.ExposureCheckTask
import tracker.FileStore
import tracker.OaidManager
import tracker.RequestTask
import tracker.TrackerClient
import tracker.TrackerConfig

import tracking.ActivityTracker

import upload.CrashUploader
import upload.UploadLoop

import vendor.ExtendedOaidResult

import watchdog.MonitorRecord
import watchdog.MonitorTask

import worker.WorkItem

/**
 * payload and taskId are fixed at construction and read only in run(), so one instance always
 * repeats the same job when it is re-posted or re-sent.
 */
class TaskRunnable(@JvmField val payload: Any?, @JvmField val taskId: Int) : Runnable {

    /**
     * Makes run() take branch 14 and invoke the function. The argument is first cast to Lambda, so
     * a Function0 that is not a Lambda subclass fails here with ClassCastException.
     */
    constructor(function: Function0<*>) : this(function as Lambda<*>, 14)

    /**
     * Every branch runs on the caller's thread. Exceptions not caught inside a branch propagate to
     * whoever runs this runnable, usually a Handler's looper.
     */
    override fun run() {
        when (taskId) {
            0 -> {
                // Each listener receives the current wall-clock time in ms. The tick is then
                // re-sent, so it repeats about every 30 s. If an OutOfMemoryError hits inside the
                // listener loop, the re-send is skipped and the chain of ticks ends.
                val notifier = payload as TimeEventNotifier
                try {
                    for (listener in notifier.listeners) {
                        listener.onTimeEvent(System.currentTimeMillis())
                    }
                    val handler = notifier.handler
                    // Message.obtain with a callback makes the delivered message call this same
                    // instance's run(). The repeat keeps taskId 0 and the same notifier.
                    handler.sendDelayed(Message.obtain(handler.target, this), 30000L)
                } catch (unused: OutOfMemoryError) {
                }
            }
            1 -> {
                // Same tick as branch 0. Because the re-sent message carries this instance, the
                // repeats stay on taskId 1.
                val notifier = payload as TimeEventNotifier
                try {
                    for (listener in notifier.listeners) {
                        listener.onTimeEvent(System.currentTimeMillis())
                    }
                    val handler = notifier.handler
                    handler.sendDelayed(Message.obtain(handler.target, this), 30000L)
                } catch (unused2: OutOfMemoryError) {
                }
            }
            2 -> {
                // Moves queued messages into target in two passes: front-of-queue messages first,
                // then timed ones.
                val queueHandler = payload as MessageQueueHandler
                while (!queueHandler.frontMessages.isEmpty()) {
                    if (queueHandler.target != null) {
                        // Each polled message jumps to the head of the queue, so polling A then B
                        // leaves B ahead of A.
                        queueHandler.target?.sendMessageAtFrontOfQueue(
                            queueHandler.frontMessages.poll() as Message
                        )
                    }
                }
                while (!queueHandler.delayedMessages.isEmpty()) {
                    // Each delayed entry keeps the absolute uptime it was queued with. A time that
                    // has already passed is delivered as soon as the looper gets to it.
                    val pending = queueHandler.delayedMessages.poll()
                    if (queueHandler.target != null) {
                        queueHandler.target?.sendMessageAtTime(pending.message, pending.uptimeMillis)
                    }
                }
            }
            3 -> {
                val watcher = payload as AppStateWatcher
                // Acts only when the watcher is both foreground and paused. Clearing foreground
                // means every later run takes the else branch until something sets it true again.
                if (watcher.foreground && watcher.paused) {
                    watcher.foreground = false
                    RuntimeLog.info("MobclickRT", "--->>> went background.")
                    // The exit check repeats once per registered listener. With no listeners,
                    // nothing beyond the background log happens.
                    for (i in watcher.listeners.indices) {
                        RuntimeLog.info("MobclickRT", "--->>> onIntoBackground triggered.")
                        // loaded is read under CloudSwitches.lock. While switches are not loaded,
                        // neither the send nor the disabled-switch log occurs.
                        val loaded = synchronized(CloudSwitches.lock) {
                            CloudSwitches.loaded
                        }
                        if (loaded) {
                            if (CloudSwitches.isEnabled("header_ekv_send_on_exit")) {
                                // Event 8210 is sent only when WorkDispatcher.hasEvent(8210) is
                                // false. This keeps repeated backgrounding from queuing the same
                                // event twice.
                                if (!WorkDispatcher.hasEvent(8210)) {
                                    RuntimeLog.info(
                                        "MobclickRT",
                                        "--->>> \u9000\u51fa\u65f6\u53d1\u9001\u7b56\u7565 \u88ab\u89e6\u53d1\uff01"
                                    )
                                    val context = AnalyticsSession.appContext
                                    // prepare runs with the same application context before the
                                    // event is dispatched.
                                    ExitReporter.prepare(context)
                                    WorkDispatcher.sendEvent(context, 8210, EventCallbacks.instance, null)
                                }
                            } else {
                                RuntimeLog.info(
                                    "MobclickRT",
                                    "--->>> \u9000\u51fa\u53d1\u9001\u7b56\u7565: \u4e91\u63a7\u63a7\u5236\u5b57\u5173\u95ed\u3002\u529f\u80fd\u4e0d\u751f\u6548"
                                )
                            }
                        }
                    }
                } else {
                    RuntimeLog.info("MobclickRT", "--->>> still foreground.")
                }
            }
            4 -> {
                val cache = payload as JournalCache
                // All maintenance happens under the cache's monitor. A cache not yet initialized
                // or already closed is left untouched.
                synchronized(cache) {
                    if (cache.initialized && !cache.closed) {
                        try {
                            cache.trimToSize()
                        } catch (unused3: IOException) {
                            // A failed trim only sets the flag, and the rebuild check below still
                            // runs.
                            cache.trimFailed = true
                        }
                        try {
                            if (cache.needsRebuild()) {
                                cache.rebuildJournal()
                                // opCount restarts from 0 only after rebuildJournal returns
                                // without an IOException.
                                cache.opCount = 0
                            }
                        } catch (unused4: IOException) {
                            cache.rebuildFailed = true
                            // After a failed rebuild, the journal writer is a buffered sink over
                            // Okio.blackhole(). Later journal writes succeed but their bytes are
                            // discarded.
                            cache.journalWriter = Okio.buffer(Okio.blackhole())
                        }
                    }
                }
            }
            5 -> try {
                (payload as MonitorTask).execute()
            } catch (th: Throwable) {
                // Catches Throwable, so Errors from execute are logged too and do not reach the
                // caller.
                RuntimeLog.error("NPTH_CATCH", th)
            }
            6 -> {
                // A tick runs monitor.checkTask, stamps lastTickUptime and reposts tickTask after
                // 500 ms. Once stopped is true, the chain ends.
                val heartbeat = payload as HeartbeatTask
                if (!heartbeat.stopped) {
                    val monitor = heartbeat.monitor
                    synchronized(monitor.lock) {}
                    monitor.checkTask.run()
                    HeartbeatTask.lastTickUptime = SystemClock.uptimeMillis()
                    ThreadUtils.defaultHandler().postDelayed(heartbeat.tickTask, 500L)
                    // lastWriteUptime is updated before the write, so a failed write also waits
                    // for the next window. Example: after a write at uptime 100000, the tick at
                    // 129900 skips (29900 ms) and the tick at 130400 writes.
                    val lastTick = HeartbeatTask.lastTickUptime
                    // Persist the wall-clock time at most every 30 seconds
                    if (lastTick - FileStore.lastWriteUptime >= 30000L) {
                        FileStore.lastWriteUptime = lastTick
                        try {
                            val file = FileStore.timestampFile()
                            FileStore.writeText(System.currentTimeMillis().toString(), file, false)
                        } catch (e: IOException) {
                        }
                    }
                }
            }
            7 -> {
                payload as MonitorRecord
                throw NullPointerException()
            }
            8 -> {
                CrashHelper.log("Recheck uncaught exception handler.")
                val guard = payload as ExceptionHandlerGuard
                // recheckCount goes 1, 2, 3 across runs. At 3, this branch neither reinstalls nor
                // posts again, so at most three rechecks follow one another 30 s apart.
                if (guard.recheckCount < 3) {
                    guard.recheckCount++
                    guard.install()
                    ThreadUtils.defaultHandler().postDelayed(guard.recheckTask, 30000L)
                }
            }
            9 -> {
                // Sums all twelve counters. When every counter is 0, nothing is inserted and
                // nothing is reset.
                if ((IdStatistics.oaidQueries + IdStatistics.oaidHits + IdStatistics.oaidMisses + IdStatistics.oaidErrors) +
                    (IdStatistics.vaidQueries + IdStatistics.vaidHits + IdStatistics.vaidMisses + IdStatistics.vaidErrors) +
                    (IdStatistics.aaidQueries + IdStatistics.aaidHits + IdStatistics.aaidMisses + IdStatistics.aaidErrors) > 0
                ) {
                    // A single ContentValues row carries three columns, each built by formatStats
                    // from that id's four counters.
                    val values = ContentValues()
                    val rows = arrayOf(values)
                    values.put(
                        "oaid",
                        IdStatistics.formatStats(
                            payload as IdStatistics,
                            IdStatistics.oaidQueries,
                            IdStatistics.oaidHits,
                            IdStatistics.oaidMisses,
                            IdStatistics.oaidErrors
                        )
                    )
                    values.put(
                        "vaid",
                        IdStatistics.formatStats(
                            payload,
                            IdStatistics.vaidQueries,
                            IdStatistics.vaidHits,
                            IdStatistics.vaidMisses,
                            IdStatistics.vaidErrors
                        )
                    )
                    values.put(
                        "aaid",
                        IdStatistics.formatStats(
                            payload,
                            IdStatistics.aaidQueries,
                            IdStatistics.aaidHits,
                            IdStatistics.aaidMisses,
                            IdStatistics.aaidErrors
                        )
                    )
                    val client = IdStatistics.providerClient
                    val uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/STATISTICS_vivo")
                    if (uri != null) {
                        try {
                            // bulkInsert's returned row count is only logged. Any exception is
                            // logged as an error, and the counters below are reset in both cases.
                            Log.d("VMS_SDK_DB", "insert:" + client.context.contentResolver.bulkInsert(uri, rows))
                        } catch (e: Exception) {
                            Log.e("VMS_SDK_DB", "return insert is error")
                        }
                    }
                    // All twelve counters return to 0 after the insert attempt, so counts from a
                    // failed insert are not retried.
                    IdStatistics.aaidHits = 0
                    IdStatistics.aaidQueries = 0
                    IdStatistics.vaidHits = 0
                    IdStatistics.vaidQueries = 0
                    IdStatistics.oaidHits = 0
                    IdStatistics.oaidQueries = 0
                    IdStatistics.aaidErrors = 0
                    IdStatistics.aaidMisses = 0
                    IdStatistics.vaidErrors = 0
                    IdStatistics.vaidMisses = 0
                    IdStatistics.oaidErrors = 0
                    IdStatistics.oaidMisses = 0
                    return
                }
            }
            10 -> {
                val report = payload as JSONObject
                val javaCrashUploadUrl = com.apm.insight.g.g.getJavaCrashUploadUrl()
                try {
                    // The passed JSONObject itself gains upload_scene = "direct". A JSONException
                    // is only printed, and the upload still goes ahead.
                    report.put("upload_scene", "direct")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // The whole report is sent as one string to the URL read just before.
                CrashUploader.upload(javaCrashUploadUrl, report.toString(), false)
            }
            // When uploading is stopped, this run neither uploads nor reposts loopTask, which ends
            // the 30 s loop.
            11 -> if (!Npth.isStopUpload()) {
                // Pending files are uploaded only when the list is non-empty and
                // RuntimeFlags.ready is set. The scan and repost run either way.
                if (!UploadLoop.pendingFiles.isEmpty() && RuntimeFlags.ready) {
                    UploadLoop.uploadPending()
                }
                val loop = payload as UploadLoop
                loop.scan()
                loop.handler.postDelayed(loop.loopTask, 30000L)
            }
            12 -> {
                // Same drain as branch 2, but each send is wrapped in its own catch. A message the
                // target rejects is dropped, and the rest keep draining.
                val safeHandler = payload as SafeHandler
                while (!safeHandler.frontMessages.isEmpty()) {
                    if (safeHandler.target != null) {
                        try {
                            safeHandler.target?.sendMessageAtFrontOfQueue(
                                safeHandler.frontMessages.poll() as Message
                            )
                        } catch (th2: Throwable) {
                        }
                    }
                }
                while (!safeHandler.delayedMessages.isEmpty()) {
                    // The poll is cast to DelayedMessage, so a queued item of another type throws
                    // outside the per-send catch.
                    val poll = safeHandler.delayedMessages.poll() as DelayedMessage
                    if (safeHandler.target != null) {
                        try {
                            safeHandler.target?.sendMessageAtTime(poll.message, poll.uptimeMillis)
                        } catch (th3: Throwable) {
                        }
                    }
                }
                return
            }
            13 -> {
                (payload as WorkItem).worker.perform()
            }
            14 -> {
                (payload as Function0<*>).invoke()
            }
            15 -> {
                // The payload is the branch-16 runnable posted to engine.handler, so its payload
                // is the LaunchEngine. pendingData is processed on that handler's thread.
                val outer = payload as TaskRunnable
                val engine = outer.payload as LaunchEngine
                engine.process(engine.pendingData)
            }
            16 -> {
                // Starts a new session and stores a launch event for it.
                val engine = payload as LaunchEngine
                var launch: LaunchEvent? = null
                try {
                    // When AppLog has no instance for the configured app id, no event is built and
                    // nothing is stored.
                    val instance = AppLog.getInstance(engine.config.getAppId())
                    if (instance != null) {
                        val session = engine.session
                        try {
                            // The session gets a fresh random UUID. hasActiveEvent records whether
                            // ActivityTracker already has a last event. A failure here is printed,
                            // and the event is still built from whatever id the session holds.
                            session.id = UUID.randomUUID().toString()
                            session.hasActiveEvent = ActivityTracker.lastEvent != null
                        } catch (th: Throwable) {
                            th.printStackTrace()
                        }
                        val event = LaunchEvent()
                        event.sid = engine.session.id
                        event.localId = 10001L
                        event.setTimestamp(System.currentTimeMillis())
                        event.appVersion = engine.config.getAppVersion()
                        event.appChannel = engine.config.getAppChannel()
                        event.sessionType = Session.startType
                        // User id, ssid and AB version come from the same AppLog instance found
                        // above.
                        event.userUniqueId = instance.getUserUniqueID()
                        event.ssid = instance.getSsid()
                        event.abSdkVersion = instance.getAbSdkVersion()
                        event.flags = 0
                        TraceLog.debug("Engine create Launch sid = " + event.sid, null)
                        launch = event
                    }
                } catch (th4: Throwable) {
                    th4.printStackTrace()
                }
                if (launch != null) {
                    try {
                        val list = ArrayList<LaunchEvent>()
                        list.add(launch)
                        // The event is stored as a one-element list.
                        engine.getDbStore().insertAll(list)
                        // engine.pendingData is processed only when a non-empty bd_did exists in
                        // the header and the engine has a handler. Otherwise this branch stops
                        // after the insert.
                        val did = engine.config.header.optString("bd_did", "")
                        if (engine.handler != null && !TextUtils.isEmpty(did)) {
                            // Wraps this instance so branch 15 can reach the engine through
                            // outer.payload.
                            engine.handler.post(TaskRunnable(this, 15))
                        }
                    } catch (th5: Throwable) {
                        th5.printStackTrace()
                    }
                }
            }
            17 -> {
                // Deletes six fixed .dat files from every non-empty directory in
                // cleaner.directories. If pathBuilder returns the directory text unchanged,
                // "/data/x" gives "/data/x/udid.dat".
                val cleaner = payload as DeprecatedFileCleaner
                try {
                    var i3 = 0
                    while (i3 < cleaner.directories.size) {
                        for (str in arrayOf(
                            "openudid",
                            "clientudid",
                            "serial_number",
                            "sim_serial_number",
                            "udid",
                            "device_id"
                        )) {
                            // Each file has its own catch, so one failure does not skip the
                            // remaining names or directories.
                            try {
                                val dir = cleaner.directories[i3]
                                if (!TextUtils.isEmpty(dir)) {
                                    val file = File(
                                        CrashHelper.pathBuilder(dir).append(File.separator).append(str).append(".dat")
                                            .toString()
                                    )
                                    // Missing files are skipped. The result of delete is not
                                    // checked.
                                    if (file.exists()) {
                                        file.delete()
                                    }
                                }
                            } catch (e2: Exception) {
                                e2.printStackTrace()
                            }
                        }
                        i3++
                    }
                } catch (unused5: Exception) {
                }
            }
            18 -> {
                try {
                    // Runs the wrapped runnable on this thread. Exceptions are printed, but Errors
                    // still propagate.
                    val inner = payload as TaskRunnable
                    inner.run()
                } catch (e3: Exception) {
                    e3.printStackTrace()
                }
            }
            19 -> {
                // Under loader.lock, publishes the cached OAID first, then fetches a fresh one.
                // When the fetch yields an id, a new model is built, persisted and published.
                val loader = payload as OaidLoader
                val cache = loader.cache
                val lock = loader.lock
                try {
                    lock.lock()
                    val cached = cache.load()
                    // Seeding from the cache means OaidLoader.oaid and params hold the stored
                    // values even when the fetch returns nothing.
                    if (cached != null) {
                        OaidLoader.oaid = cached.oaid
                        loader.params = cached.toParams()
                    }
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val context = loader.context
                    val source = loader.source
                    val result = if (source != null) source.fetch(context) else null
                    val id: String?
                    val limitTracking: Boolean?
                    if (result != null) {
                        id = result.id
                        limitTracking = result.limitTracking
                        if (result is DetailedOaidResult) {
                            // Only a DetailedOaidResult updates extra. Otherwise the loader's
                            // previous extra is reused in the model.
                            loader.extra = result.extra
                        }
                    } else {
                        id = null
                        limitTracking = null
                    }
                    val pair = Pair<String?, Boolean?>(id, limitTracking)
                    // duration covers only the fetch, measured on elapsedRealtime so wall-clock
                    // changes do not affect it.
                    val duration = SystemClock.elapsedRealtime() - elapsedRealtime
                    val model: OaidModel?
                    if (pair.first != null) {
                        val count: Int
                        val requestId: String?
                        if (cached != null) {
                            requestId = cached.requestId
                            // Examples: a cached requestCount of 4 gives 5. No cache gives -1,
                            // which is stored as 1. A cached count of -1 gives 0, which is also
                            // stored as 1.
                            count = cached.requestCount + 1
                        } else {
                            count = -1
                            requestId = null
                        }
                        // A stored request id is reused. Only a null or empty one is replaced by a
                        // new UUID.
                        val newRequestId = if (TextUtils.isEmpty(requestId)) UUID.randomUUID().toString() else requestId
                        val times = if (count > 0) count else 1
                        model = OaidModel(
                            pair.first as String,
                            newRequestId,
                            pair.second,
                            duration,
                            System.currentTimeMillis(),
                            times,
                            loader.extra,
                            0
                        )
                        // The model is saved as JSON under the "oaid" key. apply() writes it
                        // asynchronously.
                        cache.preferences.edit().putString("oaid", model.toJson().toString()).apply()
                    } else {
                        model = null
                    }
                    if (model != null) {
                        // The statics are overwritten only when the fetch produced an id.
                        // Otherwise the cached values set above remain.
                        OaidLoader.oaid = model.oaid
                        loader.params = model.toParams()
                    }
                } finally {
                    // Unlocking in finally releases the lock even when load or fetch throws.
                    lock.unlock()
                    val observers = OaidLoader.getObservers()
                    if (observers != null && observers.size > 0) {
                        ObserverCalls.dispatch(observers[0])
                        throw NullPointerException()
                    }
                }
            }
            20 -> {
                // Flushes unless the getConfig API is blocked, the config is null, flushing is
                // disabled, or the "enter_background_not_send" preference is true (default false).
                val client = payload as TrackerClient
                var config: TrackerConfig? = null
                if (!client.isApiBlocked("getConfig")) {
                    config = client.runtime.config
                }
                if (config != null && !config.flushDisabled &&
                    !config.prefs.getBoolean("enter_background_not_send", false)
                ) {
                    client.flush()
                }
            }
            // Reports failure code -2 to the callback without any request being made.
            21 -> (payload as IDBindCallback).onFail(-2, "BindID http request error, url=null")
            22 -> {
                // Same load, fetch and persist flow as branch 19, for OaidManager, with LogManager
                // traces at each step. The model's last argument is 1 here instead of 0.
                val manager = payload as OaidManager
                val storage = manager.storage
                val lock = manager.lock
                LogManager.getInstance().log(1, null, "Oaid#initOaid")
                try {
                    lock.lock()
                    LogManager.getInstance().log(1, null, "Oaid#initOaid exec")
                    val cached = storage.load()
                    LogManager.getInstance().log(1, null, "Oaid#initOaid fetch={}", cached)
                    if (cached != null) {
                        OaidManager.oaid = cached.oaid
                        OaidManager.params = cached.toParams()
                    }
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val context = manager.context
                    val provider = manager.provider
                    val result = if (provider != null) provider.fetch(context) else null
                    val id: String?
                    val limitTracking: Boolean?
                    if (result != null) {
                        id = result.id
                        limitTracking = result.limitTracking
                        if (result is ExtendedOaidResult) {
                            manager.extra = result.extra
                        }
                    } else {
                        id = null
                        limitTracking = null
                    }
                    val pair = Pair<String?, Boolean?>(id, limitTracking)
                    val duration = SystemClock.elapsedRealtime() - elapsedRealtime
                    val model: OaidModel?
                    if (pair.first != null) {
                        val requestId: String?
                        val count: Int
                        if (cached != null) {
                            requestId = cached.requestId
                            count = cached.requestCount + 1
                        } else {
                            count = -1
                            requestId = null
                        }
                        val newRequestId = if (TextUtils.isEmpty(requestId)) UUID.randomUUID().toString() else requestId
                        // Same rule as in branch 19: any count of 0 or below is stored as 1.
                        val times = if (count <= 0) 1 else count
                        model = OaidModel(
                            pair.first as String,
                            newRequestId,
                            pair.second,
                            duration,
                            System.currentTimeMillis(),
                            times,
                            manager.extra,
                            1
                        )
                        // Persisted under the same "oaid" key as in branch 19, but in
                        // storage.preferences.
                        storage.preferences.edit()
                            .putString("oaid", model.toJson().toString()).apply()
                    } else {
                        model = null
                    }
                    if (model != null) {
                        OaidManager.oaid = model.oaid
                        OaidManager.params = model.toParams()
                    }
                    LogManager.getInstance().log(1, null, "Oaid#initOaid oaidModel={}", model)
                } finally {
                    // Observers and the callback run in finally after unlocking. They also run
                    // when load or fetch throws, and then receive whatever oaid and params the
                    // statics currently hold, possibly null.
                    lock.unlock()
                    OaidManager.notifyObservers(IOaidObserver.Oaid(OaidManager.oaid), OaidManager.getObservers())
                    val callback = OaidManager.callback
                    if (callback != null) {
                        callback.update(OaidManager.params)
                    }
                }
            }
            23 -> {
                // Same six-name cleanup as branch 17. Paths are built with PathHelper, and
                // per-file failures are logged through LogManager instead of printed.
                val cleaner = payload as DeprecatedFileCleaner
                try {
                    var i4 = 0
                    while (i4 < cleaner.directories.size) {
                        for (str2 in arrayOf(
                            "openudid",
                            "clientudid",
                            "serial_number",
                            "sim_serial_number",
                            "udid",
                            "device_id"
                        )) {
                            try {
                                val path = cleaner.directories[i4]
                                if (!TextUtils.isEmpty(path)) {
                                    val file2 = File(
                                        PathHelper.pathBuilder(path).append(File.separator).append(str2).append(".dat")
                                            .toString()
                                    )
                                    if (file2.exists()) {
                                        file2.delete()
                                    }
                                }
                            } catch (e4: Exception) {
                                LogManager.getInstance().error(
                                    null,
                                    "DeprecatedFileCleaner execute failed",
                                    e4,
                                )
                            }
                        }
                        i4++
                    }
                } catch (e5: Exception) {
                }
            }
            // Resumes the request by calling its callback's proceed.
            24 -> (payload as RequestTask).callback.proceed()
            25 -> {
                val task = payload as ExposureCheckTask
                // Works only while the weakly held current activity is still alive. A collected
                // activity makes the branch a no-op.
                val activity = task.monitor.currentActivity.ref.get()
                if (activity != null) {
                    val monitor = task.monitor
                    try {
                        val map = monitor.activitiesMap[activity] as WeakHashMap<*, *>?
                        if (map != null) {
                            val it = map.entries.iterator()
                            if (it.hasNext()) {
                                val next = it.next()
                                val key = next.key as View
                                if (next.value == null) {
                                    throw NullPointerException()
                                }
                                throw ClassCastException()
                            }
                        }
                    } catch (th6: Throwable) {
                        // Any failure while checking the activity's views is logged with code 7
                        // instead of propagating.
                        monitor.tracker.logger.error(7, th6, "Run task failed")
                    }
                }
            }
            else -> {
                // Every taskId outside 0 to 25 lands here. A null result does nothing. A non-null
                // value goes to the success listeners, and otherwise the result's exception goes
                // to the failure listeners.
                val task = payload as ResultTask<*>
                if (task.result != null) {
                    val result = task.result
                    val value = result.value
                    if (value != null) {
                        synchronized(task) {
                            // Listener lists are copied under the task's monitor, so listeners
                            // that add or remove listeners during the callback do not disturb this
                            // loop. The callbacks also run while the monitor is held.
                            for (listener in ArrayList(task.successListeners)) {
                                (listener as ResultListener<Any?>).onResult(value)
                            }
                        }
                    } else {
                        val exception = result.exception
                        synchronized(task) {
                            val arrayList = ArrayList(task.failureListeners)
                            // With no failure listeners, the exception is only logged as a
                            // warning.
                            if (arrayList.isEmpty()) {
                                val loggedWarnings = WarningLog.loggedWarnings
                                // The message text is stored in loggedWarnings, so this warning is
                                // logged once for as long as that collection keeps it.
                                if (!loggedWarnings.contains("Lottie encountered an error but no failure listener was added:")) {
                                    Log.w(
                                        "LOTTIE",
                                        "Lottie encountered an error but no failure listener was added:",
                                        exception
                                    )
                                    loggedWarnings.add("Lottie encountered an error but no failure listener was added:")
                                }
                            } else {
                                for (listener in arrayList) {
                                    (listener as ResultListener<Throwable?>).onResult(exception)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
