/*
 * Proxy activity that lets non-activity code receive activity callbacks. RunJoypleActivity queues
 * an optional intent with an ActivityEventListener on a static stack and starts this activity;
 * onCreate pops the newest request, calls the listener's onCreate, then starts the intent for a
 * result. Results, new intents and permission results are forwarded and each closes the activity,
 * while resumes are only forwarded. The nested abstract listeners supply no-op defaults, and
 * ActivityCustomTabListener opens a Custom Tabs page whose outcome arrives through
 * JoypleSchemeManager or is reported as a failure when the user returns.
 */
package com.galvano.platform.common.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;

import com.galvano.platform.account.JoypleSession;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.internal.net.http.HttpRequest;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayDeque;
import java.util.Deque;

import org.json.JSONObject;

/**
 * Forwards activity events (results, new intents, permission results, resume) to a queued listener.
 */
public class JoypleProxyActivity extends Activity {

    private static final String TAG = JoypleUtil.GetClassTagName(JoypleProxyActivity.class);

    /**
     * Pending requests shared across launches; pop takes the most recent push, and the deque is
     * reset to null once empty.
     */
    private static Deque<JoypleActivityRequest> ACTIVITY_LISTENER_STACK;

    private ActivityEventListener _mActivityEventListener;
    private int mRequestCode = 0;

    public static void RunJoypleActivity(@NonNull Activity activity, Intent intent, ActivityEventListener listener) {
        if (ACTIVITY_LISTENER_STACK == null) {
            ACTIVITY_LISTENER_STACK = new ArrayDeque<>();
        }

        JoypleActivityRequest joypleActivityRequest = new JoypleActivityRequest(intent, listener);
        ACTIVITY_LISTENER_STACK.push(joypleActivityRequest);

        // The request is queued before the start so the new instance's onCreate finds it.
        activity.startActivity(new Intent(activity, JoypleProxyActivity.class));
    }

    public static void RunJoypleActivity(@NonNull Activity activity, ActivityEventListener listener) {
        RunJoypleActivity(activity, null, listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result, then closes this proxy whether or not a listener was set.
        if (_mActivityEventListener != null) {
            _mActivityEventListener.onActivityResult(requestCode, resultCode, data);
        }
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JoypleLogger.d(TAG + "Launching Joyple ProxyActivity");

        // If nothing is queued the listener stays null and every forwarding callback below only
        // finishes or returns.
        if (ACTIVITY_LISTENER_STACK == null || ACTIVITY_LISTENER_STACK.isEmpty()) return;

        JoypleActivityRequest request = ACTIVITY_LISTENER_STACK.pop();
        _mActivityEventListener = request.getJoypleActivityListener();

        if (ACTIVITY_LISTENER_STACK.isEmpty()) {
            ACTIVITY_LISTENER_STACK = null;
        }

        // Listener setup runs before the optional launch, and runs alone when no intent was
        // queued, which is how ActivityCustomTabListener opens its page.
        _mActivityEventListener.onCreate(this, savedInstanceState);

        Intent intent = request.getIntent();
        if (intent != null) {
            try {
                // Request codes start at 1 for each instance. A failed launch is logged and
                // answered as a cancelled result, which also closes this activity.
                startActivityForResult(intent, ++mRequestCode);
            } catch (Exception e) {
                JoypleLogger.d(TAG + e.getMessage());
                onActivityResult(mRequestCode, RESULT_CANCELED, null);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (_mActivityEventListener != null) {
            _mActivityEventListener.onNewIntent(intent);
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (_mActivityEventListener != null) {
            _mActivityEventListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // Closes the proxy once the permission answer has been forwarded.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume is forwarded without finishing, so a listener can count resumes to detect a
        // return from another screen.
        if (_mActivityEventListener != null) {
            _mActivityEventListener.onResume();
        }
    }

    public interface ActivityEventListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
        void onCreate(Activity activity, Bundle savedInstanceState);
        void onNewIntent(Intent intent);
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
        void onResume();
    }

    private static class JoypleActivityRequest {
        private final Intent mIntent;
        private final ActivityEventListener _mActivityEventListener;

        public JoypleActivityRequest(Intent intent, ActivityEventListener activityEventListener) {
            mIntent = intent;
            _mActivityEventListener = activityEventListener;
        }

        public Intent getIntent() {
            return mIntent;
        }

        public ActivityEventListener getJoypleActivityListener() {
            return _mActivityEventListener;
        }
    }

    /**
     * Leaves onNewIntent and onResume as no-ops so subclasses implement only the remaining three
     * methods.
     */
    public static abstract class ActivityDefaultListener implements ActivityEventListener {
        @Override
        public void onNewIntent(Intent intent) {

        }

        @Override
        public void onResume() {

        }
    }

    /**
     * Adds no-op onCreate and permission handling, leaving onActivityResult as the one method a
     * subclass must supply.
     */
    public static abstract class ActivityListenerOnActivityResult extends ActivityDefaultListener {
        @Override
        public void onCreate(Activity activity, Bundle savedInstanceState) {
            //Do nothing
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Do Nothing
        }
    }

    /**
     * Listener that opens getCustomTabUri in a Custom Tab from onCreate and reports the outcome
     * through onCustomTabResult.
     */
    public static abstract class ActivityCustomTabListener implements ActivityEventListener {
        private Activity mActivity;
        private int mResumeCount = 0;

        /**
         * Builds extra request headers: an Authorization value made by HttpRequest from the client
         * secret and the session's access and refresh tokens, plus the full device info string.
         */
        private Bundle getHeader () {
            String token = HttpRequest.createAuthorizationHeaderValues(
                    new String[] {
                            JoypleGameInfoManager.GetInstance().getClientSecret(),
                            JoypleSession.getInstance().getAccessToken(),
                            JoypleSession.getInstance().getRefreshToken(),
                            ""}
            );

            Bundle bundle = new Bundle();
            bundle.putString("Authorization", token);
            bundle.putString("Device-Info", DeviceUtilsManager.GetInstance().getEntireDeviceInfo());

            return bundle;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void onCreate(Activity activity, Bundle savedInstanceState) {
            mActivity = activity;
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            // Attaches the header bundle under the Android browser headers extra, then opens the
            // page with the proxy as the launching context.
            customTabsIntent.intent.putExtra("com.android.browser.headers", getHeader());
            customTabsIntent.launchUrl(mActivity, getCustomTabUri());

            // The scheme listener reports the result first and then restarts the proxy's own
            // class.
            JoypleSchemeManager.setSchemeListener(joypleResult -> {
                JoypleLogger.d("JoypleProxyActivity onCustomTabResult called" + joypleResult);
                onCustomTabResult(joypleResult);

                Intent intent = new Intent(mActivity, mActivity.getClass());
                // CLEAR_TOP with SINGLE_TOP reuses the existing proxy instance and delivers
                // onNewIntent to it, which finishes it, instead of creating a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mActivity.startActivity(intent);
            });
        }

        @Override
        public void onNewIntent(Intent intent) {
            JoypleLogger.d("JoypleProxyActivity onNewIntent called" + intent);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Do Nothing
        }

        @Override
        public void onResume() {
            // mResumeCount is 1 on the proxy's first display and becomes 2 when the user comes
            // back from the tab.
            ++mResumeCount;
            // The second resume means the user closed the custom tab without a result
            if (mResumeCount == 2) {
                // The proxy is finished before the failure with code -501 is reported.
                mActivity.finish();
                onCustomTabResult(JoypleResult.GetFailResult(-501, "User closed custom tab"));
            }
        }

        /**
         * Receives either the scheme result or the -501 failure built in onResume.
         */
        protected abstract void onCustomTabResult(JoypleResult<JSONObject> joypleResult);

        /**
         * Called in onCreate to supply the page to open.
         */
        protected abstract Uri getCustomTabUri();
    }

}
