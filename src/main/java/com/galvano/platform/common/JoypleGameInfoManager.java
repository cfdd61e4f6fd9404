package com.galvano.platform.common;

import android.content.Context;

import com.galvano.platform.account.JoypleAuthInfo;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.server.Server;

/** What the game told the SDK at start-up, and what the SDK learnt since. */
public class JoypleGameInfoManager {

    private static final JoypleGameInfoManager INSTANCE = new JoypleGameInfoManager();

    private Context mainContext;
    private String gameCode = "";
    private String clientSecret = "";
    private String gameVer = "";
    private Market market = Market.GOOGLE;
    private Server currentServer;
    private String googleAdid = "";
    private JoypleAuthInfo joypleAuthInfo;
    private String joypleLanguage;
    private String iaaUserKey;
    private String iaaGameCharacterInfo;
    private float iaaVolume = 1f;

    public static JoypleGameInfoManager GetInstance() {
        return INSTANCE;
    }

    public void setGameInfo(Context context, String gameCode, String clientSecret, String gameVer, Market market, Server server) {
        this.mainContext = context.getApplicationContext();
        this.gameCode = gameCode;
        this.clientSecret = clientSecret;
        this.gameVer = gameVer;
        this.market = market;
        this.currentServer = server;
    }

    public Context getMainContext() {
        return mainContext;
    }

    public String getGameCode() {
        return gameCode;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getGameVer() {
        return gameVer;
    }

    public Market getMarket() {
        return market;
    }

    public Server getCurrentServer() {
        return currentServer;
    }

    public String getGoogleAdid() {
        return googleAdid;
    }

    public JoypleAuthInfo getJoypleAuthInfo() {
        return joypleAuthInfo;
    }

    /** The language the game chose for the SDK's texts, or null for the device's. */
    public String getJoypleLanguage() {
        return joypleLanguage;
    }

    /** The user and game character that ad requests are made for. */
    public void setUserInfo(String userKey, String gameCharacterInfo) {
        this.iaaUserKey = userKey;
        this.iaaGameCharacterInfo = gameCharacterInfo;
    }

    public String getIAAUserKey() {
        return iaaUserKey;
    }

    public String getIAAGameCharacterInfo() {
        return iaaGameCharacterInfo;
    }

    public void setIAAVolume(float volume) {
        this.iaaVolume = volume;
    }

    public float getIAAVolume() {
        return iaaVolume;
    }
}
