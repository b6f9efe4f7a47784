package com.galvano.platform.account.ui.compose.utils

import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.JoypleUtil

/**
 * 이메일 및 비밀번호 검증을 위한 유틸리티 객체입니다.
 * 이메일과 비밀번호의 유효성을 검사하고, 검증 실패 시 에러 메시지를 반환합니다.
 */
object EmailUtils {

    /**
     * 이메일 주소의 유효성을 검증합니다.
     *
     *
     * 검증 기준:
     * 1. 이메일이 비어있지 않아야 함
     * 2. 이메일 형식이 올바라야 함
     *
     * @param email 검증할 이메일 주소
     * @return 검증 실패 시 에러 메시지를 반환하고, 검증 성공 시 null을 반환
     * @see JoypleUtil.isValidateEmailAddress
     */
    fun getEmailValidationError(email: String): String? {
        // Empty input is checked first so it gets its own message rather than the invalid-format
        // one.
        if (email.isEmpty()) {
            return LanguageDataAdapter.GetInstance()
                .getString("errorui_common_emptyemail_label_title")
        }

        // Only reached for non-empty input, so the format check never sees an empty string.
        if (!JoypleUtil.isValidateEmailAddress(email)) {
            return LanguageDataAdapter.GetInstance()
                .getString("errorui_common_invalidemail_label_title")
        }

        // Null means valid; callers treat any non-null string as the message to show.
        return null
    }

    /**
     * 비밀번호의 유효성을 검증합니다.
     *
     *
     * 검증 기준:
     * 1. 비밀번호가 비어있지 않아야 함
     * 2. 비밀번호가 보안 규칙을 준수해야 함
     *
     * @param password 검증할 비밀번호
     * @return 검증 실패 시 에러 메시지를 반환하고, 검증 성공 시 null을 반환
     * @see JoypleUtil.isValidatePassword
     */
    fun getPasswordValidationError(password: String): String? {
        // Same order as the email check: empty first, then the rule check.
        if (password.isEmpty()) {
            return LanguageDataAdapter.GetInstance()
                .getString("errorui_common_emptypw_label_title")
        }
        if (!JoypleUtil.isValidatePassword(password)) {
            return LanguageDataAdapter.GetInstance()
                .getString("errorui_common_invalidpw_label_title")
        }
        return null
    }
}
