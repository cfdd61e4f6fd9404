/*
 * Holds a single one-shot listener and turns the data URI of an incoming intent into a
 * JoypleResult<JSONObject> for it. The caller registers with setSchemeListener before the external
 * page is opened. sendSchemeResult then delivers at most one result and clears the listener, so
 * each round needs a fresh registration.
 */
package com.galvano.platform.common.core

import android.content.Intent
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.CodecUtils
import org.json.JSONObject

/**
 * 앱 외부 페이지에서 호출 시 콜백을 받기 위한 Manager
 * Activity onCreate의 Intent를 통해 데이터를 읽는 용도로 쓰임
 */
internal object JoypleSchemeManager {

    fun interface JoypleSchemeListener {
        fun onSchemeResult(result: JoypleResult<JSONObject>)
    }

    private var listener: JoypleSchemeListener? = null

    @JvmStatic
    fun setSchemeListener(newListener: JoypleSchemeListener)
    {
        listener = newListener
    }

    fun sendSchemeResult(intent: Intent?)
    {
        // Returns without clearing the listener, so a listener stays registered when an intent
        // arrives without data.
        if(listener == null || intent == null || intent.data == null){
            JoypleLogger.d("JoypleSchemeManager: listener 또는 intentData가 null입니다.")
            return
        }

        // Kept when the URI has no callback parameter; the finally block then delivers this
        // failure.
        var result: JoypleResult<JSONObject> = JoypleResult.GetFailResult(-611, "No callback data found");

        try {
            val stringResult = intent.data?.getQueryParameter("callback")?.let {
                // The parameter holds Base64 text of a JSON object with status, result and error
                // fields.
                val decodedData = CodecUtils.DecodeBase64(it)
                JoypleLogger.d("JoypleSchemeManager: callback data - $decodedData")
                JSONObject(decodedData).let { jsonResult ->
                    result = if (jsonResult.optInt("status") == 1){
                        JoypleResult.GetSuccessResult(jsonResult.optJSONObject("result"))
                    }
                    else {
                        // The message comes from error.errorType; getJSONObject throws when error
                        // is absent, which sends control to the catch block.
                        JoypleResult.GetFailResult(jsonResult.getJSONObject("error").optInt("errorCode"), jsonResult.getJSONObject("error").optString("errorType"))
                    }
                }
            }

            if (stringResult == null)
                JoypleLogger.d( "JoypleSchemeManager: callback data가 없습니다.")
        }
        catch (e: Exception){
            JoypleLogger.e(e, "%s", e.message)
            listener?.onSchemeResult(JoypleResult.GetFailResult(-611, e.message))
            // Cleared here so the finally block, which still runs after this return, finds no
            // listener and sends no second result.
            listener = null
            return
        }
        finally {
            listener?.onSchemeResult(result)
            listener = null
        }
    }
}
