package com.galvano.platform.account.ui.common

/** The fragments a JoypleActivity hosts; each one's name is its tag in the fragment manager. */
enum class FragmentType {
    JOYPLE_DELETE_ACCOUNT,
    JOYPLE_FACEBOOK_RESTRICTION,
    JOYPLE_FACEBOOK_RESTRICTION_LINK
}
