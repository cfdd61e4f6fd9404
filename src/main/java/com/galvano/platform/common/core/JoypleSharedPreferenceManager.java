/*
 * Reads and writes the SDK's saved state in one private preferences file, joyple_sdk: tokens,
 * login type, agreement flags, the last email, surveys and, per user key, pending policy
 * agreements. Methods with a Context use it directly. All writes use apply, which updates the
 * in-memory values at once and writes to disk in the background. Policy lists and surveys are kept
 * as JSON text.
 */
package com.galvano.platform.common.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.policy.model.JoyplePolicy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The SDK's saved state (tokens, login type, agreements), in the app's private preferences. */
public class JoypleSharedPreferenceManager {

    private static final String PREFERENCES_NAME = "joyple_sdk";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_AGREEMENT = "agreement";
    private static final String KEY_AGREEMENT_PUSH_MARKETING = "agreement_push_marketing";
    /**
     * Per-id keys are built by prefix, e.g. survey_ with the id "s1" gives survey_s1.
     */
    private static final String KEY_SURVEY_PREFIX = "survey_";
    private static final String KEY_ALREADY_LOGIN = "already_login";
    private static final String KEY_IS_GUEST = "is_guest";
    private static final String KEY_LOGIN_EMAIL = "login_email";
    /**
     * One key per user, the prefix followed by the user key, so users on one device don't
     * overwrite each other.
     */
    private static final String KEY_POLICY_AGREEMENT_PREFIX = "policy_agreement_";

    public static SharedPreferences getCommonPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Uses the main context instead of a passed one, so it needs setGameInfo first.
     */
    private static SharedPreferences preferences() {
        return getCommonPreferences(JoypleGameInfoManager.GetInstance().getMainContext());
    }

    public static String getAccessToken(Context context) {
        // Both token getters give "" when nothing is saved.
        return getCommonPreferences(context).getString(KEY_ACCESS_TOKEN, "");
    }

    public static String getRefreshToken(Context context) {
        return getCommonPreferences(context).getString(KEY_REFRESH_TOKEN, "");
    }

    public static void setTokens(String accessToken, String refreshToken) {
        // Both tokens go in one edit, so neither is written without the other.
        preferences().edit().putString(KEY_ACCESS_TOKEN, accessToken).putString(KEY_REFRESH_TOKEN, refreshToken).apply();
    }

    public static void clearTokens() {
        preferences().edit().remove(KEY_ACCESS_TOKEN).remove(KEY_REFRESH_TOKEN).apply();
    }

    public static String getLoginType() {
        // Gives "" when no type was saved, otherwise an AuthType name.
        return preferences().getString(KEY_LOGIN_TYPE, "");
    }

    /** Kept under the type's name, e.g. "GUEST", which is how JoypleSession reads it back. */
    public static void setLoginType(Context context, AuthType authType) {
        getCommonPreferences(context).edit().putString(KEY_LOGIN_TYPE, authType.name()).apply();
    }

    public static void setAgreementStatus(boolean agreed) {
        preferences().edit().putBoolean(KEY_AGREEMENT, agreed).apply();
    }

    /**
     * Writes the same key as the context-free overload; only the way to the file differs.
     */
    public static void setAgreementStatus(Context context, boolean agreed) {
        getCommonPreferences(context).edit().putBoolean(KEY_AGREEMENT, agreed).apply();
    }

    /** Whether anyone has logged in on this device before. */
    public static boolean getAlreadyLoginStatus(Context context) {
        return getCommonPreferences(context).getBoolean(KEY_ALREADY_LOGIN, false);
    }

    public static void setAlreadyLoginStatus(Context context, boolean loggedIn) {
        getCommonPreferences(context).edit().putBoolean(KEY_ALREADY_LOGIN, loggedIn).apply();
    }

    public static boolean getIsGuest(Context context) {
        return getCommonPreferences(context).getBoolean(KEY_IS_GUEST, false);
    }

    public static void setIsGuest(Context context, boolean guest) {
        getCommonPreferences(context).edit().putBoolean(KEY_IS_GUEST, guest).apply();
    }

    /** The email of the last email login, to fill in the email screen; "" before one. */
    public static String getLoginEmail(Context context) {
        // A null context gives "" without reading.
        return context == null ? "" : getCommonPreferences(context).getString(KEY_LOGIN_EMAIL, "");
    }

    public static void setLoginEmail(Context context, String email) {
        getCommonPreferences(context).edit().putString(KEY_LOGIN_EMAIL, email).apply();
    }

    /** The policies a user agreed to that the account server has not taken yet, by user key; null when none. */
    public static List<JoyplePolicy.PolicyInfo> getPolicyAgreement(Context context, String userKey) {
        // Null when nothing is saved for this user, as opposed to an empty list for a saved empty
        // array.
        String saved = getCommonPreferences(context).getString(KEY_POLICY_AGREEMENT_PREFIX + userKey, null);
        if (saved == null) {
            return null;
        }
        List<JoyplePolicy.PolicyInfo> policies = new ArrayList<>();
        try {
            JSONArray list = new JSONArray(saved);
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                // type is read with getString, so an entry without it fails the whole list and
                // gives null; title, required and agree fall back to "", false and false.
                JoyplePolicy.PolicyInfo policy = new JoyplePolicy.PolicyInfo(item.getString("type"), item.optString("title"), item.optBoolean("required"));
                policy.setAgreed(item.optBoolean("agree"));
                policies.add(policy);
            }
        } catch (JSONException e) {
            return null;
        }
        return policies;
    }

    public static void addPolicyAgreement(Context context, String userKey, List<?> policies) {
        JSONArray list = new JSONArray();
        try {
            // Every element must be a PolicyInfo; the cast throws ClassCastException otherwise,
            // and nothing is written.
            for (Object each : policies) {
                JoyplePolicy.PolicyInfo policy = (JoyplePolicy.PolicyInfo) each;
                // Writes the same four fields getPolicyAgreement reads, so a saved list reads back
                // with the same type, title, required and agree.
                list.put(new JSONObject().put("type", policy.getType()).put("title", policy.getTitle())
                        .put("required", policy.isRequired()).put("agree", policy.isAgreed()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Replaces any list saved earlier for this user key.
        getCommonPreferences(context).edit().putString(KEY_POLICY_AGREEMENT_PREFIX + userKey, list.toString()).apply();
    }

    public static void deletePolicyAgreement(Context context, String userKey) {
        // Removing a key that isn't there changes nothing.
        getCommonPreferences(context).edit().remove(KEY_POLICY_AGREEMENT_PREFIX + userKey).apply();
    }

    public static void setAgreementPushMarketing(boolean agreed) {
        preferences().edit().putBoolean(KEY_AGREEMENT_PUSH_MARKETING, agreed).apply();
    }

    /** Keeps a survey's answers so far, to continue it later. */
    public static void addSurveyInfo(Context context, JSONObject survey, String surveyId) {
        // Overwrites any earlier answers kept for the same survey id.
        getCommonPreferences(context).edit().putString(KEY_SURVEY_PREFIX + surveyId, survey.toString()).apply();
    }

    /** The survey's kept answers, or null when none are kept. */
    public static JSONObject getSurveyInfo(Context context, String surveyId) {
        String saved = getCommonPreferences(context).getString(KEY_SURVEY_PREFIX + surveyId, null);
        try {
            // Text that no longer parses as a JSON object is treated as not kept.
            return saved == null ? null : new JSONObject(saved);
        } catch (JSONException e) {
            return null;
        }
    }

    public static void deleteSurveyInfo(Context context, String surveyId) {
        getCommonPreferences(context).edit().remove(KEY_SURVEY_PREFIX + surveyId).apply();
    }
}
