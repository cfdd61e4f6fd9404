/*
 * Static request helpers that call the config and user servers and translate the results for a
 * callback. RequestGlobalServerInfo first records the branch address, then fetches the branch's
 * /v2/config with AUTHORIZATION headers. When the scope contains "domain", it loads the response's
 * domain object into JoypleServer so the later URL getters work. requestExistGoogleUser builds its
 * URL from the cached common server and maps error code -100 to a success of false.
 */
package com.galvano.platform.common.server;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONObject;

public class JoypleServerService {

    private static final String TAG = JoypleUtil.GetClassTagName(JoypleServerService.class);

    /** API - 글로벌 서버 정보 가져오기*/
  public static void RequestGlobalServerInfo(Server branch, String scope, IJoypleResultCallback<JSONObject> callback) {
      // Sends an empty market country code as the parameter value.
      RequestGlobalServerInfo(branch,scope,"",callback);
  }

  public static void RequestGlobalServerInfo(Server branch, String scope, String marketCountryCode, IJoypleResultCallback<JSONObject> callback) {

      // Stored before the request, so the branch address stays cached even if the call fails.
      JoypleServer.getInstance().setBranchUrl(branch);
      /* API - 글로벌 서버 정보 가져오기*/
      JoypleHttpRequest request = new JoypleHttpRequest.Builder(branch.getServerURL() + "/v2/config")
              .method(HttpMethod.GET)
              .requestType(HttpRequestType.AUTHORIZATION)
              .addParameter("scope", scope)
              .addParameter("market_country_code", marketCountryCode)
              .addParameter("game_version",JoypleGameInfoManager.GetInstance().getGameVer())
              .build();

    JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "requestGlobalServerInfo", result -> {
      try {
        if (result.isSuccess()) {

          // A substring check: any scope text containing "domain" caches the servers.
          if(scope.contains("domain")) {
            JSONObject jsonObject = result.getContent().getJSONObject("domain");
            JoypleServer.getInstance().setServers(jsonObject);
          }

          callback.onResult(result);
        } else {
          callback.onResult(result);
        }
      } catch (Exception e) {
        e.printStackTrace();
        // A missing "domain" object or a setServers failure replaces the result with fail code
        // -611 instead of the server's result.
        callback.onResult(JoypleResult.GetFailResult(-611, "JOYPLE_SERVER_JSON_PARSE_ERROR"));
      }
    }));
  }


  /**
   * 구글 연동 계정 존재하는지 여부
   */
  public static void requestExistGoogleUser(IJoypleResultCallback<Boolean> callback) {
    // Depends on "sys" having been cached by setServers; before that the URL is just the path.
    String url =  JoypleServer.getInstance().getCommonServerUrl() +"/user/get-google-link-user";
    JoypleHttpRequest request = new JoypleHttpRequest.Builder(url)
      .method(HttpMethod.GET)
      .addParameter("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
      .addParameter("jdid", DeviceUtilsManager.GetInstance().getDeviceId())
      .build();

    JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "requestExistGoogleUser", result -> {
      if (result.isSuccess()) {
        callback.onResult(JoypleResult.GetSuccessResult(true));
      }else if(result.getErrorCode() == -100) {
        callback.onResult(JoypleResult.GetSuccessResult(false));
      }
      else {
        callback.onResult(JoypleResult.GetFailResult(result));
      }
    }));
  }


}
