/*
 * Draws a fixed-height title bar filled with the given background color. The bar holds one row
 * with an optional leading back or menu button, the title text and a close button, plus an
 * optional divider along the bottom edge. All sizes, colors and the text style come from the app
 * theme's composition locals. Taps only call the supplied callbacks, and each callback defaults to
 * doing nothing.
 */
package com.galvano.platform.account.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.galvano.platform.R
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography

@Composable
fun MainTitle(
    title: String,
    titleType: TitleType,
    background: Color,
    titleAlignment: Alignment.Vertical = Alignment.CenterVertically,
    isShowLine: Boolean = true,
    onBackClick: () -> Unit = {},
    onMenuClick: () -> Unit = {},
    onCloseClick: () -> Unit = {},
) {
    // Theme values are read from composition locals, so this function has to run inside a
    // composition that provides them.
    val colors = LocalAppColors.current
    val typography = LocalAppTypography.current
    val dimensions = LocalAppDimensions.current

    // The height is fixed by the theme. The Row and the Divider each set their own alignment,
    // which overrides the Box's TopStart.
    Box(
        modifier = Modifier
            .height(dimensions.common.title.heightSize)
            .background(background),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.CenterStart)
                .background(background),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            when (titleType) {
                // The spacer matches a button's size, so the title keeps the same left offset as
                // with Back or Menu. Any other TitleType falls into the else branch and adds
                // nothing, which shifts the title left by one button width.
                TitleType.None -> Spacer(modifier = Modifier.size(dimensions.common.title.btnsize))
                TitleType.Back -> {
                    // Icons have no content description, so screen readers get no label for them.
                    // Each icon is tinted with the title text color.
                    Image(
                        painter = painterResource(id = R.drawable.title_back),
                        contentDescription = null,
                        modifier = Modifier
                            .size(dimensions.common.title.btnsize)
                            .align(Alignment.CenterVertically)
                            .clickable(onClick = onBackClick),
                        colorFilter = ColorFilter.tint(colors.title.text),
                    )
                }

                TitleType.Menu -> {
                    Image(
                        painter = painterResource(id = R.drawable.title_menu),
                        contentDescription = null,
                        modifier = Modifier
                            .size(dimensions.common.title.btnsize)
                            .align(Alignment.CenterVertically)
                            .clickable(onClick = onMenuClick),
                        colorFilter = ColorFilter.tint(colors.title.text),
                    )
                }

                else -> {}
            }
            // The weight of 1f gives the text all the width left after the fixed-size icons, which
            // pins the close button to the right edge. With None, the spacer and the close icon
            // are both one button wide, so the centered text sits in the middle of the bar.
            Text(
                text = title,
                modifier = Modifier
                    .align(titleAlignment)
                    .weight(1f, fill = true),
                style = typography.title,
                textAlign = TextAlign.Center,
                maxLines = 2,
            )
            // The close button is drawn for every titleType.
            Image(
                painter = painterResource(id = R.drawable.title_close),
                contentDescription = null,
                modifier = Modifier
                    .size(dimensions.common.title.btnsize)
                    .align(Alignment.CenterVertically)
                    .clickable(onClick = onCloseClick),
                colorFilter = ColorFilter.tint(colors.title.text),
            )
        }
        // The divider is a later child of the Box, so it is drawn on top of the Row at the bottom
        // edge.
        if (isShowLine) {
            Divider(
                modifier = Modifier
                    .align(Alignment.BottomStart),
                thickness = 2.dp,
                color = colors.title.line,
            )
        }
    }
}
