/*
 * Packs several unrelated roles into one class, picked by kind, with each role reading target as a
 * different type: a native-crash guard with an optional main-looper monitor, an analytics event
 * builder and sender, a remote-config string map, a file-locked handler runner, and thin adapters
 * for serialization, key storage and ID reading. Events go from sendEvent through checkParams and
 * buildEventData to sendEventInner. Along the way buildEventData reloads the track list from
 * preferences and may save an updated flag. The companion holds state shared by the whole process:
 * the singleton, the MonitorState read by buildSnapshot and buildItemArray, and the context used
 * for preferences and sending. checkNativeCrashFlag must read the stored crash count before
 * updateNativeCrashState writes that count plus one.
 */
package app.tracker

import access.KeyAccess
import analytics.BlockList
import analytics.BoundedList
import analytics.IndexProvider

import binder.BinderIdReader
import binder.BinderIdSource

import bytes.KeyBytes

import android.content.Context
import android.content.SharedPreferences
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import android.util.Printer

import com.apm.insight.nativecrash.NativeImpl
import com.google.crypto.tink.shaded.protobuf.q0_2
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonIOException
import com.google.gson.JsonSerializationContext
import com.google.gson.internal.bind.q_2

import common.AppSettings
import common.CommonUtils
import common.ConfigHolder
import common.DeviceInfo
import common.InfoProvider

import convert.Converter
import convert.ValueTransformer

import dispatch.Channel
import dispatch.Channels

import engine.EngineProvider
import engine.EngineSource

import factory.InstanceFactory

import files.FileChecks
import files.FileHandler

import helper.ContextCache

import ids.IdStore

import java.io.File
import java.io.IOException
import java.io.PrintWriter
import java.io.RandomAccessFile
import java.io.StringWriter
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.security.NoSuchAlgorithmException
import java.util.EnumMap

import javax.crypto.NoSuchPaddingException

import kotlin.reflect.KProperty

import looper.LooperHook

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import registry.Caches

import remote.RemoteIdException

import remoteconfig.ConfigEntry
import remoteconfig.RemoteConfig

import report.Reporter

import scheduler.Scheduler

import storage.PrefsProvider

import store.KeyValueStore

import tasks.MonitorTask

import timing.ClockInfo

import util.EventSender
import util.PackageUtils
import util.PrefUtils

import validation.ValueChecker

/**
 * The role is chosen by kind, and each interface method casts target to the type its role
 * expects. Calling a method that belongs to another role throws ClassCastException.
 */
class EventTracker : BinderIdSource, JsonSerializationContext, JsonDeserializationContext, EngineSource,
    InstanceFactory, ValueTransformer, ValueChecker, IdStore, InfoProvider {

    // Selects which role this instance plays; target holds the object that role works on.
    @JvmField
    val kind: Int

    /**
     * Replaced by loadTrackList with a new JSONObject on every reload, so a reference to the old
     * track map goes stale.
     */
    @JvmField
    var target: Any? = null

    /**
     * Leaves target null until it is assigned, so role methods that need it fail or return early
     * until then.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Builds the native-crash guard role (kind 0). Only when the imported static flag is true, it
     * also creates a MonitorState, publishes it as config and installs a printer on the main
     * looper. MonitorRegistry's dispatcher becomes an observer of that printer, and this state's
     * SampleListener joins MonitorRegistry.listeners. The registry and hook flags make the looper
     * hook happen once per process, even when several instances are built.
     */
    constructor(context: Context?) {
        kind = 0
        target = NativeCrashGuard(context)
        if (com.apm.insight.g.q) {
            val state = MonitorState()
            state.index = 0
            state.status = 0
            // threshold starts at 200 and becomes 300 when the state is started below. The -1
            // values mark times and the thread id as unknown, and buildSnapshot skips the CPU read
            // while threadId is negative.
            state.threshold = 200
            state.lastTime = -1L
            state.startTime = -1L
            state.threadId = -1
            state.startCpuTime = -1L
            state.started = false
            MonitorTask(state, 7)
            // Published before the start block so buildSnapshot and buildItemArray can read it;
            // both return null while config is null.
            config = state
            if (!state.started) {
                state.started = true
                state.threshold = 300
                // History is a BoundedList with capacity 100, and buildItemArray reads its
                // snapshot.
                val list = BoundedList(0)
                list.items = ArrayList()
                list.capacity = 100
                state.history = list
                state.listener = SampleListener(state)
                // The flag is set before the dispatcher is created, so later instances skip
                // straight to adding their own listener.
                if (!MonitorRegistry.initialized) {
                    MonitorRegistry.initialized = true
                    MonitorRegistry.dispatcher = MessageDispatcher()
                    if (!LooperHook.installed) {
                        LooperHook.installed = true
                        // delegates will hold the looper's previous printer and observers will
                        // hold the dispatchers; active stays false until an observer is added
                        // below.
                        val loggingPrinter = LooperPrinter()
                        loggingPrinter.delegates = ArrayList()
                        loggingPrinter.observers = ArrayList()
                        loggingPrinter.active = false
                        LooperHook.printer = loggingPrinter
                        // Keep the printer already installed on the main looper, if any.
                        var original: Printer? = null
                        try {
                            // Reads the private mLogging field by reflection. If the lookup fails,
                            // original stays null and only the new printer is installed.
                            val declaredField = Class.forName("android.os.Looper").getDeclaredField("mLogging")
                            declaredField.isAccessible = true
                            original = declaredField.get(Looper.getMainLooper()) as Printer?
                        } catch (ignored: Exception) {
                        }
                        if (original != null) {
                            // Kept as a delegate so the printer that setMessageLogging replaces is
                            // still reachable from the new one.
                            LooperHook.printer.delegates.add(original)
                        }
                        Looper.getMainLooper().setMessageLogging(LooperHook.printer)
                    }
                    val dispatcher = MonitorRegistry.dispatcher
                    // The contains check stops the same dispatcher from being added twice.
                    if (dispatcher != null && !LooperHook.printer.observers.contains(dispatcher)) {
                        LooperHook.printer.observers.add(dispatcher)
                        LooperHook.printer.active = true
                    }
                }
                val listener = state.listener
                val listeners = MonitorRegistry.listeners
                // listeners is shared by every instance, so additions take its lock.
                synchronized(listeners) {
                    listeners.add(listener)
                }
                Scheduler.start(Scheduler.current())
            }
        }
    }

    /**
     * General form, used by fromKeyBytes for kind 8 and by callers that pick a role directly.
     */
    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Exception role (kind 14): fillParams and getDimensionKeys read the throwable from target.
     */
    constructor(throwable: Throwable) {
        kind = 14
        target = throwable
    }

    /**
     * Kind 5 with a fresh object as target, so synchronized(target!!) in runWithFileLock has a
     * non-null monitor of its own.
     */
    constructor() {
        kind = 5
        target = Any()
    }

    companion object {

        /**
         * Preference key under which saveTrackList writes the flags JSON; loadTrackList reads the
         * names themselves from the separate track_list preference.
         */
        private const val EVENT_TRACK_FLAG = "fs_lc_tl_uapp"

        /**
         * Volatile so the unlocked first check in getInstance sees a fully constructed instance.
         */
        @Volatile
        @JvmField
        var gInstance: EventTracker? = null

        /**
         * Set only by the Context constructor, and only when its flag is true; otherwise it stays
         * null.
         */
        @JvmField
        var config: MonitorState? = null

        /**
         * Context used by the track-list, event-building and sending paths. It is passed on as is,
         * even when null.
         */
        @JvmField
        var appContext: Context? = null

        /**
         * 获取单例
         * @param context 上下文
         * @return EventTracker 实例
         */
        @JvmStatic
        fun getInstance(context: Context?): EventTracker? {
            // Double-checked: the second check under the class lock stops two threads that both
            // saw null from each building an instance. The context of the first caller wins, and
            // later contexts are ignored.
            if (null == gInstance) {
                synchronized(EventTracker::class.java) {
                    if (null == gInstance) {
                        gInstance = EventTracker(context)
                    }
                }
            }
            return gInstance
        }

        @JvmStatic
        fun buildSnapshot(now: Long): JSONObject? {
            // Returns null until the monitor state exists.
            val c: MonitorState = config ?: return null
            val sample = Sample()
            sample.label = c.label
            // Wall time elapsed since the state's startTime; for example, startTime 5000 and now
            // 5300 give 300.
            sample.wallTime = now - c.startTime
            val threadId = c.threadId
            var cpuNow = 0L
            // Skipped while threadId is negative. A failing native read is swallowed, so cpuNow
            // stays 0 and cpuTime becomes minus startCpuTime.
            if (threadId >= 0) {
                try {
                    val allCpuTime: Long = NativeImpl.n(threadId)
                    // The native call's result is scaled by ClockInfo.getTickMillis().
                    cpuNow = ClockInfo.getTickMillis() * allCpuTime
                } catch (ignored: Throwable) {
                }
            }
            sample.cpuTime = cpuNow - c.startCpuTime
            sample.index = c.index
            return sample.toJson()
        }

        /**
         * Accepts a non-empty map whose keys are all strings of 1 to 128 UTF-8 bytes after
         * trimming and whose values are all non-null. String values are also capped at 1024 bytes
         * for the _$!link and _$!url keys and at 256 bytes for every other key. Values that are
         * not strings are only checked for null. A null map, a non-string key or any exception
         * gives false.
         */
        @JvmStatic
        fun validateParams(params: Map<*, *>?): Boolean {
            try {
                if (params!!.isEmpty()) {
                    return false
                }
                for ((key, value1) in params) {
                    val strKey = key as String?
                    val validKey = try {
                        if (strKey != null) {
                            // Trimmed UTF-8 size, so "  ab " counts as 2 bytes and a three-byte
                            // character counts as 3.
                            val keyByteLen = strKey.trim().toByteArray().size
                            keyByteLen in 1..128
                        } else {
                            false
                        }
                    } catch (ex: Exception) {
                        false
                    }
                    if (!validKey) {
                        return false
                    }
                    if (value1 == null) {
                        return false
                    }
                    if (value1 is String) {
                        if ("_\$!link" == key) {
                            val byteLength = checkByteLength(value1.toString(), 1024)
                            if (!byteLength) {
                                return false
                            }
                            continue
                        }
                        if ("_\$!url" == key) {
                            val byteLength = checkByteLength(value1.toString(), 1024)
                            if (!byteLength) {
                                return false
                            }
                            continue
                        }
                        val byteLength = checkByteLength(value1.toString(), 256)
                        if (!byteLength) {
                            return false
                        }
                    }
                }
            } catch (ex: Exception) {
                return false
            }
            return true
        }

        /**
         * True when value is null or its trimmed UTF-8 size is at most max; for example, 300 bytes
         * against a max of 256 gives false.
         */
        private fun checkByteLength(value: String?, max: Int): Boolean {
            try {
                if (value != null) {
                    val length = value.trim().toByteArray().size
                    if (length <= max) {
                        return true
                    }
                } else {
                    return true
                }
            } catch (ex: Exception) {
                return false
            }
            return false
        }

        /**
         * Numbers items from 1 in the order snapshot() returns them, counting only non-null items,
         * so [a, null, b] yields ids 1 and 2. A failure partway through, such as an item that is
         * not a Sample, ends the loop but keeps the items already added.
         */
        @JvmStatic
        fun buildItemArray(): JSONArray? {
            val c: MonitorState = config ?: return null
            val array = JSONArray()
            try {
                var id = 0
                for (item in c.history.snapshot()) {
                    if (item == null) {
                        continue
                    }
                    id++
                    array.put((item as Sample).toJson().put("id", id))
                }
            } catch (ignored: Throwable) {
            }
            return array
        }

        /**
         * A null access throws before any bytes are wrapped; the result plays kind 8 with
         * KeyBytes.of(bytes) as target.
         */
        @JvmStatic
        fun fromKeyBytes(bytes: ByteArray?, access: KeyAccess?): EventTracker {
            if (access == null) {
                throw NullPointerException("SecretKeyAccess required")
            }
            return EventTracker(KeyBytes.of(bytes), 8)
        }

        /**
         * Returns quietly when there is no singleton or target. Otherwise it loads the count file
         * into crashCount, then passes false to NativeImpl.f when the count is 2 or more and true
         * when it is lower. Integer.decode also accepts forms such as 0x1 or +1. An IOException
         * passes true. Any other failure while reading, such as text that does not parse, deletes
         * the file and skips the call.
         */
        @JvmStatic
        fun checkNativeCrashFlag() {
            if (gInstance == null || gInstance!!.target == null) {
                return
            }
            val guard = gInstance!!.target as NativeCrashGuard
            val file: File = guard.getCountFile()
            try {
                guard.crashCount = Integer.decode(CommonUtils.readText(file.absolutePath)).toInt()
                if (guard.crashCount >= 2) {
                    NativeImpl.f(false)
                } else {
                    NativeImpl.f(true)
                }
            } catch (e: IOException) {
                NativeImpl.f(true)
            } catch (throwable: Throwable) {
                CommonUtils.deleteFile(file)
            }
        }

        /**
         * When NativeImpl.c is true, writes crashCount + 1 to the count file, so a stored 1
         * becomes 2 and the next checkNativeCrashFlag passes false. crashCount comes from the last
         * checkNativeCrashFlag call, so that call must come first. Write failures are reported,
         * not thrown. The uptime and started flag are recorded either way.
         */
        @JvmStatic
        fun updateNativeCrashState() {
            if (gInstance == null || gInstance!!.target == null) {
                return
            }
            val guard = gInstance!!.target as NativeCrashGuard
            if (NativeImpl.c) {
                try {
                    val file: File = guard.getCountFile()
                    val nativeErrorTime = guard.crashCount + 1
                    CommonUtils.writeText(nativeErrorTime.toString(), file, false)
                } catch (throwable: Throwable) {
                    Reporter.report("NPTH_CATCH", throwable)
                }
            }
            guard.startUptime = SystemClock.uptimeMillis()
            guard.started = true
        }
    }

    /**
     * Throwable role: err_underlying_code gets the message, or "unknown" when it is null, and
     * err_message gets the full printed stack trace.
     */
    @Throws(JSONException::class)
    override fun fillParams(params: JSONObject) {
        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        val throwable = target as Throwable
        throwable.printStackTrace(printWriter)
        val message = throwable.message
        params.put("err_underlying_code", message ?: "unknown")
        params.put("err_message", writer.toString())
    }

    override fun getEventName(): String {
        return "db_exception"
    }

    override fun getEventType(): Int {
        return 7
    }

    override fun toJson(): JSONObject {
        return q0_2.c(this)
    }

    override fun <T> deserialize(json: JsonElement?, typeOfT: Type?): T {
        return (target as q_2).c.fromJson(json, typeOfT)
    }

    override fun getMetricKeys(): List<*> {
        return emptyList<String>()
    }

    /**
     * Property-delegate role (kind 11): a read before target holds a Float throws
     * IllegalStateException naming the property.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): Any {
        val value = target as Float?
        if (value == null) {
            throw IllegalStateException("Property " + property.name + " should be initialized before get.")
        }
        return value
    }

    /**
     * Builds an empty EnumMap keyed by the first type argument; for example, a target type
     * EnumMap<TimeUnit, String> gives a map keyed by TimeUnit. A raw type, or a key argument that
     * is a wildcard or type variable rather than a Class, throws JsonIOException.
     */
    override fun construct(): Any {
        val type = target as Type?
        if (type !is ParameterizedType) {
            throw JsonIOException("Invalid EnumMap type: " + type!!.toString())
        }
        val keyType = type.actualTypeArguments[0]
        if (keyType !is Class<*>) {
            throw JsonIOException("Invalid EnumMap type: " + type.toString())
        }
        @Suppress("UNCHECKED_CAST")
        return EnumMap<Nothing, Any?>(keyType as Class<Nothing>)
    }

    override fun describe(): JSONObject {
        when (kind) {
            // Config-holder role: settings is read first, and any failure there returns an empty
            // object.
            12 -> {
                val holder = target as ConfigHolder?
                val info = JSONObject()
                val configJson = JSONObject()
                val appSettings: AppSettings?
                try {
                    appSettings = holder!!.settings
                } catch (e: Throwable) {
                    return info
                }
                val prefs: SharedPreferences? = holder.prefs
                // configJson joins info only after every field is written, so a failure partway,
                // such as null prefs, leaves info holding at most appId. Interval values above 0
                // show as the number plus ms, so 30000 gives "30000ms"; a 0 or missing value shows
                // as "--".
                try {
                    info.put("appId", appSettings!!.appId)
                    val sessionInterval = prefs!!.getLong("session_interval", 0L)
                    configJson.put("\u540e\u53f0\u4f1a\u8bdd\u65f6\u957f",
                        if (sessionInterval > 0L) sessionInterval.toString() + "ms" else "--")
                    val batchInterval = prefs.getLong("batch_event_interval", 0L)
                    configJson.put("\u4e8b\u4ef6\u4e0a\u62a5\u5468\u671f",
                        if (batchInterval > 0L) batchInterval.toString() + "ms" else "--")
                    val abInterval = prefs.getLong("abtest_fetch_interval", 0L)
                    configJson.put("AB\u5b9e\u9a8c\u66f4\u65b0\u5468\u671f",
                        if (abInterval > 0L) abInterval.toString() + "ms" else "--")
                    configJson.put("\u5168\u57cb\u70b9\u5f00\u5173", prefs.getBoolean("bav_log_collect", false))
                    configJson.put("AB\u5b9e\u9a8c\u5f00\u5173", prefs.getBoolean("bav_ab_config", false))
                    configJson.put("\u5b9e\u65f6\u57cb\u70b9\u4e8b\u4ef6", prefs.getString("real_time_events", "[]"))
                    configJson.put("\u7981\u6b62\u91c7\u96c6\u624b\u673a\u8be6\u60c5",
                        prefs.getBoolean("forbid_report_phone_detail_info", false))
                    val fetchInterval = prefs.getLong("fetch_interval", 0L)
                    configJson.put("\u670d\u52a1\u7aef\u914d\u7f6e\u66f4\u65b0\u5468\u671f",
                        if (fetchInterval > 0L) fetchInterval.toString() + "ms" else "--")
                    configJson.put("\u7981\u6b62\u5185\u90e8\u76d1\u63a7\u5f00\u5173",
                        prefs.getBoolean("applog_disable_monitor", false))
                    // The default is -1, so a missing key shows "--" while a stored 0 shows 0;
                    // both end in the same escaped suffix.
                    val batchSize = prefs.getInt("batch_event_size", -1)
                    configJson.put("\u4e8b\u4ef6\u7d2f\u8ba1\u4e0a\u62a5\u6570\u91cf",
                        "${if (batchSize >= 0) batchSize else "--"}\u6761")
                    configJson.put("\u7981\u6b62\u91c7\u96c6\u7684\u654f\u611f\u5b57\u6bb5",
                        prefs.getString("sensitive_fields", "--"))
                    configJson.put("\u670d\u52a1\u7aef\u9ed1\u540d\u5355\u4e8b\u4ef6", holder.blockedEvents)
                    info.put("config", configJson)
                } catch (ignored: Throwable) {
                }
                return info
            }
            else -> {
                // Device-info role: fields are added in order, and a failure keeps the ones
                // already added. Missing header keys become empty strings.
                val info = JSONObject()
                try {
                    info.put("appId", (target as DeviceInfo).settings.appId)
                    info.put("did", (target as DeviceInfo).header.optString("device_id", ""))
                    info.put("bdDid", (target as DeviceInfo).header.optString("bd_did", ""))
                    info.put("ssid", (target as DeviceInfo).getSsid())
                    info.put("installId", (target as DeviceInfo).header.optString("install_id", ""))
                    info.put("uuid", (target as DeviceInfo).getUuid())
                    info.put("uuidType", (target as DeviceInfo).getUuidType())
                } catch (ignored: Throwable) {
                }
                return info
            }
        }
    }

    /**
     * Copies each remote entry with a non-empty key and a non-empty value into the target map,
     * replacing any older value. Empty values are skipped, so they never clear a stored entry. It
     * locks this, the same monitor as removeKey and getStringOr, and swallows any failure, so a
     * partial copy can remain.
     */
    fun mergeRemoteConfig(config: RemoteConfig?) {
        if (null == config) {
            return
        }
        synchronized(this) {
            try {
                val remoteConfig = config.entries
                if (null != remoteConfig) {
                    var rc: ConfigEntry?
                    var remoteCfg: String?
                    for (key_remote in remoteConfig.keys) {
                        if (!TextUtils.isEmpty(key_remote)) {
                            rc = remoteConfig[key_remote]
                            if (null != rc) {
                                remoteCfg = rc.value
                                if (!TextUtils.isEmpty(remoteCfg)) {
                                    @Suppress("UNCHECKED_CAST")
                                    (target as HashMap<String?, String?>)[key_remote] = remoteCfg
                                }
                            }
                        }
                    }
                }
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * Does nothing for a null or empty map or an empty key.
     */
    @Synchronized
    fun removeKey(key: String?) {
        if ((target != null) && ((target as HashMap<*, *>?)?.size ?: 0) > 0) {
            if (!TextUtils.isEmpty(key)) {
                @Suppress("UNCHECKED_CAST")
                if ((target as HashMap<String?, String?>).containsKey(key)) {
                    (target as HashMap<String?, String?>).remove(key)
                }
            }
        }
    }

    /**
     * "track_list" is a "!"-separated list of names, and trailing empties are dropped, so "a!b!"
     * gives [a, b]. The flags are rebuilt from scratch: names still listed keep their old flag,
     * and names no longer listed are dropped. Only the first 10 names are kept. An empty pref
     * leaves target unchanged.
     */
    fun loadTrackList() {
        try {
            val currentTrackList = PrefUtils.getString(appContext, "track_list", "")

            if (!TextUtils.isEmpty(currentTrackList)) {
                val trackListArr =
                    currentTrackList.split("!".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val cachedFlags = JSONObject()
                if ((target as JSONObject?) != null) {
                    for (i in trackListArr.indices) {
                        val t = NameCodec.decode(trackListArr[i])
                        if ((target as JSONObject).has(t)) {
                            cachedFlags.put(t, (target as JSONObject)[t])
                        }
                    }
                }
                target = JSONObject()
                // Counts list entries, not distinct names: "a!a!b" visits all three, and
                // putTrackFlag keeps only the first a, so fewer than 10 flags can result.
                if (trackListArr.size >= 10) {
                    for (i in 0..9) {
                        val t = NameCodec.decode(trackListArr[i])
                        if (cachedFlags.has(t)) {
                            // A stored flag that is not a Boolean makes this cast throw. The outer
                            // catch then leaves target as the partly filled new object, and
                            // nothing is saved.
                            putTrackFlag(t, cachedFlags[t] as Boolean)
                        } else {
                            putTrackFlag(t, false)
                        }
                    }
                } else {
                    for (i in trackListArr.indices) {
                        val t = NameCodec.decode(trackListArr[i])
                        if (cachedFlags.has(t)) {
                            putTrackFlag(t, cachedFlags[t] as Boolean)
                        } else {
                            putTrackFlag(t, false)
                        }
                    }
                }
                // Saves on every reload, even when nothing changed.
                saveTrackList()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * The keys $st_fl, du, id and ts are never added. A name that is already present keeps its
     * first flag. A target that is not a JSONObject is ignored without error.
     */
    fun putTrackFlag(t: String?, hasTrack: Boolean) {
        try {
            if ("\$st_fl" != t &&
                "du" != t &&
                "id" != t &&
                "ts" != t &&
                !(target as JSONObject).has(t)
            ) {
                (target as JSONObject).put(t, hasTrack)
            }
        } catch (ignored: Exception) {

        }

    }

    /**
     * commit writes synchronously. Nothing is written while target is null, and errors are
     * swallowed.
     */
    fun saveTrackList() {
        try {
            if ((target as JSONObject?) != null) {
                val sp: SharedPreferences = PrefsProvider.get(appContext)
                val editor: SharedPreferences.Editor = sp.edit()
                editor.putString(
                    EVENT_TRACK_FLAG,
                    (target as JSONObject).toString()
                )
                editor.commit()
            }
        } catch (ignored: Throwable) {
        }
    }

    /**
     * An event passes when its trimmed name is 1 to 128 UTF-8 bytes, its params pass
     * validateParams, there are at most 100 params (101 fails), and the name is not in
     * BlockList.names.
     */
    private fun checkParams(event: String?, params: Map<*, *>?): Boolean {
        var valid = false
        try {
            valid = if (event != null) {
                val idValLength = event.trim().toByteArray().size
                idValLength in 1..128
            } else {
                false
            }
        } catch (ex: Exception) {
        }
        if (!valid) {
            return false
        }
        if (!validateParams(params)) {
            return false
        }
        // params is non-null here because validateParams returns false for null.
        if (params!!.size > 100) {
            return false
        }

        if (listOf(*BlockList.names).contains(event)) {
            return false
        }
        return true
    }

    /**
     * Returns null, which drops the whole event, when any key is blocked or any value has an
     * unsupported type or size. Otherwise the result holds id, ts, __t, the params, __i, the
     * optional _$sp object, ds and pn, plus $st_fl on the first send of a tracked event.
     */
    private fun buildEventData(
        event: String,
        params: Map<*, *>,
        eventJsonStr: String?
    ): JSONObject? {
        val eventData = JSONObject()
        eventData.put("id", event)
        eventData.put("ts", System.currentTimeMillis())
        eventData.put("__t", 2049)
        for ((key, v) in params) {
            if (listOf(*BlockList.names).contains(key)) {
                return null
            }
            // Only these boxed scalars are stored as they are; Boolean, Byte, Char and other
            // objects reach the final else and drop the event. Null values cannot get here because
            // validateParams rejects them.
            if (v is String || v is Int || v is Long || v is Short || v is Float || v is Double) {
                eventData.put(key as String?, v)
            } else if (v!!.javaClass.isArray) {
                if (v is IntArray) {
                    if (v.size > 10) {
                        return null
                    }
                    val array = JSONArray()
                    for (i in v.indices) {
                        array.put(v[i])
                    }
                    eventData.put(key as String?, array)
                } else if (v is DoubleArray) {
                    if (v.size > 10) {
                        return null
                    }
                    val array = JSONArray()
                    for (i in v.indices) {
                        array.put(v[i])
                    }
                    eventData.put(key as String?, array)
                } else if (v is LongArray) {
                    if (v.size > 10) {
                        return null
                    }
                    val array = JSONArray()
                    for (i in v.indices) {
                        array.put(v[i])
                    }
                    eventData.put(key as String?, array)
                } else if (v is FloatArray) {
                    if (v.size > 10) {
                        return null
                    }
                    val array = JSONArray()
                    for (i in v.indices) {
                        array.put(v[i].toDouble())
                    }
                    eventData.put(key as String?, array)
                } else if (v is ShortArray) {
                    if (v.size > 10) {
                        return null
                    }
                    val array = JSONArray()
                    for (i in v.indices) {
                        array.put(v[i].toInt())
                    }
                    eventData.put(key as String?, array)
                } else if (v is Array<*> && v.isArrayOf<String>()) {
                    if (v.size > 10) {
                        return null
                    }
                    val array = JSONArray()
                    for (i in v.indices) {
                        // Each element must be non-null and at most 256 UTF-8 bytes after
                        // trimming, the same cap validateParams uses for plain string values.
                        val valStr: String = v[i] as String? ?: return null
                        var valid = false
                        try {
                            val valStrLength = valStr.trim().toByteArray().size
                            if (valStrLength <= 256) {
                                valid = true
                            }
                        } catch (ignored: Exception) {
                        }
                        if (!valid) {
                            return null
                        }
                        array.put(v[i])
                    }
                    eventData.put(key as String?, array)
                } else {
                    return null
                }
            } else {
                return null
            }
        }

        // With FileChecks enabled, the index comes from the cached stamp; otherwise it comes from
        // this event's ts. An empty result is stored as "-1".
        var timeStamp = if (FileChecks.isEnabled(appContext)) {
            IndexProvider.getInstance().fromStamp(ContextCache.getStamp(appContext))
        } else {
            val en = IndexProvider.getInstance()
            ContextCache.getStamp(appContext)
            en.fromTime(eventData.getLong("ts"))
        }

        if (TextUtils.isEmpty(timeStamp)) {
            timeStamp = "-1"
        }
        eventData.put("__i", timeStamp)

        // Extra properties are attached only when eventJsonStr parses to a non-empty object.
        // Invalid JSON is ignored, and the event is still built.
        if (!TextUtils.isEmpty(eventJsonStr)) {
            try {
                val eventJson = JSONObject(eventJsonStr!!)
                if (eventJson.length() > 0) {
                    eventData.put("_\$sp", eventJson)
                }
            } catch (ignored: JSONException) {
            }
        }

        eventData.put("ds", 0)

        ContextCache.prepare(appContext)
        val cache = Caches.contextCache
        val context = appContext
        // Resolve the cached name once, preferring the cache's own context.
        if (TextUtils.isEmpty(cache.cachedName)) {
            if (context != null) {
                val cachedContext = cache.context
                if (cachedContext != null) {
                    cache.cachedName = PackageUtils.getName(cachedContext)
                } else {
                    cache.cachedName = PackageUtils.getName(context)
                }
            } else {
                cache.cachedName = PackageUtils.getName(cache.context)
            }
        }
        eventData.put("pn", cache.cachedName)

        // Reloads the flags from preferences so target matches the current track_list before the
        // check below.
        loadTrackList()

        // 判断一下是否有埋点
        val trackData = target as JSONObject?
        if (null != trackData && trackData.has(event) && !(trackData[event] as Boolean)) {
            eventData.put("\$st_fl", 1)
            trackData.put(event, true)
            saveTrackList()
        }

        return eventData
    }

    fun runWithFileLock(file: File, handler: FileHandler, type: Int) {
        // Returns without running the handler when the file does not exist.
        if (!file.exists()) {
            return
        }
        // The lock on target keeps out other threads of this process, and the FileLock keeps out
        // other processes. A FileLock is held for the whole JVM, so it cannot guard threads within
        // one process on its own. If the lock can't be taken, the handler is not run.
        synchronized(target!!) {
            val absolutePath = file.absolutePath
            var lock: FileLock? = null
            var channel: FileChannel? = null
            try {
                channel = RandomAccessFile(absolutePath, "rw").channel
                // Blocks until an exclusive lock on the whole file is granted.
                lock = channel.lock()
            } catch (e: IOException) {
                e.printStackTrace()
                if (channel != null) {
                    try {
                        channel.close()
                    } catch (closeError: IOException) {
                        closeError.printStackTrace()
                    }
                }
            }
            if (lock != null) {
                try {
                    handler.handle(file, type)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    try {
                        lock.release()
                        // Closing the lock's channel also closes the file opened above.
                        lock.channel().close()
                    } catch (releaseError: Throwable) {
                        releaseError.printStackTrace()
                    }
                }
            }
        }
    }

    override fun serialize(src: Any?): JsonElement {
        return (target as q_2).c.toJsonTree(src)
    }

    override fun toString(): String {
        return when (kind) {
            11 -> "NotNullProperty(" +
                    (if ((target as Float?) != null) "value=" + (target as Float?) else "value not initialized yet") +
                    ")"
            else -> super.toString()
        }
    }

    override fun getDimensionKeys(): List<*> {
        // A null or empty message gives CommonUtils.emptyKeys(); otherwise it returns the three
        // dimension names, which include the err_underlying_code set by fillParams.
        return if (TextUtils.isEmpty((target as Throwable).message)) CommonUtils.emptyKeys()
        else listOf("metrics_category", "metrics_name", "err_underlying_code")
    }

    /**
     * Stores the value under clientudid; load reads the same key back.
     */
    override fun save(value: Any?) {
        val id = value as String?
        (target as KeyValueStore).putString("clientudid", id)
    }

    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun createEngine(algorithm: String?): Any? {
        return (target as EngineProvider).create(algorithm, null)
    }

    /**
     * Without a converter, the text passes through unchanged.
     */
    override fun transform(value: Any?, key: String?, converter: Converter?): String? {
        val text = value as String?
        return if (converter != null) converter.apply(text, key) else text
    }

    override fun getCategory(): String {
        return "data_statistics"
    }

    /**
     * Returns defValue for an empty key, an empty map, or a missing or empty stored value, so an
     * entry holding "" reads as the default.
     */
    @Synchronized
    fun getStringOr(key: String?, defValue: String?): String? {
        if (TextUtils.isEmpty(key)) {
            return defValue
        }
        if ((target as HashMap<*, *>).size <= 0) {
            return defValue
        }
        @Suppress("UNCHECKED_CAST")
        val retValue = (target as HashMap<String?, String?>)[key]
        return if (TextUtils.isEmpty(retValue)) {
            defValue
        } else retValue
    }

    override fun serialize(src: Any?, typeOfSrc: Type?): JsonElement {
        return (target as q_2).c.toJsonTree(src, typeOfSrc)
    }

    override fun isValid(value: Any?): Boolean {
        return CommonUtils.isValid(value as String?)
    }

    /**
     * RemoteIdException and RemoteException are rethrown as they are, and any other Exception is
     * wrapped in RemoteIdException. RemoteIdException is caught first, so the last clause does not
     * wrap it again.
     */
    @Throws(RemoteException::class)
    override fun readId(binder: IBinder?): String? {
        try {
            return (target as BinderIdReader).readId(binder)
        } catch (e: RemoteIdException) {
            throw e
        } catch (e: RemoteException) {
            throw e
        } catch (e: Exception) {
            throw RemoteIdException(e)
        }
    }

    override fun isSame(first: Any?, second: Any?): Boolean {
        return CommonUtils.isSame(first as String?, second as String?)
    }

    override fun load(): String? {
        return (target as KeyValueStore).getString("clientudid")
    }

    override fun defaultValue(): Any {
        return 1
    }

    /**
     * Drops the event without error when the input is invalid, buildEventData returns null, or
     * anything throws while building. Only a fully built event reaches sendEventInner.
     */
    fun sendEvent(
        event: String?,
        params: Map<*, *>?,
        eventJsonStr: String?,
        fromGP: Boolean
    ) {
        var eventData: JSONObject? = null
        try {
            if (!checkParams(event, params)) {
                return
            }

            eventData = buildEventData(event!!, params!!, eventJsonStr)
            if (eventData == null) {
                return
            }
        } catch (tr: Throwable) {
            return
        }

        sendEventInner(eventData, fromGP)
    }

    /**
     * fromGP picks which of two codes goes to EventSender. Channel.init runs before each send, and
     * any failure while sending is swallowed.
     */
    private fun sendEventInner(obj: JSONObject?, fromGP: Boolean) {
        val channel = Channels.defaultChannel

        try {
            if (!fromGP) {
                val context = appContext
                Channel.init(context)
                EventSender.send(context, 4097, channel, obj)
            } else {
                val context = appContext
                Channel.init(context)
                EventSender.send(context, 4355, channel, obj)
            }
        } catch (tr: Throwable) {
        }
    }

}
