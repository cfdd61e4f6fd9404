/*
 * Models one log for the log server as a JSON body plus a header such as "error/system" that names
 * its kind and sub-type. Logs are made through Builder, which gathers app, device and game fields
 * and then stamps a unique local_date on build. A crash log is flagged to be kept locally. toSaved
 * and the internal constructor turn a log into the JSON form LogLocalDataSource keeps and back.
 * enableSendLog decides at send time whether the current log level lets a log out.
 */
package com.galvano.platform.common.log.collection

import com.galvano.platform.common.core.Market
import com.galvano.platform.common.log.LogLevel
import org.json.JSONObject

/**
 * One log for the log server: infoJson is its body and headerValue names its kind. Info logs go
 * out only at the DEBUG level; error and crash logs always. A crash log is kept on the device and
 * sent on the next start, since the process is ending.
 */
class LogInfo private constructor(val infoJson: JSONObject?, val headerValue: String, val isSaveLocalData: Boolean) {

    /**
     * Becomes the second part of the header, in lower case.
     */
    enum class LogSubType { JOYPLE, SYSTEM }

    enum class StageType {
        LIVE, QA, DEV;

        companion object {
            @JvmStatic
            fun getStageTypeByBranchUrl(branchUrl: String?): StageType {
                // A null URL counts as LIVE; "dev" is tested first, so a URL holding both "dev"
                // and "qa" gives DEV.
                val url = branchUrl?.lowercase() ?: ""
                return when {
                    url.contains("dev") -> DEV
                    url.contains("qa") -> QA
                    else -> LIVE
                }
            }
        }
    }

    /**
     * With header "info/joyple" the log goes out only when logLevel equals DEBUG's value;
     * "error/..." and "crash/..." always pass.
     */
    fun enableSendLog(logLevel: Int): Boolean = !headerValue.startsWith(KIND_INFO) || logLevel == LogLevel.DEBUG.value

    /** Reads a log that LogLocalDataSource kept. */
    internal constructor(saved: JSONObject) : this(saved.getJSONObject("info"), saved.getString("header"), false)

    internal fun toSaved(): JSONObject = JSONObject().put("info", infoJson).put("header", headerValue)

    /**
     * Starts as an info log of sub-type JOYPLE until setCrash, setError or setInfo changes the
     * kind.
     */
    class Builder() {
        private val info = JSONObject()
        private var kind = KIND_INFO
        private var subType = LogSubType.JOYPLE

        // Copies only the gathered fields, one level deep; kind and sub-type start over at info
        // and JOYPLE.
        constructor(base: Builder) : this() {
            base.info.keys().forEach { info.put(it, base.info.get(it)) }
        }

        fun setAppPackageName(name: String) = apply { info.put("app_package_name", name) }
        fun setAppVersionCode(code: Int) = apply { info.put("app_version_code", code) }
        fun setAppVersionName(name: String) = apply { info.put("app_version_name", name) }
        fun setLogCode(code: Int) = apply { info.put("log_code", code) }
        // Null values are stored as "", so the key is always present.
        fun setJoypleGameCode(gameCode: String?) = apply { info.put("game_code", gameCode ?: "") }
        fun setJoypleSdkVersion(version: String) = apply { info.put("sdk_version", version) }
        fun setJoypleUserKey(userKey: String) = apply { info.put("user_key", userKey) }
        fun setMarketType(market: Market?) = apply { info.put("market", market?.name ?: "") }
        fun setDeviceUDID(udid: String) = apply { info.put("device_udid", udid) }
        fun setDeviceCarrier(carrier: String) = apply { info.put("device_carrier", carrier) }
        fun setDeviceMCC(mcc: String) = apply { info.put("device_mcc", mcc) }
        fun setDeviceMNC(mnc: String) = apply { info.put("device_mnc", mnc) }
        fun setDeviceModelName(model: String) = apply { info.put("device_model", model) }
        fun setDeviceOsVersion(version: String) = apply { info.put("device_os_version", version) }
        fun setDeviceCodeName(name: String) = apply { info.put("device_code_name", name) }
        fun setDeviceManufacturer(name: String) = apply { info.put("device_manufacturer", name) }
        fun setDeviceBrand(brand: String) = apply { info.put("device_brand", brand) }
        fun setDeviceApHardware(hardware: String) = apply { info.put("device_hardware", hardware) }
        fun setDeviceApBoard(board: String) = apply { info.put("device_board", board) }
        fun setDeviceFingerPrint(fingerprint: String) = apply { info.put("device_fingerprint", fingerprint) }
        fun setDeviceRooting(rooted: Boolean) = apply { info.put("device_rooting", rooted) }
        fun setDeviceADID(adid: String?) = apply { info.put("device_adid", adid ?: "") }
        fun setStageType(stage: StageType) = apply { info.put("stage", stage.name) }
        fun setLogSubType(type: LogSubType) = apply { subType = type }

        fun setCrash(e: Throwable) = apply {
            kind = KIND_CRASH
            // The whole stack trace text becomes the message.
            info.put("message", e.stackTraceToString())
        }

        fun setError(errorCode: Int, errorMessage: String?, vararg extras: ExtraLogInfo) = apply {
            kind = KIND_ERROR
            info.put("error_code", errorCode).put("message", errorMessage ?: "")
            // Extras are put after error_code and message, so an extra with either key overwrites
            // it.
            extras.forEach { info.put(it.key, it.value) }
        }

        fun setInfo(message: String?) = apply {
            kind = KIND_INFO
            info.put("message", message ?: "")
        }

        fun build(): LogInfo {
            // The copy through toString keeps later builder changes out of the built log;
            // local_date "<millis>-<n>" stays unique within the process even for logs built in the
            // same millisecond.
            val body = JSONObject(info.toString()).put("local_date", "${System.currentTimeMillis()}-${sequence.incrementAndGet()}")
            // For example setError with setLogSubType(SYSTEM) gives the header "error/system".
            return LogInfo(body, "$kind/${subType.name.lowercase()}", kind == KIND_CRASH)
        }
    }

    private companion object {
        const val KIND_INFO = "info"
        const val KIND_ERROR = "error"
        const val KIND_CRASH = "crash"
        /**
         * One counter shared by all builders, so each build gets the next number.
         */
        val sequence = java.util.concurrent.atomic.AtomicLong()
    }
}
