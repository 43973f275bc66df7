/*
 * A metric event that can also describe itself as a JSON object.
 */
package common

import org.json.JSONObject

interface InfoProvider : MetricEvent {
    fun describe(): JSONObject
}
