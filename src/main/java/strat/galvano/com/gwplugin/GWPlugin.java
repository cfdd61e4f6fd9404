/*
 * Static entry points that Unity calls on the Android side; most act on
 * UnityPlayer.currentActivity, so they need a live Unity activity. Image picking starts
 * UnityProxyActivity with an IsPhoto flag, and PNG loading and clearing delegate to
 * AndroidGallery's shared byte field. Window-flag changes and setCopyBufferString are posted to
 * the UI thread. CopyStringToClipboard instead sets the clip on the calling thread. Several
 * methods return fixed values or do nothing.
 */
package strat.galvano.com.gwplugin;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.WindowManager;

import androidx.annotation.Keep;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import strat.galvano.com.gwplugin.process.AndroidAppProcess;
import strat.galvano.com.gwplugin.process.AndroidProcesses;

@Keep
public class GWPlugin {
    private static final String TAG = "Unity";

    private static BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Authority passed to FileProvider.getUriForFile for the camera output file. It has to equal
     * the authority of a FileProvider declared for the app, otherwise that call throws.
     */
    public static final String providerAuthirities = "strat.galvano.com.gwplugin.provider_googlejoy";


    public static void SetPushToken() {
    }

    public static void SetPushService() {
    }

    public static String GetPushTocken() {
        return "";
    }

    @Keep
    public static void LoadPngBytesFromPath(String path, int maxWidth) {
        // The bytes are not returned here; they stay in AndroidGallery's static buffer until
        // ClearPngByteBuffer or the next load.
        AndroidGallery.loadPngBytes(path, maxWidth);
    }

    @Keep
    public static void CopyStringToClipboard(String text) {
        ClipData clip = ClipData.newPlainText("Text", text);
        // Runs on whatever thread Unity calls from, unlike setCopyBufferString, which goes through
        // runSafe.
        ClipboardManager cm = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(clip);
    }

    public static void RemoveTempImage() {
    }

    @Keep
    public static void ClearPngByteBuffer() {
        AndroidGallery.clearPngBytes();
    }

    @Keep
    public static void OpenCamera() {

        // The proxy activity reads IsPhoto: true means camera capture and false means gallery
        // pick. Its outcome comes back to Unity through AndroidGallery.sendProfilePathChange.
        Intent intent = new Intent(UnityPlayer.currentActivity, UnityProxyActivity.class);
        intent.putExtra("IsPhoto", true);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    @Keep
    public static void OpenGallery() {

        Intent intent = new Intent(UnityPlayer.currentActivity, UnityProxyActivity.class);
        intent.putExtra("IsPhoto", false);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    @Keep
    public static void onResumeApp() {
        // Window flags are changed on the UI thread, hence runOnUiThread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    @Keep
    public static void onPauseApp() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag lets the screen turn off again while the app is paused.
                UnityPlayer.currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    @Keep
    public static boolean isEmulatorTest() {
        return "google_sdk".equals( Build.PRODUCT)
                || Build.HARDWARE.contains("vbox86");
    }

    @Keep
    public static int getPid(String packageName) {
        // Linear scan: the first process whose package name equals the argument exactly wins, and
        // -1 means none matched.
        List<AndroidAppProcess> processes = AndroidProcesses.listProcesses();
        for (AndroidAppProcess androidAppProcess : processes) {
            if (androidAppProcess.getPackageName().equals(packageName)) {
                return androidAppProcess.pid;
            }
        }

        return -1;
    }

    @Keep
    public static boolean isEmulator() {
        return false;
    }

    @Keep
    public static boolean checkBlustack() {
        return false;
    }

    @Keep
    public static boolean isNetworkReachable() {
        return true;
    }

    @Keep
    public static String getPushJson() {
        return "";
    }

    @Keep
    protected static void runSafe(final Runnable runnable) {
        // Any exception from the task is caught and dropped on the UI thread, so the caller gets
        // no signal of success or failure.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                }
            }
        });
    }

    @Keep
    public static void setCopyBufferString(final String str) {
        // The clip label is null here, while CopyStringToClipboard uses "Text".
        runSafe(new Runnable() {
            public void run() {
                ((ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, str));
            }
        });
    }

    @Keep
    public static void showAlertDialog(final String title, final String message, final String text, final String text2, final String text3, final boolean cancelable) {

    }

    @Keep
    public static String getBootloader() {
        // Build.BOOTLOADER holds "unknown" when the system reports no value.
        return Build.BOOTLOADER;
    }

    @Keep
    public static void setNightPush(final boolean b) {
    }

    @Keep
    public static boolean needFilePermission() {

        return false;
    }

    @Keep
    public static void SetKeepScreenOn() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }
}
