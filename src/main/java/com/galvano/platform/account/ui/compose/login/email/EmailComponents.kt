/*
 * Draws the bottom block of an email login screen: a full-width button and, when link text is
 * given, a centred clickable text link beneath it, with sizes, colours and text styles taken from
 * the app theme.
 */
package com.galvano.platform.account.ui.compose.login.email

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.galvano.platform.account.ui.compose.components.CustomButton
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography

/**
 * Callers must pass btnText and btnOnClick; the link is optional and its handler defaults to a
 * no-op.
 */
@Composable
fun EmailBottomContent(
    btnText: String,
    btnOnClick : ()->Unit,
    bottomLinkText: String? = null,
    bottomOnClick : ()->Unit = {}
){
    // Theme values come from composition locals, so they follow whichever theme provider wraps
    // this call.
    val colors = LocalAppColors.current
    val dimensions = LocalAppDimensions.current
    val typography = LocalAppTypography.current

    // The height is fixed, whether or not the link is drawn, so the block takes the same space in
    // both cases.
    Column(
        modifier = Modifier.height(dimensions.common.email.bottomContentSize),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        CustomButton(
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensions.common.email.btnHeight),
            text = btnText,
            color = colors.email.bottomBtnBackground,
            textStyle = typography.emailBtn,
            onClick = btnOnClick
        )
        Spacer(modifier = Modifier.height(dimensions.common.email.bottomContentPadding))
        // A null bottomLinkText draws no link, so bottomOnClick never fires; the spacer above is
        // still drawn.
        if(bottomLinkText != null) {
            // Centring overrides the column's start alignment for this child only, and only the
            // text's own bounds respond to clicks.
            Text(
                text = bottomLinkText,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .clickable(
                        onClick = {bottomOnClick()},
                    ),
                style = typography.emailBottomContents,
            )
        }
    }
}
