/*
 * Decides whether an interstitial is shown for a placement and opens the configured offer wall.
 * Placements in the ad set pass through suppression rules built from stored run count, accumulated
 * session time, tutorial state and lifetime value before going to the ad presenter, while all
 * other placements go straight to the default presenter. The two stopwatches carry the session
 * timing: init and resume start them, and pause stops them, so callers are expected to forward the
 * host's lifecycle in that order.
 */
package com.nordanix.plugins.aads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordanix.plugins.aads.tapjoy.TapjoyGlu;
import com.nordanix.plugins.aads.util.Common;
import com.nordanix.plugins.aads.util.LocalBroadcastManagerEventBus;
import com.nordanix.plugins.aads.util.Stopwatch;

import java.util.Collection;
import java.util.HashSet;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class Advertising implements OfferWall {

    /**
     * Offer wall type represents an advertising network that provides an offer wall.
     */
    public enum OfferWallType {
        UNKNOWN,
        TAPJOY,
        SPONSORPAY,
        TRIALPAY
    };

    public static final String PLUGIN_TAPJOY = "tapjoy";
    private static final String LTV_PROPERTY = "lifetime-value-cents";
    private final XLogger mLog;
    private final long mShowAdsSinceResumeDelayMs;
    private final long mShowAdsTotalSessionDelayMs;
    private final boolean mIgnoreAdSuppression;
    private final long mTotalSessionDurationOnStartMs;
    private final OfferWallType mOfferWallType;
    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final InterstitialPresenter mDefaultInterstitialPresenter;
    private final InterstitialPresenter mAdInterstitialPresenter;
    private final Collection<String> mAdPlacements;
    private final int mShowAdsMinRunCount;
    private final int mRunCount;
    private final Stopwatch mSinceInit;
    private final Stopwatch mSinceResume;

    public Advertising(
            Context context,
            SharedPreferences prefs,
            String offerWallAdvertizer,
            InterstitialPresenter defaultInterstitialPresenter,
            InterstitialPresenter adInterstitialPresenter,
            Collection<String> adPlacements,
            boolean ignoreAdSuppression,
            int showAdsMinRunCount,
            long showAdsSinceResumeDelayMs,
            long showAdsTotalSessionDelayMs) {
        mLog = XLoggerFactory.getXLogger(getClass());
        mLog.entry(
                context,
                offerWallAdvertizer,
                defaultInterstitialPresenter,
                adInterstitialPresenter,
                adPlacements,
                ignoreAdSuppression,
                showAdsMinRunCount,
                showAdsSinceResumeDelayMs,
                showAdsTotalSessionDelayMs);
        Common.require(context != null, "context == null");
        Common.require(offerWallAdvertizer != null, "offerWallAdvertizer == null");
        Common.require(defaultInterstitialPresenter != null, "defaultInterstitialPresenter == null");
        Common.require(adInterstitialPresenter != null, "adInterstitialPresenter == null");
        Common.require(adPlacements != null, "adPlacements == null");
        mContext = context.getApplicationContext();
        mIgnoreAdSuppression = ignoreAdSuppression;
        mPrefs = prefs;
        // The stored total is multiplied by 1000 so it can be compared with the millisecond delay
        // fields; a stored 60 becomes 60000.
        mTotalSessionDurationOnStartMs = prefs.getLong("total-session-duration", 0) * 1000;
        // A missing run count reads as 1, so with a minimum run count of 2 a first launch with no
        // stored value suppresses ads.
        mRunCount = prefs.getInt("run-count", 1);
        mShowAdsMinRunCount = showAdsMinRunCount;
        mShowAdsSinceResumeDelayMs = showAdsSinceResumeDelayMs;
        mShowAdsTotalSessionDelayMs = showAdsTotalSessionDelayMs;
        mDefaultInterstitialPresenter = defaultInterstitialPresenter;
        mAdInterstitialPresenter = adInterstitialPresenter;
        // Copying into a HashSet keeps later changes to the caller's collection from affecting
        // which placements count as ads, and collapses duplicate entries.
        mAdPlacements = new HashSet<String>(adPlacements);
        mSinceInit = new Stopwatch();
        mSinceResume = new Stopwatch();
        // TextUtils.equals handles null, and any unrecognised name maps to UNKNOWN instead of
        // failing here; the failure only appears later, when launchOfferWall is called.
        if (TextUtils.equals(offerWallAdvertizer, PLUGIN_TAPJOY)) {
            mOfferWallType = OfferWallType.TAPJOY;
        } else if (TextUtils.equals(offerWallAdvertizer, "sponsorpay")) {
            mOfferWallType = OfferWallType.SPONSORPAY;
        } else if (TextUtils.equals(offerWallAdvertizer, "trialpay")) {
            mOfferWallType = OfferWallType.TRIALPAY;
        } else {
            mOfferWallType = OfferWallType.UNKNOWN;
        }
    }

    @SuppressWarnings("nls")
    public void init() {
        mLog.entry();
        // Starts both stopwatches, so init must run before the first showInterstitial or the
        // elapsed times will not advance.
        resume();
    }

    @SuppressWarnings("nls")
    public void destroy() {
        mLog.entry();
    }

    public void pause() {
        mSinceInit.stop();
        mSinceResume.stop();
    }

    /**
     * mSinceInit is never reset, so it keeps adding foreground time across pause and resume, while
     * mSinceResume is zeroed each time and measures only the current resume.
     */
    public void resume() {
        mSinceInit.start();
        mSinceResume.reset().start();
    }

    @Override
    public void launchOfferWall() {
        mLog.entry();
        // TRIALPAY and UNKNOWN both reach the default branch and throw, so only TAPJOY and
        // SPONSORPAY can actually be launched.
        switch (mOfferWallType) {
        case TAPJOY:
            TapjoyGlu.launch();
            break;
        case SPONSORPAY:
            LocalBroadcastManagerEventBus
                    .getInstance(mContext)
                    .publish(
                            new Intent(
                                    "com.nordanix.plugins.aads.sponsorpay.LAUNCH_OFFER_WALL"));
            break;
        default:
            String message = String.format("Unsupported offer wall type '%s'. Check properties",
                    mOfferWallType);
            throw new UnsupportedOperationException(
                    message);
        }
    }

    @SuppressWarnings("nls")
    public void showInterstitial(String placement) {
        mLog.entry(placement);
        // The rules are checked in order and the first that matches decides; ignoring suppression
        // overrides every later rule.
        if (isAd(placement)) {
            long ltv = mPrefs.getLong(LTV_PROPERTY, 0);
            boolean tutorialCompleted = mPrefs.getBoolean("tutorial-complete", false);
            long elapsedSinceResume = mSinceResume.elapsedMillis();
            // For example, with 60 stored seconds and 30000 ms since init the total is 90000 ms;
            // with a 120000 ms delay and the tutorial incomplete, the ad is suppressed.
            long totalSessionDuration = (mTotalSessionDurationOnStartMs + mSinceInit.elapsedMillis());
            boolean showAd;
            if (mIgnoreAdSuppression) {
                mLog.debug("Ignore ad suppression rules");
                showAd = true;
            } else if (mRunCount < mShowAdsMinRunCount) {
                mLog.debug("Ignore {} interstitial because of run count: current {} < {}",
                        placement,
                        mRunCount,
                        mShowAdsMinRunCount);
                showAd = false;
            } else if (!tutorialCompleted
                    && totalSessionDuration < mShowAdsTotalSessionDelayMs) {
                mLog.debug(
                        "Ignore {} interstitial because tutorial is not completed and user spent {}s < {}s in the game",
                        placement,
                        totalSessionDuration / 1000,
                        mShowAdsTotalSessionDelayMs / 1000);
                showAd = false;
            } else if (elapsedSinceResume < mShowAdsSinceResumeDelayMs) {
                mLog.debug("Ignore {} interstitial because time elapsed after resume {}s < {}s",
                        placement,
                        elapsedSinceResume / 1000,
                        mShowAdsSinceResumeDelayMs / 1000);
                showAd = false;
            } else if (ltv > 0) {
                mLog.debug("Ignore {} interstitial because user's lifetime value is {} > 0",
                        placement,
                        ltv);
                showAd = false;
            } else {
                showAd = true;
            }
            // A suppressed ad placement shows nothing at all; it does not fall back to the default
            // presenter.
            if (showAd) {
                mAdInterstitialPresenter.show(placement);
            }
        } else {
            // Non-ad placements skip every suppression rule.
            mDefaultInterstitialPresenter.show(placement);
        }
    }

    private boolean isAd(String placement) {
        return mAdPlacements.contains(placement);
    }

    public OfferWallType getOfferWallType() {
        return mOfferWallType;
    }
}
