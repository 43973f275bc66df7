/*
 * Holds the install flag and the printer, which stays unset until assigned.
 */
package looper

import app.tracker.LooperPrinter

/** The printer installed on the main looper, once. */
object LooperHook {

    @JvmField
    var installed = false

    lateinit var printer: LooperPrinter
}
