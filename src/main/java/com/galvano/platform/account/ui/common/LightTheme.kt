/*
 * Supplies the light palette for account screens and pairs each ThemeColors entry with a light
 * color or drawable resource. Getters are computed and resolve against the held context on each
 * read. As with the dark theme, the returned Ints mix resolved ARGB colors, drawable resource ids
 * and unresolved color resource ids. Callers must treat each entry the way its kind requires.
 */
package com.galvano.platform.account.ui.common

import android.content.Context
import androidx.core.content.ContextCompat
import com.galvano.platform.R

class LightTheme(private val context: Context) : ThemeColors {
    override val textColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleLight_ProfileTextColor)

    override val bgColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleLight_ProfileBG)

    /**
     * The title uses the same resource as bgColor, so the title area does not contrast with the
     * page background.
     */
    override val titleColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleLight_ProfileBG)

    override val menuBgColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleLight_ProfileMenuBG)

    override val dividerColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleLight_ProfileDivider)

    /**
     * Resolves to black here, against white in the dark theme.
     */
    override val normalButton: Int
        get() = ContextCompat.getColor(context, R.color.Black)

    override val normalDisableTextColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleWhiteText)

    override val normalButtonTextColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleLight_DeleteTextColor)

    /**
     * The disabled button background borrows the dialog cancel color.
     */
    override val normalButtonDisableColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDialogCancelColor)

    /**
     * Shares its resource with policyRequiredTextColor.
     */
    override val registerFocusTextColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleLight_PolicyRequiredTextColor)

    override val policyRequiredTextColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleLight_PolicyRequiredTextColor)

    /**
     * Image entries are drawable resource ids returned unresolved, using the dark-glyph variants
     * that suit a light background.
     */
    override val closeImage: Int
        get() = R.drawable.btn_close_dark

    override val backImage: Int
        get() = R.drawable.btn_back_dark

    override val menuImage: Int
        get() = R.drawable.btn_more_dark

    override val webViewBackImage: Int
        get() = R.drawable.btn_webview_back_light

    override val webViewCloseImage: Int
        get() = R.drawable.btn_webview_close_light

    override val customerCloseImage: Int
        get() = R.drawable.joyple_webview_close_btn

    override val helpImage: Int
        get() = R.drawable.link_help_dark

    override val clausesImage: Int
        get() = R.drawable.link_clauses_dark

    override val progressImage: Int
        get() = R.drawable.progress_light

    /**
     * A drawable resource id despite the color name. It must be applied as a background resource.
     */
    override val policyBgColor: Int
        get() = R.drawable.joyple_policy_bg_light

    override val policyContentBgColor: Int
        get() = R.drawable.joyple_policy_content_bg_light

    override val policyCheckBox: Int
        get() = R.drawable.joyple_check_box_light

    override val policyAllAgreeColor: Int
        get() = R.drawable.joyple_policy_all_agree_btn_light

    override val policyAgreeColor: Int
        get() = R.drawable.joyple_policy_agree_btn_light

    override val dialogContentColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDialogContentColor)

    /**
     * Cancel and confirm dialog backgrounds reuse the light policy agree and all-agree drawables.
     */
    override val dialogCancelColor: Int
        get() = R.drawable.joyple_policy_agree_btn_light

    override val dialogConfirmColor: Int
        get() = R.drawable.joyple_policy_all_agree_btn_light

    /**
     * dialogContentColor and dialogButtonColor resolve the same color resource.
     */
    override val dialogButtonColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDialogContentColor)

    override val dialogConfirmButtonColor: Int
        get() = ContextCompat.getColor(context, R.color.White)

    override val dialogBgColor: Int
        get() = R.drawable.joyple_dialog_bg_light

    /**
     * Both toast entries return color resource ids unresolved, so the caller must resolve them
     * before use.
     */
    override val toastBgColor: Int
        get() = R.color.JoypleLight_ToastBgColor

    override val toastTextColor: Int
        get() = R.color.JoypleLight_ToastTextColor
}
