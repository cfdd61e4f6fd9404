package com.galvano.platform.billing.model

import org.json.JSONObject

/**
 * Values are read once at construction. A missing number reads as 0, a missing double as NaN and a
 * missing string as empty.
 */
class Promotion(private val mRawData: JSONObject) {
    // 프로모션 ID
    val promotionId: Long = mRawData.optLong("promotion_id")
    // 프로모션 시작 날짜
    val startDate: Long = mRawData.optLong("start_date")
    // 프로모션 종료 날짜
    val endDate: Long = mRawData.optLong("end_date")
    // 프로모션 제목
    val title: String = mRawData.optString("title")
    // 프로모션 메시지
    val message: String = mRawData.optString("message")
    // 프로모션 적용 대상 유형
    val targetType: TargetType = TargetType.fromString(mRawData.optString("target_type"))
    // 프로모션 조건 유형
    val conditionType: PromotionConditionType = PromotionConditionType.fromString(mRawData.optString("condition_type"))
    // 프로모션 할인 금액
    val discountAmount: Double = mRawData.optDouble("discount_amount")
    // 프로모션 할인 기본 금액
    val defaultDiscountAmount: Double = mRawData.optDouble("default_discount_amount")
    // 프로모션 할인 표기 금액
    val discountDisplayPrice: String = mRawData.optString("discount_display_price")
    // 프로모션 할인 기본 표기 금액
    val defaultDiscountDisplayPrice: String = mRawData.optString("default_discount_display_price")
    // 프로모션 조건
    val condition: PromotionCondition? = mRawData.optJSONObject("condition")?.let { PromotionCondition(it) }

   /**
    * Returns the same object held here, not a copy.
    */
   fun getRawData(): JSONObject = mRawData
    
    override fun toString(): String = try {
        // toString(4) can throw JSONException, so fall back to the compact form.
        mRawData.toString(4)
    } catch (e: Exception) {
        mRawData.toString()
    }
}
