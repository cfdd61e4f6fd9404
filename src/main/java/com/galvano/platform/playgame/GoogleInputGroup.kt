/*
 * Holds a labelled group of GoogleInputAction entries, built either from a label and list directly
 * or by parsing the group_label and input_actions fields of a JSON object.
 */
package com.galvano.platform.playgame

import org.json.JSONArray
import org.json.JSONObject

class GoogleInputGroup {
    constructor(groupLabel: String, googleInputActions: List<GoogleInputAction>) {
        this.groupLabel = groupLabel
        inputActions = googleInputActions
    }

    constructor(jsonData: JSONObject) {
        // A missing or non-array input_actions yields an empty array, so the group then has no
        // actions.
        val jsonArray = jsonData.optJSONArray("input_actions") ?: JSONArray()
        with(jsonData) {
            groupLabel = optString("group_label")
            val dataList = arrayListOf<GoogleInputAction>()
            for (i in 0..<jsonArray.length()) {
                dataList.add(GoogleInputAction(jsonArray.optJSONObject(i)))
            }
            inputActions = dataList
        }
    }

    val groupLabel: String
    val inputActions: List<GoogleInputAction>
}
