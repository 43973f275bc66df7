/*
 * Keeps a private copy, so later changes to the caller's array do not reach it; of throws on null.
 */
package bytes

/** Key bytes, held as a copy of the caller's array. */
class KeyBytes private constructor(private val data: ByteArray) {

    companion object {
        @JvmStatic
        fun of(bytes: ByteArray?): KeyBytes = KeyBytes(bytes!!.copyOf())
    }
}
