package com.nordanix.plugins.asocial.amazon;

/**
 * What AmazonGameCircleGlu reports back; Unity implements it. Each call answers one request.
 */
public interface AmazonGameCircleCallbacks {
    void onAmazonGamesClientServiceReady(boolean ready);

    /** The local player's alias, "" on failure. */
    void onGetPlayerNameComplete(String playerName);

    /** "achievementId|true", or "false" on failure. */
    void onUpdateProgressComplete(String result);

    void onGetAchivementPercentileComplete(float percentComplete);

    void onAchievementHiddenComplete(boolean hidden);

    void onAchievementUnlockedComplete(boolean unlocked);

    /** "leaderboardId|true", or "false" on failure. */
    void onSubmitScoreComplete(String result);

    /** The entries are then read through AmazonGameCircleGlu's index getters. */
    void onLeaderboardRetrievedSuccessfully(String leaderboardId, String filter, int count);

    /**
     * The failure counterpart of onLeaderboardRetrievedSuccessfully, for the same leaderboard id.
     */
    void onLeaderboardRetrievalFailed(String leaderboardId, String error);

    void onGetLBScoreComplete(String leaderboardId, long score);

    void onGetLBRankComplete(String leaderboardId, int rank);
}
