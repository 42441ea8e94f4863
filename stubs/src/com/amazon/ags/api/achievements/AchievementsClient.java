// Stand-in for Amazon GameCircle (a game service, not rebuilt): in memory, for one local player.
// Progress is kept per achievement id; an id never updated has made no progress.
package com.amazon.ags.api.achievements;

import android.app.Activity;
import android.util.Log;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesClient;

import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {
    private static final Map<String, Float> sProgress = new HashMap<String, Float>();

    public AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percentComplete, Activity activity) {
        Log.i(AmazonGamesClient.TAG, "updateProgress " + achievementId + " " + percentComplete);
        synchronized (sProgress) {
            sProgress.put(achievementId, percentComplete);
        }
        return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse());
    }

    public AGResponseHandle<GetAchievementResponse> getAchievement(String achievementId) {
        Log.i(AmazonGamesClient.TAG, "getAchievement " + achievementId);
        Float progress;
        synchronized (sProgress) {
            progress = sProgress.get(achievementId);
        }
        Achievement achievement = new Achievement(achievementId, progress == null ? 0f : progress);
        return new AGResponseHandle<GetAchievementResponse>(new GetAchievementResponse(achievement));
    }

    /**
     * Only logged; GameCircle opens its achievements overlay.
     */
    public void showAchievementsOverlay() {
        Log.i(AmazonGamesClient.TAG, "showAchievementsOverlay");
    }
}
