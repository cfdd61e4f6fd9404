/*
 * An immutable value that keeps a character's id and name exactly as given, with no null or empty
 * check.
 */
package com.galvano.platform.user;

/** The game's character that the player plays now, as the game tells the SDK. */
public class JoypleGameCharacter {
    private final String characterId;
    private final String name;

    public JoypleGameCharacter(String characterId, String name) {
        this.characterId = characterId;
        this.name = name;
    }

    public String getCharacterId() {
        return characterId;
    }

    public String getName() {
        return name;
    }
}
