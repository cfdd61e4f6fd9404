package com.weltatec.basics.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Groups per-section palettes, keeping policy and country colors as flat fields; none has a
 * default, so adding a field without one breaks every place that builds AppColors.
 */
data class AppColors(
    val default: DefaultColors,
    val title: TitleColors,
    val menu: MenuColors,
    val login: LoginColors,
    val account: AccountColors,
    val email: EmailColors,
    val component: ComponentColors,
    val payment: PaymentColors,
    val policyAndCountryBackground: Color, // 약관동의, 국가선택
    val policyBackground: Color, // 약관동의 전용 (추가)
    val policyContents: Color, // 약관동의 텍스트
    val policyAgree: Color, // 약관동의 아이동의 버튼 배경색
    val policyClickableAgree: Color, // 약관동의 클릭 가능한 아이콘
    val policyAllAgree: Color, // 약관동의 모두 아이동의 버튼
    val policyTitle: Color, // 서비스 이용을 위해 약관에 동의해 주세요.
    val policyAgreeTitle: Color, // 고객님께서 필요한, 선택하신 동의(전자) 항목입니다."
    val policyClickableAgreeTitle: Color, // 약관 제목
    val policyDefaultTitle: Color, // 약관 클릭 안됐을 때 제목
    val policyRequiredTitle: Color, // 필수 내용
    val policySelectCountryTitle: Color, // 국가선택 타이틀
    val onlyPolicyContents: Color,
    val countryPlaceHolder: Color
)
