/*
 * Maps each login service to how its button looks and reads, and wraps a service for the account
 * screen together with its linked state. AuthData derives every value from authType alone each
 * time a property is read, so two AuthData with the same type are equal and look the same.
 * LinkAuthData adds the profile's service entry, whose presence means linked, plus a flag for the
 * settings button.
 */
package com.galvano.platform.account.ui.compose.model

import androidx.compose.foundation.BorderStroke
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.galvano.platform.R
import com.galvano.platform.account.model.JoypleService
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.database.LanguageDataAdapter

/** How a login service's button looks: its brand colour, icon and text. */
data class AuthData(val authType: AuthType) {
    /** The service's name as the player knows it. */
    val brandText: String
        get() = when (authType) {
            AuthType.GOOGLE_PLAY -> "Google Play Games"
            // These names are shown exactly as the enum names stand. Other types get one leading
            // capital, for example GOOGLE becomes "Google" and DISCORD becomes "Discord".
            AuthType.X, AuthType.VTC, AuthType.LINE -> authType.name
            else -> authType.name.lowercase().replaceFirstChar { it.uppercase() }
        }
    val bgColor: Color
        get() = when (authType) {
            AuthType.GOOGLE, AuthType.APPLE -> Color.White
            AuthType.GOOGLE_PLAY -> Color(0xFF01875F)
            AuthType.FACEBOOK -> Color(0xFF1877F2)
            AuthType.LINE -> Color(0xFF06C755)
            AuthType.X -> Color.Black
            AuthType.DISCORD -> Color(0xFF5865F2)
            AuthType.VTC -> Color(0xFFE53935)
            AuthType.EMAIL -> Color(0xFF3D3D3D)
            else -> Color(0xFF757575)
        }
    /**
     * Follows bgColor, so only the white GOOGLE and APPLE buttons get black text.
     */
    val textColor: Color get() = if (bgColor == Color.White) Color.Black else Color.White
    /** White buttons get an outline, so they stand out on a light screen. */
    val border: BorderStroke? get() = if (bgColor == Color.White) BorderStroke(1.dp, Color(0xFFDADCE0)) else null
    /**
     * Types without an icon of their own fall back to the guest icon.
     */
    val iconRes: Int
        get() = when (authType) {
            AuthType.GOOGLE -> R.drawable.login_google
            AuthType.GOOGLE_PLAY -> R.drawable.login_google_play
            AuthType.FACEBOOK -> R.drawable.login_facebook
            AuthType.APPLE -> R.drawable.login_apple
            AuthType.LINE -> R.drawable.login_line
            AuthType.X -> R.drawable.login_x
            AuthType.DISCORD -> R.drawable.login_discord
            AuthType.VTC -> R.drawable.login_vtc
            AuthType.EMAIL -> R.drawable.login_email
            else -> R.drawable.login_guest
        }
    /**
     * Every "{}" in the localized phrase is replaced by brandText; with the fallback "{}" the
     * label is the bare brand name.
     */
    val loginText: String
        get() = LanguageDataAdapter.GetInstance().getString("ui_login_with", "{}").replace("{}", brandText)
}

/** A service on the account screen: linked when the profile lists it; the settings button has neither. */
class LinkAuthData(val authData: AuthData?, val joypleService: JoypleService?, val isSettingBtn: Boolean = false) {
    /** Set on the service just unlinked, until the profile is fetched again. */
    var forceUnLinked = false

    /**
     * Both conditions are needed, because forceUnLinked hides a link that the current profile
     * still lists.
     */
    fun isLinked() = joypleService != null && !forceUnLinked

    fun getBrandText() = authData?.brandText.orEmpty()

    /**
     * The settings button always shows the settings icon. Otherwise the service's icon is used, or
     * the guest icon when authData is null.
     */
    fun getIconRes() = if (isSettingBtn) R.drawable.account_setting else authData?.iconRes ?: R.drawable.login_guest

    /** A linked email shows its address, other services their name. */
    val text: String
        get() = if (authData?.authType == AuthType.EMAIL && isLinked()) joypleService?.serviceId.orEmpty() else getBrandText()
}
