/*
 * Checks under Robolectric how events leave the library: the exit event on going to background,
 * the rules for event parameters, the fields of sent events, once-only track-list flags and the
 * merge of remote config. The exit callbacks and the default channel are both EventInbox
 * instances. Their received lists are cleared before every test, so each test sees only its own
 * traffic. EventTracker is built with different arguments and numbers, and each pairing exercises
 * a different role.
 */
import analytics.AnalyticsSession
import analytics.EventCallbacks
import android.app.Activity
import app.tasks.TaskRunnable
import app.tracker.EventTracker
import dispatch.Channels
import dispatch.EventInbox
import lifecycle.AppStateWatcher
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import remoteconfig.ConfigEntry
import remoteconfig.RemoteConfig
import storage.PrefsProvider
import switches.CloudSwitches

@RunWith(RobolectricTestRunner::class)
class EventSendingTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The as casts throw ClassCastException unless these instances are EventInbox.
     */
    private val exits = EventCallbacks.instance as EventInbox
    private val events = Channels.defaultChannel as EventInbox

    @Before
    fun setUp() {
        // Points the session's and the tracker's static contexts at the test application before
        // each test.
        exits.received.clear()
        events.received.clear()
        AnalyticsSession.appContext = app
        EventTracker.appContext = app
    }

    /** Two background runs after one pause, with the switches as given; the exit events sent. */
    private fun exitsAfterPause(switches: Map<String, Boolean>?): List<Pair<Int, Any?>> {
        // null resets only the loaded flag and leaves the map as the previous call set it.
        if (switches == null) CloudSwitches.loaded = false else CloudSwitches.load(switches)
        val watcher = AppStateWatcher(app)
        watcher.listeners.add(AnalyticsSession())
        // Setting up and then pausing a real activity gives the watcher a pause to react to.
        Robolectric.buildActivity(Activity::class.java).setup().pause()
        idle(1000)
        // Runs job 3 by hand after the pause has already triggered a run, so an exit event that is
        // queued twice would show up here.
        TaskRunnable(watcher, 3).run()
        // An event sent after the exit one marks the end of the worker's queue.
        util.EventSender.send(app, 1, EventCallbacks.instance, null)
        waitFor { exits.received.any { it.first == 1 } }
        val got = ArrayList(exits.received)
        exits.received.clear()
        // Keeps only code 8210, which drops the marker and any other traffic.
        return got.filter { it.first == 8210 }
    }

    @Test
    fun goingToBackgroundQueuesTheExitEventOnceWhenSwitchedOn() {
        // With the switch on there is one exit event; with it off, none; and with the loaded flag
        // reset, none.
        assertEquals(1, exitsAfterPause(mapOf("header_ekv_send_on_exit" to true)).size)
        assertEquals(0, exitsAfterPause(mapOf("header_ekv_send_on_exit" to false)).size)
        assertEquals(0, exitsAfterPause(null).size)
    }

    @Test
    fun paramsFollowTheirRules() {
        // Empty maps, null maps and maps with non-string keys all fail.
        assertFalse(EventTracker.validateParams(emptyMap<String, Any>()))
        assertFalse(EventTracker.validateParams(null))
        assertFalse(EventTracker.validateParams(mapOf(1 to "v")))
        // A key of 128 ASCII characters passes.
        assertTrue(EventTracker.validateParams(mapOf("k".repeat(128) to 1)))
        // 65 'é' characters are only 65 chars but 130 UTF-8 bytes, and the key still fails, so the
        // key check is not a plain 128-character count.
        assertFalse(EventTracker.validateParams(mapOf("é".repeat(65) to 1)))
        // A null value fails even when the key is fine.
        assertFalse(EventTracker.validateParams(mapOf("k" to null)))
        // Ordinary values pass at 256 characters and fail at 257.
        assertTrue(EventTracker.validateParams(mapOf("k" to "v".repeat(256))))
        assertFalse(EventTracker.validateParams(mapOf("k" to "v".repeat(257))))
        // The _$!url key accepts 1024 characters, and _$!link fails at 1025.
        assertTrue(EventTracker.validateParams(mapOf("_\$!url" to "v".repeat(1024))))
        assertFalse(EventTracker.validateParams(mapOf("_\$!link" to "v".repeat(1025))))
    }

    @Test
    fun sentEventsReachTheDefaultChannelWithTheirFields() {
        // Of the six calls only the first and the last are expected to arrive. The middle four use
        // the id ts, the key pn, an 11-element array and a boolean value.
        val tracker = EventTracker(null, 0)
        tracker.sendEvent("pay", mapOf("item" to "book", "n" to intArrayOf(1, 2)), "{\"rt\":1}", false)
        tracker.sendEvent("ts", mapOf("item" to "book"), null, false)
        tracker.sendEvent("pay", mapOf("pn" to "x"), null, false)
        tracker.sendEvent("pay", mapOf("n" to IntArray(11)), null, false)
        tracker.sendEvent("pay", mapOf("b" to true), null, false)
        tracker.sendEvent("gp", mapOf("item" to "pen"), null, true)
        val got = events.await(2)
        // Setting the last argument to true changes the code from 4097 to 4355.
        assertEquals(listOf(4097, 4355), got.map { it.first })
        val first = got[0].second as JSONObject
        assertEquals("pay", first.getString("id"))
        assertEquals(2049, first.getInt("__t"))
        assertEquals("book", first.getString("item"))
        assertEquals(2, first.getJSONArray("n").length())
        // The third argument is a JSON string and lands as an object under _$sp.
        assertEquals(1, first.getJSONObject("_\$sp").getInt("rt"))
        assertEquals(0, first.getInt("ds"))
        // The tracker fills pn itself with the app's package name.
        assertEquals(app.packageName, first.getString("pn"))
        assertTrue(first.has("ts") && first.has("__i"))
        assertEquals("pen", (got[1].second as JSONObject).getString("item"))
    }

    @Test
    fun aListedTrackNameIsFlaggedOnceAndSaved() {
        val prefs = PrefsProvider.get(app)
        // track_list holds names joined by '!'.
        prefs.edit().putString("track_list", "pay!other").commit()
        val tracker = EventTracker(null, 0)
        tracker.sendEvent("pay", mapOf("k" to 1), null, false)
        tracker.sendEvent("pay", mapOf("k" to 2), null, false)
        val got = events.await(2).map { it.second as JSONObject }
        // Only the first pay event carries $st_fl 1; the second has no such field.
        assertEquals(1, got[0].getInt("\$st_fl"))
        assertFalse(got[1].has("\$st_fl"))
        // fs_lc_tl_uapp records pay as flagged and other as not flagged.
        val flags = JSONObject(prefs.getString("fs_lc_tl_uapp", null)!!)
        assertTrue(flags.getBoolean("pay"))
        assertFalse(flags.getBoolean("other"))
    }

    @Test
    fun remoteConfigMergesNonEmptyValues() {
        val map = HashMap<String?, String?>()
        val tracker = EventTracker(map, 13)
        // The entry with an empty value and the entry with an empty key are both skipped, so only
        // a is merged.
        tracker.mergeRemoteConfig(RemoteConfig(mapOf("a" to ConfigEntry("1"), "b" to ConfigEntry(""), "" to ConfigEntry("x"))))
        assertEquals(mapOf("a" to "1"), map)
        assertEquals("1", tracker.getStringOr("a", "d"))
        // b was never merged, so getStringOr falls back to d.
        assertEquals("d", tracker.getStringOr("b", "d"))
        // removeKey deletes straight from the map passed to the constructor.
        tracker.removeKey("a")
        assertNull(map["a"])
    }
}
