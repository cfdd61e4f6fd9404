/*
 * Stand-in for Google Play Games Services v2 (com.google.android.gms.games), which no registry here
 * serves; a sign-in service is not rebuilt. Only what the SDK's Play Games helper calls.
 */
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    static void checkInitialized() {
        if (!initialized) throw new IllegalStateException("PlayGamesSdk.initialize was not called");
    }
}
