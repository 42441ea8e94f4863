/*
 * Checks SponsorPay: rewards are paid in whole coins and queries repeat until the server has
 * nothing new, walls open by currency id or, by broadcast, the first one, only between init and
 * destroy, and each wall has one query in flight until an answer or error frees it. Coins are
 * credited through com.sponsorpay.SponsorPay.creditCoins under an app id unique to the test,
 * rewards are collected by the callbacks, and answer() counts requestNewCoins calls after running
 * posted work.
 */
package com.nordanix.plugins.aads.sponsorpay;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.nordanix.plugins.aads.AAdsFactory;
import com.nordanix.plugins.aads.Reward;
import com.nordanix.plugins.aads.UnityAAdsPlatformEnvironment;
import com.nordanix.plugins.aads.util.LocalBroadcastManagerEventBus;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SponsorPayTest {
    // The stand-in's currency server outlives a test: one app per test.
    private final String mApp = "app" + System.nanoTime();
    private final List<Reward> mRewards = new ArrayList<Reward>();
    private final SponsorPay.Callbacks mCallbacks = new SponsorPay.Callbacks() {
        @Override
        public void onSponsorPayRewardReceived(Reward reward) {
            // Later rewards credit 0, which adds nothing, so the query loop can end.
            mRewards.add(reward);
            // More coins come in while the first reward is handed over.
            credit(mRewards.size() == 1 ? 1.5 : 0);
        }
    };
    private Activity mActivity;
    private AAdsFactory mFactory;
    private SponsorPay mSponsorPay;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = mActivity;
        mFactory = new AAdsFactory(new UnityAAdsPlatformEnvironment());
    }

    @After
    public void tearDown() {
        mSponsorPay.destroy();
    }

    private void credit(double coins) {
        com.sponsorpay.SponsorPay.creditCoins(mApp, "u", coins);
    }

    private String openedCurrency() {
        return shadowOf(mActivity).getNextStartedActivity().getStringExtra(SponsorPayPublisher.EXTRA_CURRENCY_NAME);
    }

    private static int answer() {
        // Counts all requestNewCoins entries of the test so far, not only new ones.
        shadowOf(Looper.getMainLooper()).idle();
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SponsorPay")) {
            n += item.msg.startsWith("requestNewCoins") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void rewardsWholeCoinsUntilNothingIsNew() {
        mSponsorPay = mFactory.createSponsorPay(mCallbacks, mApp, "u", "sec", "Coins");
        mSponsorPay.startSession();
        // 2.9 coins, then 1.5 more from the callback, arrive as rewards of 2 and 1 hc; the third
        // request finds nothing new and the loop stops.
        credit(2.9);
        mSponsorPay.queryRewards();
        assertEquals(3, answer());
        assertEquals(2, mRewards.size());
        Reward first = mRewards.get(0);
        assertEquals("sponsorpay hc 2 1", first.getNetwork() + " " + first.getItem() + " " + first.getAmount()
                + " " + mRewards.get(1).getAmount());

        // The action id is passed on unchanged, seen as the last SponsorPay log message.
        mSponsorPay.reportActionCompletion("level5");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SponsorPay");
        assertEquals("reportActionCompletion level5", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void opensWallByIdOrFirstByBroadcastOnlyWhileRunning() {
        // Built directly with two walls, hc named Coins and gold named Gold, both under this
        // test's app.
        mSponsorPay = new SponsorPay(new UnityAAdsPlatformEnvironment(), mCallbacks, asList("hc", "gold"),
                asList(mApp, mApp), asList("s", "s"), asList("Coins", "Gold"), "u", false);
        // Before init, launchOfferWall throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> mSponsorPay.launchOfferWall("gold"));
        mSponsorPay.init();
        mSponsorPay.startSession();
        mSponsorPay.launchOfferWall("gold");
        assertEquals("Gold", openedCurrency());
        // The broadcast names no wall, so the first, hc with currency Coins, opens.
        LocalBroadcastManagerEventBus.getInstance().publish(new Intent(SponsorPay.ACTION_LAUNCH_OFFER_WALL));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Coins", openedCurrency());
        // An unknown id throws, and after destroy queryRewards is refused as before init.
        assertThrows(IllegalArgumentException.class, () -> mSponsorPay.launchOfferWall("silver"));
        mSponsorPay.destroy();
        assertThrows(IllegalStateException.class, () -> mSponsorPay.queryRewards());
    }

    @Test
    public void oneQueryPerWallAndAnErrorFreesIt() {
        mSponsorPay = mFactory.createSponsorPay(mCallbacks, mApp, "u", "sec", "Coins");
        // No session yet: the server answers an error; the second query is ignored meanwhile.
        mSponsorPay.queryRewards();
        // The second query goes nowhere while the first is pending: answer() finds one request.
        mSponsorPay.queryRewards();
        assertEquals(1, answer());
        mSponsorPay.startSession();
        credit(3);
        // The error freed the wall, so this query goes out and pays all 3 coins as one reward.
        mSponsorPay.queryRewards();
        answer();
        assertEquals(3, mRewards.get(0).getAmount());
    }
}
