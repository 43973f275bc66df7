/*
 * Carries any other failure as a RemoteException whose message is the failure's toString. The
 * failure itself is kept as the cause.
 */
package remote

import android.os.RemoteException

/** A RemoteException that wraps a reader's other failure. */
class RemoteIdException(cause: Exception) : RemoteException(cause.toString()) {
    init {
        initCause(cause)
    }
}
