/*
 * The same binder-reading contract as BinderIdReader, kept as a separate type.
 */
package binder

import android.os.IBinder
import android.os.RemoteException

interface BinderIdSource {
    @Throws(RemoteException::class)
    fun readId(binder: IBinder?): String?
}
