/*
 * Builds the light palette as one AppColors value from grouped color holders (DefaultColors,
 * TitleColors, MenuColors, LoginColors, AccountColors, EmailColors, ComponentColors,
 * PaymentColors), plus flat policy and country colors set directly on AppColors. DarkColor fills
 * the same fields with the same types. A screen that reads component.editTitle therefore gets
 * 0xFF1569E6 from LightColor and 0xFF1BA8FF from DarkColor, with no other change in the calling
 * code.
 */
package com.weltatec.basics.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Colors are ARGB longs, so 0xFF222222 is fully opaque with red, green and blue each 0x22. That
 * one value serves as the default contents color, the title and menu backgrounds, editContents and
 * editVisibilityIcon, so dark text sits on white surfaces under a dark header. The blue 0xFF1569E6
 * is shared by the account, email, component and policy accents. Payment uses its own set instead,
 * such as 0xFF0B57CF for its badge and button. Arguments are named, so their order does not
 * matter, but each field needs a value here.
 */
val LightColor = AppColors(

    default = DefaultColors(
        background = Color.White,
        contents = Color(0xFF222222)
    ),
    title = TitleColors(
        background = Color(0xFF222222),
        text = Color.White,
        setttingBackground = Color.White,
        line = Color(0xFFD1D1D1)
    ),
    menu = MenuColors(
        background = Color(0xFF222222),
        content = Color(0xFFE2E2E2)
    ),
    login = LoginColors(
        btnText = Color.White,
    )
    ,
    account = AccountColors(
        background = Color(0xFFF2F2F2),
        subContentBackground = Color.White,
        withDrawIcon = Color(0xFF666666),
        helpIcon = Color(0xFF1569E6),
        copyBtnBackground = Color(0xFFF2F2F2),
        changePasswordBackground = Color(0xFF606367),
        changePassword = Color.White,
        bootomBtnBackground = Color(0xFF1569E6),
    ),
    email = EmailColors(
        account = Color(0xFF1569E6),
        findCheck = Color(0xFFD1D1D1),
        subContents = Color(0xFF666666),
        bootomBtnBackground = Color(0xFF1569E6),
        bootomBtnText = Color.White
    ),
    component = ComponentColors(
        editTextBg = Color(0xFFF2F2F2),
        editTextPlaceholder = Color(0xFF999999),
        editTitle = Color(0xFF1569E6),
        editAlert = Color(0xFFDC3C00),
        editContents = Color(0xFF222222),
        editVisibilityIcon = Color(0xFF222222),
        dropdownItemBg = Color.White,
        dropdownHeader = Color(0xFF999999),
        dropdownItem = Color(0xFF222222),
        dropdownItemCheck = Color(0xFF1569E6),
        dropdownArrow = Color(0xFFD1D1D1)
    ),
    payment = PaymentColors(
        background = Color.White,
        line = Color(0xFFC6C6C6),
        title = Color(0xFF464646),
        iconBg = Color(0xFFD9D9D9) ,
        productNamePrice = Color(0xFF1F1F1F),
        externalBenefitBadge = Color(0xFF0B57CF),
        externalBenefitBadgeBg = Color(0xFFC3E7FF),
        externalBenefitDescription = Color(0xFF1F1F1F),
        btnExternalBackground = Color(0xFF0B57CF),
        btnExternalText = Color.White,
        btnInappText = Color(0xFF0B57CF),
        orText = Color(0xFF464646),
        btnClose = Color(0xFF1F1F1F)
    ),
    policyAndCountryBackground = Color(0xFFF2F2F2),
    policyBackground = Color.White,
    policyContents = Color.White,
    policyAgree = Color(0xFFCCCCCC),
    policyClickableAgree = Color(0xFF606367),
    policyAllAgree = Color(0xFF1569E6),
    policyTitle = Color.Black,
    policyAgreeTitle = Color(0xFF666666),
    policyClickableAgreeTitle = Color.White,
    policyDefaultTitle = Color(0xFF999999),
    policyRequiredTitle = Color(0xFFDC3C00),
    policySelectCountryTitle = Color(0xFF1569E6),
    onlyPolicyContents = Color(0xFFF2F2F2),
    countryPlaceHolder = Color(0xFF999999)
)

/**
 * Dark palette. The title bar, sub-menu, modal and payment backgrounds flip to white while the
 * default background is 0xFF373737, so these surfaces still contrast with the screen. Some values
 * match LightColor and so stay fixed across themes: login btnText, policyAllAgree, editAlert,
 * policyRequiredTitle, payment iconBg, account bootomBtnBackground, and email bootomBtnBackground
 * and bootomBtnText. To make one of them follow the theme, change
 * it in both palettes.
 */
val DarkColor = AppColors(

    default = DefaultColors(
        background = Color(0xFF373737),
        contents = Color.White
    ),
    title = TitleColors(
        background = Color.White,
        text = Color(0xFF262626),
        setttingBackground = Color(0xFF373737),
        line = Color(0xFF666666)
    ),
    menu = MenuColors(
        background = Color.White,
        content = Color.Black
    ),
    login = LoginColors(
        btnText = Color.White,
    )
    ,
    account = AccountColors(
        background = Color(0xFF404040),
        subContentBackground = Color(0xFF373737),
        withDrawIcon = Color(0xFFABABAB),
        helpIcon = Color(0xFF1BA8FF),
        copyBtnBackground = Color(0xFF404040),
        changePasswordBackground = Color.White,
        changePassword = Color(0xFF222222),
        bootomBtnBackground = Color(0xFF1569E6),
    ),
    email = EmailColors(
        account = Color(0xFF1BA8FF),
        findCheck = Color(0xFF666666),
        subContents = Color(0xFFABABAB),
        bootomBtnBackground = Color(0xFF1569E6),
        bootomBtnText = Color.White
    ),
    component = ComponentColors(
        editTextBg = Color(0xFF404040),
        editTextPlaceholder = Color(0xFF808080),
        editTitle = Color(0xFF1BA8FF),
        editAlert = Color(0xFFDC3C00),
        editContents = Color.White,
        editVisibilityIcon = Color.White,
        dropdownItemBg = Color(0xFF373737),
        dropdownHeader = Color(0xFF808080),
        dropdownItem = Color.White,
        dropdownItemCheck = Color(0xFF1BA8FF),
        dropdownArrow = Color(0xFF666666)
    ),
    payment = PaymentColors(
        background = Color(0xFF131313),
        line = Color(0xFF4A4A4A),
        title = Color(0xFFC7C7C7),
        iconBg = Color(0xFFD9D9D9) ,
        productNamePrice = Color.White,
        externalBenefitBadge = Color(0xFF90CFFE),
        externalBenefitBadgeBg = Color(0xFF004A78),
        externalBenefitDescription = Color.White,
        btnExternalBackground = Color(0xFFA8C7FD),
        btnExternalText = Color(0xFF00225D),
        btnInappText = Color(0xFF90CFFE),
        orText = Color(0xFFC7C7C7),
        btnClose = Color.White
    ),
    policyAndCountryBackground = Color(0xFF404040),
    policyBackground = Color(0xFF373737),
    policyContents = Color(0xFF373737),
    policyAgree = Color(0xFF595959),
    policyClickableAgree = Color.White,
    policyAllAgree = Color(0xFF1569E6),
    policyTitle = Color.White,
    policyAgreeTitle = Color(0xFFABABAB),
    policyClickableAgreeTitle = Color(0xFF222222),
    policyDefaultTitle = Color(0xFF808080),
    policyRequiredTitle = Color(0xFFDC3C00),
    policySelectCountryTitle = Color(0xFF1BA8FF),
    onlyPolicyContents = Color(0xFF404040),
    countryPlaceHolder = Color(0xFF808080)
)
