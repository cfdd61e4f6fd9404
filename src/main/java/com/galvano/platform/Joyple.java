/*
 * Gives the game one static entry point per SDK feature. Initialize stores the game's info, starts
 * logging and loads the SDK settings from the server. The nested Auth, User, AndroidPermission and
 * Common groups pass their arguments unchanged to singleton services. Results come back through
 * IJoypleResultCallback. For most calls, hand adapts that callback into the Kotlin function type
 * the services take, returning Unit and dropping the result when the game passes no callback.
 */
package com.galvano.platform;

import android.app.Activity;

import com.galvano.platform.account.EmailOperationType;
import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.JoypleUIType;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.LogLevel;
import com.galvano.platform.common.log.collection.JoypleLogManager;
import com.galvano.platform.common.permission.JoyplePermissionInfo;
import com.galvano.platform.common.permission.JoyplePermissionService;
import com.galvano.platform.common.server.JoypleServerService;
import com.galvano.platform.common.server.Server;
import com.galvano.platform.common.webview.JoypleWebViewManager;
import com.galvano.platform.user.JoypleUserServiceNew;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The calls that the game makes; each hands on to the service that holds the logic. */
public class Joyple {

    /**
     * The game's first call: keeps the game's info, sets the log level, starts log collection and
     * fetches the server list and the game's SDK settings from the branch server. The callback gets
     * the config, or its error.
     */
    public static void Initialize(Activity activity, String gameCode, String clientSecret, String gameVersion,
                                  Market market, Server server, LogLevel logLevel,
                                  IJoypleResultCallback<JSONObject> callback) {
        // The game's info is stored first, so it is already in place when the log setup and the
        // server request below run.
        JoypleGameInfoManager.GetInstance().setGameInfo(activity, gameCode, clientSecret, gameVersion, market, server);
        JoypleLogger.setLogLevel(activity, logLevel);
        JoypleLogManager.getInstance().initialize(activity);
        // Asks for the "domain" and "sdk" sections in one request. The answer arrives through the
        // lambda, so Initialize returns before the config is known and the game must wait for its
        // callback.
        JoypleServerService.RequestGlobalServerInfo(server, "domain,sdk", result -> {
            // On failure no SDK settings are stored, but the failed result still reaches the
            // callback below.
            if (result.isSuccess()) {
                // optJSONObject gives null when the answer has no "sdk" object, and that null is
                // what setSdkSettings receives.
                JoypleGameInfoManager.GetInstance().setSdkSettings(result.getContent().optJSONObject("sdk"));
            }
            // Runs inside the answer's lambda, so log collection starts only once the server has
            // answered, on success and on failure alike.
            JoypleLogManager.getInstance().startWithLogLevel(logLevel.getValue());
            callback.onResult(result);
        });
    }

    /** The game's callback as the services take it; none is allowed. */
    private static <T> Function1<JoypleResult<T>, Unit> hand(IJoypleResultCallback<T> callback) {
        // Kotlin function types called from Java must return Unit, hence Unit.INSTANCE. A null
        // callback makes the result be dropped quietly when the service answers, rather than
        // failing then.
        return result -> {
            if (callback != null) callback.onResult(result);
            return Unit.INSTANCE;
        };
    }

    /** Login and the account: each hands on to JoypleAuthService. */
    public static class Auth {

        /** Logs in again with the tokens kept from the last login. */
        public static void Login(Activity activity, IJoypleResultCallback<Void> callback) {
            // Like every Auth method below, passes its arguments unchanged and wraps the callback
            // with hand, so the game may pass null for it.
            JoypleAuthService.getInstance().login(activity, hand(callback));
        }

        /**
         * authType decides which login service signs the user in; the rest of the flow is the
         * service's.
         */
        public static void LoginWithType(Activity activity, AuthType authType, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.getInstance().loginWithType(activity, authType, hand(callback));
        }

        public static void LoginByUI(Activity activity, JoypleUIType uiType, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.getInstance().loginByUI(activity, uiType, hand(callback));
        }

        public static void LoginByQuick(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.getInstance().loginByQuick(activity, hand(callback));
        }

        /**
         * The email and password go to the service as typed; no check on them happens at this
         * layer.
         */
        public static void LoginWithEmail(Activity activity, String email, String password, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.getInstance().loginWithEmail(activity, email, password, hand(callback));
        }

        public static void LoginWithJoin(Activity activity, String email, String password, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.getInstance().loginWithJoin(activity, email, password, hand(callback));
        }

        public static void Logout(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.getInstance().logout(activity, hand(callback));
        }

        public static void Withdraw(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.getInstance().withdraw(activity, hand(callback));
        }

        public static void LinkServiceWithAuthType(Activity activity, AuthType authType, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.getInstance().linkServiceWithAuthType(activity, authType, hand(callback));
        }

        public static void LinkServiceWithEmail(Activity activity, String email, String password, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.getInstance().linkServiceWithEmail(activity, email, password, hand(callback));
        }

        public static void UnLinkServiceWithAuthType(Activity activity, AuthType authType, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.getInstance().unLinkServiceWithAuthType(activity, authType, hand(callback));
        }

        /**
         * The only Auth call whose result carries data: a JSONObject rather than Void.
         */
        public static void RequestVerifyAccount(Activity activity, IJoypleResultCallback<JSONObject> callback) {
            JoypleAuthService.getInstance().requestVerifyAccount(activity, hand(callback));
        }

        /**
         * operationType decides what is done with the email and password, which are passed for
         * every kind of operation, even when a kind may not use both.
         */
        public static void ManagementEmailAccount(Activity activity, EmailOperationType operationType, String email, String password, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.getInstance().managementEmailAccount(activity, operationType, email, password, hand(callback));
        }

        public static void ShowCustomerServiceByUI(Activity activity, String customerField, String customerValue, String subTitle, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.getInstance().showCustomerServiceByUI(activity, customerField, customerValue, subTitle, hand(callback));
        }
    }

    /**
     * Profile requests go to JoypleUserServiceNew, not to the auth service.
     */
    public static class User {

        /** Fetches the logged-in user's profile again. */
        public static void RequestProfile(Activity activity, IJoypleResultCallback<JoypleProfile> callback) {
            JoypleUserServiceNew.getInstance().requestProfile(activity, hand(callback));
        }
    }

    public static class AndroidPermission {

        /** Asks for one runtime permission (full or short name); the result names how the flow ended. */
        public static void RequestPermission(Activity activity, String permission, IJoypleResultCallback<JoyplePermissionInfo> callback) {
            // The third argument is fixed at false for every request made through this entry
            // point, and the callback is adapted inline rather than through hand.
            JoyplePermissionService.getInstance().requestPermission(activity, permission, false, result -> {
                callback.onResult(result);
                return Unit.INSTANCE;
            });
        }
    }

    public static class Common {

        /** Opens a page in the SDK's web view; the callback, if any, hears when it closes. */
        public static void ShowWebview(Activity activity, boolean isFullScreen, String url, IJoypleResultCallback<Void> callback) {
            // Only isFullScreen and url come from the game; the other arguments are fixed at
            // false, an empty string and null. Like hand, the inline adapter lets the game pass no
            // callback.
            JoypleWebViewManager.GetInstance().showWebView(activity, isFullScreen, false, url, "", null, result -> {
                if (callback != null) callback.onResult(result);
                return Unit.INSTANCE;
            });
        }

        /**
         * Overload that opens the page not full screen.
         */
        public static void ShowWebview(Activity activity, String url, IJoypleResultCallback<Void> callback) {
            ShowWebview(activity, false, url, callback);
        }

        /** The host hears each status that the SDK notifies (policy, auth UI, billing, survey). */
        public static void AddStatusCallback(JoypleStatusManager.IStatusCallback callback) {
            // Registers on the shared JoypleStatusManager instance rather than on an Activity, so
            // the registration is not tied to any screen.
            JoypleStatusManager.GetInstance().addStatusCallback(callback);
        }

        /**
         * Pass the same callback object that was added to unregister it.
         */
        public static void RemoveStatusCallback(JoypleStatusManager.IStatusCallback callback) {
            JoypleStatusManager.GetInstance().removeStatusCallback(callback);
        }
    }
}
