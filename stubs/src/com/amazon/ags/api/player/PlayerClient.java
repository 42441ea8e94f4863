// Stand-in for Amazon GameCircle (a game service, not rebuilt): in memory, for one local player.
package com.amazon.ags.api.player;

import android.util.Log;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesClient;

public class PlayerClient {
    private final Player mLocalPlayer;

    public PlayerClient(Player localPlayer) {
        mLocalPlayer = localPlayer;
    }

    public AGResponseHandle<RequestPlayerResponse> getLocalPlayer() {
        Log.i(AmazonGamesClient.TAG, "getLocalPlayer");
        return new AGResponseHandle<RequestPlayerResponse>(new RequestPlayerResponse(mLocalPlayer));
    }
}
