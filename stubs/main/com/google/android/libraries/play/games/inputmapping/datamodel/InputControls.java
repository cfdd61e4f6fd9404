/* Stand-in for Google Play Games' input mapping library: key codes and mouse buttons. */
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

public class InputControls {
    public final List<Integer> keycodes;
    public final List<Integer> mouseActions;

    private InputControls(List<Integer> keycodes, List<Integer> mouseActions) {
        this.keycodes = keycodes;
        this.mouseActions = mouseActions;
    }

    public static InputControls create(List<Integer> keycodes, List<Integer> mouseActions) {
        return new InputControls(keycodes, mouseActions);
    }
}
