package com.nordanix.plugins.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.nordanix.plugins.aads.AAdsFactory;
import com.nordanix.plugins.aads.Advertising;
import com.nordanix.plugins.aads.OfferWallData;
import com.nordanix.plugins.aads.PlacementManager;
import com.nordanix.plugins.aads.Reward;
import com.nordanix.plugins.aads.UnityAAdsPlatformEnvironment;
import com.nordanix.plugins.aads.facebook.FacebookAds;
import com.nordanix.plugins.aads.mopub.MoPubGlu;
import com.nordanix.plugins.aads.playhaven.PlayHaven2x;
import com.nordanix.plugins.aads.sponsorpay.SponsorPay;
import com.nordanix.plugins.aads.trialpay.TrialPay;
import com.nordanix.plugins.aads.util.LocalBroadcastManagerEventBus;
import com.nordanix.plugins.aads.video.VideoAds;
import com.nordanix.plugins.ajavatools.AJTGameInfo;
import com.nordanix.plugins.ajavatools.AJTUtil;
import com.nordanix.plugins.ajavatools.UnityAJTUtil;
import com.nordanix.plugins.asocial.ASocial;
import com.nordanix.plugins.asocial.UnityASocialPlatformEnvironment;
import com.nordanix.plugins.asocial.amazon.AmazonGameCircleCallbacks;
import com.nordanix.plugins.asocial.amazon.AmazonGameCircleGlu;
import com.nordanix.plugins.astats.Analytics;
import com.nordanix.plugins.astats.AnalyticsData;
import com.nordanix.plugins.astats.AnalyticsImpl;
import com.nordanix.plugins.astats.AnalyticsSubscriber;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Plays Unity's part: makes the game's activity, implements the callbacks Unity implements, starts
 * each plug-in's jobs and prints what comes back. Run with `mvn -B -Pexample test`.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    private Activity mActivity;

    @Test
    public void run() throws Exception {
        // The game was opened through a link: its URI is the launch URI.
        mActivity = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("game://gift/7"))).setup().get();
        UnityPlayer.currentActivity = mActivity;
        analytics();
        ads();
        offersAndVideo();
        social();
        javaTools();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String line) {
        System.out.println("UNITY <- " + line);
    }

    // Analytics sessions, events, and events that arrive on the event bus.
    private void analytics() {
        AnalyticsImpl printer = new AnalyticsImpl() {
            public void startSession(boolean appStart) { print("analytics: start session, appStart=" + appStart); }
            public void stopSession() { print("analytics: stop session"); }
            public void logEvent(String name, String st1, String st2, String st3, Integer v, Integer l, JSONObject data) {
                print("analytics: event " + name + " " + st1 + "/" + st2 + "/" + st3 + " v=" + v + " l=" + l + " " + data);
            }
            public void trackRevenueInUsd(BigDecimal price, String st1, String st2, String st3, JSONObject data) {
                print("analytics: revenue $" + price + " " + st1 + "/" + st2 + "/" + st3 + " " + data);
            }
        };
        LocalBroadcastManagerEventBus bus = LocalBroadcastManagerEventBus.getInstance(mActivity);
        Analytics analytics = new Analytics(Collections.singletonList(printer), bus, AnalyticsData.buildDefault(mActivity));
        analytics.startSession();
        analytics.startSession();
        analytics.logEvent("level_up", "PROG", "", null, "5", null, "{\"hero\":\"ana\"}", new String[] {"mode", "hard"});
        analytics.logInAppPurchaseInCents(199, "gold_pack", "m1", "boss", "2", 10, 20, 300);
        analytics.logTutorialStepCompleted("open_shop", 3, "tut1", 40);
        analytics.logMissionCompleted("m1", "boss", "2", 12, 20, 320);
        analytics.logCurrencySink(50, "sc", "sword", "weapons", "m1", null, null, 12, 70, 330);
        analytics.logDeviceTier(2);
        bus.publish(new Intent(AnalyticsSubscriber.ACTION_LOG_EVENT)
                .putExtra("name", "from_bus").putExtra("st1", "SDK").putExtra("v", "7").putExtra("data", "{\"k\":1}"));
        idle();
        analytics.stopSession();
        analytics.destroy();
        bus.publish(new Intent(AnalyticsSubscriber.ACTION_LOG_EVENT).putExtra("name", "too_late"));
        idle();
    }

    // Interstitials, routing and the offer wall.
    private void ads() {
        AAdsFactory factory = new AAdsFactory(new UnityAAdsPlatformEnvironment());
        Map<String, String> props = new HashMap<String, String>();
        props.put("AADS_FACEBOOK_INTERSTITIAL_PLACEMENT_MAPPING", "menu;fb-menu~~*;fb-default");
        props.put("AADS_MOPUB_INTERSTITIAL_ADUNIT_MAPPING", "*;mopub-unit");
        props.put("AADS_INMOBI_APPID", "inmobi-app");
        props.put("AADS_ADVERTISING_MOPUB_SUPPORTED_PLACEMENTS", "level_end");
        props.put("PLAYHAVEN_TOKEN", "demo-token");
        props.put("PLAYHAVEN_SECRET", "demo-secret");
        PlacementManager.ActivityListener printer = new PlacementManager.ActivityListener() {
            public void onPlacementStatusChanged(PlacementManager.StatusChange c) {
                print(c.source.getClass().getSimpleName() + ": " + c.placement + " " + c.status
                        + (c.error == null ? "" : " (" + c.error.getMessage() + ")"));
            }
        };
        FacebookAds facebook = factory.createFacebookAds(props);
        facebook.addActivityListener(printer);
        facebook.preload("menu");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        facebook.show("menu");
        idle();
        FacebookAds.broadcastShow(mActivity, "shop");
        idle();
        MoPubGlu mopub = factory.createMoPub(props);
        mopub.addActivityListener(printer);
        idle();
        mopub.preload("level_end");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        factory.createPlayHaven(new PlayHaven2x.Callbacks() {
        }, props, false);
        Advertising ads = factory.createAdvertising(props, true);
        ads.showInterstitial("menu");
        ads.showInterstitial("menu");
        ads.showInterstitial("more_games");
        ads.showInterstitial("level_end");
        idle();
        ads.pause();
        ads.resume();
        print("offer wall: " + ads.getOfferWallType());
        ads.launchOfferWall();
    }

    // SponsorPay, video ads set-up, TrialPay set-up.
    private void offersAndVideo() {
        AAdsFactory factory = new AAdsFactory(new UnityAAdsPlatformEnvironment());
        SponsorPay sponsorPay = factory.createSponsorPay(new SponsorPay.Callbacks() {
            public void onSponsorPayRewardReceived(Reward reward) {
                print("SponsorPay reward: " + reward.getAmount() + " " + reward.getItem() + " (" + reward.getNetwork() + ")");
            }
        }, "example-app", "player-1", "example-secret", "Coins");
        sponsorPay.startSession();
        com.sponsorpay.SponsorPay.creditCoins("example-app", "player-1", 2.9);
        sponsorPay.queryRewards();
        idle();
        sponsorPay.launchOfferWall("hc");
        print("SponsorPay offer wall for: "
                + shadowOf(mActivity).getNextStartedActivity().getStringExtra(SponsorPayPublisher.EXTRA_CURRENCY_NAME));
        sponsorPay.reportActionCompletion("tutorial-done");
        sponsorPay.destroy();

        Map<String, String> props = new HashMap<String, String>();
        props.put("ADCOLONY_APPID", "example-adcolony");
        props.put("ADCOLONY_VIDEO_ZONE_IDS", "zone-1");
        props.put("FLURRY_KEY", "example-flurry");
        props.put("FLURRY_CLIPS_ADSPACE", "clips");
        props.put("AADS_TAPJOY_VIDEO_ADS_ENABLED", "true");
        props.put("AADS_TRIALPAY_TOUCHPOINT", "store");
        props.put("AADS_TRIALPAY_VIC", "example-vic");
        print("video ads set up: " + (factory.createVideoAds(new VideoAds.Callbacks() {
        }, props, true, "player-1", new ArrayList<OfferWallData>()) != null));
        idle();
        factory.createTrialPay(new TrialPay.Callbacks() {
        }, props, false);
    }

    // Lifecycle hand-on, Amazon GameCircle.
    private void social() {
        ASocial.Init(false);
        ASocial.onStart();
        ASocial.onActivityResult(ASocial.FACEBOOK_AUTHORIZE_ACTIVITY_RESULT_CODE_1, Activity.RESULT_OK, null);
        Bundle state = new Bundle();
        ASocial.onSaveInstanceState(state);
        print("ASocial saved state: " + state.getString("com.facebook.Session.state"));
        ASocial.onStop();

        AmazonGameCircleGlu.Init(new UnityASocialPlatformEnvironment(), new AmazonGameCircleCallbacks() {
            public void onAmazonGamesClientServiceReady(boolean ready) { print("GameCircle ready: " + ready); }
            public void onGetPlayerNameComplete(String name) { print("GameCircle player: " + name); }
            public void onUpdateProgressComplete(String result) { print("GameCircle progress: " + result); }
            public void onGetAchivementPercentileComplete(float percent) { print("GameCircle percent: " + percent); }
            public void onAchievementHiddenComplete(boolean hidden) { print("GameCircle hidden: " + hidden); }
            public void onAchievementUnlockedComplete(boolean unlocked) { print("GameCircle unlocked: " + unlocked); }
            public void onSubmitScoreComplete(String result) { print("GameCircle submitted: " + result); }
            public void onLeaderboardRetrievedSuccessfully(String id, String filter, int count) {
                print("GameCircle " + id + " " + filter + ": " + count + " entries, first "
                        + AmazonGameCircleGlu.getLeaderboardPlayerName(0) + " " + AmazonGameCircleGlu.getLeaderboardScore(0)
                        + " rank " + AmazonGameCircleGlu.getLeaderboardRank(0));
            }
            public void onLeaderboardRetrievalFailed(String id, String error) { print("GameCircle " + id + " failed: " + error); }
            public void onGetLBScoreComplete(String id, long score) { print("GameCircle best on " + id + ": " + score); }
            public void onGetLBRankComplete(String id, int rank) { print("GameCircle rank on " + id + ": " + rank); }
        }, 6, true);
        idle();
        AmazonGameCircleGlu.GetPlayerName();
        AmazonGameCircleGlu.UpdateProgress("first-win", 100f);
        AmazonGameCircleGlu.GetAchivementPercentileComplete("first-win");
        AmazonGameCircleGlu.IsAchievementUnlocked("first-win");
        AmazonGameCircleGlu.SubmitScore("high-scores", 1200);
        AmazonGameCircleGlu.getLeaderboards("high-scores", "GLOBAL_ALL_TIME");
        AmazonGameCircleGlu.getLeaderboards("high-scores", "NEXT_DOOR");
        AmazonGameCircleGlu.GetLBScore("high-scores", "GLOBAL_WEEK");
        AmazonGameCircleGlu.GetLBRank("high-scores", "GLOBAL_WEEK");
        AmazonGameCircleGlu.SetPopUpLocation(4);
        AmazonGameCircleGlu.onPause(true);
        AmazonGameCircleGlu.onPause(false);
        idle();
    }

    // Game info, properties, launch tools, run counts, OBB plan, integrity.
    private void javaTools() throws Exception {
        // The game's manifest meta-data, which Unity's build writes.
        Bundle meta = new Bundle();
        meta.putString("OBB_ENABLED", "true");
        meta.putString("OBB_MAIN_FILENAME", "main.1.obb");
        meta.putString("AUC_INTEGRITY_GAME_OBJECT", "AJavaTools");
        meta.putString("AUC_INTEGRITY_CALLBACK", "OnIntegrityChecked");
        PackageInfo game = shadowOf(mActivity.getPackageManager()).getInternalMutablePackageInfo(mActivity.getPackageName());
        game.applicationInfo.metaData = meta;
        game.versionName = "1.4.2";
        game.versionCode = 42;
        // A device has the game's APK here; Robolectric's app has none, so a small zip stands in.
        File apk = new File(mActivity.getCacheDir(), "game.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("assets/a.txt"));
        zip.write("hello".getBytes());
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.close();
        ReflectionHelpers.setField(ReflectionHelpers.getField(mActivity.getBaseContext(), "mPackageInfo"), "mAppDir", apk.getPath());

        UnityAJTUtil ajt = new UnityAJTUtil();
        print("game: " + AJTGameInfo.getPackageName() + " " + AJTGameInfo.getVersionName() + " (" + AJTGameInfo.getVersionCode()
                + "), files " + AJTGameInfo.getFilesPath() + ", main OBB " + AJTGameInfo.getObbPath("main"));
        print("properties: " + Arrays.toString(ajt.getProperties()));
        print("runs " + ajt.getRunCount() + ", this version " + ajt.getRunCountThisVersion() + ", restored " + ajt.isDataRestored());
        print("OBB download plan: '" + ajt.getObbDownloadPlan() + "'");
        print("launch com.example.other: " + ajt.launchGame("com.example.other", "https://example.com/other")
                + ", started " + shadowOf(mActivity).getNextStartedActivity());
        ajt.sendBroadcast("com.example.game.PING", "game://ping");
        print("broadcast: " + shadowOf(mActivity.getApplication()).getBroadcastIntents());
        print("launch URI: " + ajt.consumeLaunchUriString() + ", then " + ajt.consumeLaunchUriString());
        try {
            ajt.verifySignature();
        } catch (SecurityException e) {
            print("verifySignature: " + e.getMessage());
        }
        print("zip entries: " + ajt.listFilesInZip(apk.getPath()).replace('\u0000', ','));
        ajt.runIntegrityChecks();
        AJTUtil.runIntegrityChecks().get(); // one background thread: the first run has sent its report
        ajt.relaunchGame(1000);
        print("relaunch: finishing " + mActivity.isFinishing());
    }
}
