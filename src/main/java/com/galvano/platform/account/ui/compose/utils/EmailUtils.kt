package com.galvano.platform.account.ui.compose.utils

import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.JoypleUtil

object EmailUtils {
    /**
     * 이메일 필드 유효성 검사
     * @param email 검사할 이메일 값
     * @return String? 오류 메시지 또는 null (유효할 경우)
     */
    fun getEmailValidationError(email: String): String? {
        // Empty is checked first so blank input gets the empty-field message, not the
        // invalid-format one.
        return when {
            email.isEmpty() -> LanguageDataAdapter.GetInstance().getString("errorui_common_emptyemail_label_title")
            !JoypleUtil.isValidateEmailAddress(email) -> LanguageDataAdapter.GetInstance().getString("errorui_common_invalidemail_label_title")
            else -> null
        }
    }

    /**
     * 비밀번호 필드 유효성 검사
     * @param password 검사할 비밀번호 값
     * @return String? 오류 메시지 또는 null (유효할 경우)
     */
    fun getPasswordValidationError(password: String): String? {
        // Same order as the email check: the empty message comes before the format message.
        return when {
            password.isEmpty() -> LanguageDataAdapter.GetInstance().getString("errorui_common_emptypw_label_title")
            !JoypleUtil.isValidatePassword(password) -> LanguageDataAdapter.GetInstance().getString("errorui_common_invalidpw_label_title")
            else -> null
        }
    }
}
