/*
 * Draws one row holding the account id, a copy action and an account-deletion action. Labels come
 * from LanguageDataAdapter and styles from the theme. It keeps no state, and both taps go straight
 * to the caller's callbacks.
 */
package com.galvano.platform.account.ui.compose.accountsetting.subscreen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.common.database.LanguageDataAdapter

/** The account's id (the user key) with its copy and account-deletion actions. */
@Composable
fun RenderAccountInfo(userId: String, isUserKey: Boolean, onClickDelete: () -> Unit, onClickUserIdCopy: () -> Unit) {
    val typography = LocalAppTypography.current
    val strings = LanguageDataAdapter.GetInstance()
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        // isUserKey only picks which theme style draws the id; the text itself is shown unchanged.
        Text(text = userId, style = if (isUserKey) typography.accountUserKey else typography.accountContent)
        // The second argument is the fallback text; the copying itself is left to
        // onClickUserIdCopy.
        Text(text = strings.getString("auth_copy_button", "Copy"), style = typography.accountLinkBtn, modifier = Modifier.clickable { onClickUserIdCopy() })
        Text(text = strings.getString("ui_withdraw_withdraw_top_title", "Delete account"), style = typography.accountLinkBtn, modifier = Modifier.clickable { onClickDelete() })
    }
}
