package com.galvano.platform.common.age

import kotlin.jvm.JvmStatic

/**
 * the enum of User Identity State
 * @property value `Int` value of UserState
 */

enum class UserState(val value: Int) {
    VERIFIED(0),
    SUPERVISED(1),
    SUPERVISED_APPROVAL_PENDING(2),
    SUPERVISED_APPROVAL_DENIED(3),
    REQUIRED(4),
    DECLARED(5),
    UNKNOWN(6);

    companion object {
        private val map = entries.associateBy(UserState::value)

        /**
         * Convert `Int` value to `UserState`.
         *
         * @param value `Int` value to convert to `UserState`.
         * @return `UserState` converted from `Int` value, or [UNKNOWN] if there is no match.
         */
        @JvmStatic
        fun fromInt(value: Int?): UserState = map[value] ?: UNKNOWN
    }
}
