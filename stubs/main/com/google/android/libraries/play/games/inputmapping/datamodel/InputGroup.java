/* Stand-in for Google Play Games' input mapping library: a labelled group of actions. */
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

public class InputGroup {
    public final String groupLabel;
    public final List<InputAction> inputActions;

    private InputGroup(String groupLabel, List<InputAction> inputActions) {
        this.groupLabel = groupLabel;
        this.inputActions = inputActions;
    }

    public static InputGroup create(String groupLabel, List<InputAction> inputActions) {
        return new InputGroup(groupLabel, inputActions);
    }
}
