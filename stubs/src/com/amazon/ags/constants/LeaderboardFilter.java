// Stand-in for Amazon GameCircle (a game service, not rebuilt): in memory, for one local player.
package com.amazon.ags.constants;

public enum LeaderboardFilter {
    FRIENDS_ALL_TIME,
    GLOBAL_ALL_TIME,
    GLOBAL_DAY,
    GLOBAL_WEEK
}
