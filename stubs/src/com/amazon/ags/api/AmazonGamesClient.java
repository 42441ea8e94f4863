// Stand-in for Amazon GameCircle (a game service, not rebuilt): in memory, for one local player.
// initialize reports ready (on the main looper) with the one client, made again after release.
// Achievement progress and scores stay for the process, as on the service's side. Logs tag "GameCircle".
package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.player.Player;
import com.amazon.ags.api.player.PlayerClient;

import java.util.EnumSet;

public class AmazonGamesClient {
    public static final String TAG = "GameCircle";
    private static final Player LOCAL_PLAYER = new Player("local-player", "Local Player");
    private static AmazonGamesClient sInstance;

    private final PlayerClient mPlayerClient = new PlayerClient(LOCAL_PLAYER);
    private final AchievementsClient mAchievementsClient = new AchievementsClient();
    private final LeaderboardsClient mLeaderboardsClient = new LeaderboardsClient(LOCAL_PLAYER);

    public static synchronized void initialize(Activity activity, final AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
        Log.i(TAG, "initialize " + features);
        if (sInstance == null) {
            sInstance = new AmazonGamesClient();
        }
        final AmazonGamesClient client = sInstance;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceReady(client);
            }
        });
    }

    public static synchronized void release() {
        Log.i(TAG, "release");
        sInstance = null;
    }

    public PlayerClient getPlayerClient() {
        return mPlayerClient;
    }

    public AchievementsClient getAchievementsClient() {
        return mAchievementsClient;
    }

    public LeaderboardsClient getLeaderboardsClient() {
        return mLeaderboardsClient;
    }

    /**
     * Only logged; GameCircle moves its pop-ups to this location.
     */
    public void setPopUpLocation(PopUpLocation location) {
        Log.i(TAG, "setPopUpLocation " + location);
    }
}
