/*
 * Sends one crash body by HTTP POST and reports the outcome as a boolean instead of throwing. The
 * connection is disconnected in finally whether or not the write and the response read succeed.
 * IOExceptions are logged through RuntimeLog and turn into false.
 */
package upload

import logs.RuntimeLog
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.GZIPOutputStream

object CrashUploader {

    /** POSTs [body] as JSON, gzipped when [gzip]; true when the server took it. */
    @JvmStatic
    fun upload(url: String?, body: String, gzip: Boolean): Boolean {
        return try {
            // A malformed url throws MalformedURLException, which is an IOException, so it also
            // yields false.
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                if (gzip) {
                    connection.setRequestProperty("Content-Encoding", "gzip")
                }
                // The Content-Encoding header and the stream wrapper must agree; otherwise
                // compressed bytes would be sent as plain JSON.
                val out = if (gzip) GZIPOutputStream(connection.outputStream) else connection.outputStream
                // use closes the stream, which for GZIP also writes the trailer, so the whole body
                // has been sent before responseCode is read.
                out.use { it.write(body.toByteArray()) }
                // Any 2xx code counts as accepted; other codes give false without throwing.
                connection.responseCode in 200..299
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            RuntimeLog.error("CrashUploader", e)
            false
        }
    }
}
