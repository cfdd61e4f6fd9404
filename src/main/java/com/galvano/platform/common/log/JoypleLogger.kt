package com.galvano.platform.common.log

import android.content.Context
import java.util.Locale

object JoypleLogger {
    /**
     * Cached copy of the native level. It stays RELEASE until setLogLevel succeeds, so until then
     * only iWithForce and the throwable e overload emit.
     */
    private var logLevel: LogLevel = LogLevel.RELEASE
    private var isPreviewMode: Boolean = false //Preview mode 일경우 true
    private var isSuccessLoadNativeLib: Boolean = false

    /**
     * A missing native library is tolerated: every logging call then returns early and getLogLevel
     * reports RELEASE.
     */
    init {
        try {
            System.loadLibrary("joyple")
            isSuccessLoadNativeLib = true
        } catch (e: UnsatisfiedLinkError) {
            e.printStackTrace()
        }
    }

    /**
     * Set LogLevel.
     *
     * @param logLevel
     * @hide
     */
    @JvmStatic
    fun setLogLevel(context: Context, logLevel: LogLevel) {
        // Without the native library the request is dropped and the cached level stays unchanged.
        if(!isSuccessLoadNativeLib) return
        nativeSetLogLevel(context, logLevel.value)
        // Read back rather than assigning the argument, so the cache matches whatever native code
        // stored; unrecognised values become RELEASE.
        this.logLevel = getLogLevel()// update
    }

    /**
     * Set the preview mode (hide logs).
     *
     * @param isPreviewMode
     * @hide
     */
    @JvmStatic
    fun setPreViewMode(isPreviewMode: Boolean) {
        // Preview mode suppresses everything, including iWithForce and the throwable e overload.
        this.isPreviewMode = isPreviewMode
    }

    /**
     * Get the LogLevel set.
     *
     * @return LogLevel
     * @hide
     */
    @JvmStatic
    fun getLogLevel(): LogLevel {
        // Matches the cached default when the native library failed to load.
        if(!isSuccessLoadNativeLib) return LogLevel.RELEASE

        val logLevelValue: Int = nativeGetLogLevel();
        return LogLevel.fromInt(logLevelValue) ?: LogLevel.RELEASE
    }



    /**
     * Logging Verbose
     *
     *
     * Do not use it for Production code
     *
     * @param str Log message
     * @hide
     */
    @JvmStatic
    fun v(str: String) {
        // RELEASE suppresses v, d, i, w and e; only DEBUG lets them through.
        if (isPreviewMode || !isSuccessLoadNativeLib || logLevel == LogLevel.RELEASE) return
        nativeV(str)
    }

    /**
     * Logging Verbose
     *
     *
     * Do not use it for Production code
     *
     * @param format Log msg format
     * @param args   args
     * @hide
     */
    @JvmStatic
    fun v(
        format: String,
        vararg args: Any?
    ) {
        // Checked before formatting, so suppressed calls skip String.format and its
        // IllegalFormatException on mismatched arguments.
        if (isPreviewMode || !isSuccessLoadNativeLib || logLevel == LogLevel.RELEASE) return
        // Locale.US keeps output independent of device locale, e.g. %.1f of 1.5 gives "1.5", never
        // "1,5".
        nativeV(String.format(Locale.US, format, *args))
    }

    /**
     * Logging Debug
     *
     *
     * Do not use it for Production code
     *
     * @param str Log message
     * @hide
     */
    @JvmStatic
    fun d(str: String) {
        if (isPreviewMode || !isSuccessLoadNativeLib || logLevel == LogLevel.RELEASE) return
        nativeD(str)
    }

    /**
     * Logging Debug
     *
     *
     * Do not use it for Production code
     *
     * @param format Log msg format
     * @param args   args
     * @hide
     */
    @JvmStatic
    fun d(
        format: String,
        vararg args: Any?
    ) {
        if (isPreviewMode || !isSuccessLoadNativeLib || logLevel == LogLevel.RELEASE) return
        nativeD(String.format(Locale.US, format, *args))
    }

    /**
     * Logging Info
     *
     * @param str Log message
     * @hide
     */
    @JvmStatic
    fun i(str: String) {
        if (isPreviewMode || !isSuccessLoadNativeLib || logLevel == LogLevel.RELEASE) return
        nativeI(str)
    }

    /**
     * Logging Info
     *
     * @param format Log msg format
     * @param args   args
     * @hide
     */
    @JvmStatic
    fun i(
        format: String,
        vararg args: Any?
    ) {
        if (isPreviewMode || !isSuccessLoadNativeLib || logLevel == LogLevel.RELEASE) return
        nativeI(String.format(Locale.US, format, *args))
    }

    /**
     * Logging Info, regardless of the LogLevel set.
     *
     * @param str Log message
     * @hide
     */
    @JvmStatic
    fun iWithForce(str: String) {
        // Ignores logLevel; only preview mode or a failed library load stops it.
        if (isPreviewMode || !isSuccessLoadNativeLib) return
        nativeIWithForce(str)
    }

    /**
     * Logging Warning
     *
     *
     * Do not use it for Production code
     *
     * @param str Log message
     * @hide
     */
    @JvmStatic
    fun w(str: String) {
        if (isPreviewMode || !isSuccessLoadNativeLib || logLevel == LogLevel.RELEASE) return
        nativeW(str)
    }

    /**
     * Logging Warning
     *
     *
     * Do not use it for Production code
     *
     * @param format Log msg format
     * @param args   args
     * @hide
     */
    @JvmStatic
    fun w(
        format: String,
        vararg args: Any?
    ) {
        if (isPreviewMode || !isSuccessLoadNativeLib || logLevel == LogLevel.RELEASE) return
        nativeW(String.format(Locale.US, format, *args))
    }

    /**
     * Logging Error
     *
     *
     * Do not use it for Production code
     *
     * @param str Log message
     * @hide
     */
    @JvmStatic
    fun e(str: String) {
        if (isPreviewMode || !isSuccessLoadNativeLib || logLevel == LogLevel.RELEASE) return
        nativeE(str)
    }

    /**
     * Logging Error
     *
     *
     * Do not use it for Production code
     *
     * @param format Log msg format
     * @param args   args
     * @hide
     */
    @JvmStatic
    fun e(
        format: String,
        vararg args: Any?
    ) {
        if (isPreviewMode || !isSuccessLoadNativeLib || logLevel == LogLevel.RELEASE) return
        nativeE(String.format(Locale.US, format, *args))
    }

    /**
     * Logging Error
     * Use it when an exception occurs.
     *
     * @param tr     throwable
     * @param format Log msg format
     * @param args   args
     * @hide
     */
    @JvmStatic
    fun e(
        tr: Throwable,
        format: String,
        vararg args: Any?
    ) {
        // Unlike the other e overloads, this one still logs at RELEASE level.
        if (isPreviewMode || !isSuccessLoadNativeLib) return
        nativeEtr(
            tr,
            String.format(Locale.US, format, *args)
        )
    }

    //nativeFuncs
    private external fun nativeSetLogLevel(context: Context, jint: Int)

    private external fun nativeGetLogLevel(): Int

    private external fun nativeV(str: String)

    private external fun nativeD(str: String)

    private external fun nativeI(str: String)

    private external fun nativeIWithForce(str: String)

    private external fun nativeW(str: String)

    private external fun nativeE(str: String)

    private external fun nativeEtr(tr: Throwable, str: String)
}
