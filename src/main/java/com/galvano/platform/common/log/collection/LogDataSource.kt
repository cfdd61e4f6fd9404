/*
 * Sets out the operations of a log store, each reporting through a callback: read all kept logs,
 * send or keep one, and delete one by id. LogLocalDataSource implements it by keeping logs on the
 * device.
 */
package com.galvano.platform.common.log.collection

import com.galvano.platform.common.core.JoypleResult

internal interface LogDataSource {
    fun getLogInfos(callback: (JoypleResult<List<LogInfo>>) -> Unit)

    fun sendLogInfo(logInfo: LogInfo, callback: (JoypleResult<Void>) -> Unit)

    fun deleteLogInfo(id: String, logInfo: LogInfo, callback: (JoypleResult<Void>) -> Unit)
}
