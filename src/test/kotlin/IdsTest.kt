/*
 * Exercises the identifier helpers: statistics rows written through the content resolver, removal
 * of old id files, the OAID loader and manager, the client id store and the binder reader's error
 * wrapping. Most cases run TaskRunnable or build EventTracker, each with its own fixed number. The
 * OAID tests use separate preference files so their stored models do not mix.
 */
import android.os.IBinder
import android.os.RemoteException
import app.tasks.TaskRunnable
import app.tracker.EventTracker
import binder.BinderIdReader
import cleanup.DeprecatedFileCleaner
import com.bytedance.applog.IOaidObserver
import idstats.IdStatistics
import oaid.DetailedOaidResult
import oaid.OaidLoader
import oaid.OaidModel
import oaid.OaidResult
import oaid.OaidSource
import oaid.OaidStore
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import remote.RemoteIdException
import store.KeyValueStore
import tracker.OaidManager
import java.io.File

@RunWith(RobolectricTestRunner::class)
class IdsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun idStatisticsAreInsertedOnceAndReset() {
        val stats = IdStatistics(app)
        val inserts = shadowOf(app.contentResolver).insertStatements
        // With every counter at zero, job 9 inserts nothing.
        TaskRunnable(stats, 9).run()
        assertTrue(inserts.isEmpty())

        IdStatistics.oaidErrors = 1
        // A single OAID error produces one row whose oaid column is 0,0,0,1, and the counter drops
        // back to zero.
        TaskRunnable(stats, 9).run()
        assertEquals("0,0,0,1", inserts.single().bulkContentValues.single().getAsString("oaid"))
        assertEquals(0, IdStatistics.oaidErrors)

        IdStatistics.vaidQueries = 3
        IdStatistics.aaidHits = 2
        // Three VAID queries and two AAID hits appear as 3,0,0,0 and 0,2,0,0 in the second insert,
        // with oaid all zeros. Both counters are then reset.
        TaskRunnable(stats, 9).run()
        val row = inserts[1].bulkContentValues.single()
        // Checks the exact provider URI that the second insert goes to.
        assertEquals("content://com.vivo.vms.IdProvider/IdentifierId/STATISTICS_vivo", inserts[1].uri.toString())
        assertEquals(listOf("0,0,0,0", "3,0,0,0", "0,2,0,0"), listOf("oaid", "vaid", "aaid").map { row.getAsString(it) })
        assertEquals(0, IdStatistics.vaidQueries + IdStatistics.aaidHits)
    }

    @Test
    fun deprecatedFilesAreDeleted() {
        // Jobs 17 and 23 both delete the six listed names from the directory and leave keep.dat in
        // place.
        for (id in listOf(17, 23)) {
            val dir = File(app.filesDir, "ids$id").apply { mkdirs() }
            val names = listOf("openudid", "clientudid", "serial_number", "sim_serial_number", "udid", "device_id")
            val files = names.map { File(dir, "$it.dat").apply { writeText("x") } }
            val kept = File(dir, "keep.dat").apply { writeText("x") }
            // The path list also holds an empty entry and a null entry; the run must get past both
            // to reach the real directory.
            TaskRunnable(DeprecatedFileCleaner(listOf("", null, dir.path)), id).run()
            assertTrue(files.none { it.exists() })
            assertTrue(kept.exists())
        }
    }

    /**
     * Wraps the current id with true and the JSON {v:1}, and throws IllegalStateException when the
     * id is "throw".
     */
    private class Source(var id: String?) : OaidSource {
        override fun fetch(context: android.content.Context?): OaidResult? =
            if (id == "throw") throw IllegalStateException() else DetailedOaidResult(id, true, JSONObject().put("v", 1))
    }

    @Test
    fun theLoaderStoresEachFetchedId() {
        val store = OaidStore(app.getSharedPreferences("oaid_test", 0))
        val source = Source("id-1")
        val loader = OaidLoader(app, store, source)
        // The first fetch stores the id with requestCount 1, publishes it in OaidLoader.oaid and
        // leaves the extra JSON on the loader.
        TaskRunnable(loader, 19).run()
        val first = store.load()!!
        assertEquals(1, first.requestCount)
        assertEquals("id-1", OaidLoader.oaid)
        assertEquals(1, loader.extra!!.getInt("v"))

        source.id = "id-2"
        // The second fetch keeps the same requestId and raises the count to 2, which appears as
        // query_times "2" in the params.
        TaskRunnable(loader, 19).run()
        val second = store.load()!!
        assertEquals(first.requestId, second.requestId)
        assertEquals(2, second.requestCount)
        assertEquals("2", loader.params!!["query_times"])

        source.id = null
        // A null id leaves the stored model unchanged and keeps id-2 as the current id.
        TaskRunnable(loader, 19).run()
        assertEquals(store.load().toString(), second.toString())
        assertEquals("id-2", OaidLoader.oaid)
    }

    @Test
    fun theManagerTellsObserversEvenWhenTheFetchThrows() {
        val store = OaidStore(app.getSharedPreferences("oaid_manager_test", 0))
        // Seeds the store with the id "stored" and a model whose 4 later comes back as
        // query_times.
        store.preferences.edit().putString("oaid", OaidModel("stored", "r", null, 0, 0, 4, null, 1).toJson().toString()).commit()
        val told = ArrayList<String?>()
        val observer = object : IOaidObserver {
            override fun onOaidLoaded(oaid: IOaidObserver.Oaid) {
                told.add(oaid.id)
            }
        }
        OaidManager.getObservers().add(observer)
        OaidManager.callback = object : OaidManager.Callback {
            override fun update(params: Map<String, String>?) {
                told.add(params!!["query_times"])
            }
        }
        try {
            // The fetch throws and the exception escapes job 22. Before that, the observer heard
            // the stored id and the callback got 4.
            assertThrows(IllegalStateException::class.java) { TaskRunnable(OaidManager(app, store, Source("throw")), 22).run() }
        } finally {
            OaidManager.getObservers().remove(observer)
            OaidManager.callback = null
        }
        assertEquals(listOf("stored", "4"), told)
    }

    @Test
    fun clientIdsAreSavedCheckedAndRead() {
        val values = HashMap<String, String?>()
        val ids = EventTracker(object : KeyValueStore {
            override fun putString(key: String, value: String?) {
                values[key] = value
            }

            override fun getString(key: String): String? = values[key]
        }, 15)
        // Number 15 saves through the KeyValueStore under the key clientudid and reads the same
        // value back.
        ids.save("cid")
        assertEquals("cid", ids.load())
        assertEquals("cid", values["clientudid"])

        // a-1 is valid, while 0000-0000 and the empty string are not; isSame is true only for
        // equal strings.
        assertTrue(ids.isValid("a-1"))
        assertFalse(ids.isValid("0000-0000"))
        assertFalse(ids.isValid(""))
        assertTrue(ids.isSame("a", "a"))
        assertFalse(ids.isSame("a", "b"))
    }

    @Test
    fun binderFailuresPassAsRemoteExceptions() {
        val remote = RemoteException("gone")
        // Builds a job-16 reader whose inner BinderIdReader throws the given failure.
        fun reader(failure: Exception) = EventTracker(object : BinderIdReader {
            override fun readId(binder: IBinder?): String? = throw failure
        }, 16)
        // A RemoteException comes out as the very same instance.
        assertSame(remote, assertThrows(RemoteException::class.java) { reader(remote).readId(null) })
        val other = IllegalStateException()
        // Any other exception comes out as a RemoteIdException with that exception as its cause.
        val wrapped = assertThrows(RemoteIdException::class.java) { reader(other).readId(null) }
        assertSame(other, wrapped.cause)
    }
}
