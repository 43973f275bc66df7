/*
 * A size-bounded file cache whose entries are files in directory, tracked in a size map, with one
 * journal line per change. initialize must run first, because it builds the map from disk and
 * opens journalWriter. put, initialize and close lock on the cache.
 */
package diskcache

import app.tasks.TaskRunnable
import okio.BufferedSink
import okio.Okio
import runtime.ThreadUtils
import java.io.File
import java.io.IOException

/**
 * Entries are files in [directory], least recently used first; each change is appended to the
 * journal. A put that leaves the size over [maxSize], or the journal due for a rebuild, posts the
 * cleanup job (4).
 */
class JournalCache(@JvmField val directory: File, @JvmField val maxSize: Long) {

    @JvmField
    var initialized = false

    @JvmField
    var closed = false

    @JvmField
    var trimFailed = false

    @JvmField
    var rebuildFailed = false

    @JvmField
    var opCount = 0

    lateinit var journalWriter: BufferedSink

    /**
     * Access-ordered (third argument true), so each get or put moves a key to the end, and the
     * first key is always the least recently used.
     */
    private val sizes = LinkedHashMap<String, Long>(0, 0.75f, true)
    private val journal = File(directory, "journal")
    private val cleanupTask = TaskRunnable(this, 4)

    @Synchronized
    @Throws(IOException::class)
    fun initialize() {
        directory.mkdirs()
        for (file in directory.listFiles().orEmpty()) {
            if (file.name != journal.name) {
                // Sizes come from the files on disk, skipping the journal itself; their order is
                // listing order, not order of use.
                sizes[file.name] = file.length()
            }
        }
        journalWriter = Okio.buffer(Okio.appendingSink(journal))
        initialized = true
    }

    @Synchronized
    @Throws(IOException::class)
    fun put(key: String, data: ByteArray) {
        File(directory, key).writeBytes(data)
        sizes[key] = data.size.toLong()
        journalWriter.writeUtf8("CLEAN $key ${data.size}\n").flush()
        // Counts this line. For example, maxSize 100 with entries of 60 and 50 totals 110 and
        // posts cleanup; 2000 operations over 1500 entries also posts it.
        opCount++
        if (sizes.values.sum() > maxSize || needsRebuild()) {
            ThreadUtils.defaultHandler().postDelayed(cleanupTask, 0L)
        }
    }

    @Throws(IOException::class)
    fun trimToSize() {
        var size = sizes.values.sum()
        while (size > maxSize) {
            // Evicts the least recently used entry first. A file already gone is still dropped
            // from the map, but a failed delete throws before the entry is removed.
            val key = sizes.keys.first()
            val file = File(directory, key)
            if (file.exists() && !file.delete()) {
                throw IOException("failed to delete $file")
            }
            // For example, entries a=60 then b=50 with maxSize 100: a is removed and the loop ends
            // at a size of 50.
            size -= sizes.remove(key)!!
            journalWriter.writeUtf8("REMOVE $key\n")
            opCount++
        }
        journalWriter.flush()
    }

    /** Due once the journal holds 2000 operations and at least one per entry. */
    fun needsRebuild(): Boolean = opCount >= 2000 && opCount >= sizes.size

    @Throws(IOException::class)
    fun rebuildJournal() {
        journalWriter.close()
        val tmp = File(directory, "journal.tmp")
        // Writes one CLEAN line per live entry to a temporary file, then renames it over the
        // journal, so a failure mid-write leaves the old journal as it was.
        Okio.buffer(Okio.sink(tmp)).use { sink ->
            for ((key, size) in sizes) {
                sink.writeUtf8("CLEAN $key $size\n")
            }
        }
        if (!tmp.renameTo(journal)) {
            throw IOException("failed to rename $tmp")
        }
        journalWriter = Okio.buffer(Okio.appendingSink(journal))
    }

    @Synchronized
    @Throws(IOException::class)
    fun close() {
        closed = true
        journalWriter.close()
    }
}
