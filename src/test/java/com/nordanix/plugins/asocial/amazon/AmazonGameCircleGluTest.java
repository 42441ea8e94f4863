/*
 * Exercises AmazonGameCircleGlu's static API, initialised in setUp with a recording callback
 * object, and checks both the answers that object receives and the lines logged under the
 * GameCircle tag. answers() idles the main looper before reading, so callbacks posted there have
 * been delivered, then clears them so each check sees only the calls made since. Results of
 * several calls are compared as one comma-joined string in call order.
 */
package com.nordanix.plugins.asocial.amazon;

import static com.nordanix.plugins.asocial.amazon.AmazonGameCircleGlu.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.nordanix.plugins.asocial.UnityASocialPlatformEnvironment;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AmazonGameCircleGluTest {
    /**
     * Records each callback as a short string: booleans with a label, names and results as given,
     * leaderboard fields joined by spaces.
     */
    static class Unity implements AmazonGameCircleCallbacks {
        final List<String> got = new ArrayList<String>();
        public void onAmazonGamesClientServiceReady(boolean r) { got.add("ready " + r); }
        public void onGetPlayerNameComplete(String n) { got.add(n); }
        public void onUpdateProgressComplete(String r) { got.add(r); }
        public void onGetAchivementPercentileComplete(float p) { got.add("" + p); }
        public void onAchievementHiddenComplete(boolean h) { got.add("hidden " + h); }
        public void onAchievementUnlockedComplete(boolean u) { got.add("unlocked " + u); }
        public void onSubmitScoreComplete(String r) { got.add(r); }
        public void onLeaderboardRetrievedSuccessfully(String id, String f, int n) { got.add(id + " " + f + " " + n); }
        public void onLeaderboardRetrievalFailed(String id, String e) { got.add("failed " + id + " " + e); }
        public void onGetLBScoreComplete(String id, long s) { got.add("score " + s); }
        public void onGetLBRankComplete(String id, int r) { got.add("rank " + r); }
    }

    private Unity mUnity = new Unity();

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs before every test, so each one begins with the "ready true" answer pending.
        Init(new UnityASocialPlatformEnvironment(), mUnity, 6, true);
    }

    private String answers() {
        shadowOf(Looper.getMainLooper()).idle();
        String got = TextUtils.join(", ", mUnity.got);
        // Clearing lets the next call return only answers that arrived after this one.
        mUnity.got.clear();
        return got;
    }

    private static String logged(String regex) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameCircle")) {
            // matches needs the whole message to match, so "release" keeps only an exact line
            // while "init.*" keeps any line starting with init.
            if (item.msg.matches(regex)) {
                lines.add(item.msg);
            }
        }
        return TextUtils.join(", ", lines);
    }

    @Test
    public void readyThenNameProgressAndScore() {
        assertEquals("ready true", answers());
        GetPlayerName();
        UpdateProgress("job-ach", 40f);
        SubmitScore("job-lb", 7);
        // Progress and score results come back as "id|true".
        assertEquals("Local Player, job-ach|true, job-lb|true", answers());
    }

    @Test
    public void achievementProgressIsKeptAndUnlocksAt100() {
        // Drops the ready answer left by setUp.
        answers();
        UpdateProgress("half", 50f);
        UpdateProgress("full", 100f);
        GetAchivementPercentileComplete("half");
        IsAchievementUnlocked("half");
        IsAchievementHidden("half");
        IsAchievementUnlocked("full");
        // Progress 50 gives a percentile of 50.0 and stays locked, 100 unlocks, and neither is
        // hidden.
        assertEquals("half|true, full|true, 50.0, unlocked false, hidden false, unlocked true", answers());
    }

    @Test
    public void leaderboardKeepsTheBestScoreAndFailsForAnUnknownFilter() {
        answers();
        SubmitScore("lb", 300);
        // A lower second score does not replace 300, so the score query later returns 300 and the
        // rank is 1.
        SubmitScore("lb", 200);
        getLeaderboards("lb", "GLOBAL_WEEK");
        GetLBScore("lb", "FRIENDS_ALL_TIME");
        GetLBRank("lb", "GLOBAL_DAY");
        // "ALL" is not a known filter, so retrieval fails with DATA_VALIDATION_ERROR.
        getLeaderboards("lb", "ALL");
        // A score query for a leaderboard never submitted to gives no answer at all; the expected
        // list has no entry for it.
        GetLBScore("never-played", "GLOBAL_ALL_TIME");
        assertEquals("lb|true, lb|true, lb GLOBAL_WEEK 1, score 300, rank 1, failed lb DATA_VALIDATION_ERROR",
                answers());
        // Row 0 still holds the local player with the best score after the failed retrieval.
        assertEquals("300 1 Local Player local-player", getLeaderboardScore(0) + " "
                + getLeaderboardRank(0) + " " + getLeaderboardPlayerName(0)
                + " " + getLeaderboardPlayerId(0));
    }

    @Test
    public void pauseReleasesAndResumeInitialisesAgain() {
        answers();
        // Pausing releases the client and resuming initialises it again, which answers ready once
        // more; with the setUp call that makes initialize, release, initialize.
        onPause(true);
        onPause(false);
        assertEquals("ready true", answers());
        String init = "initialize [Achievements, Leaderboards]";
        assertEquals(init + ", release, " + init, logged("init.*|release"));
    }

    @Test
    public void popUpLocationCodesMap() {
        answers();
        // Codes 0 to 6 map in the logged order; 0 and 2 both give BOTTOM_LEFT.
        for (int code = 0; code <= 6; code++) {
            SetPopUpLocation(code);
        }
        assertEquals("BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_LEFT, BOTTOM_RIGHT, TOP_CENTER, TOP_LEFT, TOP_RIGHT",
                logged("setPop.*").replace("setPopUpLocation ", ""));
    }
}
