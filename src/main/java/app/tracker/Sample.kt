/*
 * A mutable record of one message; toJson writes its four fields under the same names and leaves
 * out a null label.
 */
package app.tracker

import org.json.JSONObject

/** One main-looper message: its label, wall and cpu time in ms, and its index. */
class Sample {

    @JvmField
    var label: String? = null

    @JvmField
    var wallTime = 0L

    @JvmField
    var cpuTime = 0L

    @JvmField
    var index = 0

    fun toJson(): JSONObject = JSONObject()
        .put("label", label)
        .put("wallTime", wallTime)
        .put("cpuTime", cpuTime)
        .put("index", index)
}
