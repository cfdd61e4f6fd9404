/*
 * Sends one log record to the log collector over HTTP, as a single shared instance; reading and
 * deleting do nothing here. sendLogInfo picks the collector URL, builds a JSON POST that carries
 * the record's header value and body, and passes the server's outcome to the caller's callback.
 */
package com.galvano.platform.common.log.collection

import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.internal.net.JoypleHttpCall
import com.galvano.platform.common.internal.net.JoypleHttpRequest
import com.galvano.platform.common.internal.net.ServerResponseHandler
import com.galvano.platform.common.internal.net.http.HttpContentType
import com.galvano.platform.common.internal.net.http.HttpMethod
import com.galvano.platform.common.server.JoypleServer
import com.galvano.platform.common.utils.JoypleUtil

internal class LogNetworkDataSource private constructor() : LogDataSource {
    internal companion object {
        private const val BASE_URL = "https://collector.example"

        /**
         * Created on first access through the holder object, which the JVM initializes once.
         */
        val instance: LogNetworkDataSource
            get() {
                return LogNetworkDataSourceHolder.instance
            }
    }

    private val TAG = JoypleUtil.GetClassTagName(LogNetworkDataSource::class.java)

    // 로그 정보 가져오기
    override fun getLogInfos(callback: (JoypleResult<List<LogInfo>>) -> Unit) {
    }

    // 로그 정보 전송하기
    override fun sendLogInfo(logInfo: LogInfo, callback: (JoypleResult<Void>) -> Unit) {

        var BaseUrl = JoypleServer.getInstance().logServerUrl
        // When no log server URL is configured (an empty value), the built-in collector address is
        // used, so the endpoint becomes BASE_URL followed by /clients.
        if (BaseUrl == "") {
            BaseUrl = BASE_URL
        }

        val endpoint = ("$BaseUrl/clients")

        // The record's headerValue travels in the joyple_log header, and infoJson is the POST
        // body.
        val request = JoypleHttpRequest.Builder(endpoint)
                .method(HttpMethod.POST)
                .contentType(HttpContentType.JSON)
                .addHeader("joyple_log", logInfo.headerValue)
                .parameters(logInfo.infoJson)
                .build()

        // A failed result is handed to the callback unchanged. A success is reported with no
        // content.
        JoypleHttpCall.call(request, ServerResponseHandler(TAG + "sendLogInfo") { result ->
                    if (!result.isSuccess) {
                        JoypleResult.onError(callback, result)
                        return@ServerResponseHandler
                    }

                    JoypleResult.onSuccess(callback)
                })
    }

    override fun deleteLogInfo(id: String, logInfo: LogInfo, callback: (JoypleResult<Void>) -> Unit) {
        //네트워크에서는 삭제 기능을 사용하지 않는다.
    }

    private object LogNetworkDataSourceHolder {
        val instance = LogNetworkDataSource()
    }
}
