/*
 * Tests that the factory's video-ad manager sets up each configured network (AdColony, Flurry,
 * Tapjoy) from a property map, judged by the lines each network logs under its own tag. The create
 * helper builds the map from alternating key/value arguments and calls createVideoAds with user id
 * u1. It then idles the main looper so that work posted there has run before the logs are read.
 */
package com.nordanix.plugins.aads.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.nordanix.plugins.aads.AAdsFactory;
import com.nordanix.plugins.aads.OfferWallData;
import com.nordanix.plugins.aads.UnityAAdsPlatformEnvironment;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoAdsTest {
    private AAdsFactory mFactory;

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mFactory = new AAdsFactory(new UnityAAdsPlatformEnvironment());
    }

    private VideoAdsManager create(String... keysAndValues) {
        Map<String, String> properties = new HashMap<String, String>();
        // Steps over key/value pairs; an odd argument count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            properties.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        VideoAdsManager ret = mFactory.createVideoAds(new VideoAds.Callbacks() {
        }, properties, true, "u1", new ArrayList<OfferWallData>());
        shadowOf(Looper.getMainLooper()).idle();
        return ret;
    }

    private static String logs(String tag, String prefix) {
        String ret = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Each kept message is followed by "; ", so two matches give "a; b; " and none gives
            // an empty string; an empty prefix keeps every message.
            ret += item.msg.startsWith(prefix) ? item.msg + "; " : "";
        }
        return ret;
    }

    @Test
    public void setsUpEachConfiguredNetwork() {
        // BUILD_TYPE google turns into options=store:google, and the Tapjoy flag written "True" is
        // accepted, while "yes" in the null test is not.
        assertNotNull(create("ADCOLONY_APPID", "ac", "ADCOLONY_VIDEO_ZONE_IDS", "z0", "BUILD_TYPE", "google",
                "FLURRY_KEY", "fk", "FLURRY_CLIPS_ADSPACE", "clips", "AADS_TAPJOY_VIDEO_ADS_ENABLED", "True"));
        assertEquals("setCustomID u1; configure appId=ac options=store:google zones=[z0]; ", logs("AdColony", ""));
        assertEquals("setLogEnabled true; setUserId u1; init fk; fetchAd clips; ", logs("Flurry", ""));
        assertEquals("cacheVideos; ", logs("Tapjoy", ""));
    }

    @Test
    public void adColonyZonesComeFromMappingBeforeDefault() {
        // The mapping "*;z1|menu;z2|shop;z1" yields zones [z1, z2]: the repeated z1 appears once,
        // in order of first use, and the default z0 is not used when a mapping is given.
        create("AADS_ADCOLONY_APPID", "ac", "ADCOLONY_VIDEO_ZONE_IDS", "z0",
                "AADS_ADCOLONY_ADZONE_MAPPING", "*;z1|menu;z2|shop;z1");
        // Without BUILD_TYPE the options are empty, and the AADS_-prefixed app id key works as
        // ADCOLONY_APPID does.
        create("AADS_ADCOLONY_APPID", "ac", "AADS_ADCOLONY_ADZONE_MAPPING", "menu;z2");
        assertEquals("configure appId=ac options= zones=[z1, z2]; configure appId=ac options= zones=[z2]; ",
                logs("AdColony", "configure"));
    }

    @Test
    public void flurryFetchesEachAdSpaceAndParsesRewards() {
        // s1 is mapped twice but fetched once, and the reward row for s2 has no item, so its
        // amount x is never read.
        create("FLURRY_KEY", "fk", "AADS_FLURRY_CLIPS_ADSPACE_MAPPING", "*;s1|menu;s2|shop;s1",
                "AADS_FLURRY_CLIPS_ADSPACE_REWARDS", "s1;gold;5|s2;;x");
        create("FLURRY_KEY", "fk", "AADS_FLURRY_CLIPS_ADSPACE_MAPPING", "menu;s3");
        assertEquals("fetchAd s1; fetchAd s2; fetchAd s3; ", logs("Flurry", "fetchAd"));
        // Only table rows that name an item have their amount parsed.
        assertThrows(NumberFormatException.class, () -> create("FLURRY_KEY", "fk",
                "AADS_FLURRY_CLIPS_ADSPACE_MAPPING", "*;s1", "AADS_FLURRY_CLIPS_ADSPACE_REWARDS", "s1;gold;x"));
    }

    @Test
    public void nothingConfiguredGivesNullButOfferWallsAreRequired() {
        // An app id with no zones, a key with no ad space and a Tapjoy flag of "yes" leave no
        // network set up, so create returns null.
        assertNull(create("ADCOLONY_APPID", "ac", "FLURRY_KEY", "fk", "AADS_TAPJOY_VIDEO_ADS_ENABLED", "yes"));
        // An empty map with null callbacks, user id and offer-wall list throws instead of
        // returning null.
        assertThrows(IllegalArgumentException.class,
                () -> mFactory.createVideoAds(null, new HashMap<String, String>(), false, null, null));
    }
}
