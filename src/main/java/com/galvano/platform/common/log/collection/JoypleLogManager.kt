/*
 * Builds log records from app, device, account and server details and sends them through a
 * repository, and also reports uncaught crashes. initialize must run first: it sets the repository
 * and the base builder that getBuilder and sendLogInfo read, and wraps the existing default crash
 * handler. The send methods each build a record, drop it if enableSendLog rejects it for
 * mLogLevel, and otherwise pass it to the repository. startWithLogLevel sets that level and, on a
 * background thread, resends cached records one at a time, waiting for each send and delete before
 * moving on, with mIsWorking blocking a second flush while one is running.
 */
package com.galvano.platform.common.log.collection

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.galvano.platform.account.net.Profile
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleThreadManager
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.server.JoypleServer
import com.galvano.platform.common.utils.DeviceUtilsManager
import com.galvano.platform.common.utils.JoypleUtil
import java.util.concurrent.CountDownLatch

/**
 * Singleton: the private constructor means the only instance is the one created through the
 * companion's instance property.
 */
class JoypleLogManager private constructor() {
    companion object {
        private val TAG: String = JoypleUtil.GetClassTagName(
            JoypleLogManager::class.java
        )

        @JvmStatic
        val instance: JoypleLogManager by lazy {
            JoypleLogManager()
        }


        /**
         * Prefixes compared against the class name of the current default handler in initialize.
         */
        private const val JOYPLE_CRASH_HANDLER_PACKAGE_NAME = "com.galvano.platform"
        private const val DEFAULT_CRASH_HANDLER_PACKAGE_NAME = "com.android.internal.os"
    }

    /**
     * True from the start of a cached flush until the getLogInfos callback finishes.
     */
    var mIsWorking = false
    /**
     * Read by every send path, so calling any of them before initialize throws an uninitialized
     * lateinit error.
     */
    internal lateinit var mLogRepository: LogRepository

    /**
     * Threshold passed to LogInfo.enableSendLog. It stays 1 until startWithLogLevel changes it.
     */
    private var mLogLevel = 1

    /**
     * Replaced for each cached record so that await only waits on the current record's callbacks.
     */
    private lateinit var latch: CountDownLatch
    private lateinit var mBaseLogInfoBuilder: LogInfo.Builder

    /**
     * 기기의 PackageName, VersionCode, VersionName 과 같이 변하지 않는 정보들을 Builder로 만들기
     *
     * @return 기기에 따라 변경되지 않는 정보들이 set된 LogInfo.Builder
     */
    private fun getBaseLogInfoBuilder(context: Context): LogInfo.Builder {
        // Returned even when the package lookup fails, in which case no package or version fields
        // are set.
        val logInfoBuilder = LogInfo.Builder()

        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val appVersionCode: Int = packageInfo.versionCode
            val appVersionName: String? = packageInfo.versionName
            val appPackageName: String = context.packageName
            logInfoBuilder
                .setAppPackageName(appPackageName)
                .setAppVersionCode(appVersionCode)
                .setAppVersionName(appVersionName ?: "")
        } catch (e: PackageManager.NameNotFoundException) {
            // Do Nothing
        }
        return logInfoBuilder
    }

    /**
     * getBaseLogInfoBuilder에서 만들어진 정보에 기기에 따라 변경이 가능한 정보인 디바이스 UDID, 디바이스 캐리어 코드, 유저키, 게임코드, 스테이지 코드, SDK 버전을 추가하여 Builder 생성하기
     *
     * @return 기기에 따라 변경되지 않는 정보 및 변경 가능한 정보들이 set된 LogInfo.Builder
     */
    private fun getBuilder(logCode: Int): LogInfo.Builder {
        // Starts from the builder made in initialize, so initialize must have run before any log
        // is built.
        val logInfoBuilder = LogInfo.Builder(mBaseLogInfoBuilder)
        logInfoBuilder.setLogCode(logCode)

        // These values are read again on every call, so a login or other change after initialize
        // shows up in later records.
        logInfoBuilder.setJoypleGameCode(JoypleGameInfoManager.GetInstance().gameCode)
        logInfoBuilder.setJoypleSdkVersion("2.62.0.1")
        logInfoBuilder.setJoypleUserKey(Profile.loginUserKey)
        logInfoBuilder.setMarketType(JoypleGameInfoManager.GetInstance().getMarket())
        logInfoBuilder.setDeviceUDID(DeviceUtilsManager.GetInstance().getDeviceId())
        logInfoBuilder.setDeviceCarrier(DeviceUtilsManager.GetInstance().getVendor())
        logInfoBuilder.setDeviceMCC(DeviceUtilsManager.GetInstance().getMcc())
        logInfoBuilder.setDeviceMNC(DeviceUtilsManager.GetInstance().getMnc())

        logInfoBuilder.setDeviceModelName(Build.MODEL)
        logInfoBuilder.setDeviceOsVersion(Build.VERSION.SDK)
        logInfoBuilder.setDeviceCodeName(Build.DEVICE)
        logInfoBuilder.setDeviceManufacturer(Build.MANUFACTURER)
        logInfoBuilder.setDeviceBrand(Build.BRAND)
        logInfoBuilder.setDeviceApHardware(Build.HARDWARE)
        logInfoBuilder.setDeviceApBoard(Build.BOARD)
        logInfoBuilder.setDeviceFingerPrint(Build.FINGERPRINT)
        logInfoBuilder.setDeviceRooting(DeviceUtilsManager.GetInstance().isRooted)
        logInfoBuilder.setDeviceADID(JoypleGameInfoManager.GetInstance().googleAdid)
        // The stage type is derived from the server's current branch URL instead of being
        // configured here.
        logInfoBuilder.setStageType(
            LogInfo.StageType.getStageTypeByBranchUrl(
                JoypleServer.getInstance().getBranchUrl()
            )
        )

        return logInfoBuilder
    }

    /**
     * getBuilder 에서 LogSubType 추가하기
     *
     * @param subType LogSubType
     * @return getBuilder 에서 LogSubType 까지 추가한 LogInfo.Builder
     */
    private fun getBuilder(subType: LogInfo.LogSubType, logCode: Int): LogInfo.Builder {
        // Same fields as the single-argument overload, with the subtype added on top.
        val logInfoBuilder = getBuilder(logCode)
        logInfoBuilder.setLogSubType(subType)
        return logInfoBuilder
    }

    fun initialize(context: Context) {
        // Combines the network sender with local storage keyed by this context.
        mLogRepository = LogRepository.getInstance(
            LogNetworkDataSource.instance,
            LogLocalDataSource.getInstance(context)
        )
        mBaseLogInfoBuilder = getBaseLogInfoBuilder(context)

        // Captured before being replaced so the new handler can forward each crash to it.
        val originalExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        val currentHandlerClassName = if (originalExceptionHandler != null) {
            originalExceptionHandler.javaClass.name + ""
        } else {
            // With no existing default handler, initialize returns here and installs no crash
            // reporting. The repository and base builder are already set by this point.
            return
        }
        // A handler from the com.galvano.platform package counts as already installed, so calling
        // initialize again does not wrap the handler a second time and report each crash twice.
        if (currentHandlerClassName.startsWith(JOYPLE_CRASH_HANDLER_PACKAGE_NAME)) {
            JoypleLogger.d("$TAG UncaughtExceptionHandler was already installed, doing nothing!")
        } else {
            // A handler from this prefix only triggers the warning. It is still wrapped below.
            if (currentHandlerClassName.startsWith(DEFAULT_CRASH_HANDLER_PACKAGE_NAME)) {
                JoypleLogger.d(
                    """
                IMPORTANT WARNING! You already have an UncaughtExceptionHandler, are you sure this is correct? If you use a custom UncaughtExceptionHandler, you must initialize it AFTER JoypleSDK Installing anyway, but your original handler will not be called!
            """.trimIndent()
                )
            }
            // Report the crash, then hand it on to the previously installed handler
            Thread.setDefaultUncaughtExceptionHandler { t: Thread?, e: Throwable ->
                JoypleLogger.e(TAG + e, "App has crashed")
                // The send result is ignored. The crash is then forwarded to the original handler
                // so its normal crash handling still runs.
                sendCrashLog(e) { }
                originalExceptionHandler.uncaughtException(t, e)
            }
        }
    }

    /**
     * 발생한 오류를 전송하기
     *
     * @param e       Exception
     * @param listner Callback Objects
     */
    private fun sendCrashLog(e: Throwable, listner: (JoypleResult<Void>) -> Unit) {
        // Crash records use this fixed log code and carry no subtype.
        val logInfoBuilder = getBuilder(99999)
        logInfoBuilder.setCrash(e)
        sendLogInfo(logInfoBuilder.build(), listner)
    }

    /**
     * 전송할 정보 (LogInfo) 전송하기
     *
     * @param logInfo LogInfo
     * @param listner Callback Objects
     */
    private fun sendLogInfo(logInfo: LogInfo, listner: (JoypleResult<Void>) -> Unit) {
        // A record filtered out by the log level is reported to the listener as a success, so
        // callers never see an error for it.
        if (!logInfo.enableSendLog(mLogLevel)) {
            JoypleResult.onSuccess(listner)
            return
        }
        // A failed repository result is passed on to the listener as is. Any other result becomes
        // a plain success.
        mLogRepository.sendLogInfo(logInfo) {
            if (!it.isSuccess) {
                JoypleResult.onError(listner, it)
                return@sendLogInfo
            }
            JoypleResult.onSuccess(listner)
        }
    }

    /**
     * 에러 전송하기
     *
     * @param errorCode    에러코드
     * @param errorMessage 에러 메세지
     * @param extras       추가 로그 정보
     */
    fun sendErrorLog(
        subType: LogInfo.LogSubType,
        logCode: Int,
        errorCode: Int,
        errorMessage: String?,
        vararg extras: ExtraLogInfo
    ) {
        // Records with these two error codes are never built or sent. Any other code is sent, and
        // the result is ignored.
        if (errorCode == -3422 ||
            errorCode == 1
        ) {
            // Do Nothing
        } else {
            val logInfoBuilder = getBuilder(subType, logCode)
            logInfoBuilder.setError(errorCode, errorMessage, *extras)
            sendLogInfo(logInfoBuilder.build()) { }
        }
    }

    /**
     * 에러 전송하기
     *
     * @param joypleResult JoypleResult
     * @param extras       추가 로그 정보
     */
    fun sendErrorLog(
        subType: LogInfo.LogSubType,
        logCode: Int,
        joypleResult: JoypleResult<*>,
        vararg extras: ExtraLogInfo
    ) {
        // Unpacks the result's code and message, so the same skip rule for those codes applies
        // here too.
        sendErrorLog(subType, logCode, joypleResult.errorCode, joypleResult.errorMessage, *extras)
    }

    /**
     * 정보 전송하기
     *
     * @param infoMessage 기타 정보 메세지
     */
    fun sendInfoLog(subType: LogInfo.LogSubType, logCode: Int, infoMessage: String?) {
        // Built the same way as an error record but with only an info message attached. The send
        // result is ignored.
        val logInfoBuilder = getBuilder(subType, logCode)
        logInfoBuilder.setInfo(infoMessage)
        sendLogInfo(logInfoBuilder.build()) { }
    }

    /**
     * JoypleLogManager 를 사용하기 위해서 Start 하여야 함
     */
    fun startWithLogLevel(level: Int) {
        // The level is updated even when a flush is already running, so a second call changes
        // filtering without starting a second flush.
        mLogLevel = level

        if (mIsWorking) {
            JoypleLogger.d("JoypleLogManager is already started!")
            return
        }

        mIsWorking = true

        JoypleLogger.d("JoypleLogManager Start to Send Cached LogInfo!")
        // Runs on a background thread because each record below blocks on a latch and a sleep.
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.DEFAULT) {
            mLogRepository.getLogInfos { getLogResult ->
                val content = getLogResult.content
                // A failed read, a null list or an empty list skips the loop, but mIsWorking is
                // still cleared below.
                if (getLogResult.isSuccess && content != null && content
                        .isNotEmpty()
                ) {
                    JoypleLogger.d("JoypleLogManager Cached LogInfo Size : " + content.size)
                    for (logInfo in content) {
                        try {
                            latch = CountDownLatch(1)
                            // The stored local_date value identifies the record for deletion. A
                            // missing value falls back to an empty string.
                            val localDate =
                                logInfo.infoJson?.getString("local_date")
                                    ?: ""
                            mLogRepository.sendLogInfo(logInfo) {
                                JoypleLogger.d("JoypleLogManager : $it")
                                // A failed send releases the latch without deleting, so the record
                                // is left in local storage.
                                if (!it.isSuccess) {
                                    latch.countDown()
                                    return@sendLogInfo
                                }
                                // The latch is released only after the delete callback runs, so
                                // the next record waits for both the send and the delete.
                                mLogRepository.deleteLogInfo(localDate, logInfo) {
                                    latch.countDown()
                                }
                            }
                            // Blocks this worker until the callbacks above finish, then pauses 1.5
                            // s before the next record to space out requests.
                            latch.await()
                            Thread.sleep(1500)
                        } catch (ignore: Exception) {
                        }
                    }
                }
                // Cleared so that a later startWithLogLevel call can run another flush.
                mIsWorking = false
                JoypleLogger.d("JoypleLogManager Finish to Send Cached LogInfo!")
            }
        }
    }
}
