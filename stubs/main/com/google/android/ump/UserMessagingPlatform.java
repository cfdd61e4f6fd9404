/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump): the consent and privacy
 * options forms, each a dialog where the user consents or not; either choice is an obtained consent.
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class UserMessagingPlatform {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation consent = getConsentInformation(activity);
        if (consent.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            // The form here always shows, unlike the real library, which loads its form over the
            // network and can fail with a FormError.
            showForm(activity, consent, listener);
        } else {
            listener.onConsentFormDismissed(null);
        }
    }

    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation consent = getConsentInformation(activity);
        if (consent.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            showForm(activity, consent, listener);
        } else {
            listener.onConsentFormDismissed(new FormError(3, "Privacy options form is not required."));
        }
    }

    private static void showForm(Activity activity, ConsentInformation consent, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("This app asks for your consent to use your data for ads.")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> {
                    consent.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
                    listener.onConsentFormDismissed(null);
                })
                .setNegativeButton("Do not consent", (dialog, which) -> {
                    consent.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
                    listener.onConsentFormDismissed(null);
                })
                .show();
    }
}
