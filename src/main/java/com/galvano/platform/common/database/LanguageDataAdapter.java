/*
 * Reads the SDK's localisation JSON from a raw resource on first use and keeps it. Each lookup
 * then picks the entry for the key and, inside it, the text for the current language. The two
 * getString overloads differ only in what an unknown key yields: the key itself, or the caller's
 * default.
 */
package com.galvano.platform.common.database;

import android.content.Context;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JR;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The SDK's texts by key (res/raw/joyple_localization.json), in the game's language when it has
 * one, else the device's, else English; an unknown key gives the key itself.
 */
public class LanguageDataAdapter {

    private static final LanguageDataAdapter INSTANCE = new LanguageDataAdapter();

    /**
     * Null until the first successful read; after that the same parsed object serves every lookup.
     */
    private JSONObject mTexts;

    public static LanguageDataAdapter GetInstance() {
        return INSTANCE;
    }

    /**
     * synchronized so concurrent first calls read the resource only once; a failed read throws and
     * leaves mTexts null, so the next call tries again.
     */
    private synchronized JSONObject texts() {
        if (mTexts == null) {
            Context context = JoypleGameInfoManager.GetInstance().getMainContext();
            try (InputStream in = context.getResources().openRawResource(JR.raw("joyple_localization"))) {
                mTexts = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("joyple_localization cannot be read", e);
            }
        }
        return mTexts;
    }

    public String getLocalizeString(String key) {
        // The file maps each key to an object of texts by language code; a key without such an
        // object gives the key back.
        JSONObject byLanguage = texts().optJSONObject(key);
        if (byLanguage == null) {
            return key;
        }
        String language = JoypleGameInfoManager.GetInstance().getJoypleLanguage();
        if (language == null || language.isEmpty()) {
            language = Locale.getDefault().getLanguage();
        }
        // Fallback chain: with {"en":"OK","ko":"확인"} and language "fr" the result is "OK"; with no
        // "en" entry it is the key.
        return byLanguage.optString(language, byLanguage.optString("en", key));
    }

    public String getString(String key) {
        return getLocalizeString(key);
    }

    /** The text for the key, or defaultText for a key the SDK has no text for. */
    public String getString(String key, String defaultText) {
        // has(key) checks only that the key exists, so a key present but not holding an object
        // still gives the key, not defaultText.
        return texts().has(key) ? getLocalizeString(key) : defaultText;
    }
}
