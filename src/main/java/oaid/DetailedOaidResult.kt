package oaid

import org.json.JSONObject

/** An [OaidResult] with the vendor's extra values. */
class DetailedOaidResult(id: String?, limitTracking: Boolean?, @JvmField val extra: JSONObject?) :
    OaidResult(id, limitTracking)
