package strat.galvano.com.gwplugin;

import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

/**
 * Declares no fields or methods of its own; ToastRunnable is its only member.
 */
public class Util {

    /**
     * Shows message as a short toast. Run it on the UI thread, because Toast needs a Looper.
     */
    static class ToastRunnable implements Runnable {
        String message;

        @Override
        public void run() {
            Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
