/*
 * Uri.decode turns percent escapes back into characters, so %21 becomes "!".
 */
package app.tracker

import android.net.Uri

/** The names in the track_list preference are URI-encoded, so that a name may hold "!". */
object NameCodec {

    @JvmStatic
    fun decode(name: String): String = Uri.decode(name)
}
