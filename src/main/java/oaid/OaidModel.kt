/*
 * An immutable fetch result that converts to JSON with snake_case keys, to a request parameter
 * map, and back from JSON.
 */
package oaid

import org.json.JSONException
import org.json.JSONObject

/** A fetched OAID with its request id, fetch duration, time and how many requests it took. */
class OaidModel(
    @JvmField val oaid: String,
    @JvmField val requestId: String?,
    @JvmField val limitTracking: Boolean?,
    @JvmField val duration: Long,
    @JvmField val time: Long,
    @JvmField val requestCount: Int,
    @JvmField val extra: JSONObject?,
    @JvmField val type: Int
) {

    /**
     * put drops a key whose value is null, so a null requestId, limitTracking or extra is absent
     * rather than null; fromJson reads that back as null.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("oaid", oaid)
        .put("req_id", requestId)
        .put("is_track_limited", limitTracking)
        .put("take_ms", duration)
        .put("time", time)
        .put("query_times", requestCount)
        .put("extra", extra)
        .put("type", type)

    /** The values sent with requests. */
    fun toParams(): Map<String, String> {
        // Insertion-ordered map; extra and type are left out, and so are null optional values.
        val params = LinkedHashMap<String, String>()
        params["oaid"] = oaid
        requestId?.let { params["req_id"] = it }
        limitTracking?.let { params["is_track_limited"] = it.toString() }
        params["take_ms"] = duration.toString()
        params["time"] = time.toString()
        params["query_times"] = requestCount.toString()
        return params
    }

    /**
     * Returns the JSON text, so the result round-trips through fromJson.
     */
    override fun toString(): String = toJson().toString()

    companion object {
        /** Reads back what [toJson] wrote; null for null or bad JSON. */
        @JvmStatic
        fun fromJson(json: String?): OaidModel? {
            if (json == null) {
                return null
            }
            return try {
                val o = JSONObject(json)
                // oaid is required, so a missing key throws JSONException and yields null; missing
                // numbers default to 0.
                OaidModel(
                    o.getString("oaid"),
                    if (o.has("req_id")) o.getString("req_id") else null,
                    if (o.has("is_track_limited")) o.getBoolean("is_track_limited") else null,
                    o.optLong("take_ms"),
                    o.optLong("time"),
                    o.optInt("query_times"),
                    o.optJSONObject("extra"),
                    o.optInt("type")
                )
            } catch (e: JSONException) {
                null
            }
        }
    }
}
