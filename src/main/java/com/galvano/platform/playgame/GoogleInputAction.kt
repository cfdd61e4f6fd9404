/*
 * Reads one input action from JSON; a missing label, id or list falls back to empty text, 0 or an
 * empty list.
 */
package com.galvano.platform.playgame

import org.json.JSONObject

/** One control of the game on PC: its label, id, and the key codes and mouse buttons that do it. */
class GoogleInputAction(jsonData: JSONObject) {
    val actionLabel: String = jsonData.optString("action_label")
    val uniqueId: Long = jsonData.optLong("unique_id")
    val keyEvents: List<Int> = ints(jsonData, "key_events")
    val mouseEvents: List<Int> = ints(jsonData, "mouse_events")

    /**
     * getInt throws JSONException for a non-numeric element; for example [29, 30] gives [29, 30].
     */
    private fun ints(json: JSONObject, key: String): List<Int> =
        json.optJSONArray(key)?.let { array -> (0 until array.length()).map { array.getInt(it) } } ?: emptyList()
}
