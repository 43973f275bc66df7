/*
 * Creates an engine object by algorithm name, throwing when the algorithm or padding is
 * unavailable.
 */
package engine

import java.security.NoSuchAlgorithmException
import javax.crypto.NoSuchPaddingException

interface EngineSource {
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    fun createEngine(algorithm: String?): Any?
}
