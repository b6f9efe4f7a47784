package com.galvano.platform.common.policy.model

enum class PolicyUIType {
    CHECK_BOX_TERMS,
    IMPLICIT_TERMS;

    companion object {
        @JvmStatic
        fun valueOfPolicyUIType(themeType: String): PolicyUIType {
            // Unlike valueOf, an unknown string never throws and falls back to CHECK_BOX_TERMS.
            if (themeType == "CHECK_BOX_TERMS") {
                return CHECK_BOX_TERMS
            } else if (themeType == "IMPLICIT_TERMS") {
                return IMPLICIT_TERMS
            } else {
                return CHECK_BOX_TERMS
            }
        }
    }
}
