/* Stand-in for Google Play Games' input mapping library: the game's control groups. */
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

public class InputMap {
    public final List<InputGroup> inputGroups;
    public final MouseSettings mouseSettings;

    private InputMap(List<InputGroup> inputGroups, MouseSettings mouseSettings) {
        this.inputGroups = inputGroups;
        this.mouseSettings = mouseSettings;
    }

    public static InputMap create(List<InputGroup> inputGroups, MouseSettings mouseSettings) {
        return new InputMap(inputGroups, mouseSettings);
    }
}
