/*
 * Covers the launch engine's database rows, the tracker's background flush rules, the exposure
 * check's error logging and the JSON descriptions of config and device. Each test builds its own
 * engine, client or preferences file, so the only shared state is the static default channel,
 * which is cleared before use.
 */
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import app.tasks.TaskRunnable
import app.tracker.EventTracker
import com.apm.applog.AppLog
import common.AppSettings
import common.ConfigHolder
import common.DeviceInfo
import dispatch.Channels
import dispatch.EventInbox
import events.LaunchEvent
import launch.EngineConfig
import launch.LaunchEngine
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import tracker.ExposureCheckTask
import tracker.ExposureMonitor
import tracker.TrackerClient
import tracker.TrackerConfig
import java.lang.ref.WeakReference
import java.util.WeakHashMap

@RunWith(RobolectricTestRunner::class)
class LaunchTrackerTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Reads six launch columns per row in id order. generateSequence stops at the first null,
     * which comes when the cursor runs out, and use closes the cursor.
     */
    private fun rows(engine: LaunchEngine): List<List<String?>> =
        engine.getDbStore().readableDatabase.rawQuery(
            "SELECT sid, app_version, app_channel, user_unique_id, ssid, ab_sdk_version FROM launch ORDER BY id", null
        ).use { c -> generateSequence { if (c.moveToNext()) (0 until 6).map { c.getString(it) } else null }.toList() }

    @Test
    fun aLaunchIsStoredAndPendingEventsFollowOnceTheDeviceIsKnown() {
        // A named AppLog instance carries the user id, ssid and ab version that the launch row is
        // expected to copy.
        AppLog.newInstance("launch-app").apply { userUniqueId = "u"; ssid = "s"; abSdkVersion = "ab" }
        val engine = LaunchEngine(app, EngineConfig("launch-app", "1.2", "store"), Handler(Looper.getMainLooper()))
        // One event waits in pendingData before start, and it stays there while no device id is
        // known.
        engine.pendingData.add(LaunchEvent().apply { sid = "waiting" })
        engine.start()
        idle(0)
        // Right after start there is exactly one row, for the current session, with version 1.2
        // and channel store.
        assertEquals(listOf(listOf(engine.session.id, "1.2", "store", "u", "s", "ab")), rows(engine))
        assertEquals(1, engine.pendingData.size)

        // Once bd_did is in the header, job 16 writes the waiting event after the session row and
        // empties pendingData.
        engine.config.header.put("bd_did", "device")
        TaskRunnable(engine, 16).run()
        idle(0)
        assertEquals(listOf(engine.session.id, "waiting"), rows(engine).drop(1).map { it[0] })
        assertTrue(engine.pendingData.isEmpty())
        engine.getDbStore().close()
    }

    @Test
    fun theTrackerFlushesOnlyWhenAllowed() {
        val inbox = Channels.defaultChannel as EventInbox
        inbox.received.clear()
        val prefs = app.getSharedPreferences("tracker_test", 0)
        val client = TrackerClient()
        client.events.add(JSONObject().put("e", 1))
        // With no config yet, job 20 keeps the event.
        TaskRunnable(client, 20).run()
        client.runtime.config = TrackerConfig(prefs)
        // A blocked getConfig also keeps it.
        client.blockedApis.add("getConfig")
        TaskRunnable(client, 20).run()
        client.blockedApis.clear()
        // enter_background_not_send set to true keeps it as well, so after three runs the single
        // event is still queued.
        prefs.edit().putBoolean("enter_background_not_send", true).commit()
        TaskRunnable(client, 20).run()
        assertEquals(1, client.events.size)

        // Clearing the flag lets the fourth run flush, which empties the list and delivers e=1 to
        // the default channel.
        prefs.edit().putBoolean("enter_background_not_send", false).commit()
        TaskRunnable(client, 20).run()
        assertTrue(client.events.isEmpty())
        assertEquals(1, (inbox.await(1).single().second as JSONObject).getInt("e"))
    }

    @Test
    fun theExposureCheckLogsItsFailureForALiveActivity() {
        val monitor = ExposureMonitor(TrackerClient())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The activity is given one watched view.
        monitor.activitiesMap[activity] = WeakHashMap<View, Any?>().apply { put(View(activity), "seen") }
        // With no current activity, this first run logs nothing.
        TaskRunnable(ExposureCheckTask(monitor), 25).run()
        monitor.currentActivity.ref = WeakReference(activity)
        // Once the activity is current, the check logs exactly one entry, with code 7.
        TaskRunnable(ExposureCheckTask(monitor), 25).run()
        assertEquals(listOf("[7] Run task failed"), ShadowLog.getLogsForTag("Tracker").map { it.msg })
    }

    @Test
    fun configAndDeviceAreDescribed() {
        val prefs = app.getSharedPreferences("config_test", 0)
        // session_interval 5000 is shown as 5000ms, batch_event_size 0 as "0" followed by one more
        // character, and four entries are shown as --.
        prefs.edit().putLong("session_interval", 5000L).putInt("batch_event_size", 0).commit()
        // Number 12 on a ConfigHolder describes the settings, taking appId from AppSettings.
        val described = EventTracker(ConfigHolder(AppSettings("cfg-app"), prefs), 12).describe()
        assertEquals("cfg-app", described.getString("appId"))
        val values = described.getJSONObject("config").let { c -> c.keys().asSequence().map { c.get(it).toString() }.toList() }
        assertTrue(values.contains("5000ms"))
        assertEquals(4, values.count { it == "--" })
        assertTrue(values.contains("0\u6761"))

        val device = DeviceInfo(AppSettings("dev-app")).apply { ssid = "s"; uuid = "u"; uuidType = "t" }
        // Number 3 on DeviceInfo gives flat JSON in a fixed key order: device_id becomes did,
        // bd_did becomes bdDid, and install_id becomes installId.
        device.header.put("device_id", "d").put("bd_did", "b").put("install_id", "i")
        assertEquals(
            "{\"appId\":\"dev-app\",\"did\":\"d\",\"bdDid\":\"b\",\"ssid\":\"s\",\"installId\":\"i\",\"uuid\":\"u\",\"uuidType\":\"t\"}",
            EventTracker(device, 3).describe().toString()
        )
    }
}
