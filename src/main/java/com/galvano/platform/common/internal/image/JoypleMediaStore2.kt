/*
 * Wraps two steps of setting a profile picture. pickImage opens the gallery through
 * JoypleProxyActivity on the UI thread and waits on a MutexLock until the activity result hands
 * the Uri over. requestCrop then decodes that Uri, cuts out the centred square and writes it as a
 * JPEG to a fixed cache file. Both return a JoypleResult rather than calling back.
 */
package com.galvano.platform.common.internal.image

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.common.utils.MutexLock
import java.io.File
import kotlin.math.min

/** Picks an image from the device's gallery and crops it square, for a profile picture. Both block the calling thread. */
class JoypleMediaStore2 private constructor() {
    companion object {
        private val INSTANCE = JoypleMediaStore2()

        @JvmStatic
        fun getInstance() = INSTANCE
    }

    /** The picked image's Uri; the player backing out gives -501. */
    fun pickImage(activity: Activity): JoypleResult<Uri> {
        // The lock carries the result from the activity callback back to this waiting thread.
        val lock = MutexLock.CreateLock<JoypleResult<Uri>>()
        val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        // The picker activity is started on the UI thread, while this thread goes on to lock() and
        // waits.
        JoypleUtil.runUIThread {
            JoypleProxyActivity.RunJoypleActivity(activity, pick, object : JoypleProxyActivity.ActivityListenerOnActivityResult() {
                override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                    // A non-OK result code or an intent without data both count as the player
                    // backing out.
                    val uri = data?.data
                    lock.unlockWithContent(
                        if (resultCode == Activity.RESULT_OK && uri != null) JoypleResult.GetSuccessResult(uri)
                        else JoypleResult.GetFailResult(-501, "USER_CANCELED")
                    )
                }
            })
        }
        // Returns only after onActivityResult has called unlockWithContent.
        lock.lock()
        return lock.content
    }

    /** The largest centred square of the image, as a JPEG file in the app's cache. */
    fun requestCrop(activity: Activity, uri: Uri): JoypleResult<File> {
        // A null stream or an undecodable image both give -500.
        val image = activity.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            ?: return JoypleResult.GetFailResult(-500, "Image cannot be read")
        val side = min(image.width, image.height)
        // For a 400×300 image the side is 300 and the offsets are (50, 0), so 50 pixels go from
        // each side.
        val square = Bitmap.createBitmap(image, (image.width - side) / 2, (image.height - side) / 2, side, side)
        // The name is fixed, so each crop overwrites the previous file.
        val file = File(activity.cacheDir, "joyple_profile.jpg")
        // JPEG at quality 90.
        file.outputStream().use { square.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return JoypleResult.GetSuccessResult(file)
    }
}
