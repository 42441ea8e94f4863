/*
 * Drives Advertising objects made by AAdsFactory under Robolectric: which network presents each
 * interstitial placement, the rules that hold an ad back, PlayHaven's pacing, where the offer wall
 * goes, and how properties are parsed. Rule inputs go into shared preferences through prefs(), and
 * idle() moves the paused main looper's clock so waits run out. Outcomes are read through shown(),
 * which merges caught bus broadcasts with PlayHaven's logged showContent calls.
 */
package com.nordanix.plugins.aads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import com.nordanix.plugins.aads.playhaven.PlayHaven2x;
import com.nordanix.plugins.aads.util.LocalBroadcastManagerEventBus;
import com.nordanix.plugins.aads.util.StringUtils;
import com.nordanix.plugins.aads.util.Subscriber;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingTest {
    private static final String PREFIX = "com.nordanix.plugins.aads.";
    /**
     * Filled both by the bus receiver and by shown() from PlayHaven logs; shown() empties it after
     * each read, so each assertion sees only what happened since the previous one.
     */
    private final List<String> mShown = new ArrayList<String>();
    private int mLogsSeen;
    private Activity mActivity;
    private AAdsFactory mFactory;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = mActivity;
        mFactory = new AAdsFactory(new UnityAAdsPlatformEnvironment());
        // Catches Facebook and MoPub show requests and the SponsorPay wall launch, each recorded
        // as the action minus PREFIX plus the placement extra, which reads 'null' when the intent
        // carries none.
        IntentFilter filter = new IntentFilter(PREFIX + "facebook.SHOW");
        filter.addAction(PREFIX + "mopub.SHOW");
        filter.addAction(PREFIX + "sponsorpay.LAUNCH_OFFER_WALL");
        LocalBroadcastManagerEventBus.getInstance().subscribe(this, new Subscriber() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mShown.add(intent.getAction().substring(PREFIX.length()) + " " + intent.getStringExtra("placement"));
            }
        }, filter);
    }

    @After
    public void tearDown() {
        LocalBroadcastManagerEventBus.getInstance().unsubscribe(this);
    }

    private static Map<String, String> props(String... kv) {
        Map<String, String> ret = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            ret.put(kv[i], kv[i + 1]);
        }
        return ret;
    }

    private SharedPreferences.Editor prefs() {
        return mActivity.getSharedPreferences("glushared", 0).edit();
    }

    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** What was shown (bus broadcasts and PlayHaven content) since the last call. */
    private String shown() {
        // Runs due main-thread work first, so posted broadcasts and PlayHaven calls are in before
        // reading.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PlayHaven");
        for (ShadowLog.LogItem item : logs.subList(mLogsSeen, logs.size())) {
            if (item.msg.startsWith("showContent ")) {
                mShown.add("playhaven " + item.msg.substring("showContent ".length()));
            }
        }
        mLogsSeen = logs.size();
        String ret = TextUtils.join(",", mShown);
        mShown.clear();
        return ret;
    }

    private Advertising createPlayHavenAndAdvertising() {
        mFactory.createPlayHaven(new PlayHaven2x.Callbacks() {
        }, props("PLAYHAVEN_TOKEN", "tok", "PLAYHAVEN_SECRET", "sec", "PLAYGAMES_APPID", "42"), false);
        return mFactory.createAdvertising(props(), false);
    }

    @Test
    public void adPlacementShowsThroughMoPubOnceRulesPass() {
        // Run count 3 with the tutorial done, plus 60 s of looper time, gets past every rule, and
        // MoPub, listing level_end, presents it.
        prefs().putInt("run-count", 3).putBoolean("tutorial-complete", true).commit();
        Advertising ads = mFactory.createAdvertising(props("AADS_ADVERTISING_MOPUB_SUPPORTED_PLACEMENTS", "level_end"), false);
        idle(60);
        ads.showInterstitial("level_end");
        assertEquals("mopub.SHOW level_end", shown());
    }

    @Test
    public void offerWallOpensTapjoyByDefault() {
        mFactory.createAdvertising(props(), false).launchOfferWall();
        // With no OFFER_WALL_ADVERTIZER the wall goes to Tapjoy, seen as its first log message.
        assertEquals("showOffers", ShadowLog.getLogsForTag("Tapjoy").get(0).msg);
    }

    @Test
    public void nonAdPlacementShowsPlayHavenContent() {
        // menu is in no network's list and no preferences are written, yet PlayHaven shows it with
        // the token from its properties.
        createPlayHavenAndAdvertising().showInterstitial("menu");
        assertEquals("playhaven menu token=tok", shown());
    }

    @Test
    public void playHavenHoldsBackContentForTenSecondsAfterAnyShowButNeverMoreGames() {
        // Trace: menu shows at 0 s; at 5 s pause is held while more_games shows anyway; at 10 s
        // menu is held, ten seconds not having passed since more_games; at 15 s menu shows again.
        Advertising ads = createPlayHavenAndAdvertising();
        ads.showInterstitial("menu");
        idle(5);
        ads.showInterstitial("pause");
        ads.showInterstitial("more_games");
        idle(5);
        ads.showInterstitial("menu");
        assertEquals("playhaven menu token=tok,playhaven more_games token=tok", shown());
        idle(5);
        ads.showInterstitial("menu");
        assertEquals("playhaven menu token=tok", shown());
    }

    @Test
    public void adPresenterIsMoPubOverFacebookOverDefault() {
        // Debug on, so no rule holds anything back: fb, though only in Facebook's list, goes to
        // MoPub like mp, and the padded ' | mp |' still yields mp.
        Advertising ads = mFactory.createAdvertising(props("AADS_ADVERTISING_FACEBOOK_SUPPORTED_PLACEMENTS", "fb",
                "AADS_ADVERTISING_MOPUB_SUPPORTED_PLACEMENTS", " | mp |"), true);
        ads.showInterstitial("fb");
        ads.showInterstitial("mp");
        assertEquals("mopub.SHOW fb,mopub.SHOW mp", shown());
        // Without a MoPub list Facebook presents placements from any list, PlayHaven's ph
        // included, while menu, in no list, goes to the default network mopub.
        ads = mFactory.createAdvertising(props("AADS_ADVERTISING_FACEBOOK_SUPPORTED_PLACEMENTS", "fb",
                "AADS_ADVERTISING_PLAYHAVEN_SUPPORTED_PLACEMENTS", "ph", "AADS_ADVERTISING_DEFAULT_INTERSTITIAL", "mopub"), true);
        ads.showInterstitial("fb");
        ads.showInterstitial("ph");
        ads.showInterstitial("menu");
        assertEquals("facebook.SHOW fb,facebook.SHOW ph,mopub.SHOW menu", shown());
    }

    @Test
    public void adIsHeldBackByRunCountTutorialWithSessionTimeAndLifetimeValue() {
        Map<String, String> p = props("AADS_ADVERTISING_PLAYHAVEN_SUPPORTED_PLACEMENTS", "ad",
                "AADS_ADVERTISING_DEFAULT_INTERSTITIAL", "mopub", "AADS_ADVERTISING_DELAY_SINCE_RESUME_MS", "0");
        prefs().putInt("run-count", 2).putBoolean("tutorial-complete", true).commit();
        mFactory.createAdvertising(p, false).showInterstitial("ad");
        assertEquals("", shown());

        // Run count 3 but tutorial open, with 500 in total-session-duration and the resume delay
        // set to 0 in p: the show straight after resume is held, the one 50 s later goes through.
        prefs().putInt("run-count", 3).putBoolean("tutorial-complete", false).putLong("total-session-duration", 500).commit();
        Advertising ads = mFactory.createAdvertising(p, false);
        idle(50);
        ads.pause();
        idle(100);
        ads.resume();
        ads.showInterstitial("ad");
        assertEquals("", shown());
        idle(50);
        ads.showInterstitial("ad");
        assertEquals("mopub.SHOW ad", shown());

        // Written after ads was built, yet a lifetime value of 1 cent already holds the next show
        // back, so preferences are read at show time.
        prefs().putLong("lifetime-value-cents", 1).commit();
        ads.showInterstitial("ad");
        assertEquals("", shown());
    }

    @Test
    public void adWaitsAfterEveryResumeUnlessDebugIgnoresTheRules() {
        // No resume delay property here: 59 s after creation is held, 60 s passes, and a pause and
        // resume start the wait over.
        prefs().putInt("run-count", 3).putBoolean("tutorial-complete", true).commit();
        Map<String, String> p = props("AADS_ADVERTISING_FACEBOOK_SUPPORTED_PLACEMENTS", "ad");
        Advertising ads = mFactory.createAdvertising(p, false);
        idle(59);
        ads.showInterstitial("ad");
        assertEquals("", shown());
        idle(1);
        ads.showInterstitial("ad");
        assertEquals("facebook.SHOW ad", shown());
        ads.pause();
        ads.resume();
        ads.showInterstitial("ad");
        assertEquals("", shown());

        prefs().putInt("run-count", 0).putBoolean("tutorial-complete", false).putLong("lifetime-value-cents", 5).commit();
        mFactory.createAdvertising(p, true).showInterstitial("ad");
        assertEquals("facebook.SHOW ad", shown());
    }

    @Test
    public void offerWallGoesToSponsorPayOverTheBusAndFailsForTrialPayAndUnknown() {
        mFactory.createAdvertising(props("OFFER_WALL_ADVERTIZER", "sponsorpay"), false).launchOfferWall();
        assertEquals("sponsorpay.LAUNCH_OFFER_WALL null", shown());
        // Both values throw UnsupportedOperationException, and the final check shows Tapjoy was
        // called for neither.
        for (String type : new String[] {"trialpay", "Tapjoy"}) {
            try {
                mFactory.createAdvertising(props("OFFER_WALL_ADVERTIZER", type), false).launchOfferWall();
                fail(type);
            } catch (UnsupportedOperationException expected) {
            }
        }
        assertTrue(ShadowLog.getLogsForTag("Tapjoy").isEmpty());
    }

    @Test
    public void factoryRejectsUnknownDefaultNetworkAndMalformedProperties() {
        // The default network is checked when Advertising is built; '3|4' is not a number; and in
        // the mapping the entry 'menu' has no id, so the error names property and value.
        try {
            mFactory.createAdvertising(props("AADS_ADVERTISING_DEFAULT_INTERSTITIAL", "admob"), false);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Unknown network 'admob'", e.getMessage());
        }
        try {
            mFactory.createAdvertising(props("AADS_ADVERTISING_MIN_RUN_COUNT", "3|4"), false);
            fail();
        } catch (NumberFormatException expected) {
        }
        try {
            mFactory.createFacebookAds(props("AADS_FACEBOOK_INTERSTITIAL_PLACEMENT_MAPPING", "*;a~~menu"));
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("'AADS_FACEBOOK_INTERSTITIAL_PLACEMENT_MAPPING', value '*;a~~menu"));
        }
    }

    @Test
    public void stringUtilsParseListsMapsTablesAndLongs() {
        // Splits on '|', trims, drops empty items and keeps inner spaces; null gives an empty
        // list.
        assertEquals(Arrays.asList("a", "b c"), StringUtils.parseList(" a || b c |"));
        assertTrue(StringUtils.parseList(null).isEmpty());

        // Each entry splits at its first ';' only, so 'a;b;c' maps a to 'b;c', and keys and values
        // are trimmed; null gives an empty map.
        Map<String, String> map = StringUtils.parseMap(" * ; x |a;b;c", "\\|", ";");
        assertEquals("x", map.remove("*"));
        assertEquals("{a=b;c}", new TreeMap<String, String>(map).toString());
        assertTrue(StringUtils.parseMap(null, "\\|", ";").isEmpty());
        // Rejected: no separator, empty value, empty key, and an empty entry between '||', which
        // parseList would simply skip.
        for (String bad : new String[] {"a", "a; ", ";b", "a;b||c;d"}) {
            try {
                StringUtils.parseMap(bad, "\\|", ";");
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }

        // Three columns: the fourth cell x is dropped, the blank row is skipped, and t is padded
        // with empty cells.
        assertEquals("[[s, i, 5], [t, , ]]",
                Arrays.deepToString(StringUtils.parseTable("s;i;5;x| |t", "\\|", ";", 3).toArray()));

        // null or blank gives the default, surrounding spaces are trimmed, and any other
        // non-number throws.
        assertEquals(7, StringUtils.parseLong(null, 7));
        assertEquals(7, StringUtils.parseLong(" ", 7));
        assertEquals(42, StringUtils.parseLong(" 42 ", 7));
        try {
            StringUtils.parseLong("4x", 7);
            fail();
        } catch (NumberFormatException expected) {
        }
    }
}
