package strat.galvano.com.gwplugin;

import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

/**
 * Shows message as a short toast. Run it on the UI thread, because Toast needs a Looper.
 */
class Util$1 implements Runnable {
    String message;

    @Override
    public void run() {
        Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT).show();
    }
}
