/*
 * Reads the permission name, the don't-show and choice flags, and the request code from the
 * launching intent's extras. It fills the localised title and description, then wires the buttons
 * to the matching result codes. The request code goes back unchanged in every result intent, so
 * the caller can match the answer to its request.
 */
package com.galvano.platform.common.permission.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.galvano.platform.common.core.JR
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.permission.JoyplePermissionService
import com.galvano.platform.common.permission.PermissionUtils
import com.galvano.platform.common.permission.RuntimePermission

/**
 * The detail view of a permission: why the game asks for it. After a "don't ask again" denial it
 * offers the app settings (RESULT_OK) or closing (result 1); otherwise it only closes. The result
 * carries the request code it was opened with.
 */
class PermissionActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(JR.layout("joyple_permission"))
        // With no extras at all, the name reads as null, both flags as false and the request code
        // as -1.
        val extras = intent.extras ?: Bundle()
        val localize = LanguageDataAdapter.GetInstance()
        // A missing name gives an empty short name, which descriptionKey maps to the account
        // description.
        val permission = RuntimePermission.getRuntimePermissions(extras.getString(JoyplePermissionService.PERMISSIONS_NAME_KEY))
        val dontShow = extras.getBoolean(JoyplePermissionService.PERMISSION_ENABLE_DONT_SHOW_PERMISSION)
        val answer = Intent().putExtra(JoyplePermissionService.PERMISSION_REQUEST_KEY, extras.getInt(JoyplePermissionService.PERMISSION_REQUEST_KEY, -1))

        findViewById<TextView>(JR.id("joyple_permission_title_txt")).text = localize.getLocalizeString("permission_detail")
        findViewById<TextView>(JR.id("joyple_permission_desc_txt")).text = localize.getLocalizeString(PermissionUtils.descriptionKey(permission.permission))
        if (extras.getBoolean(JoyplePermissionService.PERMISSION_ENABLE_CHOICE_KEY)) {
            findViewById<TextView>(JR.id("joyple_permission_choice_txt")).apply {
                text = localize.getLocalizeString("permission_choice")
                visibility = View.VISIBLE
            }
        }
        val close = findViewById<Button>(JR.id("joyple_permission_close_btn"))
        // Set before any tap, so leaving by the back key still returns RESULT_CLOSE after a
        // don't-ask denial, or RESULT_CANCELED otherwise, with the request code attached.
        setResult(if (dontShow) RESULT_CLOSE else RESULT_CANCELED, answer)
        if (dontShow) {
            findViewById<Button>(JR.id("joyple_permission_setting_btn")).apply {
                text = localize.getLocalizeString("permission_setting_btn_title")
                visibility = View.VISIBLE
                setOnClickListener { finishWith(RESULT_OK, answer) }
            }
            close.text = localize.getLocalizeString("ui_common_cancel_btn_title")
            close.setOnClickListener { finishWith(RESULT_CLOSE, answer) }
        } else {
            close.text = localize.getLocalizeString("ui_common_confirm_btn_title")
            // Without a don't-ask denial, confirming also answers RESULT_OK, the same code the
            // settings button gives.
            close.setOnClickListener { finishWith(RESULT_OK, answer) }
        }
    }

    private fun finishWith(resultCode: Int, answer: Intent) {
        setResult(resultCode, answer)
        finish()
    }

    companion object {
        /**
         * 1 equals Android's RESULT_FIRST_USER, so it cannot clash with RESULT_OK (-1) or
         * RESULT_CANCELED (0).
         */
        const val RESULT_CLOSE = 1
    }
}
