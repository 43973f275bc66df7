/*
 * Pushes the loader's current static OAID to one observer, wrapped in a fresh IOaidObserver.Oaid
 * on every call.
 */
package observers

import com.bytedance.applog.IOaidObserver
import oaid.OaidLoader

object ObserverCalls {

    /** Tells the observer the loader's current OAID. */
    @JvmStatic
    fun dispatch(observer: IOaidObserver) {
        observer.onOaidLoaded(IOaidObserver.Oaid(OaidLoader.oaid))
    }
}
