/*
 * Builds the account settings page in Compose: the user key area, a header with a customer-service
 * link, and a rounded panel with linkable login provider icons plus either a link button or a
 * linked email row. The composables read state flows from AccountViewModel (linkMainIconDataList,
 * isLinkedExist, linkedEmailData) and turn clicks into view model calls such as pushScreen,
 * linkAuth and userKeyCopy. AccountSettingScreen passes its model instance down through
 * RenderLinkedAccountMain to RenderLinkedIconLayout and RenderSubLayout, so they all read the same
 * flows. RenderLinkedIconLayout splits the icon list into up to two rows drawn by
 * RenderRowIconButton, and each icon is an AccountIconButton.
 */
package com.galvano.platform.account.ui.compose.accountsetting.subscreen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvano.platform.Joyple
import com.galvano.platform.R
import com.galvano.platform.account.net.Profile
import com.galvano.platform.account.ui.compose.accountsetting.AccountViewModel
import com.galvano.platform.account.ui.compose.accountsetting.ScreenState
import com.galvano.platform.account.ui.compose.components.CustomButton
import com.galvano.platform.account.ui.compose.components.EllipsisClickableText
import com.galvano.platform.account.ui.compose.model.LinkAuthData
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.utils.getActivitySafely
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.utils.JoypleUtils
import com.galvano.platform.common.utils.MessageUtils

/**
 * Top-level account settings column; with no model argument it takes the view model from
 * viewModel(), which nested calls then receive explicitly.
 */
@Composable
fun AccountSettingScreen(
    modifier: Modifier = Modifier,
    model: AccountViewModel = viewModel(),
)
{
    // The activity is captured once here and closed over by the copy, help and link callbacks
    // below.
    val activity = getActivitySafely()
    val langAdapter = LanguageDataAdapter.GetInstance()
    val appDimensions = LocalAppDimensions.current

    // Called directly in the composable body, not in an effect, so the localized title is pushed
    // to CallbackManager again on every recomposition of this screen.
    CallbackManager.triggerCallback("TITLE_Text", langAdapter.getString("ui_account_settings_title", "계정 설정"))

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(modifier =Modifier.height(appDimensions.common.account.mainTopPadding))

        // Gets the logged-in user key from Profile; withdraw pushes the Delete screen and copy
        // hands the activity to model.userKeyCopy.
        RenderAccountInfo(
            userKey = Profile.getLoginUserKey(),
            true,
            onClickWithDraw = {
                model.pushScreen(ScreenState.Delete)
            },
            onClickCopy = {
                model.userKeyCopy(activity)
            }
        )

        Spacer(modifier = Modifier.height(appDimensions.common.account.subContentSpacing))

        // The help link resets the async UI state before opening customer service with the game
        // nickname, server name and user fields JSON from JoypleGameInfoManager; the empty
        // trailing lambda ignores the result.
        RenderLinkedAccountBase(
            onClickHelp = {
                JoypleUtils.resetAsyncJoypleUI()
                Joyple.Auth.ShowCustomerServiceByUI(
                    activity,
                    JoypleGameInfoManager.GetInstance().getCustomerGameNickName(),
                    JoypleGameInfoManager.GetInstance().getCustomerGameServerName(),
                    JoypleGameInfoManager.GetInstance().getCustomerUserFieldsJson()
                ) { }
            }
        )

        Spacer(modifier = Modifier.height(appDimensions.common.account.subContentPadding))

        // Routes each icon click: a settings button or an already linked provider opens the Linker
        // management screen, and any other provider starts linking through model.linkAuth.
        RenderLinkedAccountMain(
            model = model,
            onClick = {
                if (it.isSettingBtn || it.isLinked)
                {
                    // 계정 관리
                    model.pushScreen(ScreenState.Linker)
                }
                else
                {
                    // 계정 연동
                    model.linkAuth(activity, it)
                }
            }
        )
    }
}


/**
 * Header row with the localized account link title on the left and a clickable customer-service
 * icon and label on the right.
 */
@Composable
fun RenderLinkedAccountBase(
    onClickHelp: () -> Unit
)
{
    val langAdapter = LanguageDataAdapter.GetInstance()
    val appTypography = LocalAppTypography.current
    val appDimensions = LocalAppDimensions.current
    val appColors = LocalAppColors.current

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // 계정 연동 텍스트
        Text(
            text = langAdapter.getString("auth_account_linkage_title", "계정 연동"),
            style = appTypography.accountContent
        )

        // The weighted spacer takes all free width, pushing the help group to the far end of the
        // row.
        Spacer(modifier = Modifier.weight(1f))

        // 문의하기
        Row(
            modifier = Modifier
                .clickable(onClick = onClickHelp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The icon tint uses the same color as the help label so both read as one link.
            Image(
                painter = painterResource(id = R.drawable.account_help),
                contentDescription = null,
                modifier = Modifier
                    .size(appDimensions.common.account.helpIconSize)
                    .align(Alignment.CenterVertically),
                colorFilter = ColorFilter.tint(
                    color = appColors.account.helpIcon
                ),
            )

            Spacer(modifier = Modifier.width(appDimensions.common.account.iconPadding))

            // 문의하기 텍스트
            Text(
                text = langAdapter.getString("ui_customer_title", "고객센터"),
                color = appColors.account.helpIcon,
                style = appTypography.accountContent
            )
        }
    }
}

/**
 * Rounded panel that stacks the icon grid and the sub layout in one padded column.
 */
@Composable
fun RenderLinkedAccountMain(
    model: AccountViewModel = viewModel(),
    onClick: (LinkAuthData) -> Unit = {}
)
{
    val appDimensions = LocalAppDimensions.current
    val appColors = LocalAppColors.current

    // clip comes before background so the background is drawn inside the 4dp rounded corners; in
    // the other order the corners would stay square.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(4.dp))
            .background(
                color = appColors.account.subContentBackground
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // 내부 컨텐츠
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    appDimensions.common.account.linkContentPadding
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Centered horizontally in the start-aligned column so the icon rows sit in the middle
            // of the panel.
            RenderLinkedIconLayout(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally),
                model = model,
                onClick = onClick
            )

            RenderSubLayout(model)
        }
    }
}

/**
 * Lays out provider icons in one or two rows and picks icon size and spacing from the icon count
 * and from whether the link button or email row is also shown.
 */
@Composable
fun RenderLinkedIconLayout(
    modifier: Modifier = Modifier,
    model: AccountViewModel = viewModel(),
    onClick: (LinkAuthData) -> Unit = {}
)
{
    val appDimensions = LocalAppDimensions.current

    val mainIconDataListState by model.linkMainIconDataList.collectAsState()
    val isLinkedExistState by model.isLinkedExist.collectAsState()
    val linkedEmailDataState by model.linkedEmailData.collectAsState()

    // When the sub layout will show something (not yet linked, or a linked email exists) the grid
    // gets a fixed height to leave room for it; otherwise it fills the panel.
    val layoutModifier: Modifier = when {
        // 계정 연동 버튼이 있거나, 이메일 정보가 있으면 높이 제한
        !isLinkedExistState || linkedEmailDataState != null ->
            modifier.height(appDimensions.common.account.linkIconContentHeight)
        else -> modifier.fillMaxSize()
    }

    val mainIconDataList = mainIconDataListState

    // Small icons for 9 or more, or for 5 to 8 when space is taken by the link button or email
    // row; otherwise large. Example: 6 icons, isLinkedExist true, no email gives large; the same 6
    // with isLinkedExist false gives small. Four or fewer are always large.
    val (iconModifier: Modifier, columnSpacing: Dp) = when {
        mainIconDataList.size >= 9 -> {
            Pair(
                Modifier.size(appDimensions.common.account.linkIconSmaillSize),
                appDimensions.common.account.linkIconSmailColumnSpace
            )
        }
        mainIconDataList.size >= 5 && !isLinkedExistState -> {
            Pair(
                Modifier.size(appDimensions.common.account.linkIconSmaillSize),
                appDimensions.common.account.linkIconSmailColumnSpace
            )
        }
        mainIconDataList.size >= 5 && linkedEmailDataState != null -> {
            Pair(
                Modifier.size(appDimensions.common.account.linkIconSmaillSize),
                appDimensions.common.account.linkIconSmailColumnSpace
            )
        }
        else -> {
            Pair(
                Modifier.size(appDimensions.common.account.linkIconLargeSize),
                appDimensions.common.account.linkIconLargeColumnSpace
            )
        }
    }
    // Horizontal gap between icons inside a row, passed to the Row spacedBy in
    // RenderRowIconButton; only 9 or more icons use the row-2 spacing.
    val rowSpacing: Dp = if (mainIconDataList.size >= 9) {
        appDimensions.common.account.linkIconRow2Space
    } else {
        appDimensions.common.account.linkIconRow1Space
    }

    // Split rule: up to 4 stay in one row; 5 or 6 put 3 first; 7 or 8 put 4 first; 9 or more put 5
    // first. The third value is how many blanks pad row two up to row one's length, e.g. 5 icons
    // give 3 and 2 with 1 blank, 9 give 5 and 4 with 1 blank. With 12, row two holds 7, the count
    // is -2 and repeat adds no blanks. An empty list gives an empty first row and no second row.
    val (row1List, row2List, row1IncompleteCount) = when {
        mainIconDataList.size <= 4 -> Triple(mainIconDataList, emptyList(), 0)
        mainIconDataList.size == 5 || mainIconDataList.size == 6 -> {
            val row1 = mainIconDataList.take(3)
            val row2 = mainIconDataList.drop(3)
            Triple(row1, row2, 3 - row2.size)
        }
        mainIconDataList.size >= 9 -> {
            val row1 = mainIconDataList.take(5)
            val row2 = mainIconDataList.drop(5)
            Triple(row1, row2, 5 - row2.size)
        }
        else -> {
            val row1 = mainIconDataList.take(4)
            val row2 = mainIconDataList.drop(4)
            Triple(row1, row2, 4 - row2.size)
        }
    }

    // spacedBy with CenterVertically keeps the rows the column spacing apart and centers them
    // within the fixed or filled height.
    Column(
        layoutModifier,
        verticalArrangement = Arrangement.spacedBy(columnSpacing, Alignment.CenterVertically),
        horizontalAlignment = Alignment.Start
    ) {
        // 첫 번째 행
        RenderRowIconButton(
            iconModifier,
            row1List,
            rowSpacing,
            onClick = onClick
        )

        // 두 번째 행
        if (row2List.isNotEmpty()) {
            // Only the second row receives the blank count, so its icons line up under the first
            // row's columns instead of centering on their own.
            RenderRowIconButton(
                iconModifier,
                row2List,
                rowSpacing,
                row1IncompleteCount,
                onClick
            )
        }
    }
}

/**
 * Draws what goes below the icon grid; the link button and the email row are separate checks and
 * can both appear.
 */
@Composable
fun RenderSubLayout(
    model: AccountViewModel = viewModel()
)
{
    // The activity is needed only for the toast on the email text.
    val activity = getActivitySafely()
    val langAdapter = LanguageDataAdapter.GetInstance()
    val appTypography = LocalAppTypography.current
    val appDimensions = LocalAppDimensions.current
    val appColors = LocalAppColors.current

    // These flows are collected here as well as in RenderLinkedIconLayout, so the grid's height
    // choice and what this layout shows follow the same values.
    val isLinkedExistState by model.isLinkedExist.collectAsState()
    val linkedEmailDataState by model.linkedEmailData.collectAsState()

    // 계정 연동 상태: 9dp + 계정 연동 버튼
    if (!isLinkedExistState)
    {
        // While nothing is linked, a 9dp gap and a full-width link button follow; the button opens
        // the Linker screen, the same target as the settings icon.
        Spacer(modifier = Modifier.height(9.dp))

        // 계정 연동 버튼
        CustomButton(
            modifier = Modifier.fillMaxSize(),
            text = langAdapter.getString("auth_account_linkage_title", "계정 연동"),
            background = appColors.account.bootomBtnBackground,
            textStyle = appTypography.accountLinkBtn,
            onClick = {
                model.pushScreen(ScreenState.Linker)
            }
        )
    }

    // 연동된 이메일 계정이 있으면
    linkedEmailDataState?.let { linkAuthData ->

        Spacer(modifier = Modifier.height(9.dp))

        // 이메일 아이콘 + 이메일 텍스트 + 비밀번호 변경 버튼
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // 이메일 아이콘 및 텍스트 영역
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(appDimensions.common.account.linkEmailLayoutWidth)
                    .background(appColors.account.background),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // 좌측 패딩
                Spacer(
                    modifier = Modifier.width(appDimensions.common.account.linkEmailIconSpace)
                )

                // 이메일 아이콘
                Image(
                    painter = painterResource(linkAuthData.getIconRes()),
                    contentDescription = null,
                    modifier = Modifier
                        .size(appDimensions.common.account.linkEmailIconSize)
                        .align(Alignment.CenterVertically)
                )

                // Same width as the left padding, so the email icon has equal space on both sides;
                // the email text after it is ellipsized when too long and a tap shows the full
                // address in a toast.
                Spacer(
                    modifier = Modifier.width(appDimensions.common.account.linkEmailIconSpace)
                )

                // 이메일 텍스트
                EllipsisClickableText(
                    Modifier
                        .fillMaxWidth()
                        .align(Alignment.CenterVertically),
                    text = linkAuthData.text,
                    style = appTypography.accountContent,
                    onClick = {
                        MessageUtils.toast(activity, linkAuthData.text, true)
                    }
                )
            }

            // Pushes the change-password button to the right end; it opens EmailPwChange1 with the
            // linked service id, or an empty string when there is no service.
            Spacer(modifier = Modifier.weight(1f))

            // 비밀번호 변경 버튼
            CustomButton(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(appDimensions.common.account.linkEmailChangeLayoutWidth),
                text = langAdapter.getString("ui_email_change_password", "비밀번호 변경"),
                background = appColors.account.changePasswordBackground,
                textStyle = appTypography.accountEmailChangePassword,
                onClick = {
                    // 서비스 ID가 없으면 빈 문자열로 이동
                    model.pushScreen(ScreenState.EmailPwChange1(linkAuthData.joypleService?.serviceId ?: ""))
                }
            )
        }
    }
}

/**
 * The modifier is given to every icon and blank, not to the Row; the Row fills the width and
 * centers the group with a fixed gap between items.
 */
@Composable
fun RenderRowIconButton(
    modifier: Modifier,
    linkSettingDataList: List<LinkAuthData>,
    space: Dp,
    emptyIconCount: Int = 0,
    onClick: (LinkAuthData) -> Unit = {}
)
{
    // Because items are centered as a group, trailing blanks shift the real icons left so they
    // match the first row's column positions.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(space, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Top
    ) {
        // 실제 아이콘들
        linkSettingDataList.forEach { linkSettingData ->
            AccountIconButton(
                modifier = modifier,
                linkAuthData = linkSettingData,
                onClick = {
                    onClick(linkSettingData)
                }
            )
        }

        // 빈 영역
        repeat(emptyIconCount) {
            // A blank takes the same size modifier as an icon, so it fills one icon slot and draws
            // nothing.
            Box(
                modifier = modifier
            )
        }
    }
}

/**
 * Single provider icon drawn as a button with no fill and no padding, so the image covers the
 * whole button area.
 */
@Composable
fun AccountIconButton(
    modifier: Modifier = Modifier,
    linkAuthData: LinkAuthData,
    onClick: () -> Unit
)
{
    // All container and content colors are transparent or unspecified, so enabled and disabled
    // buttons look the same; the border comes from authData and is absent when authData or its
    // border is null.
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = Color.Unspecified,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = Color.Unspecified
        ),
        border = linkAuthData.authData?.border,
        contentPadding = PaddingValues(0.dp)
    ) {
        // The Box stacks children at full size, so a later image is drawn over the earlier one.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // 아이콘들
            Image(
                painter = painterResource(linkAuthData.getIconRes()),
                contentDescription = null,
                modifier = Modifier.fillMaxSize()
            )

            // Linked providers get the linked badge drawn over the provider icon at the same size.
            if (linkAuthData.isLinked)
            {
                Image(
                    painter = painterResource(
                        id = R.drawable.logo_account_linked
                    ),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }
}
