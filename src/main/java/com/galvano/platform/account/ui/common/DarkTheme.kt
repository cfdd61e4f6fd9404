/*
 * Supplies the dark palette for account screens by mapping each ThemeColors entry to a dark color
 * or drawable resource. Getters are computed, so every read resolves again against the held
 * context. The returned Ints come in three kinds: ARGB values resolved through
 * ContextCompat.getColor, raw drawable resource ids, and raw color resource ids. Callers must
 * apply each kind through the matching view API.
 */
package com.galvano.platform.account.ui.common

import android.content.Context
import androidx.core.content.ContextCompat
import com.galvano.platform.R

class DarkTheme(private val context: Context) : ThemeColors {
    override val textColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDark_ProfileTextColor)

    override val bgColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDark_ProfileBG)

    override val titleColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDark_ProfileTitleBG)

    override val menuBgColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDark_ProfileMenuBG)

    override val dividerColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDark_ProfileDivider)

    /**
     * normalButton and normalDisableTextColor both resolve the same white text color in this
     * theme.
     */
    override val normalButton: Int
        get() = ContextCompat.getColor(context, R.color.JoypleWhiteText)

    override val normalDisableTextColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleWhiteText)

    /**
     * The normal button text uses the dark delete text color, and its disabled background uses the
     * delete button color.
     */
    override val normalButtonTextColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDark_DeleteTextColor)

    override val normalButtonDisableColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDark_DeleteButton)

    override val policyRequiredTextColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDark_PolicyRequiredTextColor)

    /**
     * Image entries return drawable resource ids unresolved. They must be set as resources, not as
     * bitmaps or colors.
     */
    override val closeImage: Int
        get() = R.drawable.btn_close

    override val backImage: Int
        get() = R.drawable.btn_back

    override val menuImage: Int
        get() = R.drawable.btn_more

    override val webViewBackImage: Int
        get() = R.drawable.btn_webview_back

    override val webViewCloseImage: Int
        get() = R.drawable.btn_webview_close

    override val customerCloseImage: Int
        get() = R.drawable.btn_exit

    override val helpImage: Int
        get() = R.drawable.joyple_menu_help_btn

    override val clausesImage: Int
        get() = R.drawable.joyple_menu_clauses_btn

    override val progressImage: Int
        get() = R.drawable.progress

    /**
     * Although named as a color, this is a drawable resource id and must be applied as a
     * background resource, not as a color value.
     */
    override val policyBgColor: Int
        get() = R.drawable.joyple_policy_bg

    override val policyContentBgColor: Int
        get() = R.drawable.joyple_policy_content_bg

    override val policyCheckBox: Int
        get() = R.drawable.joyple_check_box

    override val policyAllAgreeColor: Int
        get() = R.drawable.joyple_policy_all_agree_btn

    override val policyAgreeColor: Int
        get() = R.drawable.joyple_policy_agree_btn

    /**
     * Shares the resource used for policyRequiredTextColor.
     */
    override val registerFocusTextColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDark_PolicyRequiredTextColor)

    override val dialogContentColor: Int
        get() = ContextCompat.getColor(context, R.color.White)

    /**
     * The cancel and confirm dialog backgrounds reuse the policy agree and all-agree drawables.
     */
    override val dialogCancelColor: Int
        get() = R.drawable.joyple_policy_agree_btn

    override val dialogConfirmColor: Int
        get() = R.drawable.joyple_policy_all_agree_btn

    /**
     * This is a resolved color, unlike the drawable-id dialog entries around it.
     */
    override val dialogButtonColor: Int
        get() = ContextCompat.getColor(context, R.color.JoypleDark_DialogContentColor)

    override val dialogBgColor: Int
        get() = R.drawable.joyple_dialog_bg

    override val dialogConfirmButtonColor: Int
        get() = ContextCompat.getColor(context, R.color.White)

    /**
     * Both toast entries return color resource ids, not resolved colors, so the caller must
     * resolve them against a context.
     */
    override val toastBgColor: Int
        get() = R.color.JoypleDark_ToastBgColor

    override val toastTextColor: Int
        get() = R.color.JoypleDark_ToastTextColor
}
