/*
 * Single-method contract; fetch gets a possibly null context and may return null.
 */
package oaid

import android.content.Context

/** Fetches the device's OAID; handed in by the app. */
interface OaidSource {
    fun fetch(context: Context?): OaidResult?
}
