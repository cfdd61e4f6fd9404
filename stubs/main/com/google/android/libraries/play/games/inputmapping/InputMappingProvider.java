/* Stand-in for Google Play Games' input mapping library: what the game gives Google Play Games. */
package com.google.android.libraries.play.games.inputmapping;

import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;

public abstract class InputMappingProvider {
    public abstract InputMap onProvideInputMap();
}
