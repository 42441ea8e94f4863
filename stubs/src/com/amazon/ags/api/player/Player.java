// Stand-in for Amazon GameCircle (a game service, not rebuilt): in memory, for one local player.
package com.amazon.ags.api.player;

public class Player {
    private final String mPlayerId;
    private final String mAlias;

    public Player(String playerId, String alias) {
        mPlayerId = playerId;
        mAlias = alias;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getAlias() {
        return mAlias;
    }
}
