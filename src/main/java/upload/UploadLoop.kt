/*
 * Scans a crash directory into a process-wide pending set and uploads each file's text to the Java
 * crash URL, deleting the file once it is accepted. The set is static and copy-on-write, so all
 * loop instances share it and entries can be removed while it is being iterated. Files that cannot
 * be read leave the set; files whose upload fails stay for the next pass. The tests show the loop
 * reposting itself and uploading only once RuntimeFlags.ready is true.
 */
package upload

import android.os.Handler
import app.tasks.TaskRunnable
import common.CommonUtils
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArraySet

/** Every 30 s (job 11) finds the crash files in [directory] and uploads them. */
class UploadLoop(@JvmField val directory: File, @JvmField val handler: Handler) {

    @JvmField
    val loopTask = TaskRunnable(this, 11)

    fun scan() {
        // Because it adds into a set, a file already pending is not duplicated. listFiles returns
        // null for a missing or unreadable directory, so nothing is added then.
        directory.listFiles()?.filterTo(pendingFiles) { it.isFile }
    }

    companion object {
        @JvmField
        val pendingFiles = CopyOnWriteArraySet<File>()

        /** Uploads each pending file and drops those that the server took or that are gone. */
        @JvmStatic
        fun uploadPending() {
            // Iterating a copy-on-write set walks a snapshot, so the removals below do not upset
            // this loop.
            for (file in pendingFiles) {
                val body = try {
                    CommonUtils.readText(file.absolutePath)
                } catch (e: IOException) {
                    // A file that can no longer be read leaves the set but stays on disk.
                    pendingFiles.remove(file)
                    continue
                }
                // Sends without gzip; only a true result removes the file.
                if (CrashUploader.upload(com.apm.insight.g.g.getJavaCrashUploadUrl(), body, false)) {
                    file.delete()
                    pendingFiles.remove(file)
                }
            }
        }
    }
}
