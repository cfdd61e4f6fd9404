/*
 * A process-wide singleton that caches server addresses by key from a config JSON object and
 * returns them through one getter per service. setServers stores the raw object and its string,
 * then copies each top-level value as text into the cache. setBranchUrl writes the "branch" entry
 * directly. Getters return "" for a key not yet cached, so addresses are empty until one of the
 * setters has run. Entries are only added or overwritten, never removed.
 */
package com.galvano.platform.common.server;

import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JoypleServer {

  private static final String TAG = JoypleUtil.GetClassTagName(JoypleServer.class);

  private static JoypleServer INSTANCE;

  private JSONObject rawJson;
  private String rawJsonString;



  private Map<String, String> mCachedServerMap = new HashMap<>();

  private static final String KEY_BRANCH = "branch";

  /**
   * The common server is read from the config key "sys".
   */
  private static final String KEY_COMMON = "sys";
  private static final String KEY_ACCOUNT = "account";
  private static final String KEY_BILL = "bill";
  private static final String KEY_POINT = "point";
    private static final String KEY_CONTENT = "content";
  private static final String KEY_PUSH = "push";
  private static final String KEY_LOG = "log";
  private static final String KEY_IAA = "iaa";
  private static final String KEY_GAME_SERVER = "game_server";
    private static final String KEY_GAME_CDN = "game_cdn";
  private static final String KEY_SURVEY = "survey";

  private JoypleServer() {

  }

  public static JoypleServer getInstance() {
    // Created lazily on first call, without locking.
    if (INSTANCE == null) {
      INSTANCE = new JoypleServer();
    }

    return INSTANCE;
  }

  private String getServerValueByKey(String key) {
    String url = "";
    // A missing key yields "", while a key stored with a null value returns null.
    if (mCachedServerMap.containsKey(key)) {
      url = mCachedServerMap.get(key);
    }
    return url;
  }




    /** The survey server from the config, or "" when the config names none. */
  public String getSurveyServerUrl() {
    return getServerValueByKey(KEY_SURVEY);
  }

  public String getAccountServerUrl() {
        return getServerValueByKey(KEY_ACCOUNT);
    }





    public String getBillServerUrl() {
        return getServerValueByKey(KEY_BILL);
    }


    public String getBranchUrl() {
        return getServerValueByKey(KEY_BRANCH);
    }

    /**
     * Joyple 공통 서버 URL 반환
     */
    public String getCommonServerUrl() {
        return getServerValueByKey(KEY_COMMON);
    }



    public String getContentServerUrl() {
       return getServerValueByKey(KEY_CONTENT);
    }



    public String getGameCdnServerUrl() {
        return getServerValueByKey(KEY_GAME_CDN);
    }

    public String getGameServerUrl() {
        return getServerValueByKey(KEY_GAME_SERVER);
    }

    public String getIAAServerUrl() {
        return getServerValueByKey(KEY_IAA);
    }

    public String getLogServerUrl() {
        return getServerValueByKey(KEY_LOG);
    }

    public String getPointServerUrl() {
        return getServerValueByKey(KEY_POINT);
    }

    public String getPushServerUrl() {
        return getServerValueByKey(KEY_PUSH);
    }

    public JSONObject getServersJson() {
        // Returns null both before setServers and when ObjectUtils.isEmpty reports the stored
        // object empty.
        if (ObjectUtils.isEmpty(rawJson)) {
            return null;
        }
        return rawJson;
    }

    /**
     * Unlike getServersJson, this returns the string even for an empty object; it is null only
     * before setServers.
     */
    public String getServersJsonString() {
        return rawJsonString;
    }

    /**
     * A "branch" key in a later setServers call overwrites this entry.
     */
    protected void setBranchUrl(String url) {
        mCachedServerMap.put(KEY_BRANCH, url);
    }
    protected void setBranchUrl(Server branch) {
        mCachedServerMap.put(KEY_BRANCH, branch.getServerURL());
    }

    protected void setServers(JSONObject rawJson) throws Exception{
        this.rawJson = rawJson;
        this.rawJsonString = rawJson.toString();

        // The field is initialised at its declaration, so this only matters if it has been set to
        // null.
        if (mCachedServerMap == null) {
            mCachedServerMap = new HashMap<>();
        }

        Iterator<String> keys = rawJson.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            // getString turns non-string values into text; an exception here leaves the earlier
            // keys cached and rawJson already replaced.
            String value = rawJson.getString(key);
            mCachedServerMap.put(key, value);
        }

    }

}
