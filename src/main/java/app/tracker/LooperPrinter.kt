/*
 * Every delegate gets each line first, null included. The observers get it afterwards, and only
 * while active is true; both lists are plain ArrayLists read without locking.
 */
package app.tracker

import android.util.Printer

/** The main looper's printer: hands each line to [delegates] and, when active, to [observers]. */
class LooperPrinter : Printer {

    @JvmField
    var delegates = ArrayList<Printer>()

    @JvmField
    var observers = ArrayList<Printer>()

    @JvmField
    var active = false

    override fun println(x: String?) {
        for (delegate in delegates) {
            delegate.println(x)
        }
        if (active) {
            for (observer in observers) {
                observer.println(x)
            }
        }
    }
}
