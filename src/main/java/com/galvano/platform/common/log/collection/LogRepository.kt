/*
 * Puts a network source and a local source behind one LogDataSource. Records flagged
 * isSaveLocalData are only stored locally. Other records are posted to the server first. If the
 * post fails, they are stored locally and the caller still gets the network error. Reads and
 * deletes go only to the local source. One repository is shared through the companion.
 */
package com.galvano.platform.common.log.collection

import com.galvano.platform.common.core.JoypleResult

internal class LogRepository(private val mLogNetworkDataSource: LogDataSource,
                             private val mLogLocalDataSource: LogDataSource) : LogDataSource {
    private fun saveLogInfoInLocal(info: LogInfo, function: (JoypleResult<Void>) -> Unit) {
        mLogLocalDataSource.sendLogInfo(info) { result -> function(result) }
    }

    private fun sendLogInfoToJoypleServer(info: LogInfo, function: (JoypleResult<Void>) -> Unit) {
        mLogNetworkDataSource.sendLogInfo(info) { resultNet ->
            if (!resultNet.isSuccess) {

                // The result of the local save is ignored. The caller always receives the original
                // network error, whether or not the local copy was written.
                saveLogInfoInLocal(info) { result -> JoypleResult.onError(function, resultNet) }

                return@sendLogInfo
            }

            JoypleResult.onSuccess(function)
        }
    }

    override fun deleteLogInfo(id: String, logInfo: LogInfo, callback: (JoypleResult<Void>) -> Unit) {
        //리포지티브에서는 삭제시 LocalDataSource 안의 값을 삭제한다.
        mLogLocalDataSource.deleteLogInfo(id, logInfo) { result ->
            if (!result.isSuccess) {
                JoypleResult.onError(callback, result)
                return@deleteLogInfo
            }

            JoypleResult.onSuccess(callback)
        }
    }

    override fun getLogInfos(callback: (JoypleResult<List<LogInfo>>) -> Unit) {
        mLogLocalDataSource.getLogInfos { result ->
            if (!result.isSuccess) {
                JoypleResult.onError(callback, result)
                return@getLogInfos
            }

            // A successful read with null content becomes error -500, so a success always delivers
            // a non-null list.
            if (result.content == null) {
                JoypleResult.onError(callback, -500, "LogInfo is Null")
                return@getLogInfos
            }

            JoypleResult.onSuccess(callback, result.content)
        }
    }

    override fun sendLogInfo(logInfo: LogInfo, callback: (JoypleResult<Void>) -> Unit) {

        //저장 명령이면 저장하고 끝낸다.
        if (logInfo.isSaveLocalData) {
            saveLogInfoInLocal(logInfo, callback)
            return
        }

        sendLogInfoToJoypleServer(logInfo, callback)
    }

    companion object {
        private var instance: LogRepository? = null

        fun getInstance(logNetworkDataSource: LogDataSource, logLocalDataSource: LogDataSource): LogRepository {
            // The first call fixes both data sources. Later calls return that same repository and
            // ignore their arguments.
            return instance ?: LogRepository(logNetworkDataSource, logLocalDataSource).also { instance = it }
        }
    }

}
