// Stand-in for Amazon GameCircle (a game service, not rebuilt): in memory, for one local player.
package com.amazon.ags.api;

public enum ErrorCode {
    /** A request without a leaderboard filter. */
    DATA_VALIDATION_ERROR,
    /** The local player's score asked of a leaderboard without one. */
    NO_SCORE
}
