/*
 * Maps integer codes to webview external link kinds: WEBSHOP is 0 and LOUNGE is 1.
 */
package com.galvano.platform.common.webview.model

enum class ExternalLinkType(val value: Int) {
    WEBSHOP(0),
    LOUNGE(1);

    companion object {
        /**
         * 일치하는 값이 없으면 WEBSHOP을 돌려줍니다.
         */
        @JvmStatic
        fun findByValue(value: Int): ExternalLinkType {
            // Scans the constants in declaration order, so the first constant whose value equals
            // the code is returned.
            for (externalLinkType in values()) {
                if (externalLinkType.value == value) {
                    return externalLinkType
                }
            }
            return WEBSHOP
        }
    }
}
