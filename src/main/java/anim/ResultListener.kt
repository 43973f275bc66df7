/*
 * A one-method callback that receives a result of type T.
 */
package anim

interface ResultListener<T> {
    fun onResult(result: T)
}
