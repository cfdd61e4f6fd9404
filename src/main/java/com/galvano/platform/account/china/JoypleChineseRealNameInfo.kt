/*
 * Parses a real-name server response; a null object gives isExist false and empty strings.
 */
package com.galvano.platform.account.china

import org.json.JSONObject

class JoypleChineseRealNameInfo(jsonRawData: JSONObject?) {
    val jsonRawData: JSONObject? = jsonRawData
    /**
     * Only an exists value of exactly 1 counts.
     */
    val isExist: Boolean = jsonRawData != null && jsonRawData.optInt("exists") == 1
    val hashIDNumber: String = jsonRawData?.optString("value") ?: ""
    val rawData: String = jsonRawData?.toString() ?: ""
}
