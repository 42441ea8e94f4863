// Stand-in for Amazon GameCircle (a game service, not rebuilt): in memory, for one local player.
package com.amazon.ags.api.player;

public class RequestPlayerResponse {
    private final Player mPlayer;

    RequestPlayerResponse(Player player) {
        mPlayer = player;
    }

    public boolean isError() {
        return mPlayer == null;
    }

    public Player getPlayer() {
        return mPlayer;
    }
}
