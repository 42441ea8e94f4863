/*
 * Checks FacebookAds from AAdsFactory: placement-to-id mapping with a '*' fallback, the status
 * events a listener receives, failures delivered as FAILED events rather than thrown, the show
 * timer, test-device set-up and errors for malformed properties. Outcomes are read from the
 * listener's event strings and from messages logged under the FacebookAds tag.
 */
package com.nordanix.plugins.aads.facebook;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.nordanix.plugins.aads.AAdsFactory;
import com.nordanix.plugins.aads.PlacementManager;
import com.nordanix.plugins.aads.UnityAAdsPlatformEnvironment;
import com.nordanix.plugins.aads.util.SimpleAdTimer;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookAdsTest {
    /**
     * Mapping entries are 'placement;id' joined by '~~', with '*' as the fallback placement.
     */
    private static final String MAPPING = "AADS_FACEBOOK_INTERSTITIAL_PLACEMENT_MAPPING";
    private static final String TIMEOUT = "AADS_FACEBOOK_INTERSTITIAL_TIMEOUT_SECONDS";
    private static final String TEST_ADS = "AADS_FACEBOOK_INTERSTITIAL_TEST_ADS_ENABLED";

    private final List<String> mEvents = new ArrayList<String>();
    private final PlacementManager.ActivityListener mListener = new PlacementManager.ActivityListener() {
        @Override
        public void onPlacementStatusChanged(PlacementManager.StatusChange c) {
            // Records 'placement STATUS' plus the error message when present; a null placement
            // prints as 'null'.
            mEvents.add(c.placement + " " + c.status + (c.error == null ? "" : " " + c.error.getMessage()));
        }
    };
    private Activity mActivity;
    private AAdsFactory mFactory;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = mActivity;
        mFactory = new AAdsFactory(new UnityAAdsPlatformEnvironment());
    }

    private static Map<String, String> props(String... kv) {
        Map<String, String> ret = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            ret.put(kv[i], kv[i + 1]);
        }
        return ret;
    }

    private static List<String> log() {
        List<String> ret = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookAds")) {
            ret.add(item.msg);
        }
        return ret;
    }

    private static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void preloadsAndShowsMappedAndDefaultPlacements() {
        // menu maps to fb1 and other falls to '*' and fbdef; a timeout of 0 lets the second show
        // follow the first at once.
        FacebookAds ads = mFactory.createFacebookAds(props(MAPPING, "menu;fb1~~*;fbdef", TIMEOUT, "0"));
        ads.addActivityListener(mListener);
        ads.preload("menu");
        idle();
        ads.show("menu");
        // other was never preloaded, yet its events still start with PRELOADED.
        ads.show("other");
        idle();
        assertEquals(asList("menu PRELOADED", "menu STARTED", "menu FINISHED",
                "other PRELOADED", "other STARTED", "other FINISHED"), mEvents);
        assertTrue(log().containsAll(asList("loadAd fb1", "loadAd fbdef")));
    }

    @Test
    public void unmappedNullAndSdkErrorsReportFailed() {
        // None of these calls throws; each problem reaches the listener as a FAILED event with a
        // message, null placement included.
        FacebookAds ads = mFactory.createFacebookAds(props(MAPPING, "menu;fb1"));
        ads.addActivityListener(mListener);
        ads.show("other");
        ads.preload(null);
        // Built directly with an empty mapping, so menu falls back to the empty id given as the
        // third argument and is rejected.
        FacebookAds noId = new FacebookAds(new UnityAAdsPlatformEnvironment(), null, "",
                new HashMap<String, String>(), new SimpleAdTimer(0));
        noId.addActivityListener(mListener);
        noId.show("menu");
        idle();
        assertEquals(asList("other FAILED No mapping for placement 'other'", "null FAILED placement == null",
                "menu FAILED Invalid placement id ''"), mEvents);
    }

    @Test
    public void broadcastShowReachesShowAndTimerBlocksNextShow() {
        // No timeout property: after a's show the timer blocks b straight away.
        FacebookAds ads = mFactory.createFacebookAds(props(MAPPING, "*;fb"));
        ads.addActivityListener(mListener);
        // The static broadcastShow goes through the bus and ends in show, so a is loaded and shown
        // as if called directly.
        FacebookAds.broadcastShow(mActivity, "a");
        idle();
        ads.show("b");
        assertEquals(asList("a PRELOADED", "a STARTED", "a FINISHED", "b FAILED Timeout is in place"), mEvents);
    }

    @Test
    public void testDevicesFollowPropertyAndDebugFlag() {
        mActivity.getSharedPreferences("FBAdPrefs", 0).edit().putString("deviceIdHash", "h1").commit();
        // Test devices follow the property when set and the debug flag otherwise: debug on adds
        // h1, property false overrides it, property true adds h1 without debug, and plain props()
        // only clears.
        mFactory.createFacebookAds(props(), true);
        mFactory.createFacebookAds(props(TEST_ADS, "false"), true);
        mFactory.createFacebookAds(props(TEST_ADS, "true"), false);
        mFactory.createFacebookAds(props());
        assertEquals(asList("clearTestDevices", "addTestDevice h1", "clearTestDevices",
                "clearTestDevices", "addTestDevice h1", "clearTestDevices"), log());
    }

    @Test
    public void malformedPropertiesThrowNamingTheProperty() {
        // A non-numeric timeout and a mapping entry 'menu' with no id each throw with the property
        // name in the message.
        for (String[] kv : new String[][] {{TIMEOUT, "ten"}, {MAPPING, "menu~~*;fb"}}) {
            try {
                mFactory.createFacebookAds(props(kv));
                fail(kv[0]);
            } catch (IllegalArgumentException e) {
                assertTrue(e.getMessage().contains(kv[0]));
            }
        }
    }
}
