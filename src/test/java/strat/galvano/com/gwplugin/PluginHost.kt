/*
 * Helpers that share Robolectric's record of started activities. Each helper takes the next
 * request that the host or the proxy started and answers it, so they must run in the proxy's
 * order: start, openProxy, pick, crop. start must run first in each test, because it sets
 * UnityPlayer.currentActivity, which the plug-in starts the proxy from, and it empties the message
 * list.
 */
package strat.galvano.com.gwplugin

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageActivity
import com.unity3d.player.UnityPlayer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Plays the game's side: the Unity player activity, and the user in the picker and the crop screen. */
object PluginHost {
    fun start(): Activity {
        // setup drives the activity through create, start and resume.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        UnityPlayer.currentActivity = host
        UnityPlayer.sentMessages.clear()
        return host
    }

    /** Takes the activity that the plug-in asked the host to start, and runs it. */
    fun openProxy(host: Activity) =
        Robolectric.buildActivity(UnityProxyActivity::class.java, shadowOf(host).nextStartedActivity).setup()

    fun writePng(file: File, width: Int, height: Int): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.BLUE)
        // PNG compression is lossless, so the quality argument has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** The user picks [image] in the gallery that the proxy opened. */
    fun pick(proxy: Activity, image: Uri) {
        val pick = shadowOf(proxy).nextStartedActivityForResult
        shadowOf(proxy).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(image))
    }

    /** The user presses Crop in the crop screen that the proxy opened; its result goes back to the proxy. */
    fun crop(proxy: Activity): Uri {
        // The same request intent is passed back later, so the result matches the request code the
        // proxy used.
        val request = shadowOf(proxy).nextStartedActivityForResult.intent
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, request).setup().get()
        // Presses the first Button found in depth-first order, and takes it to be the Crop button.
        find(crop.window.decorView, Button::class.java)!!.performClick()
        // Forwards the crop screen's own result code and intent to the proxy.
        shadowOf(proxy).receiveResult(request, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        return CropImage.getActivityResult(shadowOf(crop).resultIntent).getUriContent()
    }

    private fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        // Searches depth-first in child order and returns the first match, or null if there is
        // none.
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }
}
