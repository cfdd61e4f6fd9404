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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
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
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.theme.dimensions.AppDimensions
import com.galvano.platform.account.ui.compose.utils.CallbackManager
import com.galvano.platform.account.ui.compose.model.AuthData
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.database.LanguageDataAdapter

/**
 * 로그인 화면 메인 컴포넌트
 *
 * @param modifier 레이아웃 수정자 (기본값: Modifier)
 * @param loginViewModel 로그인 로직을 관리하는 ViewModel (기본값: viewModel())
 * @param onSizeChanged 화면 크기 변경 시 호출되는 콜백 함수 (기본값: no-op)
 * @param onClick 로그인 버튼 클릭 시 호출되는 콜백 함수 (인증 타입 전달)
 */
@Composable
fun LoginScreen(
    modifier: Modifier = Modifier,
    loginViewModel: LoginViewModel = viewModel(),
    onSizeChanged: (size: IntSize) -> Unit = {},
    onClick: (authType: AuthType) -> Unit
) {
    val languageDataAdapter = LanguageDataAdapter.GetInstance()
    val appDimensions = LocalAppDimensions.current
    val appTypography = LocalAppTypography.current

    // Read from the current configuration, so rotating recomposes the screen with the other layout
    // and paddings.
    val isVertical = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    // Both lists feed the padding calculation, the guide-text check and the button layout, so all
    // three see the same data.
    val authLongDataList = loginViewModel.getAuthLongDataList()
    val authShortDataList = loginViewModel.getAuthShortDataList()

    // 동적 패딩 계산
    // 버튼 구성에 따라 상단 공백과 가이드 글씨 아래 공백이 가변되므로 이를 계산한다.
    val (paddingTop, paddingSub) = calculatePadding(
        authShortDataList = authShortDataList,
        authLongDataList = authLongDataList,
        dimensions = appDimensions,
        isVertical = isVertical
    )

    // 타이틀 텍스트 설정
    CallbackManager.triggerCallback(
        "TITLE_Text",
        languageDataAdapter.getString("ui_login_title", "사용자 로그인")
    )

    // onSizeChanged comes after the horizontal padding in the chain, so the reported size excludes
    // loginPaddingStartEnd.
    Column(
        modifier = modifier
            .padding(
                start = appDimensions.directional.loginPaddingStartEnd,
                end = appDimensions.directional.loginPaddingStartEnd
            )
            .fillMaxWidth()
            .wrapContentHeight()
            .onSizeChanged { onSizeChanged(it) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 상단 공백 계산
        Spacer(modifier = Modifier.height(paddingTop))

        // 로그인 가이드 텍스트 표시 여부 확인
        if (loginViewModel.shouldDisplayLoginGuideText(
                isVertical,
                authLongDataList,
                authShortDataList
            )
        ) {
            // 로그인 가이드 문구
            val loginGuideText = languageDataAdapter.getString(
                "login_guide_contents",
                "로그인 방식을 선택하세요."
            )

            Text(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                text = loginGuideText,
                style = appTypography.loginContent
            )

            // The gap under the guide text exists only when the text is shown.
            Spacer(modifier = Modifier.height(paddingSub))
        }

        // 로그인 버튼 표시
        RenderButtons(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            authLongDataList = authLongDataList,
            authShortDataList = authShortDataList,
            onClick = onClick
        )

        // Bottom spacing is added after the buttons in every configuration.
        Spacer(modifier = Modifier.height(appDimensions.directional.loginPadding))
    }
}

/**
 * 긴 형태의 로그인 버튼을 표시하는 컴포넌트
 *
 * @param modifier 레이아웃 수정자
 * @param authData 버튼에 표시할 인증 데이터 (텍스트, 아이콘, 색상 등)
 * @param onClick 버튼 클릭 시 호출되는 콜백 함수
 */
@Composable
fun LongButton(
    modifier: Modifier = Modifier,
    authData: AuthData,
    onClick: () -> Unit
) {
    val appDimensions = LocalAppDimensions.current
    val appTypography = LocalAppTypography.current

    // Zero content padding lets the row span the whole button, so the icon sits at its edge.
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = authData.bgColor
        ),
        border = authData.border,
        contentPadding = PaddingValues(0.dp)
    ) {
        // The 1dp padding on each side leaves room for the icon, which is sized 2dp smaller than
        // the button height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(1.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 인증 타입에 맞는 아이콘 표시
            Image(
                painter = painterResource(authData.iconRes),
                contentDescription = null,
                modifier = Modifier
                    .clip(RoundedCornerShape(3.dp))
                    .size(appDimensions.directional.loginLognBtnHeight - 2.dp)
            )

            Spacer(Modifier.width(10.dp))

            // 인증 타입에 맞는 텍스트 표시
            AutoSizeText(
                text = authData.loginText,
                style = appTypography.loginBtn.copy(color = authData.textColor)
            )
        }
    }
}

/**
 * 화면 방향에 따라 적절한 버튼 레이아웃을 렌더링하는 컴포넌트
 *
 * @param modifier 레이아웃 수정자
 * @param authLongDataList 긴 형태의 버튼으로 표시할 인증 데이터 목록
 * @param authShortDataList 짧은 형태의 버튼으로 표시할 인증 데이터 목록
 * @param onClick 버튼 클릭 시 호출되는 콜백 함수 (인증 타입 전달)
 */
@Composable
fun RenderButtons(
    modifier: Modifier = Modifier,
    authLongDataList: List<AuthData> = listOf(),
    authShortDataList: List<AuthData> = listOf(),
    onClick: (authType: AuthType) -> Unit
) {
    val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT

    if (isPortrait) {
        // 세로 모드: 긴 버튼들을 수직으로 배치
        if (authLongDataList.isNotEmpty()) {
            // In portrait, long buttons always come first and short buttons follow beneath them.
            RenderPortraitLongButton(modifier, authLongDataList, onClick)
        }
        if (authShortDataList.isNotEmpty()) {
            RenderShortButton(
                authShortDataList,
                authLongDataList.isNotEmpty(),
                onClick
            )
        }
    } else {
        // 가로 모드: 버튼 개수에 따라 다른 레이아웃 적용
        if (authLongDataList.isNotEmpty()) {
            RenderLandscapeLongButton(modifier, authLongDataList, onClick)
        }
        // In landscape, short buttons are dropped when there are more than 3 long buttons; in
        // portrait they are always shown.
        if (authLongDataList.size <= 3 && authShortDataList.isNotEmpty()) {
            RenderShortButton(authShortDataList, authLongDataList.isNotEmpty(), onClick)
        }
    }
}

/**
 * 가로 모드에서 긴 버튼들을 렌더링하는 컴포넌트
 * 버튼 개수에 따라 수직 정렬 또는 격자 형태로 배치
 *
 * @param modifier 레이아웃 수정자
 * @param authLongDataList 긴 형태의 버튼으로 표시할 인증 데이터 목록
 * @param onClick 버튼 클릭 시 호출되는 콜백 함수 (인증 타입 전달)
 */
@Composable
fun RenderLandscapeLongButton(
    modifier: Modifier = Modifier,
    authLongDataList: List<AuthData> = listOf(),
    onClick: (authType: AuthType) -> Unit
) {
    when {
        // Up to 4 long buttons stack vertically; 5 or more go into a two-column grid, e.g. 5
        // become rows of 2, 2 and 1.
        authLongDataList.size <= 4 -> {
            // 4개 이하: 세로 모드 레이아웃 사용
            RenderPortraitLongButton(modifier, authLongDataList, onClick)
        }
        else -> {
            // 4개 초과: 격자 형태로 배치
            RenderRowLongButton(modifier, authLongDataList, onClick)
        }
    }
}

/**
 * 세로 모드에서 긴 버튼들을 수직으로 렌더링하는 컴포넌트
 *
 * @param modifier 레이아웃 수정자
 * @param authLongDataList 긴 형태의 버튼으로 표시할 인증 데이터 목록
 * @param onClick 버튼 클릭 시 호출되는 콜백 함수 (인증 타입 전달)
 */
@Composable
fun RenderPortraitLongButton(
    modifier: Modifier = Modifier,
    authLongDataList: List<AuthData> = listOf(),
    onClick: (authType: AuthType) -> Unit
) {
    val appDimensions = LocalAppDimensions.current

    authLongDataList.forEachIndexed { index, it ->
        val buttonModifier =
            modifier
                .width(appDimensions.directional.loginLongBtnWidth)
                .height(appDimensions.directional.loginLognBtnHeight)

        // The click reports this item's authType.
        LongButton(buttonModifier, it) { onClick.invoke(it.authType) }

        // Gaps go only between buttons, so nothing is added after the last one.
        if (index < authLongDataList.size - 1) {
            Spacer(modifier = Modifier.height(appDimensions.directional.loginLongBtnPadding))
        }
    }
}

/**
 * 가로 모드에서 긴 버튼들을 격자 형태로 렌더링하는 컴포넌트
 * 한 행에 최대 2개의 버튼을 배치
 *
 * @param modifier 레이아웃 수정자
 * @param authLongDataList 긴 형태의 버튼으로 표시할 인증 데이터 목록
 * @param onClick 버튼 클릭 시 호출되는 콜백 함수 (인증 타입 전달)
 */
@Composable
fun RenderRowLongButton(
    modifier: Modifier = Modifier,
    authLongDataList: List<AuthData> = listOf(),
    onClick: (authType: AuthType) -> Unit
) {
    val appDimensions = LocalAppDimensions.current

    Column(
        verticalArrangement = Arrangement.spacedBy(appDimensions.directional.loginLongBtnPadding),
        horizontalAlignment = Alignment.Start
    ) {
        // 한 행에 최대 2개의 버튼 배치
        authLongDataList.chunked(2).forEach { rowData ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    appDimensions.directional.loginLongBtnPadding,
                    Alignment.CenterHorizontally
                ),
                verticalAlignment = Alignment.Top
            ) {
                // 행의 각 버튼 렌더링
                rowData.forEach { data ->
                    val buttonModifier =
                        modifier
                            .width(appDimensions.common.login.longEtcBtnWidth)
                            .height(appDimensions.directional.loginLognBtnHeight)

                    LongButton(buttonModifier, data) { onClick.invoke(data.authType) }
                }

                // 빈 공간을 위한 Spacer 추가 (행에 버튼이 1개만 있는 경우)
                if (rowData.size < 2 ) {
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
 * 짧은 버튼들을 한 행에 렌더링하는 컴포넌트
 *
 * @param modifier 레이아웃 수정자
 * @param authShortDataList 행에 표시할 짧은 버튼 인증 데이터 목록
 * @param shortBtnPadding 버튼 간 간격
 * @param onClick 버튼 클릭 시 호출되는 콜백 함수
 */
@Composable
fun RenderRowShortButton(
    modifier: Modifier,
    authShortDataList: List<AuthData>,
    shortBtnPadding: Dp,
    onClick: (authType: AuthType) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(
            shortBtnPadding,
            Alignment.CenterHorizontally
        ),
        verticalAlignment = Alignment.Top
    ) {
        // The modifier carries the size chosen in RenderShortButton, so every button in the row
        // shares it.
        authShortDataList.forEach { data ->
            ShortButton(modifier, data) { onClick.invoke(data.authType) }
        }
    }
}

/**
 * 짧은 버튼들을 렌더링하는 컴포넌트
 * 버튼 개수와 화면 방향에 따라 적절한 레이아웃 배치
 *
 * @param authShortDataList 표시할 짧은 버튼 인증 데이터 목록
 * @param isExistLongData 긴 버튼이 존재하는지 여부
 * @param onClick 버튼 클릭 시 호출되는 콜백 함수 (인증 타입 전달)
 */
@Composable
fun RenderShortButton(
    authShortDataList: List<AuthData>,
    isExistLongData: Boolean,
    onClick: (authType: AuthType) -> Unit
) {
    val appDimensions = LocalAppDimensions.current
    // This flag is true when the orientation is landscape, so every branch below that tests it
    // applies to landscape only.
    val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE

    // buttonModifier
    val buttonModifier =
        when {
            // loginShortBtnSize is used in landscape, when long buttons exist, or for exactly 5
            // buttons; every other case gets shortEtcBtnSize.
            isPortrait -> Modifier.size(appDimensions.directional.loginShortBtnSize)
            isExistLongData -> Modifier.size(appDimensions.directional.loginShortBtnSize)
            authShortDataList.size == 5 -> Modifier.size(appDimensions.directional.loginShortBtnSize)
            else -> Modifier.size(appDimensions.common.login.shortEtcBtnSize)
        }

    // shortBtnPadding
    val shortBtnPadding = when {
        // The same gap serves both between buttons in a row and between the two rows.
        isExistLongData -> appDimensions.directional.loginShortBtn1Padding
        authShortDataList.size == 5 -> appDimensions.directional.loginShortBtn2Padding
        else -> appDimensions.directional.loginShortBtn3Padding
    }

    // With long buttons present, at most the first 5 short buttons are shown, e.g. 7 become 5, so
    // the 6-item and 7+ splits below apply only without long buttons.
    val showMaxSizeList = if (authShortDataList.size > 5 && isExistLongData)
        authShortDataList.take(5).toList()
    else
        authShortDataList

    // Row split by count. Up to 4 fit in one row, and 5 also stay in one row in landscape. 6 are
    // split 3 + 3. Anything else takes 4 first and puts the rest in row two, e.g. 5 in portrait
    // become 4 + 1 and 9 become 4 + 5.
    val (firstRowList, secondRowList) = when {
        showMaxSizeList.size <= 4 -> {
            showMaxSizeList to emptyList<AuthData>()
        }

        showMaxSizeList.size == 5 && isPortrait -> {
            showMaxSizeList to emptyList<AuthData>()
        }

        showMaxSizeList.size == 6 -> {
            showMaxSizeList.take(3).toList() to showMaxSizeList.drop(3)
        }

        else -> {
            showMaxSizeList.take(4).toList() to showMaxSizeList.drop(4)
        }
    }

    // The long/short separator is added only when both groups are present.
    if (showMaxSizeList.isNotEmpty()) {
        if (isExistLongData) {
            Spacer(modifier = Modifier.height(appDimensions.directional.loginLongShortBtnPadding))
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(shortBtnPadding),
        horizontalAlignment = Alignment.Start
    ) {
        // Callers pass a non-empty list, so the first row is never empty.
        RenderRowShortButton(buttonModifier, firstRowList, shortBtnPadding, onClick)

        if (secondRowList.isNotEmpty()) {
            RenderRowShortButton(buttonModifier, secondRowList, shortBtnPadding, onClick)
        }
    }
}

/**
 * 개별 짧은 버튼 컴포넌트
 * 아이콘만 표시되는 정사각형 모양의 버튼
 *
 * @param modifier 레이아웃 수정자
 * @param authData 버튼에 표시할 인증 데이터 (아이콘 등)
 * @param onClick 버튼 클릭 시 호출되는 콜백 함수
 */
@Composable
fun ShortButton(
    modifier: Modifier = Modifier,
    authData: AuthData,
    onClick: () -> Unit
) {
    // Transparent container so only the icon and the optional border are visible.
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = Color.Unspecified
        ),
        border = authData.border,
        contentPadding = PaddingValues(0.dp)
    ) {
        // 아이콘만 표시
        Image(
            painter = painterResource(authData.iconRes),
            contentDescription = null,
            modifier = Modifier.fillMaxSize()
        )
    }
}

/**
 * 로그인 버튼 배치에 따른 상/하 패딩값을 계산하는 함수
 * 버튼 개수와 화면 방향에 따라 패딩값 반환
 *
 * @param authShortDataList 짧은 버튼 목록
 * @param authLongDataList 긴 버튼 목록
 * @param dimensions UI 치수 설정
 * @param isVertical 세로 모드 여부
 * @return 상단과 하단 패딩값 쌍
 */
fun <T> calculatePadding(
    authShortDataList: List<T>,
    authLongDataList: List<T>,
    dimensions: AppDimensions,
    isVertical: Boolean
): Pair<Dp, Dp> {
    // The first matching branch wins. Lists with 1 or 2 long buttons match before orientation is
    // checked, and isVertical only matters in the landscape branch. Two empty lists fall into the
    // "5 or fewer short" branch, since 0 <= 5.
    return when {
        // 짧은 버튼 존재 + 긴 버튼 2개
        authShortDataList.isNotEmpty() && authLongDataList.size == 2 -> {
            dimensions.directional.loginTopEtc1Padding to dimensions.directional.loginSubEtc1Padding
        }
        // 짧은 버튼 존재 + 긴 버튼 1개
        authShortDataList.isNotEmpty() && authLongDataList.size == 1 -> {
            dimensions.directional.loginTopEtc2Padding to dimensions.directional.loginSubEtc2Padding
        }
        // 짧은 버튼 없음 + 긴 버튼 2개
        authShortDataList.isEmpty() && authLongDataList.size == 2 -> {
            dimensions.directional.loginTopEtc3Padding to dimensions.directional.loginSubEtc3Padding
        }
        // 짧은 버튼 없음 + 긴 버튼 1개
        authShortDataList.isEmpty() && authLongDataList.size == 1 -> {
            dimensions.directional.loginTopEtc4Padding to dimensions.directional.loginSubEtc4Padding
        }
        // 긴 버튼 없음 + 짧은 버튼 5개 이하
        authShortDataList.size <= 5 && authLongDataList.isEmpty() -> {
            dimensions.directional.loginTopEtc5Padding to dimensions.directional.loginSubEtc5Padding
        }
        // 긴 버튼 없음 + 짧은 버튼 5개 초과
        authShortDataList.size > 5 && authLongDataList.isEmpty() -> {
            dimensions.directional.loginTopEtc6Padding to dimensions.directional.loginSubEtc6Padding
        }
        // 가로 모드 + 긴 버튼 4개 이상: 가로 모드 전용 상단 패딩
        !isVertical && authLongDataList.size >= 4 -> {
            dimensions.common.login.landscapeTopPadding to dimensions.directional.loginTopPadding
        }
        // 기본 로그인 패딩
        else -> {
            dimensions.directional.loginTopPadding to dimensions.directional.loginTopPadding
        }
    }
}
