/*
 * Robolectric tests that drive EventTracker, ResultTask, TaskRunnable and JournalCache only
 * through their public calls and check the results. Each EventTracker test builds the object from
 * a payload and a number, then calls the one method that works on that payload: 9 with a Gson
 * holder, 11 with a float, 10 with a map type, 1 for file locking, 2 with an engine provider and 4
 * with a converter. The journal test runs its steps in order on one cache directory, so each step
 * starts from the state the step before it left.
 */
import anim.ResultListener
import anim.ResultTask
import app.tasks.TaskRunnable
import app.tracker.EventTracker
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonPrimitive
import com.google.gson.reflect.TypeToken
import com.google.gson.internal.bind.q_2
import convert.Converter
import diskcache.JournalCache
import engine.EngineProvider
import files.FileHandler
import okio.Okio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.security.Provider
import java.util.EnumMap
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RolesCacheTest {

    /**
     * The application gives the file tests real filesDir and cacheDir folders to work in.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun keyBytesNeedAccess() {
        // The second argument must not be null; with a KeyAccess, a one-byte key gives kind 8.
        assertThrows(NullPointerException::class.java) { EventTracker.fromKeyBytes(byteArrayOf(1), null) }
        assertEquals(8, EventTracker.fromKeyBytes(byteArrayOf(1), access.KeyAccess()).kind)
    }

    @Test
    fun aThrowableIsADbExceptionEvent() {
        // A Throwable turns into a db_exception event: its message becomes err_underlying_code,
        // and its stack trace text goes into err_message, which is why the test class name appears
        // there.
        val json = EventTracker(IllegalStateException("disk full")).toJson()
        assertEquals("db_exception", json.getString("event_name"))
        val params = json.getJSONObject("params")
        assertEquals("disk full", params.getString("err_underlying_code"))
        assertTrue(params.getString("err_message").contains("at RolesCacheTest"))
        assertEquals(3, json.getJSONArray("dimension_keys").length())

        // With no message, the code falls back to "unknown" and no dimension keys are listed,
        // where a message gave three.
        val silent = EventTracker(IllegalStateException()).toJson()
        assertEquals("unknown", silent.getJSONObject("params").getString("err_underlying_code"))
        assertEquals(0, silent.getJSONArray("dimension_keys").length())
    }

    @Test
    fun gsonContextsGoThroughTheHeldGson() {
        // The q_2 wrapper hands over the Gson that both serialize and deserialize use, so a
        // List<Int> written with an explicit type reads back equal when given the same type.
        val context = EventTracker(q_2(Gson()), 9)
        val type = object : TypeToken<List<Int>>() {}.type
        assertEquals(listOf(1, 2), context.deserialize<List<Int>>(context.serialize(listOf(1, 2), type), type))
        // The one-argument serialize works without a Type and still gives a plain JSON string
        // primitive.
        assertEquals(JsonPrimitive("a"), context.serialize("a"))
    }

    @Test
    fun theFloatDelegateThrowsUntilSet() {
        // With a null payload and 11, the object acts as a not-null float delegate that has no
        // value yet.
        val unset = EventTracker(null, 11)
        val width by unset
        // Each use of a delegated local calls getValue, so hashCode forces the read, and the error
        // message carries the property name, width.
        val error = assertThrows(IllegalStateException::class.java) { width.hashCode() }
        assertEquals("Property width should be initialized before get.", error.message)
        assertEquals("NotNullProperty(value not initialized yet)", unset.toString())
        val height by EventTracker(1.5f, 11)
        assertEquals(1.5f, height)
        assertEquals("NotNullProperty(value=1.5)", EventTracker(1.5f, 11).toString())
    }

    @Test
    fun enumMapsAreConstructedForTheirKeyType() {
        // With the full generic type the key type is known, so an EnumMap can be made; the raw
        // EnumMap class carries no key type, and construct throws JsonIOException.
        val type = object : TypeToken<EnumMap<TimeUnit, String>>() {}.type
        assertTrue(EventTracker(type, 10).construct() is EnumMap<*, *>)
        assertThrows(JsonIOException::class.java) { EventTracker(EnumMap::class.java, 10).construct() }
    }

    @Test
    fun aFileHandlerRunsUnderTheLockOnlyForAnExistingFile() {
        val handled = ArrayList<Int>()
        val handler = object : FileHandler {
            override fun handle(file: File, type: Int) {
                handled.add(type)
            }
        }
        val file = File(app.filesDir, "locked").apply { writeText("x") }
        EventTracker(Any(), 1).runWithFileLock(file, handler, 3)
        // The handler runs only for the file that exists, so the missing file's type 4 is never
        // recorded.
        EventTracker(Any(), 1).runWithFileLock(File(app.filesDir, "missing"), handler, 4)
        assertEquals(listOf(3), handled)
    }

    @Test
    fun enginesConvertersAndDefaults() {
        val engines = EventTracker(object : EngineProvider {
            override fun create(algorithm: String?, provider: Provider?): Any? = "engine:$algorithm"
        }, 2)
        // The algorithm name reaches the provider unchanged.
        assertEquals("engine:AES", engines.createEngine("AES"))
        val upper = object : Converter {
            override fun apply(text: String?, key: String?): String? = text?.uppercase() + key
        }
        // The converter gets the text and the key, and a null converter gives back the text
        // unchanged.
        assertEquals("AB!", EventTracker(null, 4).transform("ab", "!", upper))
        assertEquals("ab", EventTracker(null, 4).transform("ab", "!", null))
        assertEquals(1, EventTracker().defaultValue())
    }

    @Test
    fun resultsReachTheirListeners() {
        val got = ArrayList<Any?>()
        val success = ResultTask<String>()
        success.successListeners.add(object : ResultListener<String> {
            override fun onResult(result: String) {
                got.add(result)
            }
        })
        // A null error sends the result to the success listeners.
        success.setResult("done", null)
        val failure = ResultTask<String>()
        val error = IllegalStateException()
        failure.failureListeners.add(object : ResultListener<Throwable?> {
            override fun onResult(result: Throwable?) {
                got.add(result)
            }
        })
        failure.setResult(null, error)
        // These two failures have no listener, and the log check below expects only one LOTTIE
        // entry from them.
        ResultTask<String>().setResult(null, error)
        ResultTask<String>().setResult(null, error)
        // Delivery is posted to the main looper, so it has to run before the list holds anything.
        idle(0)
        assertEquals(listOf("done", error), got)
        assertEquals(1, ShadowLog.getLogsForTag("LOTTIE").size)
    }

    @Test
    fun theCleanupTrimsAndRebuildsTheJournal() {
        val dir = File(app.cacheDir, "journal-cache")
        val cache = JournalCache(dir, 10)
        cache.initialize()
        // Three 4-byte entries make 12 bytes against the 10 given to the cache.
        for (key in listOf("a", "b", "c")) {
            cache.put(key, ByteArray(4))
        }
        // The cleanup drops the first-written entry, a, bringing 12 bytes down to 8.
        TaskRunnable(cache, 4).run()
        // Entry files have one-letter names, so the length filter leaves out the journal files.
        assertEquals(listOf("b", "c"), dir.list()!!.filter { it.length == 1 }.sorted())

        // A count this high makes the next cleanup also rebuild the journal, which resets the
        // count and keeps only CLEAN lines with sizes for the live entries.
        cache.opCount = 2000
        TaskRunnable(cache, 4).run()
        assertEquals(0, cache.opCount)
        assertEquals("CLEAN b 4\nCLEAN c 4\n", File(dir, "journal").readText())

        // With the directory gone, the rebuild fails but the trim does not.
        dir.deleteRecursively()
        cache.opCount = 2000
        TaskRunnable(cache, 4).run()
        assertTrue(cache.rebuildFailed)
        assertFalse(cache.trimFailed)
        // After a failed rebuild the writer is a buffer over a blackhole sink, so later journal
        // writes are thrown away without an error.
        assertEquals(Okio.buffer(Okio.blackhole()).javaClass, cache.journalWriter.javaClass)
        cache.journalWriter.writeUtf8("discarded").flush()
    }
}
