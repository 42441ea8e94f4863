/*
 * Wraps the SponsorPay SDK for one or more offer walls and one user: it starts sessions, opens a
 * wall's activity, reports advertiser actions and polls for earned coins, which it turns into
 * rewards for a callback. The constructor zips four parallel lists into per-wall records. init
 * must run before any public action, since each of them asserts the running flag, and destroy
 * clears that flag again. startSession stores a credential token per wall id, which later launches
 * and reward queries read. Each wall has an atomic flag so that only one coin request per wall is
 * in flight; the listener clears it and, after a positive delta, queries again.
 */
package com.nordanix.plugins.aads.sponsorpay;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.nordanix.plugins.aads.AAdsPlatformEnvironment;
import com.nordanix.plugins.aads.Reward;
import com.nordanix.plugins.aads.SimpleReward;
import com.nordanix.plugins.aads.util.Common;
import com.nordanix.plugins.aads.util.LocalBroadcastManagerEventBus;
import com.nordanix.plugins.aads.util.Subscriber;
import com.google.common.base.Preconditions;
import com.sponsorpay.advertiser.SponsorPayAdvertiser;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccesfulResponse;
import com.sponsorpay.publisher.currency.SPVirtualCurrencyConnector;
import com.sponsorpay.utils.SponsorPayLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SponsorPay {
    private final XLogger mLog = XLoggerFactory.getXLogger(getClass());

    /**
     * Handles intents from the event bus; only the launch action is acted on, and it opens the
     * first configured wall.
     */
    private class SponsorPayBroadcastReceiver implements Subscriber {
        @Override
        public void onReceive(Context context, Intent intent){
            if(TextUtils.equals(intent.getAction(), ACTION_LAUNCH_OFFER_WALL)) {
                launchOfferWall();
            }
        }
    }

    /**
     * Settings of one wall; id, appId and securityToken must be non-null, while currencyName is
     * not checked and is passed on as given.
     */
    private static class SponsorPayOfferWallData {
        public final String id;
        public final String appId;
        public final String securityToken;
        public final String currencyName;

        public SponsorPayOfferWallData(String id, String appId, String securityToken, String currencyName) {
            Common.require(id != null);
            Common.require(appId != null);
            Common.require(securityToken != null);

            this.id = id;
            this.appId = appId;
            this.securityToken = securityToken;
            this.currencyName = currencyName;
        }
    }
    /**
     * Listener for one requestNewCoins call; the transaction id read before the request is kept
     * only for the debug log.
     */
    private class QueryRewardsListener implements SPCurrencyServerListener {
        private final SponsorPayOfferWallData mOwd;
        private final String mUsedTransactionId;

        public QueryRewardsListener(SponsorPayOfferWallData owd, String usedTransactionId) {
            mOwd = owd;
            mUsedTransactionId = usedTransactionId;
        }

        @Override
        public void onSPCurrencyServerError(SPCurrencyServerErrorResponse response) {
            mLog.error("Response or Request Error code={}, message={}", response.getErrorCode(), response.getErrorMessage());
            // Releasing the wall's flag on error lets a later queryRewards for this wall send a
            // new request instead of being ignored.
            finishQueryRewards(mOwd);
        }

        @Override
        public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccesfulResponse response) {
            mLog.debug("onSPCurrencyDeltaReceived(), id={}, coins={}, transactions: {} -> {}",
                    mOwd.id, response.getDeltaOfCoins(), mUsedTransactionId, response.getLatestTransactionId());
            // The flag is cleared before the follow-up query below, otherwise that
            // queryRewards(mOwd) would see it set and return at once.
            finishQueryRewards(mOwd);
            final double pointCount = response.getDeltaOfCoins();
            if (pointCount > 0) {
                // The coin delta is cast to int, so a delta of 12.9 gives a reward of 12 points.
                final SimpleReward reward = new SimpleReward("sponsorpay", (int)pointCount, mOwd.id);
                mCallbacks.onSponsorPayRewardReceived(reward);
                // Each positive delta triggers another query, so polling repeats until a response
                // reports no new coins or an error occurs.
                queryRewards(mOwd);
            }
        }
    }

    public interface Callbacks {
        public void onSponsorPayRewardReceived(Reward rewards);
    }

    /**
     * Broadcasting an intent with this action while running opens the first wall.
     */
    public final static String ACTION_LAUNCH_OFFER_WALL = "com.nordanix.plugins.aads.sponsorpay.LAUNCH_OFFER_WALL";

    private final List<SponsorPayOfferWallData> mOfferWalls;
    /**
     * Holds one flag per wall id, all created in the constructor; the map itself is not changed
     * afterwards, and only the flag values change.
     */
    private final Map<String, AtomicBoolean> mIdToRunningQueryRewards;
    private final String mUserId;
    private final boolean mDebug;
    /**
     * Filled by startSession; until it has run, token lookups for a wall yield null.
     */
    private final ConcurrentMap<String, String> mIdToCredentialToken;
    private final Callbacks mCallbacks;
    private final AAdsPlatformEnvironment mPlatformEnvironment;

    /**
     * Set by init and cleared by destroy; assertRunning checks it.
     */
    private boolean mRunning;

    public SponsorPay(AAdsPlatformEnvironment platformEnvironment,
                      Callbacks callbacks,
                      List<String> offerWallIds,
                      List<String> appIds,
                      List<String> securityTokens,
                      List<String> currencyNames,
                      String userId,
                      boolean debug) {
        mLog.entry(platformEnvironment, callbacks, offerWallIds, appIds, securityTokens, currencyNames, userId, debug);
        Common.require(platformEnvironment != null, "platformEnvironment == null");
        Common.require(callbacks != null, "callbacks == null");
        Common.require(offerWallIds != null, "offerWallIds == null");
        // The lists are parallel, so index i of each describes the same wall; at least one wall is
        // required, which launchOfferWall() relies on when it takes element 0.
        Common.require(offerWallIds.size() > 0, "offerWallIds.size() == 0");
        Common.require(appIds != null, "appIds == null");
        Common.require(appIds.size() == offerWallIds.size(), "appIds.size() != offerWallIds.size()");
        Common.require(securityTokens != null, "securityTokens == null");
        Common.require(securityTokens.size() == offerWallIds.size(), "securityTokens.size() != offerWallIds.size()");
        Common.require(currencyNames != null, "currencyNames == null");
        Common.require(currencyNames.size() == offerWallIds.size(), "currencyNames.size() != offerWallIds.size()");

        mPlatformEnvironment = platformEnvironment;
        mCallbacks = callbacks;
        // Don't need any synchronization on mOfferWalls; it is never modified after the ctor
        mOfferWalls = new ArrayList<SponsorPayOfferWallData>();
        mIdToRunningQueryRewards = new HashMap<String, AtomicBoolean>();
        for (int i = 0; i < offerWallIds.size(); i++) {
            final SponsorPayOfferWallData owd = new SponsorPayOfferWallData(
                    offerWallIds.get(i),
                    appIds.get(i),
                    securityTokens.get(i),
                    currencyNames.get(i));
            mOfferWalls.add(owd);
            // If two walls share an id, the later put replaces the earlier flag, so both walls use
            // one flag and one token entry.
            mIdToRunningQueryRewards.put(owd.id, new AtomicBoolean());
        }
        mIdToCredentialToken = new ConcurrentHashMap<String, String>();
        mUserId = userId;
        mDebug = debug;
    }

    public void init() {
        mLog.entry();
        // The subscription is keyed by this object, and destroy uses the same key to unsubscribe.
        LocalBroadcastManagerEventBus.getInstance(mPlatformEnvironment.getCurrentActivity()).subscribe(
                this, new SponsorPayBroadcastReceiver(), new IntentFilter(ACTION_LAUNCH_OFFER_WALL));
        SponsorPayLogger.enableLogging(mDebug);
        mRunning = true;
    }

    public void destroy() {
        mLog.entry();
        // The guard makes a second destroy, or a destroy before init, do nothing.
        if (mRunning) {
            mRunning = false;
            LocalBroadcastManagerEventBus.getInstance(mPlatformEnvironment.getCurrentActivity()).unsubscribe(this);
        }
    }

    public void reportActionCompletion(String actionId) {
        mLog.entry(actionId);
        assertRunning();
        SponsorPayAdvertiser.reportActionCompletion(actionId);
    }

    public void startSession() {
        mLog.entry();
        assertRunning();
        for (SponsorPayOfferWallData owd : mOfferWalls) {
            // The token returned for each wall is stored under the wall's id and replaces any
            // token from an earlier session.
            final String token =
                com.sponsorpay.SponsorPay.start(
                        owd.appId, mUserId, owd.securityToken,
                        mPlatformEnvironment.getCurrentActivity());
            mIdToCredentialToken.put(owd.id, token);
        }
    }

    public void launchOfferWall(String offerWallId) {
        mLog.entry(offerWallId);
        assertRunning();
        Common.require(offerWallId != null, "offerWallId == null");
        final SponsorPayOfferWallData owd = getOfferWall(offerWallId);
        // An unknown id fails here instead of reaching launchOfferWallImpl with null data.
        Common.require(owd != null, "No offerwall with ID: " + offerWallId);
        launchOfferWallImpl(owd);
    }

    public void launchOfferWall() {
        mLog.entry();
        assertRunning();
        // The first wall in constructor order is the default.
        launchOfferWallImpl(mOfferWalls.get(0));
    }

    public void queryRewards() {
        mLog.entry();
        assertRunning();
        for (SponsorPayOfferWallData owd : mOfferWalls) {
            queryRewards(owd);
        }
    }

    private void queryRewards(SponsorPayOfferWallData owd) {
        // compareAndSet claims the wall's flag; if a request for this wall is already in flight,
        // the call logs and returns without sending a second one.
        if (!mIdToRunningQueryRewards.get(owd.id).compareAndSet(false, true)) {
            mLog.info("Running queryRewards() for id={} - ignore", owd.id);
            return;
        }
        try {
            SPVirtualCurrencyConnector.shouldShowToastNotification(false);
            String credentialToken = mIdToCredentialToken.get(owd.id);
            // Reads the latest transaction id before the request; the listener uses it only for
            // logging.
            final String usedTransactionId = SPVirtualCurrencyConnector.fetchLatestTransactionId(mPlatformEnvironment.getCurrentActivity(), credentialToken);
            SPCurrencyServerListener listener = new QueryRewardsListener(owd, usedTransactionId);
    
            SponsorPayPublisher.requestNewCoins(credentialToken,
                                                mPlatformEnvironment.getCurrentActivity(),
                                                listener,
                                                null,
                                                null,
                                                owd.currencyName);
        } catch (Throwable e) {
            // Anything thrown before the SDK takes the listener would leave the flag set forever,
            // so it is released here before the error is handed to Common.propagate.
            finishQueryRewards(owd);
            Common.propagate(e);
        }
    }
    
    private void assertRunning() {
        // Preconditions.checkState throws IllegalStateException with "Not running" when init has
        // not run or destroy has.
        Preconditions.checkState(mRunning, "Not running");
    }

    private SponsorPayOfferWallData getOfferWall(String id) {
        for (SponsorPayOfferWallData data : mOfferWalls) {
            // Calls equals on the argument, so id must be non-null; launchOfferWall checks that
            // before calling. With duplicate ids the first match wins.
            if (id.equals(data.id)) {
                return data;
            }
        }
        return null;
    }

    private void launchOfferWallImpl(SponsorPayOfferWallData owd) {
        String credentialToken = mIdToCredentialToken.get(owd.id);
        final Intent offerWallIntent =
                SponsorPayPublisher.getIntentForOfferWallActivity(
                        credentialToken, mPlatformEnvironment.getCurrentActivity(), true,
                        owd.currencyName, null);
        mPlatformEnvironment.getCurrentActivity().startActivity(offerWallIntent);
    }

    private void finishQueryRewards(SponsorPayOfferWallData owd) {
        final AtomicBoolean query = mIdToRunningQueryRewards.get(owd.id);
        // If the flag was not set, an error is logged and the flag is forced to false, so the flag
        // always ends cleared.
        if (!query.compareAndSet(true, false)) {
            mLog.error("Expected queryRewards() for id={} to be running", owd.id);
            query.set(false);
        }
    }
}
