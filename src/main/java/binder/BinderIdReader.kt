/*
 * A callback that reads an id string from a binder and may throw RemoteException.
 */
package binder

import android.os.IBinder
import android.os.RemoteException

/** Reads an id from a bound service; handed in by the app. */
interface BinderIdReader {
    @Throws(RemoteException::class)
    fun readId(binder: IBinder?): String?
}
