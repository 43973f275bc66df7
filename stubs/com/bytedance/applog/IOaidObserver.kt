// Stand-in for the analytics SDK's OAID observer interface.
package com.bytedance.applog

interface IOaidObserver {

    fun onOaidLoaded(oaid: Oaid)

    class Oaid(@JvmField val id: String?)
}
