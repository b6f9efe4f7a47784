/*
 * Replaces real link state with a fixed flag and fixed strings, so a preview can render either
 * state without a JoypleService.
 */
package com.galvano.platform.account.ui.compose.model

class LinkAuthDataPreview(
    previewAuthData: AuthData?,
    val isPreviewLinked: Boolean = false
) : LinkAuthData(previewAuthData) {
    override val text: String
        get() = if (!isLinked) {
            authData?.linkText ?: "Preview Test 연결"
        } else {
            "PreView Test id"
        }

    override val isLinked: Boolean
        get() = isPreviewLinked
}
