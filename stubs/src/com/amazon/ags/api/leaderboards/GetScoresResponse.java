// Stand-in for Amazon GameCircle (a game service, not rebuilt): in memory, for one local player.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.ErrorCode;

import java.util.Collections;
import java.util.List;

public class GetScoresResponse {
    private final List<Score> mScores;
    private final ErrorCode mError;

    GetScoresResponse(List<Score> scores) {
        mScores = scores;
        mError = null;
    }

    GetScoresResponse(ErrorCode error) {
        mScores = Collections.emptyList();
        mError = error;
    }

    public boolean isError() {
        return mError != null;
    }

    public ErrorCode getError() {
        return mError;
    }

    public int getNumScores() {
        return mScores.size();
    }

    public List<Score> getScores() {
        return mScores;
    }
}
