/*
 * Shows the notice that Facebook login is ending for this game, with a Facebook button underneath.
 * It holds no state and calls no service itself. The button only runs the onFacebookLogin callback
 * the caller passes in, so what the login does and how the screen closes are decided there.
 */
package com.galvano.platform.account.ui.compose.login.facebook

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.galvano.platform.account.ui.compose.components.CustomButton
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.common.database.LanguageDataAdapter

/** Facebook login ends for this game: the notice, and the login that lets the player link another service. */
@Composable
fun FacebookLoginScreen(modifier: Modifier = Modifier, onFacebookLogin: () -> Unit) {
    val typography = LocalAppTypography.current
    val strings = LanguageDataAdapter.GetInstance()
    Column(modifier = modifier.padding(16.dp)) {
        // The English text is only the fallback handed to getString.
        Text(text = strings.getString("facebook_sign_in_termination_message", "Facebook login is ending. Link another login to keep your account."), style = typography.facebookContents)
        // The button label is fixed text and is not localized, unlike the notice above it.
        CustomButton(modifier = Modifier.fillMaxWidth().padding(top = 16.dp), text = "Facebook", color = Color(0xFF1877F2),
            textStyle = typography.loginBtn, onClick = onFacebookLogin)
    }
}
