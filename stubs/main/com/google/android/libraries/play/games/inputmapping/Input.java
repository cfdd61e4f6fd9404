/*
 * Stand-in for Google Play Games' input mapping library (not served), which tells Google Play Games
 * on PC the game's controls. Only what the SDK calls: one client per app, holding the provider
 * that Google Play Games would ask for the input map.
 */
package com.google.android.libraries.play.games.inputmapping;

import android.app.Activity;

public class Input {
    private static final InputMappingClient CLIENT = new InputMappingClient();

    public static InputMappingClient getInputMappingClient(Activity activity) {
        return CLIENT;
    }
}
