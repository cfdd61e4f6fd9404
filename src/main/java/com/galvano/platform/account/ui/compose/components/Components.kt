/*
 * Holds the shared building blocks of the account screens: a button, a text field, tappable texts,
 * a self-shrinking text and a dropdown. Each reads its sizes, colours and styles from the theme
 * locals and keeps at most a little remembered UI state. Taps and edits are reported through the
 * callbacks it is given. CustomTextField also sends its focus and position through
 * CallbackManager, so whatever registered that key can react without a direct reference.
 */
package com.galvano.platform.account.ui.compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppDimensions
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.account.ui.compose.utils.CallbackManager

/** A filled button with its text, e.g. the email screens' bottom button. */
@Composable
fun CustomButton(modifier: Modifier = Modifier, text: String, color: Color, textStyle: TextStyle, onClick: () -> Unit = {}) {
    // RoundedCornerShape(4) takes an Int, so the corners are 4 percent of the button's size rather
    // than 4 dp. containerColor sets only the fill.
    Button(onClick = onClick, modifier = modifier, shape = RoundedCornerShape(4), colors = ButtonDefaults.buttonColors(containerColor = color)) {
        Text(text = text, style = textStyle)
    }
}

/**
 * A labelled text field with its error below. Focus moves report where the field sits
 * ("CustomTextFild_Position"), so the keyboard padding keeps it in view; [maxCount] limits the text to 20.
 */
@Composable
fun CustomTextField(
    modifier: Modifier = Modifier,
    value: String,
    label: String,
    onValueChange: (String) -> Unit = {},
    errorMessage: String? = null,
    focusRequester: FocusRequester = remember { FocusRequester() },
    onFocusLost: () -> Unit = {},
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    imeAction: ImeAction? = null,
    onDone: () -> Unit = {},
    isPassword: Boolean = false,
    isLast: Boolean = false,
    maxCount: Boolean = false,
) {
    val density = LocalDensity.current
    // Window y of the field's bottom edge in pixels; it is refreshed on each layout and turned
    // into dp only when focus changes.
    var bottomY by remember { mutableStateOf(0f) }
    // Remembers the previous focus so that a real loss can be told apart from the first event,
    // which reports unfocused.
    var focused by remember { mutableStateOf(false) }
    // An explicit imeAction wins, then Done for the last field, then whatever keyboardOptions
    // carried. For example, isLast with no imeAction gives Done even if keyboardOptions asked for
    // Next.
    val action = imeAction ?: if (isLast) ImeAction.Done else keyboardOptions.imeAction
    Column(modifier = modifier.fillMaxWidth()) {
        OutlinedTextField(
            value = value,
            onValueChange = { onValueChange(if (maxCount) it.take(20) else it) },
            label = { Text(label) },
            singleLine = true,
            isError = !errorMessage.isNullOrEmpty(),
            visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = keyboardOptions.copy(imeAction = action),
            keyboardActions = KeyboardActions { onDone() },
            modifier = Modifier.fillMaxWidth().focusRequester(focusRequester)
                .onGloballyPositioned { bottomY = it.positionInWindow().y + it.size.height }
                .onFocusChanged {
                    // Calls onFocusLost only on a focused-to-unfocused change, so the initial
                    // unfocused event and repeated unfocused events do not trigger it.
                    if (focused && !it.isFocused) onFocusLost()
                    focused = it.isFocused
                    // Sent on every focus change, including a loss with isFocused false. For
                    // example, a bottom at 900 px on a density-3 screen is sent as 300.dp.
                    CallbackManager.triggerCallback("CustomTextFild_Position", PostionData(it.isFocused, with(density) { bottomY.toDp() }))
                },
        )
        // Uses the same test as isError, so a null or empty message both hides this text and
        // clears the error outline.
        if (!errorMessage.isNullOrEmpty()) Text(text = errorMessage, style = LocalAppTypography.current.editAlert)
    }
}

/** A text that ends in "…" when it does not fit, and can be tapped. */
@Composable
fun EllipsisClickableText(modifier: Modifier = Modifier, text: String, style: TextStyle, onClick: () -> Unit = {}) {
    Text(text = text, style = style, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = modifier.clickable { onClick() })
}

/** A hint followed by an underlined action that can be tapped, e.g. "Forgot your password? Find it". */
@Composable
fun StyledUnderlinedText(hintText: String, hintStyle: TextStyle, actionText: String, actionStyle: TextStyle, onClickAction: () -> Unit) {
    Column {
        Text(text = hintText, style = hintStyle)
        Text(text = actionText, style = actionStyle.copy(textDecoration = TextDecoration.Underline), modifier = Modifier.clickable { onClickAction() })
    }
}

/** A one-line text that shrinks its font until it fits. */
@Composable
fun AutoSizeText(text: String, style: TextStyle, modifier: Modifier = Modifier) {
    // Keyed on text and style, so new text starts again from the full size instead of the last
    // shrunken one.
    var scaled by remember(text, style) { mutableStateOf(style) }
    // Each overflowing layout sets a 10% smaller style, which lays the text out again, until it
    // fits or the size is no longer above 8 sp. For example, 9 sp becomes 8.1, then 7.29, and
    // stops there. A style without a font size has a NaN value and never shrinks.
    Text(text = text, style = scaled, maxLines = 1, softWrap = false, modifier = modifier,
        onTextLayout = { if (it.didOverflowWidth && scaled.fontSize.value > 8f) scaled = scaled.copy(fontSize = (scaled.fontSize.value * 0.9f).sp) })
}

/** The chosen item, which opens the list of [items] below it, at most [maxHeight] tall; choosing one closes the list. */
@Composable
fun ExposedDropdown(items: List<String>, selectedIndex: Int, onSelectedIndexChange: (Int) -> Unit, maxHeight: Dp) {
    val colors = LocalAppColors.current.component
    val style = LocalAppTypography.current.dropdownItem
    // The header row and every list item use this height, and it is also the smallest the open
    // list can be.
    val itemHeight = LocalAppDimensions.current.common.component.dropdownItemSize
    // Local to this dropdown; the parent only learns the chosen index, never whether the list is
    // open.
    var expanded by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().background(colors.dropdownItemBg)) {
        Row(Modifier.fillMaxWidth().height(itemHeight).clickable { expanded = !expanded }.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // An index outside items shows an empty header instead of throwing.
            Text(items.getOrElse(selectedIndex) { "" }, Modifier.weight(1f), style = style.copy(color = colors.dropdownItem))
            Text(if (expanded) "▴" else "▾", style = style.copy(color = colors.dropdownArrow))
        }
        if (expanded) {
            // coerceAtLeast keeps at least one item visible: a maxHeight of 20.dp with 44.dp items
            // still gives 44.dp. Longer lists scroll.
            Column(Modifier.heightIn(max = maxHeight.coerceAtLeast(itemHeight)).verticalScroll(rememberScrollState())) {
                // The item matching selectedIndex gets the check colour. Tapping any item, even
                // the chosen one, reports its index and closes the list.
                items.forEachIndexed { index, item ->
                    Text(
                        item,
                        Modifier.fillMaxWidth().height(itemHeight).clickable { onSelectedIndexChange(index); expanded = false }.padding(horizontal = 12.dp),
                        style = style.copy(color = if (index == selectedIndex) colors.dropdownItemCheck else colors.dropdownHeader),
                    )
                }
            }
        }
    }
}
