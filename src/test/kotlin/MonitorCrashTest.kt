/*
 * Tests the main-looper monitor, the native crash count file, direct crash upload and the upload
 * loop against a local HTTP server. setUp starts a server that stores every request body and
 * answers 200, then sets uploadUrl to its address. tearDown stops the server, so every test gets a
 * fresh server and an empty bodies list.
 */
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Printer
import app.tasks.TaskRunnable
import app.tracker.EventTracker
import app.tracker.NativeCrashGuard
import com.apm.insight.Npth
import com.apm.insight.nativecrash.NativeImpl
import com.sun.net.httpserver.HttpServer
import looper.LooperHook
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import runtime.RuntimeFlags
import upload.UploadLoop
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class MonitorCrashTest {

    private val app = RuntimeEnvironment.getApplication()
    private val bodies = CopyOnWriteArrayList<String>()
    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        // Port 0 lets the system choose a free loopback port, which is read back from
        // server.address.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/upload") { exchange ->
            bodies.add(exchange.requestBody.readBytes().decodeToString())
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        com.apm.insight.g.g.uploadUrl = "http://localhost:${server.address.port}/upload"
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    /**
     * Feeds the hook's printer a start line and an end line in the main looper's log format, with
     * the clock advanced by millis in between.
     */
    private fun message(label: String, millis: Long) {
        LooperHook.printer.println(">>>>> Dispatching to $label")
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis))
        LooperHook.printer.println("<<<<< Finished to $label")
    }

    @Test
    fun theMainLooperMonitorKeepsSlowMessages() {
        // With the static instance and config cleared, buildSnapshot returns null.
        EventTracker.gInstance = null
        EventTracker.config = null
        assertNull(EventTracker.buildSnapshot(0L))
        val lines = ArrayList<String?>()
        // Expects 7 lines: two for each of the three messages and one for the open message. This
        // shows the hook passes each line on to a printer that was already set.
        Looper.getMainLooper().setMessageLogging(Printer { lines.add(it) })
        com.apm.insight.g.q = true
        EventTracker.getInstance(app)
        com.apm.insight.g.q = false

        // Afterwards the item array holds only the 300 and 500 ms messages, numbered 1 and 2; the
        // 100 ms message is left out.
        message("fast", 100)
        message("slow one", 300)
        message("slow two", 500)
        LooperHook.printer.println(">>>>> Dispatching to running")
        ShadowSystemClock.advanceBy(Duration.ofMillis(40))
        // The open message has run for 40 ms and is the fourth one, so its index is 4.
        val snapshot = EventTracker.buildSnapshot(SystemClock.uptimeMillis())!!
        assertEquals("running", snapshot.getString("label"))
        assertEquals(40L, snapshot.getLong("wallTime"))
        assertEquals(4, snapshot.getInt("index"))

        val items = EventTracker.buildItemArray()!!
        assertEquals(2, items.length())
        assertEquals(listOf(1, 2), (0 until 2).map { items.getJSONObject(it).getInt("id") })
        assertEquals("slow two", items.getJSONObject(1).getString("label"))
        assertEquals(500L, items.getJSONObject(1).getLong("wallTime"))
        assertEquals(7, lines.size)
    }

    @Test
    fun theCrashCountTurnsNativeCaptureOnAndOff() {
        EventTracker.gInstance = null
        val guard = EventTracker.getInstance(app)!!.target as NativeCrashGuard
        val file = guard.getCountFile()
        // With a count of 2 in the file, the test expects NativeImpl.c to be false.
        file.writeText("2")
        EventTracker.checkNativeCrashFlag()
        assertFalse(NativeImpl.c)
        // Once the file is gone, the test expects NativeImpl.c to be true.
        file.delete()
        EventTracker.checkNativeCrashFlag()
        assertTrue(NativeImpl.c)
        // Content that is not a number gets the file deleted.
        file.writeText("bad")
        EventTracker.checkNativeCrashFlag()
        assertFalse(file.exists())

        // Starting from a count of 1, updateNativeCrashState writes 2 and starts the guard.
        guard.crashCount = 1
        EventTracker.updateNativeCrashState()
        assertEquals("2", file.readText())
        assertTrue(guard.started)
    }

    @Test
    fun aCrashIsUploadedDirectly() {
        // Job 10 on a JSON crash posts it at once, adding upload_scene "direct".
        TaskRunnable(JSONObject().put("crash", "boom"), 10).run()
        val sent = JSONObject(bodies.single())
        assertEquals("direct", sent.getString("upload_scene"))
        assertEquals("boom", sent.getString("crash"))
    }

    @Test
    fun theUploadLoopUploadsOnlyWhenReady() {
        val dir = File(app.filesDir, "crashes").apply { mkdirs() }
        val crash = File(dir, "1.json").apply { writeText("{\"crash\":1}") }
        val handler = Handler(Looper.getMainLooper())
        val loop = UploadLoop(dir, handler)
        // Not ready: nothing is sent, yet the loop reposts itself on the handler.
        RuntimeFlags.ready = false
        loop.loopTask.run()
        assertTrue(bodies.isEmpty())
        assertTrue(handler.hasCallbacks(loop.loopTask))
        // Ready: the file's text is posted as it is, then the file is deleted and the pending set
        // is emptied.
        RuntimeFlags.ready = true
        loop.loopTask.run()
        assertEquals(listOf("{\"crash\":1}"), bodies)
        assertFalse(crash.exists())
        assertTrue(UploadLoop.pendingFiles.isEmpty())

        // Removing the posted callback first lets the last assertion see whether this run posts it
        // again.
        handler.removeCallbacks(loop.loopTask)
        // With Npth.stopUpload set, the run does not repost; the flag is reset at once so it does
        // not carry into other tests.
        Npth.stopUpload = true
        loop.loopTask.run()
        Npth.stopUpload = false
        assertFalse(handler.hasCallbacks(loop.loopTask))
    }
}
