package com.galvano.platform.account

/**
 * 조이플 SDK UI 표시 타입
 */
enum class JoypleDisplayType {
    /** 바 스타일 버튼 (기본값) */
    BAR,

    /** 아이콘 스타일 버튼 */
    ICON;

    companion object {
        /**
         * 문자열로 DisplayType 반환
         *
         * @param displayType - "BAR" 또는 "ICON"
         * @return 해당 DisplayType 또는 기본값 BAR
         */
        @JvmStatic
        fun valueOfDisplay(displayType: String): JoypleDisplayType {
            // Matching ignores case, so "icon" gives ICON. Any other string, including an empty
            // one, falls back to BAR.
            return when (displayType.uppercase()) {
                "BAR" -> BAR
                "ICON" -> ICON
                else -> BAR
            }
        }
    }
}
