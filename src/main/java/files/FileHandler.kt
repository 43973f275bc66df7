/*
 * A callback that handles one file together with an integer type.
 */
package files

import java.io.File

interface FileHandler {
    fun handle(file: File, type: Int)
}
