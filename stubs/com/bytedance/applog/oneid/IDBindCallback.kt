// Stand-in for the analytics SDK's id-binding callback.
package com.bytedance.applog.oneid

interface IDBindCallback {
    fun onFail(code: Int, message: String?)
}
