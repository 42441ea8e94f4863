/*
 * Checks MoPubGlu from AAdsFactory or built directly: preload and show events, one placement per
 * ad unit at a time, the expiration and show timeouts, a failed load, and the local extras filled
 * from networks the same factory created earlier. Instances come from create(), which attaches the
 * shared listener; events are kept as strings, and SDK calls are read back from the log of each
 * tag.
 */
package com.nordanix.plugins.aads.mopub;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
public class MoPubGluTest {
    private static final String MAPPING = "AADS_MOPUB_INTERSTITIAL_ADUNIT_MAPPING";

    private final List<String> mEvents = new ArrayList<String>();
    private final PlacementManager.ActivityListener mListener = new PlacementManager.ActivityListener() {
        @Override
        public void onPlacementStatusChanged(PlacementManager.StatusChange c) {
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

    private static List<String> log(String tag) {
        List<String> ret = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            ret.add(item.msg);
        }
        return ret;
    }

    private static void idleFor(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // Runs init's posted set-up, so the interstitials exist.
    private MoPubGlu create(AAdsFactory factory, String... kv) {
        MoPubGlu glu = factory.createMoPub(props(kv));
        glu.addActivityListener(mListener);
        idleFor(0);
        return glu;
    }

    @Test
    public void preloadsThenShowsPlacement() {
        // Preloading menu, two seconds of looper time, then show gives the full PRELOADED,
        // STARTED, FINISHED sequence.
        MoPubGlu glu = create(mFactory, MAPPING, "menu;u1");
        glu.preload("menu");
        idleFor(2);
        glu.show("menu");
        idleFor(0);
        assertEquals(asList("menu PRELOADED", "menu STARTED", "menu FINISHED"), mEvents);
    }

    @Test
    public void adUnitServesOnePlacementAtATimeAndBroadcastReachesShow() {
        // menu and shop share u1; menu claims it on preload, even though after idleFor(0) no
        // PRELOADED event has arrived, so the broadcast show for shop fails naming menu.
        MoPubGlu glu = create(mFactory, MAPPING, "menu;u1|shop;u1");
        glu.preload("menu");
        idleFor(0);
        MoPubGlu.broadcastShow(mActivity, "shop");
        idleFor(0);
        assertEquals(asList("shop FAILED Ad unit is currently used by menu"), mEvents);
    }

    @Test
    public void timeoutsAndFailedLoadReportFailed() {
        // An expiration timeout of 0 s: a's preload reports a timeout and the later show of b on
        // the same unit reports 'Show has timed out'.
        MoPubGlu glu = create(mFactory, MAPPING, "*;u1", "AADS_MOPUB_INTERSTITIAL_EXPIRATION_TIMEOUT_SECONDS", "0");
        glu.preload("a");
        idleFor(0);
        glu.show("b");
        idleFor(0);
        // A separate instance with a show timeout of 0 s: c fails with 'Too late to show an ad'.
        create(mFactory, MAPPING, "*;u2", "AADS_MOPUB_INTERSTITIAL_SHOW_TIMEOUT_SECONDS", "0").show("c");
        idleFor(0);
        // A failed load needs an empty ad unit id, which the factory's mapping can't carry.
        MoPubGlu noFill = new MoPubGlu(getMainLooper(), "", new HashMap<String, String>(), new SimpleAdTimer(0), 8000, 60000);
        // Built outside the factory, so init is called by hand with empty extras, and idleFor(0)
        // then runs its set-up.
        noFill.init(new UnityAAdsPlatformEnvironment(), new HashMap<String, Object>());
        noFill.addActivityListener(mListener);
        idleFor(0);
        noFill.preload("d");
        idleFor(2);
        assertEquals(asList("a FAILED Preload has timed out", "b FAILED Show has timed out",
                "c FAILED Too late to show an ad", "d FAILED Failed with code NETWORK_NO_FILL"), mEvents);
    }

    @Test
    public void localExtrasCarryNetworksCreatedFirst() {
        // With no mapping property the factory gives null rather than a MoPubGlu.
        assertNull(mFactory.createMoPub(props()));
        mFactory.createFacebookAds(props());
        // u1's local extras name facebook, made on this factory just above, and applovin and
        // inmobi from the properties passed here; InMobi itself is initialised once with im1.
        create(mFactory, MAPPING, "*;u1", "AADS_INMOBI_APPID", "im1", "AADS_APPLOVIN_SDK_KEY", "k");
        // A fresh factory has made no other network, so u2's extras are empty.
        create(new AAdsFactory(new UnityAAdsPlatformEnvironment()), MAPPING, "*;u2");
        assertEquals(asList("MoPubInterstitial u1", "setLocalExtras u1 [applovin, facebook, inmobi, inmobi-default-placement, inmobi-placement-mapping]",
                "MoPubInterstitial u2", "setLocalExtras u2 []"), log("MoPub"));
        assertEquals(asList("initialize im1"), log("InMobi"));
    }
}
