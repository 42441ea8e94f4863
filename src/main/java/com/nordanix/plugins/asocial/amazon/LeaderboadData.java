package com.nordanix.plugins.asocial.amazon;

/**
 * One leaderboard entry as AmazonGameCircleGlu keeps it for Unity's index getters.
 */
class LeaderboadData {
    /**
     * Set only by the constructor and read directly within this package.
     */
    final long mScore;
    final int mRank;
    final String mPlayerName;
    final String mPlayerId;

    LeaderboadData(long score, int rank, String playerName, String playerId) {
        mScore = score;
        mRank = rank;
        mPlayerName = playerName;
        mPlayerId = playerId;
    }
}
