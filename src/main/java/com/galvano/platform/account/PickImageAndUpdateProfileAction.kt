/*
 * Lets the user pick an image, crops it, uploads the cropped file as the profile image and passes
 * the server's JSON reply to the callback. The steps run in order, and each uses the result of the
 * one before. A failed step or a missing result throws, so the later steps never run.
 */
package com.galvano.platform.account

import android.app.Activity
import android.net.Uri
import com.galvano.platform.account.exception.JoypleException
import com.galvano.platform.account.net.JoypleAccountAPINew
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.internal.image.JoypleMediaStore2
import com.galvano.platform.common.utils.JoypleUtils
import org.json.JSONObject
import java.io.File

/**
 * 프로필 이미지 선택 및 업데이트 내부 로직.
 * 
 * 이미지 선택 → 크롭 → 서버 업데이트.
 */
internal class PickImageAndUpdateProfileAction(
    private val activity: Activity,
    private val callback: ((JoypleResult<JSONObject?>) -> Unit)
) : (() -> Unit) {
    
    override fun invoke() {
        val uri = JoypleUtils.throwException(JoypleMediaStore2.getInstance().pickImage(activity))
        // Content that is not a Uri is treated as null and throws -500 "Image Uri is null".
        val imageUri = uri.content as? Uri
        if (imageUri != null) {
            val croppedImage = JoypleUtils.throwException(JoypleMediaStore2.getInstance().requestCrop(activity, imageUri))
            val croppedFile = croppedImage.content as? File
            if (croppedFile != null) {
                val result = JoypleUtils.throwException(JoypleAccountAPINew.requestUpdateProfileImage(croppedFile))
                // If the reply content is not a JSONObject, it is passed on as null rather than
                // treated as a failure.
                JoypleResult.onSuccess(callback, result.content as? JSONObject)
            } else {
                throw JoypleException(-500, "Crop File is null")
            }
        } else {
            throw JoypleException(-500, "Image Uri is null")
        }
    }
}
