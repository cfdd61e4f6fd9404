/*
 * Builds a country name from the ISO code with java.util.Locale, in the language
 * JoypleGameInfoManager reports. It keeps no table of its own, so the names are whatever the
 * platform's locale data holds.
 */
package com.galvano.platform.common.database;

import com.galvano.platform.common.JoypleGameInfoManager;

import java.util.Locale;

/** Country names by ISO code, in the game's language when it has one, else the device's. */
public class CountryDataAdapter {

    private static final CountryDataAdapter INSTANCE = new CountryDataAdapter();

    public static CountryDataAdapter GetInstance() {
        return INSTANCE;
    }

    /** The country's name, or defaultText for a code that names no country. */
    public String getString(String code, String defaultText) {
        String language = JoypleGameInfoManager.GetInstance().getJoypleLanguage();
        // A null or empty game language falls back to the device's default locale.
        Locale in = language == null || language.isEmpty() ? Locale.getDefault() : new Locale(language);
        String name = new Locale("", code).getDisplayCountry(in);
        // getDisplayCountry falls back to the code itself when it knows no name, so "ZZ" comes
        // back as "ZZ" and is turned into defaultText.
        return name.isEmpty() || name.equalsIgnoreCase(code) ? defaultText : name;
    }
}
