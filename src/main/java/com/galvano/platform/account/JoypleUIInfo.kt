package com.galvano.platform.account

/**
 * 조이플 SDK UI 정보 데이터 클래스
 */
data class JoypleUIInfo(
    /** 로그인 타입 코드 */
    val loginTypeCode: Int,

    /** 로그인 타입 문자열 */
    val loginType: String,

    /** 디스플레이 타입 (기본값: BAR) */
    val displayType: JoypleDisplayType = JoypleDisplayType.BAR
)
