// Stand-in for Amazon GameCircle (a game service, not rebuilt): in memory, for one local player.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.ErrorCode;

public class GetPlayerScoreResponse {
    private final Score mScore;
    private final ErrorCode mError;

    GetPlayerScoreResponse(Score score) {
        mScore = score;
        mError = null;
    }

    GetPlayerScoreResponse(ErrorCode error) {
        mScore = null;
        mError = error;
    }

    public boolean isError() {
        return mError != null;
    }

    public long getScoreValue() {
        return mScore.getScoreValue();
    }

    public int getRank() {
        return mScore.getRank();
    }
}
