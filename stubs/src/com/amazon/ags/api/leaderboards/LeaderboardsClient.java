// Stand-in for Amazon GameCircle (a game service, not rebuilt): in memory, for one local player.
// Each leaderboard keeps the local player's best score; with one player that entry ranks first.
// Every filter sees the same entries; a request without one is an error.
package com.amazon.ags.api.leaderboards;

import android.util.Log;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.player.Player;
import com.amazon.ags.constants.LeaderboardFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nothing reaches a server: best scores live in a static map shared by all instances for the life
 * of the process, and getScores lists at most the local player's entry, where the real service
 * ranks that player among other players.
 */
public class LeaderboardsClient {
    private static final Map<String, Long> sBestScores = new HashMap<String, Long>();
    private final Player mLocalPlayer;

    public LeaderboardsClient(Player localPlayer) {
        mLocalPlayer = localPlayer;
    }

    public AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score) {
        Log.i(AmazonGamesClient.TAG, "submitScore " + leaderboardId + " " + score);
        synchronized (sBestScores) {
            Long best = sBestScores.get(leaderboardId);
            if (best == null || score > best) {
                sBestScores.put(leaderboardId, score);
            }
        }
        return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse());
    }

    public AGResponseHandle<GetScoresResponse> getScores(String leaderboardId, LeaderboardFilter filter) {
        Log.i(AmazonGamesClient.TAG, "getScores " + leaderboardId + " " + filter);
        GetScoresResponse response;
        if (filter == null) {
            response = new GetScoresResponse(ErrorCode.DATA_VALIDATION_ERROR);
        } else {
            List<Score> scores = new ArrayList<Score>();
            Score local = localScore(leaderboardId);
            if (local != null) {
                scores.add(local);
            }
            response = new GetScoresResponse(scores);
        }
        return new AGResponseHandle<GetScoresResponse>(response);
    }

    public AGResponseHandle<GetPlayerScoreResponse> getLocalPlayerScore(String leaderboardId, LeaderboardFilter filter) {
        Log.i(AmazonGamesClient.TAG, "getLocalPlayerScore " + leaderboardId + " " + filter);
        GetPlayerScoreResponse response;
        Score local = localScore(leaderboardId);
        if (filter == null) {
            response = new GetPlayerScoreResponse(ErrorCode.DATA_VALIDATION_ERROR);
        } else if (local == null) {
            response = new GetPlayerScoreResponse(ErrorCode.NO_SCORE);
        } else {
            response = new GetPlayerScoreResponse(local);
        }
        return new AGResponseHandle<GetPlayerScoreResponse>(response);
    }

    public void showLeaderboardsOverlay() {
        Log.i(AmazonGamesClient.TAG, "showLeaderboardsOverlay");
    }

    private Score localScore(String leaderboardId) {
        Long best;
        synchronized (sBestScores) {
            best = sBestScores.get(leaderboardId);
        }
        return best == null ? null : new Score(best, 1, mLocalPlayer);
    }
}
