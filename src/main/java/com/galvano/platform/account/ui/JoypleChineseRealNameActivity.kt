/*
 * Builds its form in code, with no layout resource: two text fields and a button in a vertical
 * layout. The button sends the typed name and ID number through JoypleAuthService. runUIThread
 * handles the answer on the UI thread, where setResult, finish and the toast must run. Success
 * sets result code 15015 and closes the screen; failure leaves the form open with an error toast
 * for the server's code.
 */
package com.galvano.platform.account.ui

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.galvano.platform.account.JoypleAuthService
import com.galvano.platform.common.core.JR
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.common.utils.MessageUtils

/** Real-name registration for China: name and ID number; a registration closes it with 15015. */
class JoypleChineseRealNameActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = JR.getString("ui_chinese_realname_title")
        val name = EditText(this).apply { hint = JR.getString("ui_chinese_realname_name") }
        val idNumber = EditText(this).apply { hint = JR.getString("ui_chinese_realname_id") }
        val submit = Button(this).apply { text = JR.getString("ui_chinese_realname_go") }
        submit.setOnClickListener {
            // Each tap sends a new request, and empty fields are sent as empty strings.
            JoypleAuthService.instance.addChineseRealName(this, name.text.toString(), idNumber.text.toString()) { result ->
                JoypleUtil.runUIThread {
                    if (result.isSuccess) {
                        setResult(15015)
                        finish()
                    } else {
                        MessageUtils.showErrorToast(this, result.errorCode)
                    }
                }
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(name)
            addView(idNumber)
            addView(submit)
        })
    }
}
