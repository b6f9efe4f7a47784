package com.weltatec.basics.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Light palette. Literals are 0xAARRGGBB, so the leading FF keeps every color fully opaque. For
 * example, 0xFF222222 is alpha 255 with red, green and blue each 34. The title bar and sub-menu
 * reuse the dark default text shade, so they show as dark strips on a white screen. Both palettes
 * pass the same fields, so switching theme changes only values. Any field added to AppColors
 * without a default must be set here and in DarkColor.
 */
val LightColor = AppColors(

    default = DefaultColors(
        background = Color.White,
        contents = Color(0xFF222222)
    ),
    titleBar = TitleColors(
        bg = Color(0xFF222222),
        contents = Color.White,
        menu = Color.White,
        item = Color(0xFFD1D1D1)
    ),
    subMenu = MenuColors(
        bg = Color(0xFF222222),
        contents = Color(0xFFE2E2E2)
    ),
    login = LoginColors(
        contents = Color.White,
    )
    ,
    newAccount = AccountColors(
        bg = Color(0xFFF2F2F2),
        contents = Color.White,
        placeHolder = Color(0xFF666666),
        text = Color(0xFF1569E6),
        guideLineBg = Color(0xFFF2F2F2),
        guideLine = Color(0xFF606367),
        okButton = Color.White,
        okButtonText = Color(0xFF1569E6),
    ),
    email = EmailColors(
        bg = Color(0xFF1569E6),
        item = Color(0xFFD1D1D1),
        placeHolder = Color(0xFF666666),
        text = Color(0xFF1569E6),
        button = Color.White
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
    payments = PaymentColors(
        textHighlight = Color.White,
        textTitle1 = Color(0xFFC6C6C6),
        textTitle2 = Color(0xFF464646),
        textDate = Color(0xFFD9D9D9) ,
        bg = Color(0xFF1F1F1F),
        bgComplete = Color(0xFF0B57CF),
        textComplete = Color(0xFFC3E7FF),
        bgPending = Color(0xFF1F1F1F),
        textPending = Color(0xFF0B57CF),
        bgRequired = Color.White,
        textRequired = Color(0xFF0B57CF),
        yellow = Color(0xFF464646),
        red = Color(0xFF1F1F1F)
    ),
    delete = Color(0xFFF2F2F2),
    newAccountAlert = Color.White,
    contract = Color.White,
    selected = Color(0xFFCCCCCC),
    imageBg = Color(0xFF606367),
    hint = Color(0xFF1569E6),
    modalBg = Color.Black,
    modalOkBg = Color(0xFF666666),
    modalOkText = Color.White,
    scrim = Color(0xFF999999),
    dropdownMark = Color(0xFFDC3C00),
    dropdownItemCircle = Color(0xFF1569E6),
    emailAlertBg = Color(0xFFF2F2F2),
    emailAlertText = Color(0xFF999999)
)

/**
 * Dark palette. The title bar, sub-menu, modal and payment backgrounds flip to white while the
 * default background is 0xFF373737, so these surfaces still contrast with the screen. Some values
 * match LightColor and so stay fixed across themes: login contents, hint, editAlert, dropdownMark,
 * textDate, okButtonText, and email text and button. To make one of them follow the theme, change
 * it in both palettes.
 */
val DarkColor = AppColors(

    default = DefaultColors(
        background = Color(0xFF373737),
        contents = Color.White
    ),
    titleBar = TitleColors(
        bg = Color.White,
        contents = Color(0xFF262626),
        menu = Color(0xFF373737),
        item = Color(0xFF666666)
    ),
    subMenu = MenuColors(
        bg = Color.White,
        contents = Color.Black
    ),
    login = LoginColors(
        contents = Color.White,
    )
    ,
    newAccount = AccountColors(
        bg = Color(0xFF404040),
        contents = Color(0xFF373737),
        placeHolder = Color(0xFFABABAB),
        text = Color(0xFF1BA8FF),
        guideLineBg = Color(0xFF404040),
        guideLine = Color.White,
        okButton = Color(0xFF222222),
        okButtonText = Color(0xFF1569E6),
    ),
    email = EmailColors(
        bg = Color(0xFF1BA8FF),
        item = Color(0xFF666666),
        placeHolder = Color(0xFFABABAB),
        text = Color(0xFF1569E6),
        button = Color.White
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
    payments = PaymentColors(
        textHighlight = Color(0xFF131313),
        textTitle1 = Color(0xFF4A4A4A),
        textTitle2 = Color(0xFFC7C7C7),
        textDate = Color(0xFFD9D9D9) ,
        bg = Color.White,
        bgComplete = Color(0xFF90CFFE),
        textComplete = Color(0xFF004A78),
        bgPending = Color.White,
        textPending = Color(0xFFA8C7FD),
        bgRequired = Color(0xFF00225D),
        textRequired = Color(0xFF90CFFE),
        yellow = Color(0xFFC7C7C7),
        red = Color.White
    ),
    delete = Color(0xFF404040),
    newAccountAlert = Color(0xFF373737),
    contract = Color(0xFF373737),
    selected = Color(0xFF595959),
    imageBg = Color.White,
    hint = Color(0xFF1569E6),
    modalBg = Color.White,
    modalOkBg = Color(0xFFABABAB),
    modalOkText = Color(0xFF222222),
    scrim = Color(0xFF808080),
    dropdownMark = Color(0xFFDC3C00),
    dropdownItemCircle = Color(0xFF1BA8FF),
    emailAlertBg = Color(0xFF404040),
    emailAlertText = Color(0xFF808080)
)
