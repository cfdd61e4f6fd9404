/*
 * Compose UI for the account settings page. It shows the logged-in user key with copy and delete
 * actions, a header with a customer-service link, a grid of sign-in provider icons split into one
 * or two centered rows, and a bottom area that offers either a link button or the linked email
 * with a password-change button. The icon list, the linked flag and the linked email come from
 * AccountViewModel StateFlows collected as Compose state, so these parts recompose when the flows
 * emit. Every tap is sent back to the model, either through pushScreen to navigate or through
 * linkAuth to start linking.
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
 * Draws one provider icon as a transparent, zero-padding button, so only the icon image and the
 * optional border from authData are visible. When the provider is linked, a badge image of the
 * same size is stacked on top of the icon.
 */
@Composable
fun AccountIconButton(modifier: Modifier = Modifier, linkAuthData: LinkAuthData, onClick:() -> Unit) {

    // With zero padding the icon image fills the whole button area set by the caller's size
    // modifier.
    val contentPadding = PaddingValues(0.dp)
    val colors = ButtonDefaults.buttonColors(
        containerColor = Color.Transparent,                      // 배경 투명
        contentColor = Color.Unspecified,                        // 내부 아이콘 색상
        disabledContainerColor = Color.Transparent,              // 비활성화 배경색
        disabledContentColor = Color.Unspecified
    )

    // A null border from authData means the button is drawn without an outline.
    Button(
        onClick =  {onClick()},
        contentPadding = contentPadding,
        shape = RoundedCornerShape(4.dp),
        colors = colors,
        modifier = modifier,
        border = linkAuthData.authData?.border,
    ) {
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            Image(
                painter = painterResource(id = linkAuthData.getIconRes()),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize(),

            )

            // isLinked가 true이면 연동으로 표시
            if (linkAuthData.isLinked()) {
                // Box draws later children above earlier ones, so the linked badge must come after
                // the provider icon to appear over it at full size.
                Image(
                    painter = painterResource(id = com.galvano.platform.R.drawable.logo_account_linked),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                )
            }
        }

    }
}


/**
 * Entry composable for the settings page. It stacks the user-key section, the linkage header and
 * the icon panel with themed spacing, and passes the same model down so every section reads the
 * same state.
 */
@Composable
fun AccountSettingScreen(
    modifier: Modifier = Modifier,
    model : AccountViewModel = viewModel()
) {
    val activity = getActivitySafely()
    val langAdapter = LanguageDataAdapter.GetInstance()
    val dimensions = LocalAppDimensions.current

    // This call sits in the composable body, so it runs on every recomposition and pushes the
    // localized title under the "TITLE_Text" key; the Korean text is the fallback when the key is
    // missing.
    CallbackManager.triggerCallback("TITLE_Text", langAdapter.getString("ui_account_settings_title", "계정 설정"))

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(dimensions.common.account.mainTopPadding))
        // isUserKey is true, so the row shows the login user key; delete navigates to the Delete
        // screen, and copy asks the model to copy the key using the current activity.
        RenderAccountInfo(
            userId = Profile.loginUserKey,
            isUserKey = true,
            onClickDelete = {
                model.pushScreen(ScreenState.Delete)
            },
            onClickUserIdCopy = {
                model.userKeyCopy(activity)
            }
        )
        Spacer(modifier = Modifier.height(dimensions.common.account.subContentSpacing))
        // Tapping help first calls resetAsyncJoypleUI, then opens customer service with the game's
        // nickname, server name and user-field JSON; the completion callback is empty.
        RenderLinkedAccountBase(
            onClickHelp = {
                JoypleUtils.resetAsyncJoypleUI()
                Joyple.Auth.ShowCustomerServiceByUI(
                    activity,
                    JoypleGameInfoManager.GetInstance().customerGameNickName,
                    JoypleGameInfoManager.GetInstance().customerGameServerName,
                    JoypleGameInfoManager.GetInstance().customerUserFieldsJson
                ) { }
            }
        )

        Spacer(modifier = Modifier.height(dimensions.common.account.subContentPadding))
        RenderLinkedAccountMain(
            model = model,
            onClick = { linkData ->
                if (!linkData.isSettingBtn && !linkData.isLinked()) {
                    model.linkAuth(activity, linkData)

                } else {
                    model.pushScreen(ScreenState.Linker)
                }

            }
        )
    }
}


/**
 * Header row with the "account linkage" title on the left and a clickable help icon plus label on
 * the right, both tinted with the theme's help color.
 */
@Composable
fun RenderLinkedAccountBase(
    onClickHelp: () -> Unit
) {
    val langAdapter = LanguageDataAdapter.GetInstance()
    val textStyle = LocalAppTypography.current
    val dimensions = LocalAppDimensions.current.common.account
    val colors = LocalAppColors.current.account

    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier.fillMaxWidth()
    ) {
        Text(
            text = langAdapter.getString("auth_account_linkage_title","계정 연동"),
            style = textStyle.accountContent
        )
        // The weighted spacer takes all leftover width, which pushes the help group to the right
        // edge.
        Spacer( modifier = Modifier.weight(1f, true) )

        // The clickable modifier is on the inner row, so a tap on either the icon or the label
        // opens help.
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier.clickable(onClick = onClickHelp)
        ) {
            Image(
                painter = painterResource(id = com.galvano.platform.R.drawable.account_help),
                contentDescription = null,
                modifier = Modifier
                    .size(dimensions.helpIconSize)
                    .align(Alignment.CenterVertically),
                colorFilter = ColorFilter.tint(colors.helpIcon)
            )

            Spacer( modifier = Modifier.width(dimensions.iconPadding))
            Text(
                text = langAdapter.getString("ui_customer_title", "고객센터"),
                color = colors.helpIcon,
                style = textStyle.accountContent
            )
        }

    }
}

/**
 * Rounded panel with the themed sub-content background: the icon grid is centered on top and the
 * link button or email row sits below it.
 */
@Composable
fun RenderLinkedAccountMain(
    model : AccountViewModel = viewModel(),
    onClick:(LinkAuthData) -> Unit = {}
) {

    val dimensions = LocalAppDimensions.current
    val colors = LocalAppColors.current

    Box(
        modifier = Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(4.dp))
            .background(colors.account.subContentBackground)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(dimensions.common.account.linkContentPadding),
            horizontalAlignment = Alignment.Start
        ) {
            RenderLinkedIconLayout(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                model = model,
                onClick = onClick
            )
            RenderSubLayout(
                model = model,
            )
        }
    }
}

/**
 * Lays out the provider icons. The icon count, and whether the sub layout below will take space,
 * decide the icon size, the spacing and how the icons split into rows.
 */
@Composable
fun RenderLinkedIconLayout(
    modifier: Modifier = Modifier,
    model : AccountViewModel = viewModel(),
    onClick:(LinkAuthData) -> Unit = {}
) {
    val dimensions = LocalAppDimensions.current.common.account
    val linkList = model.linkMainIconDataList.collectAsState().value
    val isLinkedExist = model.isLinkedExist.collectAsState().value
    val isEmailExist = model.linkedEmailData.collectAsState().value

    // RenderSubLayout draws nothing when accounts are linked and no email is linked, so the icons
    // may fill the whole panel; in every other case they get a fixed height to leave room below.
    val fillMode = if (isLinkedExist && isEmailExist == null) modifier.fillMaxSize() else modifier.height(dimensions.linkIconContentHeight)
    // Small icons are used for 9 or more entries, or for 5 or more while the sub layout takes
    // space. Example: 5 icons with nothing linked are small; 5 icons with a link but no email stay
    // large.
    val isManyButton = linkList.size >= 9 || (linkList.size >= 5 && (isLinkedExist == false || isEmailExist != null))
    val iconSize = if (isManyButton) dimensions.linkIconSmallSize else dimensions.linkIconLargeSize
    val columnSpace = if (isManyButton) dimensions.linkIconSmallColumnSpace else dimensions.linkIconLargeColumnSpace
    val iconBtnModifier = Modifier.size(iconSize)
    // Rows with 9 or more icons use the Row2 spacing; smaller sets use the Row1 spacing.
    val rowSpace = if (linkList.size >= 9) dimensions.linkIconRow2Space else dimensions.linkIconRow1Space

    // Splits the list into two rows and counts placeholders to pad the second row up to the first
    // row's width. Up to 4 icons use one row; 5 or 6 split after 3; 7 or 8 split after 4; 9 or
    // more split after 5. For example, 7 icons give 4 + 3 with 1 placeholder, and 10 give 5 + 5
    // with 0 placeholders. With 11 or more the second row exceeds five icons and the count goes
    // negative, which repeat runs zero times.
    val (row1, row2, numberOfEmpty) = when {
        linkList.size <= 4 -> Triple(linkList, emptyList<LinkAuthData>(), 0)
        linkList.size == 5 || linkList.size == 6 -> { linkList.drop(3).let { it to 3 - it.size }.let { Triple(linkList.take(3), it.first, it.second) } }
        linkList.size >= 9 -> { linkList.drop(5).let { it to 5 - it.size }.let { Triple(linkList.take(5), it.first, it.second) } }
        else -> { linkList.drop(4).let { it to 4 - it.size }.let { Triple(linkList.take(4), it.first, it.second) } }
    }

    Column(
        modifier = fillMode,
        verticalArrangement = Arrangement.spacedBy(columnSpace, Alignment.CenterVertically),
        horizontalAlignment = Alignment.Start
    ) {
        // The first row is always full for its split, so it never needs placeholders.
        RenderRowIconButton(iconBtnModifier, row1, rowSpace, 0, onClick)

        // A single-row layout has an empty row2, so the second row is skipped rather than drawn as
        // an empty Row.
        if (row2.isNotEmpty()) {
            RenderRowIconButton(iconBtnModifier, row2, rowSpace, numberOfEmpty, onClick)
        }
    }
}

/**
 * One centered row of icon buttons plus trailing invisible boxes. Because the row is centered, the
 * same-size placeholders keep a shorter second row's icons in the same columns as the row above.
 */
@Composable
fun RenderRowIconButton(modifier: Modifier, linkSettingDataList: List<LinkAuthData>, space: Dp, emptyIconCount: Int = 0, onClick:(LinkAuthData) -> Unit = {}) {

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(space, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Top

    ) {

        // map is used only for its side effect of emitting a button per item; the returned list is
        // discarded.
        linkSettingDataList.map { linkAuthData ->
            AccountIconButton(
                modifier = modifier,
                linkAuthData = linkAuthData,
                onClick = {
                    onClick(linkAuthData)
                }
            )
        }
        // Each placeholder reuses the icon modifier, so it has exactly an icon's size and keeps
        // the spacing uniform.
        repeat(emptyIconCount) {
            Box(modifier = modifier) // 빈 공간만 들어감 (아이콘 없음)
        }
    }

}

/**
 * Bottom part of the panel. With no linked account it shows a full-width link button; with a
 * linked email it shows the email row and a change-password button. Both can appear together, and
 * neither appears when accounts are linked but no email is.
 */
@Composable
fun RenderSubLayout(
    model : AccountViewModel = viewModel(),
) {
    val activity = getActivitySafely()
    val langAdapter = LanguageDataAdapter.GetInstance()
    val textStyle = LocalAppTypography.current
    val dimensions = LocalAppDimensions.current.common.account
    val colors = LocalAppColors.current.account

    val isLinkedExist = model.isLinkedExist.collectAsState().value
    val isEmailExist = model.linkedEmailData.collectAsState().value

    // The comparison to false is explicit, so the link button appears only when the flow reports
    // no linked account.
    if (isLinkedExist == false) {
        Spacer( modifier = Modifier.height(9.dp))
        CustomButton(
            modifier = Modifier
                .fillMaxSize(),
            text = langAdapter.getString("auth_account_linkage_title","계정 연동"),
            color = colors.bottomBtnBackground,
            textStyle = textStyle.accountLinkBtn,
            onClick = {
                model.pushScreen(ScreenState.Linker)
            }
        )
    }

    // The email row is built only when the model holds linked email data; a null value skips it
    // entirely.
    isEmailExist?.let { emailLinkedData ->
        Spacer( modifier = Modifier.height(9.dp))

        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            // The fixed-width left block holds the provider icon and the address on the theme
            // background, which keeps the change button's space constant.
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(dimensions.linkEmailLayoutWidth)
                    .background(colors.background),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                Spacer(modifier = Modifier.width( dimensions.linkEmailIconSpace ))
                Image(
                    modifier = Modifier
                        .size(dimensions.linkEmailIconSize)
                        .align(Alignment.CenterVertically),
                    painter = painterResource(id = emailLinkedData.getIconRes()),
                    contentDescription = null
                )

                Spacer(modifier = Modifier.width( dimensions.linkEmailIconSpace ))
                // Long addresses are ellipsized to fit the fixed width; tapping shows the full
                // address in a toast.
                EllipsisClickableText(
                    Modifier
                        .fillMaxWidth()
                        .align(Alignment.CenterVertically),
                    text = emailLinkedData.text,
                    style = textStyle.accountContent,
                    onClick = { MessageUtils.toast(activity, emailLinkedData.text, true) },
                )
            }

            // The weighted spacer pushes the change-password button to the right edge of the row.
            Spacer( modifier = Modifier.weight(1f, true) )
            // Opens the first password-change step with the linked service's id, passing an empty
            // id when the service or its id is missing.
            CustomButton(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(dimensions.linkEmailChangeLayoutWidth),
                text = langAdapter.getString("ui_email_change_password", "비밀번호 변경"),
                color = colors.changePasswordBackground,
                textStyle = textStyle.accountEmailChangePassword,
                onClick = {  model.pushScreen(ScreenState.EmailPwChange1(emailLinkedData.joypleService?.serviceId ?: "")) }
            )
        }
    }
}
