// Stand-in for the monitoring SDK's event serializer: the event's JSON from its own members.
package com.google.crypto.tink.shaded.protobuf

import common.MetricEvent
import org.json.JSONArray
import org.json.JSONObject

object q0_2 {

    @JvmStatic
    fun c(event: MetricEvent): JSONObject {
        val params = JSONObject()
        event.fillParams(params)
        return JSONObject()
            .put("event_name", event.getEventName())
            .put("event_type", event.getEventType())
            .put("category", event.getCategory())
            .put("params", params)
            .put("metric_keys", JSONArray(event.getMetricKeys()))
            .put("dimension_keys", JSONArray(event.getDimensionKeys()))
    }
}
