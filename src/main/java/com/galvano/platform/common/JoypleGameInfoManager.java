/*
 * Holds the SDK's process-wide state in one eagerly made instance: the game's start-up settings
 * from setGameInfo, the sdk settings JSON from the start-up config, and values that the login,
 * billing and policy flows set and read later. Most getters are plain field reads; the sdk-backed
 * ones read the JSON on every call, so a new setSdkSettings takes effect at once and missing keys
 * give the org.json defaults of false, 0 or "". setGameInfo must come first, since the
 * context-based methods use mainContext.
 */
package com.galvano.platform.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.galvano.platform.account.JoypleAuthInfo;
import com.galvano.platform.billing.ui.limit.JoyplePaymentLimitConfig;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.policy.model.JoyplePolicy;
import com.galvano.platform.common.policy.model.PolicyUIType;
import com.galvano.platform.common.utils.CryptoInfo;
import com.galvano.platform.common.server.Server;
import com.galvano.platform.common.log.collection.LogInfo;
import com.galvano.platform.user.JoypleGameCharacter;

/** What the game told the SDK at start-up, and what the SDK learnt since. */
public class JoypleGameInfoManager {

    /**
     * Made when the class loads, so GetInstance never returns null and needs no locking.
     */
    private static final JoypleGameInfoManager INSTANCE = new JoypleGameInfoManager();

    private Context mainContext;
    private String gameCode = "";
    private String clientSecret = "";
    private String gameVer = "";
    /**
     * Market and server start as GOOGLE and null until setGameInfo replaces them.
     */
    private Market market = Market.GOOGLE;
    private Server currentServer;
    private String googleAdid = "";
    private JoypleAuthInfo joypleAuthInfo;
    /**
     * Null before setGameInfo.
     */
    private String joypleLanguage;
    private String iaaUserKey;
    /**
     * The ad user fields stay null until setUserInfo.
     */
    private String iaaGameCharacterInfo;
    /**
     * Full volume until setIAAVolume changes it.
     */
    private float iaaVolume = 1f;
    private String userCountryCode = "";
    private List<?> policyInfo;
    /**
     * Never null: starts empty, and setSdkSettings swaps null for an empty object.
     */
    private JSONObject sdk = new JSONObject();
    private JoypleGameCharacter curGameCharacterInfo;
    private String userFirebaseId;
    private AuthType revokeWithdrawalAuthType;
    private boolean nightPush;
    private boolean adPush;
    /**
     * Null until setCustomerValue, which always sets all three together.
     */
    private String customerGameNickName;
    private String customerGameServerName;
    private String customerUserFieldsJson;
    /**
     * Both start as "" and then take whatever the game passes, null included.
     */
    private String billingUser = "";
    private String billingCountryCode = "";
    private JoyplePaymentLimitConfig paymentLimitConfig;

    public static JoypleGameInfoManager GetInstance() {
        return INSTANCE;
    }

    /**
     * Must run before anything that uses mainContext: JR, the preference manager's context-free
     * methods and getCountryCodeByMcc.
     */
    public void setGameInfo(Context context, String gameCode, String clientSecret, String gameVer, Market market, Server server) {
        // Only the application context is kept, so this long-lived singleton holds no Activity.
        this.mainContext = context.getApplicationContext();
        this.gameCode = gameCode;
        this.clientSecret = clientSecret;
        this.gameVer = gameVer;
        this.market = market;
        this.currentServer = server;
        // Only the language code, e.g. "ko" or "en", and taken only here, so a later locale change
        // is not seen.
        this.joypleLanguage = Locale.getDefault().getLanguage();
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

    /** The game's login screen settings: its buttons, theme and LINE channel. */
    public void setJoypleAuthInfo(JoypleAuthInfo joypleAuthInfo) {
        this.joypleAuthInfo = joypleAuthInfo;
    }

    /** The SDK's language: the device's at start-up, as the Device-Info header sends it. */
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

    /**
     * Stored as given; no range is enforced here.
     */
    public void setIAAVolume(float volume) {
        this.iaaVolume = volume;
    }

    public float getIAAVolume() {
        return iaaVolume;
    }

    /** The country of the mobile network the device is on (ISO, upper case), or "" without one. */
    public String getCountryCodeByMcc() {
        // Needs setGameInfo first, since mainContext is null before it.
        TelephonyManager telephony = (TelephonyManager) mainContext.getSystemService(Context.TELEPHONY_SERVICE);
        // A device without telephony gives a null manager and so ""; a null ISO does too.
        String iso = telephony == null ? null : telephony.getNetworkCountryIso();
        // Locale.ROOT keeps the upper-casing the same on every device locale, e.g. "kr" gives
        // "KR".
        return iso == null ? "" : iso.toUpperCase(Locale.ROOT);
    }

    /** The country the player chose, or "" before a choice. */
    public String getUserCountryCode() {
        return userCountryCode;
    }

    public void setUserCountryCode(String userCountryCode) {
        // Null is stored as "", so the getter never returns null.
        this.userCountryCode = userCountryCode == null ? "" : userCountryCode;
    }

    /** The policies (JoyplePolicy.PolicyInfo) the player agreed to, until they are sent to the account server. */
    public List<?> getPolicyInfo() {
        return policyInfo;
    }

    /**
     * Kept by reference; the caller's list is not copied here.
     */
    public void setPolicyInfo(List<?> policyInfo) {
        this.policyInfo = policyInfo;
    }

    /** The policies that signing up agrees to when the game's terms are implicit (sdk "immediate_policy": {"policy_info": […]}). */
    public List<JoyplePolicy.PolicyInfo> getImmediatePolicyInfo() {
        // Without the key an empty object is parsed instead; every returned policy is marked
        // agreed, and each call parses afresh.
        JSONObject immediate = sdk.optJSONObject("immediate_policy");
        List<JoyplePolicy.PolicyInfo> policies = new ArrayList<>();
        for (JoyplePolicy.PolicyInfo policy : new JoyplePolicy(immediate == null ? new JSONObject() : immediate).getPolicyInfo()) {
            policy.setAgreed(true);
            policies.add(policy);
        }
        return policies;
    }

    public PolicyUIType getPolicyUIType() {
        // A missing key gives EXPLICIT_TERMS; a name the enum lacks makes valueOf throw
        // IllegalArgumentException.
        return PolicyUIType.valueOf(sdk.optString("policy_ui_type", PolicyUIType.EXPLICIT_TERMS.name()));
    }

    /** The company named in the push-consent toasts. */
    public String getPolicyCompany() {
        return sdk.optString("policy_company");
    }

    /**
     * optBoolean gives false for a missing key, so each of these features is off unless the sdk
     * settings turn it on.
     */
    public boolean isShowPolicyOnSignUp() {
        return sdk.optBoolean("policy_on_signup");
    }

    public boolean isRequiredCountrySelect() {
        return sdk.optBoolean("country_select");
    }

    public boolean isEnableRevokeWithdrawalUI() {
        return sdk.optBoolean("revoke_withdrawal_ui");
    }

    public boolean isEnableFBRestrictionUI() {
        return sdk.optBoolean("fb_restriction_ui");
    }

    public boolean isUIAccountLinkByDuplicate() {
        return sdk.optBoolean("account_link_by_duplicate");
    }

    public boolean isEnableDuplicate() {
        return sdk.optBoolean("enable_duplicate");
    }

    /** Whether the game offers VTC (GoPlay) login. */
    public boolean getVtcEnabled() {
        return sdk.optBoolean("vtc_enabled");
    }

    /** Whether VTC login runs against GoPlay's sandbox. */
    public boolean isVTCSandbox() {
        return sdk.optBoolean("vtc_sandbox");
    }

    public boolean isChinaBuild() {
        return sdk.optBoolean("china_build");
    }

    /** Days before a linked service may be unlinked again. */
    public int getAuthUnlinkLimitPeriod() {
        // optInt gives 0 when the key is missing, here and for the withdrawal period.
        return sdk.optInt("auth_unlink_limit_period");
    }

    /** Days in which a withdrawal may be revoked. */
    public int getWithdrawalGracePeriod() {
        return sdk.optInt("withdrawal_grace_period");
    }

    /** The key that user ids travel under, AES-encrypted, between the SDK and the account server. */
    public CryptoInfo getCryptoInfo() {
        JSONObject crypto = sdk.optJSONObject("crypto");
        // Null without a crypto object; a missing key or iv comes back as "".
        return crypto == null ? null : new CryptoInfo(crypto.optString("key"), crypto.optString("iv"));
    }

    /** The login type of the withdrawn account whose login failed, for logging in again after a revoke. */
    public AuthType getRevokeWithdrawalAuthType() {
        return revokeWithdrawalAuthType;
    }

    public void setRevokeWithdrawalAuthType(AuthType authType) {
        this.revokeWithdrawalAuthType = authType;
    }

    /** Whether the player has just agreed to night-time push (a toast tells so once). */
    public boolean getNightPush() {
        // Set to true by a successful policy update; only setNightPush(false) clears it, and
        // adPush works the same way.
        return nightPush;
    }

    public void setNightPush(boolean nightPush) {
        this.nightPush = nightPush;
    }

    /** Whether the player has just agreed to advertising push (a toast tells so once). */
    public boolean getAdPush() {
        return adPush;
    }

    public void setAdPush(boolean adPush) {
        this.adPush = adPush;
    }

    /** What the customer-service page shows of the player's game: nickname, server and further fields. */
    public void setCustomerValue(String nickName, String serverName, String userFieldsJson) {
        this.customerGameNickName = nickName;
        this.customerGameServerName = serverName;
        this.customerUserFieldsJson = userFieldsJson;
    }

    public String getCustomerGameNickName() {
        return customerGameNickName;
    }

    public String getCustomerGameServerName() {
        return customerGameServerName;
    }

    public String getCustomerUserFieldsJson() {
        return customerUserFieldsJson;
    }

    /** Keeps the SDK settings that the start-up's config gives for this game (none: the defaults). */
    public void setSdkSettings(JSONObject sdk) {
        // Null becomes an empty object, so every sdk getter then gives its default.
        this.sdk = sdk == null ? new JSONObject() : sdk;
    }

    /** Whether the game checks the player's age range with Google Play. */
    public boolean isAgeVerificationEnable() {
        return sdk.optBoolean("age_verification_enable");
    }

    /** The character the player plays now, or null outside a game session. */
    public JoypleGameCharacter getCurGameCharacterInfo() {
        return curGameCharacterInfo;
    }

    public void setCurGameCharacterInfo(JoypleGameCharacter character) {
        this.curGameCharacterInfo = character;
    }

    /** The player's Firebase account id, or null when the player has none. */
    public String getUserFirebaseId() {
        return userFirebaseId;
    }

    /** Whether the game runs against the live servers (its branch server is no QA or dev one). */
    public boolean isLiveServer() {
        // False before setGameInfo, since currentServer is null then; otherwise only a branch URL
        // that LogInfo.StageType classes as LIVE gives true.
        return currentServer != null && LogInfo.StageType.getStageTypeByBranchUrl(currentServer.getServerURL()) == LogInfo.StageType.LIVE;
    }

    /** The game's client at an outside login provider, e.g. Google's web client id, or null when the game has none. */
    public AuthProvider getAuthProvider(AuthType authType) {
        JSONObject providers = sdk.optJSONObject("auth_providers");
        // Looked up by the enum's name, e.g. auth_providers.GOOGLE; a missing section or entry
        // gives null, a missing field "".
        JSONObject provider = providers == null ? null : providers.optJSONObject(authType.name());
        return provider == null ? null : new AuthProvider(provider.optString("id"), provider.optString("secret"));
    }

    /** The user that billing buys for, as the game gave it to billing's init. */
    public String getBillingUser() {
        return billingUser;
    }

    public void setBillingUserInfo(String billingUser) {
        // Stored as given, null included; the getter hands back exactly this.
        this.billingUser = billingUser;
    }

    /** The buyer's country that the game gave billing's init. */
    public void setBillingCountryCode(String billingCountryCode) {
        this.billingCountryCode = billingCountryCode;
    }

    /** The payment limits of the pay server's last answer, or null before one. */
    public JoyplePaymentLimitConfig getPaymentLimitConfig() {
        return paymentLimitConfig;
    }

    public void setPaymentLimitConfig(JSONObject paymentLimitConfig) {
        // Each call replaces the held config with a newly parsed one.
        this.paymentLimitConfig = new JoyplePaymentLimitConfig(paymentLimitConfig);
    }

    /**
     * The external-payment settings that a QA build put in the game's player prefs (key
     * joyple_sdk_qa_external_purchase_data, read as the sdk config's payment keys), or null for the
     * pay server's.
     */
    public JSONObject getExteralPurchaseData(Context context) {
        // Reads the file named after the package plus .v2.playerprefs, not the SDK's own
        // joyple_sdk preferences.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
        String data = prefs.getString("joyple_sdk_qa_external_purchase_data", null);
        try {
            // A missing key gives null, and so does text that is not a JSON object.
            return data == null ? null : new JSONObject(data);
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /**
     * Pairs the client id and secret read from an auth_providers entry; the package-private
     * constructor leaves getAuthProvider as the only maker.
     */
    public static class AuthProvider {
        private final String authProviderId;
        private final String authProviderSecret;

        AuthProvider(String authProviderId, String authProviderSecret) {
            this.authProviderId = authProviderId;
            this.authProviderSecret = authProviderSecret;
        }

        public String getAuthProviderId() {
            return authProviderId;
        }

        public String getAuthProviderSecret() {
            return authProviderSecret;
        }
    }
}
