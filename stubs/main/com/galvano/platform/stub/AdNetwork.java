/*
 * Stand-in for the ad networks that the SDK mediates (AdMob, AppLovin MAX); ad services are not
 * rebuilt. A network starts, loads a full-screen ad for a unit id in its format, and shows it as a
 * dialog with a close button. A rewarded ad rewards the user once it has been on screen for
 * REWARD_AFTER_MS; closing earlier gives no reward. An ad shows once. Logged events are kept in `events`.
 */
package com.galvano.platform.stub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdNetwork {
    public static final long REWARD_AFTER_MS = 5000;
    public static final int ERROR_NOT_INITIALIZED = 0;
    public static final int ERROR_INVALID_UNIT = 1;
    public static final int ERROR_ALREADY_SHOWN = 3;

    public interface InitListener { void onInitialized(boolean ready, String description); }
    public interface LoadListener { void onLoaded(Ad ad); void onFailed(int code, String message); }
    public interface ShowListener { void onRewarded(String type, int amount); void onClosed(); void onShowFailed(int code, String message); }

    public final String name;
    public final String testUnitId;
    private final String unitIdPattern;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private float volume = 1f;
    /** Every event logged to any network, as "network event params", oldest first. */
    public static final List<String> events = new ArrayList<>();

    public AdNetwork(String name, String unitIdPattern, String testUnitId) {
        this.name = name;
        this.unitIdPattern = unitIdPattern;
        this.testUnitId = testUnitId;
    }

    public void initialize(Context context, InitListener listener) {
        main.post(() -> {
            initialized = true;
            listener.onInitialized(true, name + " adapter ready");
        });
    }

    public void setAppVolume(float volume) {
        this.volume = volume;
    }

    public void load(Context context, String unitId, boolean rewarded, LoadListener listener) {
        main.post(() -> {
            if (!initialized) listener.onFailed(ERROR_NOT_INITIALIZED, name + " is not initialized.");
            else if (!unitId.matches(unitIdPattern)) listener.onFailed(ERROR_INVALID_UNIT, "Invalid ad unit id: " + unitId);
            else listener.onLoaded(new Ad(unitId, rewarded));
        });
    }

    /** The network's debug screen: its name and whether it started. */
    public Dialog openDebugger(Context context) {
        Dialog dialog = new Dialog(context);
        TextView text = new TextView(context);
        text.setText(name + (initialized ? ": initialized" : ": not initialized"));
        dialog.setContentView(text);
        dialog.show();
        return dialog;
    }

    public void logEvent(String event, Bundle params) {
        events.add(name + " " + event + " " + params);
    }

    public class Ad {
        public final String unitId;
        public final boolean rewarded;
        private boolean shown;

        Ad(String unitId, boolean rewarded) {
            this.unitId = unitId;
            this.rewarded = rewarded;
        }

        public void show(Activity activity, ShowListener listener) {
            if (shown) {
                listener.onShowFailed(ERROR_ALREADY_SHOWN, "The ad has already been shown.");
                return;
            }
            shown = true;
            Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView text = new TextView(activity);
            text.setText(name + " test ad " + unitId + (volume == 0f ? " (muted)" : ""));
            Button close = new Button(activity);
            close.setText("Close");
            layout.addView(text);
            layout.addView(close);
            dialog.setContentView(layout);
            Runnable reward = () -> listener.onRewarded("coin", 1);
            if (rewarded) main.postDelayed(reward, REWARD_AFTER_MS);
            close.setOnClickListener(v -> {
                main.removeCallbacks(reward);
                dialog.dismiss();
                listener.onClosed();
            });
            dialog.show();
        }
    }
}
