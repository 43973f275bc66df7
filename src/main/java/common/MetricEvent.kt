/*
 * The contract every monitoring event meets: name, type, category, metric and dimension keys, its
 * JSON, and fillParams, which may throw JSONException.
 */
package common

import org.json.JSONException
import org.json.JSONObject

/** A monitoring event; its JSON is built from these members. */
interface MetricEvent {

    @Throws(JSONException::class)
    fun fillParams(params: JSONObject)

    fun getEventName(): String

    fun getEventType(): Int

    fun getCategory(): String

    fun getMetricKeys(): List<*>

    fun getDimensionKeys(): List<*>

    fun toJson(): JSONObject
}
