/*
 * Builds a bar from a text view and a tappable action view, set up through chained setters, and
 * attaches it to the bottom of the activity's content frame. show fires onShow and onShown around
 * attaching, then schedules dismiss on a main-looper handler when the duration is not negative.
 * dismiss cancels that timer, fires onDismiss and onDismissed around detaching, and returns at
 * once when the bar is not showing. Tapping the action calls the action listener first, then
 * dismisses.
 */
package com.galvano.platform.common.permission.snackbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvano.platform.common.permission.snackbar.enums.SnackbarType;
import com.galvano.platform.common.permission.snackbar.listeners.ActionClickListener;
import com.galvano.platform.common.permission.snackbar.listeners.EventListener;

/** A bar at the bottom of the activity with a text and an action; it goes after its duration or on the action. */
public class Snackbar extends LinearLayout {

    public enum SnackbarDuration {
        /**
         * LENGTH_INDEFINITE's -1 makes show skip the timer, so the bar stays until dismiss is
         * called.
         */
        LENGTH_SHORT(2000), LENGTH_LONG(3500), LENGTH_INDEFINITE(-1);

        private final long duration;

        SnackbarDuration(long duration) {
            this.duration = duration;
        }
    }

    private final Activity activity;
    private final TextView text;
    private final TextView action;
    /**
     * Bound to the main looper, so the timed dismiss runs on the UI thread, which must detach the
     * view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissRunnable = this::dismiss;
    private EventListener eventListener;
    private ActionClickListener actionClickListener;
    private long duration = SnackbarDuration.LENGTH_SHORT.duration;
    private boolean showing;

    private Snackbar(Context context) {
        super(context);
        // The cast needs an Activity context; any other Context throws ClassCastException here,
        // before any view is built.
        activity = (Activity) context;
        setBackgroundColor(Color.DKGRAY);
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        action = new TextView(context);
        action.setOnClickListener(v -> {
            if (actionClickListener != null) actionClickListener.onActionClicked(this);
            dismiss();
        });
        // Zero width with weight 1 lets the text take all the room the action's own width leaves.
        addView(text, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        addView(action);
    }

    public static Snackbar with(Context context) {
        return new Snackbar(context);
    }

    public Snackbar text(CharSequence value) {
        text.setText(value);
        return this;
    }

    public Snackbar type(SnackbarType type) {
        text.setMaxLines(type.maxLines);
        return this;
    }

    public Snackbar actionLabel(CharSequence label) {
        action.setText(label);
        return this;
    }

    public Snackbar actionColor(int color) {
        action.setTextColor(color);
        return this;
    }

    public Snackbar eventListener(EventListener listener) {
        eventListener = listener;
        return this;
    }

    public Snackbar actionListener(ActionClickListener listener) {
        actionClickListener = listener;
        return this;
    }

    /** How long it stays, in milliseconds; -1 until dismissed. */
    public Snackbar duration(long milliseconds) {
        duration = milliseconds;
        return this;
    }

    public Snackbar duration(SnackbarDuration value) {
        return duration(value.duration);
    }

    void show() {
        if (eventListener != null) eventListener.onShow(this);
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        showing = true;
        if (eventListener != null) eventListener.onShown(this);
        // With LENGTH_SHORT the bar leaves after 2000 ms; a duration of 0 posts the dismiss at
        // once.
        if (duration >= 0) handler.postDelayed(dismissRunnable, duration);
    }

    public void dismiss() {
        // The flag makes repeated calls a no-op, e.g. when SnackbarManager dismisses a bar that
        // its own timer already removed.
        if (!showing) return;
        showing = false;
        // Cancels a pending timer when the action or the manager dismisses the bar early, so no
        // dismiss fires later.
        handler.removeCallbacks(dismissRunnable);
        if (eventListener != null) eventListener.onDismiss(this);
        ((ViewGroup) getParent()).removeView(this);
        if (eventListener != null) eventListener.onDismissed(this);
    }
}
