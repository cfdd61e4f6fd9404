package com.weltatec.basics.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Colors for account features; as a data class, equality and copy() cover every field.
 */
data class AccountColors(
    val background: Color, // 전체 배경
    val subContentBackground: Color, // 배경 보조물들
    val withDrawIcon: Color, // 회원 탈퇴 아이콘
    val helpIcon: Color, // 도움말 아이콘
    val copyBtnBackground: Color, // 복사 클릭 시 배경색
    val changePasswordBackground: Color, // 변경하기 클릭 시 배경색
    val changePassword: Color, // 비밀번호 변경하기
    val bottomBtnBackground: Color, // 하단 버튼 영역 배경색
)
