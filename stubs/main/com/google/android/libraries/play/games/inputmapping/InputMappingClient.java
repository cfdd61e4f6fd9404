/* Stand-in for Google Play Games' input mapping library: holds the registered provider. */
package com.google.android.libraries.play.games.inputmapping;

public class InputMappingClient {
    private InputMappingProvider provider;

    public void registerInputMappingProvider(InputMappingProvider provider) {
        this.provider = provider;
    }

    /** The provider that Google Play Games asks for the game's controls, or null. */
    public InputMappingProvider getInputMappingProvider() {
        return provider;
    }
}
