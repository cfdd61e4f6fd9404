/*
 * Robolectric tests that make the plug-in's static calls the way the Unity game would, with
 * PluginHost acting as the host activity, the gallery, the camera and the crop screen. Each
 * gallery or camera call makes the host start a proxy activity. The proxy opens a picker or the
 * camera, then a crop screen, and the test answers each of these with receiveResult, in the order
 * the proxy asks. The proxy reports back through one Unity message carrying JSON with succeeded,
 * cancelled and path fields. Other tests cover image loading, the clipboard, keep-screen-on,
 * device checks and the process lookup. NATIVE graphics mode makes Bitmap encoding and decoding
 * work on real pixels, so the size assertions mean something.
 */
package strat.galvano.com.gwplugin

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.WindowManager
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GWPluginTest {
    /**
     * A fresh host activity for each test; PluginHost.start also makes it
     * UnityPlayer.currentActivity and clears the sent messages.
     */
    private lateinit var host: Activity

    @Before
    fun setUp() {
        host = PluginHost.start()
    }

    /**
     * Re-reads every message sent so far each time it is called. It fails the test if any message
     * targets something other than Starter.CallUpdateProfilepathChange, and parses the third
     * element as JSON.
     */
    private fun messages() = UnityPlayer.sentMessages.map {
        assertEquals("Starter.CallUpdateProfilepathChange", it[0] + "." + it[1])
        JSONObject(it[2])
    }

    /** The crop is 1:1 at 128x128, and the proxy saved it and sent its path. */
    private fun assertSavedProfile(proxy: Activity, cropped: Uri) {
        val image = BitmapFactory.decodeFile(cropped.path)
        // Both the 400x300 and the 300x500 source photos must come out as 128x128, so the crop's
        // output size is fixed whatever the source shape.
        assertEquals(128, image.width)
        assertEquals(128, image.height)
        val first = messages().first()
        assertEquals("true", first.getString("succeeded"))
        // The saved file is profileTemp.png in the app's files directory, and it must decode as an
        // image.
        assertEquals(File(proxy.filesDir, "profileTemp.png").path, first.getString("path"))
        assertTrue(BitmapFactory.decodeFile(first.getString("path")) != null)
    }

    @Test
    fun openGallery_picksCropsAndSendsTheSavedPath() {
        GWPlugin.OpenGallery()
        val controller = PluginHost.openProxy(host)
        val proxy = controller.get()
        // peekNextStartedActivity leaves the picker request queued, so that pick can still take it
        // with its request code.
        assertEquals(MediaStore.Images.Media.CONTENT_TYPE, shadowOf(proxy).peekNextStartedActivity().type)
        PluginHost.pick(proxy, Uri.fromFile(PluginHost.writePng(File(proxy.cacheDir, "photo.png"), 400, 300)))
        val cropped = PluginHost.crop(proxy)

        // The proxy finishes itself once it has reported.
        assertTrue(proxy.isFinishing)
        assertSavedProfile(proxy, cropped)
        // closing after the save leaves the saved path as the last word
        controller.destroy()
        // Destroying the proxy after a save must not add a second, cancelled message.
        assertEquals(1, messages().size)
    }

    @Test
    fun openCamera_cropsThePhotoTheCameraWrote() {
        GWPlugin.OpenCamera()
        val proxy = PluginHost.openProxy(host).get()
        // Taking the request together with its request code lets receiveResult route the answer
        // back to the proxy.
        val capture = shadowOf(proxy).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // The photo URI must come from the provider with this authority, so the test can write the
        // photo through the content resolver.
        assertEquals(GWPlugin.providerAuthirities, output.authority)
        val photo = PluginHost.writePng(File(proxy.cacheDir, "camera.png"), 300, 500)
        proxy.contentResolver.openOutputStream(output)!!.use { it.write(photo.readBytes()) }
        // the camera writes into EXTRA_OUTPUT and returns no data
        shadowOf(proxy).receiveResult(capture.intent, Activity.RESULT_OK, null)
        assertSavedProfile(proxy, PluginHost.crop(proxy))
    }

    @Test
    fun aCancelledPickOrCropReportsCancelledAndSavesNothing() {
        GWPlugin.OpenGallery()
        val pickCancelled = PluginHost.openProxy(host)
        val pick = shadowOf(pickCancelled.get()).nextStartedActivityForResult
        shadowOf(pickCancelled.get()).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        assertTrue(pickCancelled.get().isFinishing)
        // Both proxies are destroyed, and the messages from both rounds accumulate in one list.
        pickCancelled.destroy()

        GWPlugin.OpenGallery()
        val cropCancelled = PluginHost.openProxy(host)
        // A real image is picked, so this round gets past the picker and is cancelled at the crop
        // screen instead.
        PluginHost.pick(cropCancelled.get(), Uri.fromFile(PluginHost.writePng(File(host.cacheDir, "p.png"), 50, 50)))
        val crop = shadowOf(cropCancelled.get()).nextStartedActivityForResult
        shadowOf(cropCancelled.get()).receiveResult(crop.intent, Activity.RESULT_CANCELED, null)
        assertTrue(cropCancelled.get().isFinishing)
        cropCancelled.destroy()

        assertEquals(listOf("true", "true"), messages().map { it.getString("cancelled") })
        assertEquals(listOf("false", "false"), messages().map { it.getString("succeeded") })
        // Activity.filesDir is the app-wide files directory, so this also checks the proxy's save
        // location.
        assertFalse(File(host.filesDir, "profileTemp.png").exists())
    }

    @Test
    fun aRefusedPermissionShowsItsToastAndReportsCancelled() {
        GWPlugin.OpenGallery()
        val proxy = PluginHost.openProxy(host).get()
        // Empty permission and grant arrays mean nothing was granted.
        proxy.onRequestPermissionsResult(0x65, arrayOf(), IntArray(0))

        assertEquals(proxy.getString(R.string.needpermission), ShadowToast.getTextOfLatestToast())
        assertEquals("true", messages().single().getString("cancelled"))
        assertTrue(proxy.isFinishing)
    }

    @Test
    fun loadPngBytes_scalesByPowersOfTwoAndTurnsByExif() {
        val png = PluginHost.writePng(File(host.cacheDir, "big.png"), 400, 300)
        // Expects the result in AndroidGallery.pngBytes rather than as a return value. It halves
        // 400x300 by powers of two until both sides are at most 128: 200x150, then 100x75.
        GWPlugin.LoadPngBytesFromPath(png.path, 128)
        val loaded = BitmapFactory.decodeByteArray(AndroidGallery.pngBytes, 0, AndroidGallery.pngBytes.size)
        assertEquals(100, loaded.width)
        assertEquals(75, loaded.height)

        val jpeg = File(host.cacheDir, "turned.jpg")
        jpeg.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(jpeg.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()); saveAttributes() }
        val turned = AndroidGallery.loadPngBytes(jpeg.path, 128)
        // The EXIF tag turns the scaled 100x75 image to 75x100.
        assertEquals(75, BitmapFactory.decodeByteArray(turned, 0, turned.size).width)

        GWPlugin.ClearPngByteBuffer()
        assertNull(AndroidGallery.pngBytes)
        // A missing file and a file that is not an image both give an empty array, not null.
        assertArrayEquals(ByteArray(0), AndroidGallery.loadPngBytes(File(host.cacheDir, "missing.png").path, 128))
        assertArrayEquals(ByteArray(0), AndroidGallery.loadPngBytes(File(host.cacheDir, "note.txt").apply { writeText("not an image") }.path, 128))
    }

    @Test
    fun clipboardCallsPutTheTextOnTheClipboard() {
        val clipboard = host.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        GWPlugin.CopyStringToClipboard("first")
        assertEquals("first", clipboard.primaryClip!!.getItemAt(0).text)
        GWPlugin.setCopyBufferString("second")
        // Runs the main looper before the second check, so anything the copy posted there has run.
        ShadowLooper.idleMainLooper()
        assertEquals("second", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun keepScreenOnFollowsResumeAndPause() {
        // Infix and binds tighter than !=, so this reads (flags and FLAG_KEEP_SCREEN_ON) != 0.
        fun keptOn() = host.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
        GWPlugin.SetKeepScreenOn()
        assertTrue(keptOn())
        GWPlugin.onPauseApp()
        // Pausing clears the flag that SetKeepScreenOn set, and resuming sets it again.
        assertFalse(keptOn())
        GWPlugin.onResumeApp()
        assertTrue(keptOn())
    }

    @Test
    fun deviceAndPushChecksAnswerAsTheirBodiesSay() {
        assertFalse(GWPlugin.isEmulatorTest())
        // Only the Build hardware value changes here, and it flips the result of isEmulatorTest.
        org.robolectric.shadows.ShadowBuild.setHardware("vbox86p")
        assertTrue(GWPlugin.isEmulatorTest())
        assertEquals(Build.BOOTLOADER, GWPlugin.getBootloader())
        assertFalse(GWPlugin.isEmulator() || GWPlugin.checkBlustack() || GWPlugin.needFilePermission())
        assertTrue(GWPlugin.isNetworkReachable())
        GWPlugin.SetPushToken()
        GWPlugin.SetPushService()
        GWPlugin.setNightPush(true)
        // The concatenation is empty only if both strings are empty.
        assertEquals("", GWPlugin.GetPushTocken() + GWPlugin.getPushJson())
    }

    @Test
    fun getPid_findsAnAppProcessByItsPackageName() {
        // exec -a makes the sleeping process's command name the package name, which is what getPid
        // looks up. This needs bash on the machine running the tests.
        val app = ProcessBuilder("bash", "-c", "exec -a com.example.game sleep 30").start()
        try {
            var pid = -1
            val deadline = System.currentTimeMillis() + 5000
            // Polls for up to 5 seconds, because the process may not have exec'd yet when it is
            // first looked up.
            while (pid == -1 && System.currentTimeMillis() < deadline) {
                pid = GWPlugin.getPid("com.example.game")
            }
            assertEquals(app.pid().toInt(), pid)
            assertEquals(-1, GWPlugin.getPid("com.example.absent"))
        } finally {
            // Runs in finally, so the sleep process does not outlive a failed assertion.
            app.destroy()
        }
    }
}
