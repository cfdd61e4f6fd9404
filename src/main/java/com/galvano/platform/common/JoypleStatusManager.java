/*
 * Process-wide publisher of status events: callers register IStatusCallback listeners, and
 * notityStatus hands one Status value to every registered listener in registration order. The
 * single instance is created lazily through a holder class the first time GetInstance runs. All
 * reads and writes of the listener list go through one private lock, so adding, removing and
 * notifying from different threads are serialized.
 */
package com.galvano.platform.common;

import com.galvano.platform.common.log.JoypleLogger;

import java.util.ArrayList;
import java.util.List;

public class JoypleStatusManager {

    public interface IStatusCallback {
        public void notityStatus(Status status);
    }

    public enum Status {
        JOYPLE_POLICY_START("OnPolicyStart"),
        JOYPLE_POLICY_SHOW("OnPolicyShow"),
        JOYPLE_POLICY_END("OnPolicyEnd"),
        JOYPLE_AUTH_SHOW("OnAuthShow"),
        BILLING_EXTERNAL_PURCHASE("OnExternalPurchase"),
        BILLING_GOOGLE_PENDING_SUCCESS("OnGooglePendingSuccess"),
        SURVEY_EXPIRED("OnSurveyExpired"),
        SURVEY_ALREADY_JOINED("OnSurveyAlreadyJoined"),
        SURVEY_START("OnSurveyStart"),
        SURVEY_CANCEL("OnSurveyCancel"),
        SURVEY_END("OnSurveyEnd");

        private String mValue;

        private Status(String mValue) {
            this.mValue = mValue;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * The JVM initializes this holder only on first access, which makes GetInstance lazy and
     * yields one shared instance.
     */
    private static final class JoypleStatusHolder {
        public final static JoypleStatusManager instance = new JoypleStatusManager();
    }

    public static JoypleStatusManager GetInstance() {
        return JoypleStatusHolder.instance;
    }

    private JoypleStatusManager() {
        mJoypleStatusCallback = new ArrayList<IStatusCallback>();
    }

    private List<IStatusCallback> mJoypleStatusCallback;

    private final Object mAsyncInProgressLock = new Object();

    public void addStatusCallback(IStatusCallback callback) {
        synchronized (mAsyncInProgressLock) {
            mJoypleStatusCallback.add(callback);
        }
    }

    /**
     * Listeners run synchronously on the calling thread while the lock is held, so add and remove
     * calls from other threads wait until every listener returns.
     */
    public void notityStatus(Status status) {
        synchronized (mAsyncInProgressLock) {
            JoypleLogger.d("JoypleStatusManager + Test status cnt : "+mJoypleStatusCallback.size());
            for (IStatusCallback callback : mJoypleStatusCallback) {
                callback.notityStatus(status);
            }
        }
    }

    /**
     * Removes only the first matching entry, since add accepts the same listener more than once; a
     * listener never added is ignored.
     */
    public void removeStatusCallback(IStatusCallback callback) {
        synchronized (mAsyncInProgressLock) {
            JoypleLogger.d("JoypleStatusManager remove");
            mJoypleStatusCallback.remove(callback);
        }
    }

}
