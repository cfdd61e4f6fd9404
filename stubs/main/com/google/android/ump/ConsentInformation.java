/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump): the consent state of this
 * device. Consent is required where the device's network (else its locale) is in the EEA, the UK
 * or Switzerland; the state and a choice made in a form are kept across restarts. Listeners are called on the
 * main thread, as the real library does.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentInformation {

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private static final List<String> CONSENT_REGIONS = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
            "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH");

    private final Context context;

    ConsentInformation(Context context) {
        this.context = context;
    }

    private SharedPreferences store() {
        return context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        // Whether consent is required comes from the device's network country or locale here,
        // unlike the real library, which asks Google's servers on each request.
        boolean required = CONSENT_REGIONS.contains(region(activity));
        if (getConsentStatus() != ConsentStatus.OBTAINED || !required) {
            setConsentStatus(required ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED);
        }
        store().edit().putString("privacy_options", (required ? PrivacyOptionsRequirementStatus.REQUIRED
                : PrivacyOptionsRequirementStatus.NOT_REQUIRED).name()).apply();
        // The failure listener is never called in this stub, whereas the real library calls it
        // when the update request fails.
        new Handler(Looper.getMainLooper()).post(success::onConsentInfoUpdateSuccess);
    }

    private static String region(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephony == null ? null : telephony.getNetworkCountryIso();
        return (iso == null || iso.isEmpty() ? Locale.getDefault().getCountry() : iso).toUpperCase(Locale.ROOT);
    }

    public int getConsentStatus() {
        return store().getInt("status", ConsentStatus.UNKNOWN);
    }

    void setConsentStatus(int status) {
        store().edit().putInt("status", status).apply();
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.valueOf(store().getString("privacy_options", "UNKNOWN"));
    }
}
