/*
 * Static file and id helpers. isValid needs at least one character other than 0 and dash, so null,
 * empty and 0000-00 fail while 00a0 passes.
 */
package common

import java.io.File
import java.io.IOException

object CommonUtils {

    @JvmStatic
    @Throws(IOException::class)
    fun readText(path: String): String = File(path).readText()

    @JvmStatic
    @Throws(IOException::class)
    fun writeText(text: String, file: File, append: Boolean) {
        file.parentFile?.mkdirs()
        // Creates missing parent directories first; append adds to the end, and otherwise the file
        // is replaced.
        if (append) file.appendText(text) else file.writeText(text)
    }

    @JvmStatic
    fun deleteFile(file: File): Boolean = file.delete()

    @JvmStatic
    fun emptyKeys(): List<String> = emptyList()

    /** An id is valid when it is not empty and not only zeros and dashes. */
    @JvmStatic
    fun isValid(id: String?): Boolean = id != null && id.any { it != '0' && it != '-' }

    /**
     * Plain equality, so two nulls count as the same.
     */
    @JvmStatic
    fun isSame(first: String?, second: String?): Boolean = first == second
}
