/*
 * Holds the id, name, server, level and extra data of the player's character as the game passes
 * them in, all in final fields; only the id and name are readable here.
 */
package com.galvano.platform.user;

/**
 * The game character the player is playing, as the game reports it.
 */
public class JoypleGameCharacter {
    private final String mCharacterId;
    private final String mName;
    private final String mServerId;
    private final String mServerName;
    private final int mLevel;
    private final String mExtra;

    /**
     * Values are stored as given, with no check for null or range.
     */
    public JoypleGameCharacter(String characterId, String name, String serverId, String serverName, int level, String extra) {
        mCharacterId = characterId;
        mName = name;
        mServerId = serverId;
        mServerName = serverName;
        mLevel = level;
        mExtra = extra;
    }

    public String getCharacterId() {
        return mCharacterId;
    }

    public String getName() {
        return mName;
    }
}
