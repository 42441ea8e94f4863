/*
 * Tests Analytics, which passes calls on to a list of AnalyticsImpl back-ends, here one back-end
 * that records each call as a pipe-joined string. Analytics also receives events published on a
 * LocalBroadcastManagerEventBus, delivered once the main looper is idled, until it is destroyed.
 * Tests check session nesting and how the typed event methods turn their arguments into a name,
 * three subtypes, a value, a level and a JSON data object. They also check cent prices and how the
 * default data map copes with a refused device id.
 */
package com.nordanix.plugins.astats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.nordanix.plugins.aads.util.LocalBroadcastManagerEventBus;
import com.unity3d.player.UnityPlayer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /** The recording back-end. */
    private final List<String> mGot = new ArrayList<String>();
    private LocalBroadcastManagerEventBus mBus;
    private Analytics mAnalytics;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        AnalyticsImpl rec = new AnalyticsImpl() {
            public void startSession(boolean appStart) { mGot.add("start " + appStart); }
            public void stopSession() { mGot.add("stop"); }
            // Nulls print as "null", so an empty string turned into null shows up here as null.
            public void logEvent(String n, String s1, String s2, String s3, Integer v, Integer l, JSONObject d) {
                mGot.add(n + "|" + s1 + "|" + s2 + "|" + s3 + "|" + v + "|" + l + "|" + d);
            }
            public void trackRevenueInUsd(BigDecimal p, String s1, String s2, String s3, JSONObject d) {
                mGot.add("$" + p + "|" + s1 + "|" + s2 + "|" + s3 + "|" + d);
            }
        };
        mBus = LocalBroadcastManagerEventBus.getInstance(activity);
        // One back-end, so each Analytics call adds at most the records that back-end makes.
        mAnalytics = new Analytics(Collections.singletonList(rec), mBus, AnalyticsData.buildDefault(activity));
    }

    /**
     * Compares the whole record so far, order included, so every test lists all calls up to that
     * point.
     */
    private void expect(String... got) {
        assertEquals(Arrays.asList(got), mGot);
    }

    @Test
    public void nestedSessionsStartAndStopOnce() {
        mAnalytics.startSession();
        // Starts are counted: only the first reaches the back-end, and only the stop that balances
        // it sends "stop".
        mAnalytics.startSession();
        mAnalytics.stopSession();
        expect("start true");
        mAnalytics.stopSession();
        expect("start true", "stop");
    }

    @Test
    public void extraStopOnlyWarnsAndDestroyStopsOnce() {
        mAnalytics.startSession();
        mAnalytics.stopSession();
        // This extra stop, with no session open, records nothing.
        mAnalytics.stopSession();
        // A session started after the first is not an app start, so it records "start false".
        mAnalytics.startSession();
        mAnalytics.startSession();
        // destroy stops the open session once, though it was started twice; the second destroy and
        // the later event record nothing.
        mAnalytics.destroy();
        mAnalytics.destroy();
        mAnalytics.logTutorialStepCompleted("s", 1, null, 1);
        expect("start true", "stop", "start false", "stop");
    }

    // The string-typed entry point parses v, l and the JSON, merges the pairs
    @Test
    public void stringEventIsParsedAndMerged() {
        // s1 "" and s3 null both become null, "5" parses to 5 and "" for l to null; the pairs b=x
        // and a=2 are merged into {"a":1}, and a becomes the string "2".
        mAnalytics.logEvent("lvl", "", "s2", null, "5", "", "{\"a\":1}", new String[] {"b", "x", "a", "2"});
        // 199 cents become $1.99, and the empty and null strings become null.
        mAnalytics.trackRevenueInCents(199, "shop", "", null, "", null);
        expect("lvl|null|s2|null|5|null|{\"a\":\"2\",\"b\":\"x\"}", "$1.99|shop|null|null|null");
    }

    @Test
    public void eventMethodsBuildTheirEvents() {
        // MIN_VALUE marks an int argument as left out: the purchase's data has no sc, and the
        // sink's data has neither hc nor sc.
        int none = Integer.MIN_VALUE;
        // One purchase produces two records: the IAP_SUCCESS event and a $1.99 revenue record.
        mAnalytics.logInAppPurchaseInCents(199, "gold", "m1", "", "3", 10, none, -1);
        mAnalytics.logTutorialStepCompleted("", 2, "t1", 30);
        mAnalytics.logMissionFailed("died", "m2", "boss", null, 1, 2, -1);
        // Currency "hc" gives HC_SINK with no cur key, while "gems" below gives TC_SOURCE with cur
        // set to gems.
        mAnalytics.logCurrencySink(5, "hc", "sword", "", null, null, null, none, none, -1);
        mAnalytics.logCurrencySource(7, "gems", "quest", "q", null, null, null, none, 4, -1);
        // The tier is the event name and goes into the data, along with make (Build.MODEL) and
        // device.
        mAnalytics.logDeviceTier(2);
        expect("null|IAP|IAP_SUCCESS|null|199|null|{\"iap_pack\":\"gold\",\"mid\":\"m1\",\"tier\":\"3\",\"hc\":10}",
               "$1.99|null|null|null|null",
               "null|PROG|TUTORIAL_STEP_COMPLETED|null|null|2|{\"tid\":\"t1\",\"tig\":30}",
               "null|PROG|MISSION_FAILED|died|null|null|{\"mid\":\"m2\",\"mt\":\"boss\",\"hc\":1,\"sc\":2}",
               "null|ECO|HC_SINK|null|5|null|{\"item\":\"sword\"}",
               "null|ECO|TC_SOURCE|null|7|null|{\"source\":\"quest\",\"source_type\":\"q\",\"cur\":\"gems\",\"sc\":4}",
               "2|SDK|ANDROID|DEVICE_TIER|null|null|{\"make\":\"" + Build.MODEL + "\",\"device\":\""
                   + Build.DEVICE + "\",\"tier\":2}");
    }

    @Test
    public void negativeOrNullPriceThrows() {
        // Both throw before anything reaches the back-end, as the empty expect() confirms.
        assertThrows(IllegalArgumentException.class, () -> mAnalytics.trackRevenueInCents(-1, null, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> mAnalytics.logInAppPurchaseInUsd(null, "g", null, null, null, 0, 0, 0));
        expect();
    }

    @Test
    public void refusedDeviceIdLeavesTheRestOfTheMap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The permission is granted but the telephony shadow refuses the read, so only the device
        // id is missing and the model is still filled in.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        Map<Integer, String> data = AnalyticsData.buildDefault(activity);
        assertEquals(null, data.get(AnalyticsData.DEVICE_ID));
        assertEquals(Build.MODEL, data.get(AnalyticsData.DEVICE_MODEL));
    }

    @Test
    public void busEventsAreLoggedUntilDestroy() {
        mAnalytics.startSession();
        Intent intent = new Intent(AnalyticsSubscriber.ACTION_LOG_EVENT)
            .putExtra("name", "lvl").putExtra("st1", "PROG").putExtra("v", "3").putExtra("data", "{\"k\":1}");
        // publish only queues the intent; idling the looper delivers it, and "v" arrives as the
        // string "3" and is recorded as 3.
        mBus.publish(intent);
        shadowOf(Looper.getMainLooper()).idle();
        expect("start true", "lvl|PROG|null|null|3|null|{\"k\":1}");
        mAnalytics.destroy();
        // After destroy the receiver is gone, so this publish records nothing; destroy itself
        // recorded "stop" for the open session.
        mBus.publish(intent);
        shadowOf(Looper.getMainLooper()).idle();
        expect("start true", "lvl|PROG|null|null|3|null|{\"k\":1}", "stop");
    }
}
