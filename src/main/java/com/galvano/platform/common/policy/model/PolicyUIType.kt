/*
 * Lists the two ways policy terms can be shown and maps a type name string to one of them.
 */
package com.galvano.platform.common.policy.model

enum class PolicyUIType {
    CHECK_BOX_TERMS,
    IMPLICIT_TERMS;

    companion object {
        @JvmStatic
        fun valueOfPolicyUIType(termsType: String): PolicyUIType {
            if (termsType == "CHECK_BOX_TERMS") {
                return CHECK_BOX_TERMS
            } else if (termsType == "IMPLICIT_TERMS") {
                return IMPLICIT_TERMS
            } else {
                // Any other string, including an empty one, falls back to CHECK_BOX_TERMS.
                return CHECK_BOX_TERMS
            }
        }
    }
}
