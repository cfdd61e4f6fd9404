package com.galvano.platform.billing.model

import org.json.JSONObject

/**
 * Each sub-condition is null when its key is absent or not a JSON object.
 */
class PromotionCondition(private val mRawData: JSONObject) {
    // 구매수량 제한 조건
    val purchaseLimit: PurchaseLimit? = mRawData.optJSONObject("purchase_limit")?.let { PurchaseLimit(it) }
    // 구매상품 할인 조건
    val productDiscount: ProductDiscount? = mRawData.optJSONObject("product_discount")?.let { ProductDiscount(it) }

    fun getRawData(): JSONObject = mRawData
    
    override fun toString(): String = try {
        // Indented output can throw JSONException; compact toString() is the fallback.
        mRawData.toString(4)
    } catch (e: Exception) {
        mRawData.toString()
    }

    // 구매수량 제한 조건
    class PurchaseLimit(private val rawData: JSONObject) {
        // 타겟(USER/Character) 하나에 대해 특정 조건 기간동안 구매할 수 있는 최대 개수
        val totalQuantity: Int = rawData.optInt("total_quantity")
        // 조건 기간
        val referenceTimeInSeconds: Long = rawData.optLong("reference_time_in_seconds")
        // 반복 주기 유형
        val promotionPeriodicType: PromotionPeriodicType = PromotionPeriodicType.fromString(
            rawData.optString("promotion_periodic_type")
        )

        /**
         * In PurchaseLimit a missing total_quantity or reference_time_in_seconds reads as 0, and
         * an unknown periodic type as NONE.
         */
        fun getRawData(): JSONObject = rawData
        
        override fun toString(): String = try {
            rawData.toString(4)
        } catch (e: Exception) {
            rawData.toString()
        }
    }

    // 구매상품 할인조건
    class ProductDiscount(private val rawData: JSONObject) {
        // 타겟(USER/Character) 하나에 대해 특정 조건 기간동안 구매할 수 있는 최대 개수
        val totalQuantity: Int = rawData.optInt("total_quantity")
        // 조건 기간
        val referenceTimeInSeconds: Long = rawData.optLong("reference_time_in_seconds")
        // 할인율(메가할인율)
        val discountPercent: Double = rawData.optDouble("discount_percent")
        // 특정 조건 기간동안 할인 적용 플랫폼
        val platformDeviceType: String = rawData.optString("platform_device_type")
        // 반복 주기 유형
        val promotionPeriodicType: PromotionPeriodicType = PromotionPeriodicType.fromString(
            rawData.optString("promotion_periodic_type")
        )
        
        /**
         * In ProductDiscount a missing discount_percent is NaN, not 0, so check it before
         * computing a price.
         */
        override fun toString(): String = try {
            rawData.toString(4)
        } catch (e: Exception) {
            rawData.toString()
        }
    }
}
