/*
 * Trampoline activity that lets a caller launch an external page and learn how the user came back.
 * RunJoypleActivity pushes an intent and listener onto a static stack and starts this activity;
 * onCreate pops the newest request, hands itself to the listener, then launches the intent. The
 * listener hears onNewIntent when a new intent reaches this instance, or onCustomTabClose when the
 * user returns without one, and the activity finishes in either case.
 */
package com.galvano.platform.common.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 외부 브라우져 사용시 반환값을 받기 위해서 사용합니다.
 *
 */
public class JoypleAuthHandlerActivity extends Activity {

    private static final String TAG = JoypleUtil.GetClassTagName(JoypleAuthHandlerActivity.class);

    /**
     * Shared between launches and popped in LIFO order; set back to null once drained so the next
     * launch creates a fresh deque.
     */
    private static Deque<JoypleActivityRequest> ACTIVITY_LISTENER_STACK;

    private JoypleActivityListener mJoypleActivityListener;
    private int mRequestCode = 0;
    private int mResumeCount = 0;

    public static void RunJoypleActivity(@NonNull Activity activity, Intent intent, JoypleActivityListener listener) {
        if (ACTIVITY_LISTENER_STACK == null) {
            ACTIVITY_LISTENER_STACK = new ArrayDeque<>();
        }

        JoypleActivityRequest joypleActivityRequest = new JoypleActivityRequest(intent, listener);
        ACTIVITY_LISTENER_STACK.push(joypleActivityRequest);

        // The request is pushed before the start so it is already queued when the new instance's
        // onCreate pops it.
        activity.startActivity(new Intent(activity, JoypleAuthHandlerActivity.class));
    }

    public static void RunJoypleActivity(@NonNull Activity activity, JoypleActivityListener listener) {
        RunJoypleActivity(activity, null, listener);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JoypleLogger.d(TAG + "Launching Joyple AuthHandlerActivity + Test - 4");

        // Without a pending request the listener stays null, so onResume does nothing and only
        // onNewIntent closes the activity.
        if (ACTIVITY_LISTENER_STACK == null || ACTIVITY_LISTENER_STACK.isEmpty()) return;

        JoypleActivityRequest request = ACTIVITY_LISTENER_STACK.pop();
        mJoypleActivityListener = request.getJoypleActivityListener();

        if (ACTIVITY_LISTENER_STACK.isEmpty()) {
            ACTIVITY_LISTENER_STACK = null;
        }

        // The listener is set up before the launch below, and also when no intent was supplied.
        mJoypleActivityListener.onCreate(this, savedInstanceState);

        Intent intent = request.getIntent();
        if (intent != null) {
            try {
                // Request codes start at 1 for each instance. A failed launch is printed and
                // answered as a closed page, which also closes this activity.
                startActivityForResult(intent, ++mRequestCode);
            } catch (Exception e) {
                e.printStackTrace();
                mJoypleActivityListener.onCustomTabClose();
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (mJoypleActivityListener != null) {
            mJoypleActivityListener.onNewIntent(intent);
        }
        // Any new intent, with or without a listener, ends this activity.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counting starts at 0 per instance: the first resume after onCreate makes it 1, and
        // coming back from the launched page makes it 2.
        ++mResumeCount;
        // The second resume means the user came back without a result (custom tab closed)
        if (mJoypleActivityListener != null && mResumeCount == 2) {
            mJoypleActivityListener.onCustomTabClose();
            finish();
        }
    }

    public interface JoypleActivityListener {
        void onCreate(Activity activity, Bundle savedInstanceState);
        void onCustomTabClose();
        void onNewIntent(Intent intent);
    }

    /**
     * Pairs the intent to launch, which may be null, with the listener that receives this
     * activity's events.
     */
    private static class JoypleActivityRequest {
        private final Intent mIntent;
        private final JoypleActivityListener mJoypleActivityListener;

        public JoypleActivityRequest(Intent intent, JoypleActivityListener joypleActivityListener) {
            mIntent = intent;
            mJoypleActivityListener = joypleActivityListener;
        }

        public Intent getIntent() {
            return mIntent;
        }

        public JoypleActivityListener getJoypleActivityListener() {
            return mJoypleActivityListener;
        }
    }

}
