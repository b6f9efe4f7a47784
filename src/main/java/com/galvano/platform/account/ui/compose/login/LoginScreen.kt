/*
 * Builds the login screen's button area from two lists the LoginViewModel supplies: long buttons
 * (icon plus text) and short buttons (icon only). Orientation, dimensions and typography are read
 * from composition locals on every recomposition, and no state is kept here. calculatePadding
 * picks the top padding and the padding under the guide text from the list sizes. RenderButtons
 * then sends the long list to a single column or a two-column grid and the short list to one or
 * two centred rows. Every button reports its AuthData's authType through the onClick passed down
 * from LoginScreen.
 */
package com.galvano.platform.account.ui.compose.login

import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvano.platform.account.ui.compose.components.AutoSizeText
import com.galvano.platform.account.ui.compose.model.AuthData
import com.galvano.platform.account.ui.compose.theme.AppTypography
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.theme.dimensions.AppDimensions
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.database.LanguageDataAdapter

/**
 * 로그인 화면 Composable
 * ViewModel과 Callback Manager를 통해 로그인 로직을 처리하고 데이터 및 이벤트를 연결
 */
@Composable
fun LoginScreen(
    modifier: Modifier = Modifier,
    loginViewModel: LoginViewModel = viewModel(),
    onSizeChanged: (IntSize) -> Unit = {},
    onClick: (AuthType) -> Unit
) {
    // 언어 데이터 및 스타일 기본 설정
    val languageAdapter = LanguageDataAdapter.GetInstance()
    val appDimensions = LocalAppDimensions.current
    val appTypography = LocalAppTypography.current

    // 현재 화면 방향(세로/가로) 상태를 LocalConfiguration을 사용하여 감지
    val configuration = LocalConfiguration.current
    // Only ORIENTATION_PORTRAIT counts as portrait, so any other reported orientation takes the
    // non-portrait paths in calculatePadding and the guide-text check.
    val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    // ViewModel로부터 로그인 버튼 데이터 목록을 가져옴 (Long-form, Short-form 모두 포함)
    val authLongDataList = loginViewModel.authLongDataList
    val authShortDataList = loginViewModel.authShortDataList
    // 버튼 데이터에 따라 동적으로 계산된 패딩 값을 가져옴
    val (topPadding, subPadding) = calculatePadding(authShortDataList, authLongDataList, appDimensions, isPortrait)

    // 로그인 화면 상단 타이틀 텍스트를 CallbackManager에 전달
    CallbackManager.triggerCallback(
        "TITLE_Text",
        languageAdapter.getString("ui_login_title", "사용자 로그인")
    )

    // 루트 레이아웃: 좌우 여백을 두고, 세로는 필요한 만큼만 차지
    val boxModifier = modifier
        .padding(
            start = appDimensions.directional.loginPaddingStartEnd,
            end = appDimensions.directional.loginPaddingStartEnd
        )
        .fillMaxWidth()
        .wrapContentHeight()
        .onSizeChanged { onSizeChanged(it) }

    // Start alignment is the default, but the guide text and the button block each override it
    // with CenterHorizontally.
    Column(
        modifier = boxModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // This top gap varies with how many long and short buttons there are, as chosen in
        // calculatePadding.
        Spacer(Modifier.height(topPadding))

        // 버튼 개수 또는 지정된 조건에 따라 가이드 텍스트(안내 문구)를 표시할 필요가 있는지 확인
        val shouldDisplayGuide = loginViewModel.shouldDisplayLoginGuideText(
            isPortrait = isPortrait,
            authLongDataList = authLongDataList,
            authShortDataList = authShortDataList
        )

        // 가이드 텍스트를 표시해야 하는 조건일 경우 해당 문구를 출력
        if (shouldDisplayGuide) {
            val loginGuideDesc = languageAdapter.getString(
                "login_guide_contents",
                "로그인 방식을 선택하세요."
            )

            // 로그인 가이드 텍스트 표시 (중앙 정렬)
            Text(
                text = loginGuideDesc,
                modifier = Modifier.align(Alignment.CenterHorizontally),
                style = appTypography.loginContent
            )
            // This spacer sits inside the guide branch, so without the guide the buttons follow
            // the top spacer directly.
            Spacer(Modifier.height(subPadding))
        }
        // 모든 소셜 계정 로그인 버튼 렌더링 진행
        RenderButtons(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            authLongDataList = authLongDataList,
            authShortDataList = authShortDataList,
            onClick = onClick
        )
        // The bottom gap is a fixed dimension that does not depend on the button lists.
        Spacer(Modifier.height(appDimensions.directional.loginPadding))
    }
}
/**
 * 조건(긴 버튼/짧은 버튼)에 따라 버튼 렌더링 로직 처리
 */
@Composable
fun RenderButtons(
    modifier: Modifier = Modifier,
    authLongDataList: List<AuthData> = emptyList(),
    authShortDataList: List<AuthData> = emptyList(),
    onClick: (AuthType) -> Unit,
) {
    // 기기 화면의 방향 정보를 가져옵니다.
    val configuration = LocalConfiguration.current

    // Portrait shows every long button and then every short button. Landscape hides the short
    // buttons once there are four or more long ones.
    if (configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
        // 세로 모드
        if (authLongDataList.isNotEmpty()) {
            RenderPortraitLongButton(modifier, authLongDataList, onClick)
        }
        // 짧은 버튼 리스트가 존재할 경우
        if (authShortDataList.isNotEmpty()) {
            // The second argument tells RenderShortButton that long buttons sit above it. That
            // changes its size, spacing, trimming and the extra spacer.
            RenderShortButton(authShortDataList, authLongDataList.isNotEmpty(), onClick)
        }
    } else {
        // 가로 모드
        if (authLongDataList.isNotEmpty()) {
            RenderLandscapeLongButton(modifier, authLongDataList, onClick)
        }
        // For example, 4 long and 2 short buttons in landscape show only the long grid; 3 long and
        // 2 short show both.
        if (authLongDataList.size <= 3 && authShortDataList.isNotEmpty()) {
            RenderShortButton(authShortDataList, authLongDataList.isNotEmpty(), onClick)
        }
    }
}
/**
 * 긴 형식의 계정 버튼을 세로로 배치하여 표시
 */
@Composable
fun RenderPortraitLongButton(
    modifier: Modifier = Modifier,
    authLongDataList: List<AuthData> = emptyList(),
    onClick: (AuthType) -> Unit
) {
    // Every long button in this column gets the same width and height from the directional
    // dimensions.
    val appDimensions = LocalAppDimensions.current

    authLongDataList.forEachIndexed { index, data ->
        LongButtion(
            modifier = modifier
                .width(appDimensions.directional.loginLongBtnWidth)
                .height(appDimensions.directional.loginLognBtnHeight),
            data = data,
            onClick = { onClick(data.authType) }
        )

        // The spacer goes only between buttons: n buttons get n-1 gaps, and nothing follows the
        // last one.
        if (index < authLongDataList.size - 1) {
            Spacer(Modifier.height(appDimensions.directional.loginLongBtnPadding))
        }
    }
}

/**
 * 가로 모드에서 긴 형식의 계정 버튼을 표시
 */
@Composable
fun RenderLandscapeLongButton(
    modifier: Modifier = Modifier,
    authLongDataList: List<AuthData> = emptyList(),
    onClick: (AuthType) -> Unit
) {
    // 계정 데이터가 4개 이하는 세로 배치 사용, 그 이상은 2열 배치 사용
    if (authLongDataList.size <= 4) {
        // Four or fewer long buttons reuse the portrait single-column layout in landscape; five or
        // more switch to the two-column grid.
        RenderPortraitLongButton(
            modifier, authLongDataList, onClick
        )
    } else {
        RenderRowLongButton(
            modifier, authLongDataList, onClick
        )
    }
}

/**
 * 긴 형식의 계정 버튼을 2열로 배치하여 표시
 */
@Composable
fun RenderRowLongButton(
    modifier: Modifier = Modifier,
    authLongDataList: List<AuthData> = emptyList(),
    onClick: (AuthType) -> Unit
) {
    // In the grid, column width comes from longEtcBtnWidth instead of loginLongBtnWidth, while
    // height still uses the same directional height.
    val appDimensions = LocalAppDimensions.current

    Column(
        verticalArrangement = Arrangement.spacedBy(appDimensions.directional.loginLongBtnPadding),
        horizontalAlignment = Alignment.Start,
    ) {
        // chunked(2) splits the list into pairs with a shorter last chunk, so 5 buttons become
        // rows of 2, 2 and 1.
        authLongDataList.chunked(2).forEach { rowData ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(appDimensions.directional.loginLongBtnPadding, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.Top
            ) {
                rowData.forEach { authData ->
                    LongButtion(
                        modifier = modifier
                            .width(appDimensions.common.login.longEtcBtnWidth)
                            .height(appDimensions.directional.loginLognBtnHeight),
                        data = authData,
                        onClick = {
                            onClick(authData.authType)
                        }
                    )
                }
                // 홀수 개의 아이템으로 행의 크기가 2에 미달할 경우, 빈 공간을 채워서 정렬 유지
                if (rowData.size < 2) {
                    // An invisible box the size of a button fills the empty second cell. Without
                    // it, the centred arrangement would move the lone button to the middle instead
                    // of under the left column.
                    Spacer(
                        modifier = modifier
                            .width(appDimensions.common.login.longEtcBtnWidth)
                            .height(appDimensions.directional.loginLognBtnHeight)
                    )
                }
            }
        }
    }
}
/**
 * 소셜 계정 짧은 형식의 계정 버튼을 표시
 */
@Composable
fun RenderShortButton(
    authShortDataList: List<AuthData>,
    isExistLongData: Boolean,
    onClick: (AuthType) -> Unit
) {
    val appDimensions = LocalAppDimensions.current

    // 현재 화면이 가로 모드인지 확인
    val configuration = LocalConfiguration.current
    val isLandscape = configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE

    // Conditions are checked in order. Landscape, or any long buttons present, gives
    // loginShortBtnSize. In portrait with no long buttons, exactly five short buttons also get
    // that size, and every other count gets shortEtcBtnSize.
    val dynamicSize = when {
        isLandscape || isExistLongData -> appDimensions.directional.loginShortBtnSize
        authShortDataList.size == 5 -> appDimensions.directional.loginShortBtnSize
        else -> appDimensions.common.login.shortEtcBtnSize
    }

    // One size modifier is built here and shared by every short button in both rows.
    val modifier = Modifier.size(dynamicSize)

    // This one value sets both the horizontal gap between buttons in a row and the vertical gap
    // between the two rows.
    val shortBtnPadding = when {
        isExistLongData -> appDimensions.directional.loginShortBtn1Padding
        authShortDataList.size == 5 -> appDimensions.directional.loginShortBtn2Padding
        else -> appDimensions.directional.loginShortBtn3Padding
    }

    // With long buttons present, only the first five short buttons are kept. Without long buttons
    // the whole list is shown.
    val finalShortList = if (authShortDataList.size > 5 && isExistLongData) {
        authShortDataList.take(5)
    } else {
        authShortDataList
    }

    // For example: 4 items make one row; 5 in landscape stay in one row; 6 split 3+3; 5 in
    // portrait split 4+1; 7 split 4+3. There are never more than two rows, so 10 items split 4+6.
    val (firstRowItems, secondRowItems) = when {
        finalShortList.size <= 4 -> finalShortList to emptyList()
        finalShortList.size == 5 && isLandscape -> finalShortList to emptyList()
        finalShortList.size == 6 -> finalShortList.take(3) to finalShortList.drop(3)
        else -> finalShortList.take(4) to finalShortList.drop(4)
    }

    // The gap between the long and short groups is added only when both groups have items.
    if (finalShortList.isNotEmpty() && isExistLongData) {
        Spacer(Modifier.height(appDimensions.directional.loginLongShortBtnPadding))
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(shortBtnPadding),
        horizontalAlignment = Alignment.Start,
    ) {
        // The first row is always composed, even when it is empty.
        RenderRowShortButton(modifier, firstRowItems, shortBtnPadding, onClick)
        if (secondRowItems.isNotEmpty()) {
            // The second row is composed only when the split produced items for it, so an empty
            // row adds no extra gap.
            RenderRowShortButton(modifier, secondRowItems, shortBtnPadding, onClick)
        }
    }
}
/**
 * 짧은 형식의 계정 버튼 한 줄을 가운데 정렬하여 표시
 */
@Composable
fun RenderRowShortButton(
    modifier: Modifier,
    authShortDataList: List<AuthData>,
    shortBtnPadding: Dp,
    onClick: (AuthType) -> Unit,
) {
    // Rows are centred across the full width, so a short second row (for example 1 of 5) sits in
    // the middle under the first row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(shortBtnPadding, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Top
    ) {
        authShortDataList.forEach { authData ->
            ShortButton(
                modifier = modifier,
                data = authData,
                onClick = {
                    onClick(authData.authType)
                }
            )
        }
    }
}
/**
 * 소셜 계정 짧은 형식의 계정 버튼을 표시
 */
@Composable
fun ShortButton(
    modifier: Modifier = Modifier,
    data: AuthData,
    onClick: () -> Unit) {
    // The transparent container and zero content padding let the icon image fill the whole button,
    // which is framed only by data.border.
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = Color.Unspecified
        ),
        border = data.border,
        contentPadding = PaddingValues(0.dp)
    ) {
        // The icon has no content description; the button's shape and size come entirely from the
        // modifier passed in.
        Image(
            painter = painterResource(data.iconRes),
            contentDescription = null,
            modifier = Modifier.fillMaxSize()
        )
    }
}
/**
 * 긴 형식의 대표 아이콘, 소셜 계정 로그인 버튼을 표시
 */
@Composable
fun LongButtion(
    modifier: Modifier = Modifier,
    data: AuthData,
    onClick: () -> Unit) {
    val appDimensions = LocalAppDimensions.current
    val typography: AppTypography = LocalAppTypography.current

    // Only the container colour is set from data, and the text colour is applied separately
    // through the text style below.
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = data.bgColor
        ),
        border = data.border,
        contentPadding = PaddingValues(0.dp)
    ) {
        // The 1dp inset keeps the icon and text just inside the button edge.
        Row(
            modifier = Modifier.fillMaxWidth().padding(1.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ){
            // The icon is sized from the button height minus 2dp to make up for the 1dp inset on
            // each side, so a 48dp-tall button gets a 46dp square icon.
            val imgSized = appDimensions.directional.loginLognBtnHeight
            val imgModifier = Modifier
                .clip(RoundedCornerShape(3.dp))
                .size(imgSized - 2.dp)

            Image(
                painter = painterResource(data.iconRes),
                contentDescription = null,
                modifier = imgModifier
            )

            // There is a fixed 10dp gap between the icon and the label.
            Spacer(Modifier.width(10.dp))

            // The label takes its colour from the auth data, copied onto the shared loginBtn
            // style.
            AutoSizeText(
                text = data.loginText,
                style = typography.loginBtn.copy(color = data.textColor)
            )
        }
    }
}

/**
 * 소셜 계정 버튼의 배치 방식에 따라 상단 패딩과 가이드 문구 아래 패딩 값을 계산
 * @return Pair(상단 패딩, 가이드 문구 아래 패딩)
 */
fun <T> calculatePadding(
    authShortDataList: List<T>,
    authLongDataList: List<T>,
    appDimensions: AppDimensions,
    isPortrait: Boolean
): Pair<Dp, Dp> {
    // 짧은 버튼은 있으나 긴 버튼이 2개 있는 경우
    if (authShortDataList.isNotEmpty() && authLongDataList.size == 2) {
        // The checks run in order and the first match wins. Only list sizes are compared, which is
        // why the element type can stay generic.
        return appDimensions.directional.loginTopEtc1Padding to appDimensions.directional.loginSubEtc1Padding
    }
    // 짧은 버튼은 있으나 긴 버튼이 1개 있는 경우
    if (authShortDataList.isNotEmpty() && authLongDataList.size == 1) {
        // A single long button with any number of short buttons ends here, whatever the
        // orientation.
        return appDimensions.directional.loginTopEtc2Padding to appDimensions.directional.loginSubEtc2Padding
    }
    // 짧은 버튼은 없으나 긴 버튼이 2개 있는 경우
    if (authShortDataList.isEmpty() && authLongDataList.size == 2) {
        // From here on, the short list is empty, and only the long count decides.
        return appDimensions.directional.loginTopEtc3Padding to appDimensions.directional.loginSubEtc3Padding
    }
    // 짧은 버튼은 없으나 긴 버튼이 1개 있는 경우
    if (authShortDataList.isEmpty() && authLongDataList.size == 1) {
        // One long button and no short buttons.
        return appDimensions.directional.loginTopEtc4Padding to appDimensions.directional.loginSubEtc4Padding
    }
    // 짧은 버튼만 있고 개수가 5개 이하인 경우
    if (authShortDataList.size <= 5 && authLongDataList.isEmpty()) {
        // This also catches both lists being empty, since a size of 0 is at most 5.
        return appDimensions.directional.loginTopEtc5Padding to appDimensions.directional.loginSubEtc5Padding
    }
    // 짧은 버튼만 있고 개수가 6개 이상인 경우
    if (authShortDataList.size > 5 && authLongDataList.isEmpty()) {
        // Six or more short buttons with no long buttons.
        return appDimensions.directional.loginTopEtc6Padding to appDimensions.directional.loginSubEtc6Padding
    }
    // Every long count of 0, 1 or 2 has already returned above, so only three or more long buttons
    // reach this check.
    if (!isPortrait && authLongDataList.size >= 4) {
        // In landscape with four or more long buttons, the gap under the guide reuses
        // loginTopPadding instead of a separate sub padding.
        return appDimensions.common.login.landscapeTopPadding to appDimensions.directional.loginTopPadding
    }

    // 그 외 기본 상단 패딩 반환
    return appDimensions.directional.loginTopPadding to appDimensions.directional.loginTopPadding
}
