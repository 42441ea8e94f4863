// Stand-in for Amazon GameCircle (a game service, not rebuilt): in memory, for one local player.
package com.amazon.ags.api.leaderboards;

public class SubmitScoreResponse {
    /**
     * Never an error here; GameCircle reports failed requests.
     */
    public boolean isError() {
        return false;
    }
}
