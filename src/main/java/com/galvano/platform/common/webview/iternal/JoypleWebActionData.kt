/*
 * Parses the JSON a page sends through the bridge into an action type and a data object, and never
 * throws.
 */
package com.galvano.platform.common.webview.iternal

import org.json.JSONObject

/**
 * What a page asks of the app through the "JoypleData" bridge: `{"action": "<eActionType>",
 * "data": {…}}`. An unknown or unreadable action is `unknown`.
 */
class JoypleWebActionData(json: String) {
    val actionType: eActionType
    val data: JSONObject

    enum class eActionType { webview_close, payment_result, unknown }

    init {
        // Text that is not a JSON object becomes an empty object, which then yields unknown and
        // empty data.
        val body = runCatching { JSONObject(json) }.getOrDefault(JSONObject())
        // The name match is case-sensitive: "webview_close" matches, while "WEBVIEW_CLOSE" or a
        // missing action gives unknown.
        actionType = eActionType.values().firstOrNull { it.name == body.optString("action") } ?: eActionType.unknown
        // A missing or non-object "data" gives an empty object, so readers can use opt calls
        // without null checks.
        data = body.optJSONObject("data") ?: JSONObject()
    }
}
