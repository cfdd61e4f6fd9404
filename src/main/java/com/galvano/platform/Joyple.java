package com.galvano.platform;

import android.app.Activity;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.LogLevel;
import com.galvano.platform.common.log.collection.JoypleLogManager;
import com.galvano.platform.common.permission.JoyplePermissionInfo;
import com.galvano.platform.common.permission.JoyplePermissionService;
import com.galvano.platform.common.server.JoypleServerService;
import com.galvano.platform.common.server.Server;
import com.galvano.platform.common.webview.JoypleWebViewManager;

import org.json.JSONObject;

import kotlin.Unit;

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
        JoypleGameInfoManager.GetInstance().setGameInfo(activity, gameCode, clientSecret, gameVersion, market, server);
        JoypleLogger.setLogLevel(activity, logLevel);
        JoypleLogManager.getInstance().initialize(activity);
        JoypleServerService.RequestGlobalServerInfo(server, "domain,sdk", result -> {
            if (result.isSuccess()) {
                JoypleGameInfoManager.GetInstance().setSdkSettings(result.getContent().optJSONObject("sdk"));
            }
            JoypleLogManager.getInstance().startWithLogLevel(logLevel.getValue());
            callback.onResult(result);
        });
    }

    public static class AndroidPermission {

        /** Asks for one runtime permission (full or short name); the result names how the flow ended. */
        public static void RequestPermission(Activity activity, String permission, IJoypleResultCallback<JoyplePermissionInfo> callback) {
            JoyplePermissionService.getInstance().requestPermission(activity, permission, false, result -> {
                callback.onResult(result);
                return Unit.INSTANCE;
            });
        }
    }

    public static class Common {

        /** Opens a page in the SDK's web view; the callback, if any, hears when it closes. */
        public static void ShowWebview(Activity activity, boolean isFullScreen, String url, IJoypleResultCallback<Void> callback) {
            JoypleWebViewManager.GetInstance().showWebView(activity, isFullScreen, false, url, "", null, result -> {
                if (callback != null) callback.onResult(result);
                return Unit.INSTANCE;
            });
        }

        public static void ShowWebview(Activity activity, String url, IJoypleResultCallback<Void> callback) {
            ShowWebview(activity, false, url, callback);
        }

        /** The host hears each status that the SDK notifies (policy, auth UI, billing, survey). */
        public static void AddStatusCallback(JoypleStatusManager.IStatusCallback callback) {
            JoypleStatusManager.GetInstance().addStatusCallback(callback);
        }

        public static void RemoveStatusCallback(JoypleStatusManager.IStatusCallback callback) {
            JoypleStatusManager.GetInstance().removeStatusCallback(callback);
        }
    }
}
