/*
 * Drives ASocial's static lifecycle and activity-result entry points under Robolectric and checks
 * what reaches Play Games and Facebook login through the lines they log. The asked helper reduces
 * each logged message to its first word plus an optional following number, so tests compare call
 * sequences such as "connect;disconnect;". DEBUG is static, so the test that changes it restores
 * it.
 */
package com.nordanix.plugins.asocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ASocialTest {
    /**
     * The Facebook assertion further down shows FB logged as 64206.
     */
    private static final int OK = Activity.RESULT_OK, FB = ASocial.FACEBOOK_AUTHORIZE_ACTIVITY_RESULT_CODE_1;

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** What each logged line under that tag asked, up to its first number. */
    private static String asked(String tag) {
        String asked = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // "onActivityResult 32665 x" becomes "onActivityResult 32665;" and "connect" becomes
            // "connect;", since the number group is optional and the rest of the line is dropped.
            asked += item.msg.replaceAll("^(\\S+)( \\d+)?.*", "$1$2;");
        }
        return asked;
    }

    @Test
    public void lifecycleAndLoginReachPlayGamesAndFacebook() {
        ASocial.onStart();
        ASocial.onActivityResult(FB, OK, null);
        Bundle state = new Bundle();
        ASocial.onSaveInstanceState(state);
        ASocial.onStop();
        // After onActivityResult with FB and OK, the saved state carries the Facebook session as
        // OPENED.
        assertEquals("OPENED", state.getString("com.facebook.Session.state"));
        assertEquals("connect;disconnect;", asked("PlayGames"));
    }

    @Test
    public void resumeConnectsOnlyWhenNotConnected() {
        // onStop disconnects; the first onResume reconnects and the second logs nothing, because
        // by then the client is connected.
        ASocial.onStop();
        ASocial.onResume();
        ASocial.onResume();
        assertEquals("disconnect;connect;", asked("PlayGames"));
    }

    @Test
    public void activityResultsGoToFacebookOrPlayGamesByCode() {
        ASocial.onStop();
        // Both 32665 and FB reach Facebook login, FB even with a result of 0.
        ASocial.onActivityResult(32665, OK, null);
        ASocial.onActivityResult(FB, 0, null);
        // RC_RESOLVE with a result other than OK does not reconnect; only the OK call at the end
        // does.
        ASocial.onActivityResult(ASocial.RC_RESOLVE, 0, null);
        // None of these codes reaches either Play Games or Facebook login.
        for (int code : new int[] {9002, 10000, 10001, 10002, 10003, 10004, 12345}) {
            ASocial.onActivityResult(code, OK, null);
        }
        assertEquals("onActivityResult 32665;onActivityResult 64206;", asked("FacebookLogin"));
        assertEquals("disconnect;", asked("PlayGames"));
        ASocial.onActivityResult(ASocial.RC_RESOLVE, OK, null);
        assertEquals("disconnect;connect;", asked("PlayGames"));
    }

    @Test
    public void initTurnsDebugOnWhenAskedOrByMarkerFile() throws Exception {
        // A .gludebug file at the external storage root turns DEBUG on even when Init is passed
        // false.
        File marker = new File(Environment.getExternalStorageDirectory(), ".gludebug");
        try {
            ASocial.Init(true);
            assertTrue(ASocial.DEBUG);
            ASocial.Init(false);
            assertFalse(ASocial.DEBUG);
            marker.getParentFile().mkdirs();
            assertTrue(marker.createNewFile());
            ASocial.Init(false);
            assertTrue(ASocial.DEBUG);
        } finally {
            marker.delete();
            // Reset so that later tests do not start with DEBUG on.
            ASocial.DEBUG = false;
        }
    }
}
