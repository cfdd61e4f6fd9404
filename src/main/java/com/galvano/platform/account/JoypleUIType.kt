package com.galvano.platform.account

/**
 * 조이플 SDK UI 타입 enum
 */
enum class JoypleUIType(val loginUIType: Int) {
    /** 자동 로그인 UI */
    AUTO_LOGIN(0),

    /** 로그인 UI */
    LOGIN_UI(1),

    /** 계정 전환 UI */
    SWITCH_ACCOUNT_UI(2),

    /** 계정 설정 UI */
    ACCOUNT_SETTING_UI(3),

    /** 게스트 계정 연동 UI */
    GUEST_ACCOUNT_LINK_UI(4),

    /** Facebook 제한 계정 연동 UI */
    FACEBOOK_RESTRICTION_LINK_UI(5);

    /**
     * This Int overload sits alongside the enum's built-in valueOf(String).
     */
    companion object {
        /**
         * 정수값으로 JoypleUIType 반환
         *
         * @param uiType - UI 타입 정수값 (0~5)
         * @return 해당 JoypleUIType
         */
        @JvmStatic
        fun valueOf(uiType: Int): JoypleUIType {
            // The cases follow the loginUIType codes. Any value outside 0 to 5, such as -1 or 6,
            // gives LOGIN_UI rather than an error.
            return when (uiType) {
                0 -> AUTO_LOGIN
                1 -> LOGIN_UI
                2 -> SWITCH_ACCOUNT_UI
                3 -> ACCOUNT_SETTING_UI
                4 -> GUEST_ACCOUNT_LINK_UI
                5 -> FACEBOOK_RESTRICTION_LINK_UI
                else -> LOGIN_UI
            }
        }
    }
}
