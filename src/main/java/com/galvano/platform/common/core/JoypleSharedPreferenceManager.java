package com.galvano.platform.common.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvano.platform.common.JoypleGameInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

/** The SDK's saved state (tokens, login type, agreements), in the app's private preferences. */
public class JoypleSharedPreferenceManager {

    private static final String PREFERENCES_NAME = "joyple_sdk";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_AGREEMENT = "agreement";
    private static final String KEY_AGREEMENT_PUSH_MARKETING = "agreement_push_marketing";
    private static final String KEY_SURVEY_PREFIX = "survey_";

    public static SharedPreferences getCommonPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences preferences() {
        return getCommonPreferences(JoypleGameInfoManager.GetInstance().getMainContext());
    }

    public static String getAccessToken(Context context) {
        return getCommonPreferences(context).getString(KEY_ACCESS_TOKEN, "");
    }

    public static String getRefreshToken(Context context) {
        return getCommonPreferences(context).getString(KEY_REFRESH_TOKEN, "");
    }

    public static void setTokens(String accessToken, String refreshToken) {
        preferences().edit().putString(KEY_ACCESS_TOKEN, accessToken).putString(KEY_REFRESH_TOKEN, refreshToken).apply();
    }

    public static void clearTokens() {
        preferences().edit().remove(KEY_ACCESS_TOKEN).remove(KEY_REFRESH_TOKEN).apply();
    }

    public static String getLoginType() {
        return preferences().getString(KEY_LOGIN_TYPE, "");
    }

    public static void setAgreementStatus(boolean agreed) {
        preferences().edit().putBoolean(KEY_AGREEMENT, agreed).apply();
    }

    public static void setAgreementPushMarketing(boolean agreed) {
        preferences().edit().putBoolean(KEY_AGREEMENT_PUSH_MARKETING, agreed).apply();
    }

    /** Keeps a survey's answers so far, to continue it later. */
    public static void addSurveyInfo(Context context, JSONObject survey, String surveyId) {
        getCommonPreferences(context).edit().putString(KEY_SURVEY_PREFIX + surveyId, survey.toString()).apply();
    }

    /** The survey's kept answers, or null when none are kept. */
    public static JSONObject getSurveyInfo(Context context, String surveyId) {
        String saved = getCommonPreferences(context).getString(KEY_SURVEY_PREFIX + surveyId, null);
        try {
            return saved == null ? null : new JSONObject(saved);
        } catch (JSONException e) {
            return null;
        }
    }

    public static void deleteSurveyInfo(Context context, String surveyId) {
        getCommonPreferences(context).edit().remove(KEY_SURVEY_PREFIX + surveyId).apply();
    }
}
