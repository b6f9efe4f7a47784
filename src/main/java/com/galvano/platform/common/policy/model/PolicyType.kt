package com.galvano.platform.common.policy.model

/**
 * The kinds of terms a user agrees to, by their server names.
 */
enum class PolicyType {
    NONE,
    PRIVACY,
    SERVICE,
    SERVICE_AD
}
