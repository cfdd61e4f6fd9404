/*
 * Holds the market payment settings read from a key_info JSON object. The secondary constructor
 * reads use_market_api directly and passes the three enum fields through parseEnum. parseEnum
 * replaces a missing, empty or unrecognised value with a fixed fallback. DEFAULT uses the same
 * values as those fallbacks, so a config built from an empty JSON object equals DEFAULT under data
 * class equality.
 */
package com.galvano.platform.billing.model

import androidx.annotation.Keep
import org.json.JSONObject

/**
 * 마켓 결제 설정 데이터 클래스.
 *
 * - [DEFAULT]  : 기본값 (useMarketApi=false, 인앱 결제 단독)
 * - 생성자    : `key_info` JSON 을 받아 빌드
 */
@Keep
data class MarketPaymentConfig(
    val useMarketApi: Boolean,
    val externalExposureType: ExternalExposureType,
    val paymentMethodModeType: PaymentMethodModeType,
    val externalPaymentLaunchType: ExternalPaymentLaunchType
) {

    /** `key_info` JSON → 모델 매핑 (필드 누락/이상값은 기본값 처리). */
    constructor(keyInfo: JSONObject) : this(
        useMarketApi = keyInfo.optBoolean("use_market_api", false),
        externalExposureType = parseEnum(
            json = keyInfo,
            key = "external_exposure_type",
            mapper = ExternalExposureType::fromString,
            fallback = ExternalExposureType.NONE
        ),
        paymentMethodModeType = parseEnum(
            json = keyInfo,
            key = "payment_method_mode_type",
            mapper = PaymentMethodModeType::fromString,
            fallback = PaymentMethodModeType.IN_APP_ONLY
        ),
        externalPaymentLaunchType = parseEnum(
            json = keyInfo,
            key = "external_payment_launch_type",
            mapper = ExternalPaymentLaunchType::fromString,
            fallback = ExternalPaymentLaunchType.IN_APP_WEBVIEW
        )
    )

    companion object {
        private const val TAG = "MarketPaymentConfig"

        /** 기본값 (인앱 단독 결제). */
        @JvmField
        val DEFAULT: MarketPaymentConfig = MarketPaymentConfig(
            useMarketApi = false,
            externalExposureType = ExternalExposureType.NONE,
            paymentMethodModeType = PaymentMethodModeType.IN_APP_ONLY,
            externalPaymentLaunchType = ExternalPaymentLaunchType.IN_APP_WEBVIEW
        )

        /** JSON 의 특정 필드를 enum 으로 매핑 (누락/이상값은 fallback). */
        fun <T> parseEnum(
            json: JSONObject,
            key: String,
            mapper: (String) -> T?,
            fallback: T
        ): T {
            // A missing key yields the empty default. A non-string value reaches the mapper in its
            // string form, so a numeric 1 arrives as "1".
            val raw = json.optString(key, "")
            // Returning here keeps the mapper from ever seeing an empty string.
            if (raw.isEmpty()) {
                return fallback
            }
            val mapped = mapper(raw)
            // Null means the mapper did not recognise the text. For example,
            // PaymentMethodModeType.fromString("card") gives null and the result becomes
            // IN_APP_ONLY, while "external_only" matches EXTERNAL_ONLY because case is ignored.
            if (mapped == null) {
                return fallback
            }
            return mapped
        }
    }

}
