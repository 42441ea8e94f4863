/*
 * Drives one Facebook InterstitialAd through loading, display and dismissal. Both preload and show
 * go through load, which starts at most one loadAd at a time. The SDK listener then clears the
 * loading flag, reports PRELOADED, and shows the ad if a show was waiting. The two flags are the
 * state shared between the public calls and the listener, and destroy resets both.
 */
package com.nordanix.plugins.aads.facebook;

import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.nordanix.plugins.aads.PlacementManager;
import com.nordanix.plugins.aads.PlacementManager.Status;
import com.nordanix.plugins.aads.PlacementManager.StatusChange;
import com.nordanix.plugins.aads.util.Common;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * One Facebook interstitial for one placement. It loads the ad, shows it once loaded, and tells
 * the listener given of each step. Used on the UI thread only.
 */
public class AdInterstitialWrapper {
    private final XLogger mLog = XLoggerFactory.getXLogger(getClass());
    private final String mPlacement;
    private final InterstitialAd mAd;
    private final PlacementManager.ActivityListener mListener;
    /**
     * True from loadAd until onAdLoaded or onError, so repeated preload or show calls do not start
     * a second load.
     */
    private boolean mLoading;
    /**
     * Set by show when no ad is loaded yet. onAdLoaded consumes it so the ad shows once, and an
     * error or destroy drops it.
     */
    private boolean mShowWhenLoaded;

    private AdInterstitialWrapper(Context context, String placement, String adId, PlacementManager.ActivityListener listener) {
        mPlacement = placement;
        mListener = listener;
        mAd = new InterstitialAd(context, adId);
        mAd.setAdListener(new Listener());
    }

    public static AdInterstitialWrapper create(Context context, String placement, String adId, PlacementManager.ActivityListener listener) {
        Common.require(context != null, "context == null");
        Common.require(listener != null, "listener == null");
        return new AdInterstitialWrapper(context, placement, adId, listener);
    }

    public void preload() {
        mLog.entry(mPlacement);
        // An ad that is already loaded is reported again rather than reloaded, so a second preload
        // still gets a PRELOADED answer.
        if (mAd.isAdLoaded()) {
            report(Status.PRELOADED);
        } else {
            load();
        }
    }

    public void show() {
        mLog.entry(mPlacement);
        if (mAd.isAdLoaded()) {
            mAd.show();
        } else {
            // The flag must be set even when a load is already running: load then skips loadAd,
            // and only this flag makes that load's completion show the ad.
            mShowWhenLoaded = true;
            load();
        }
    }

    public void destroy() {
        mLog.entry(mPlacement);
        mLoading = false;
        mShowWhenLoaded = false;
        mAd.destroy();
    }

    private void load() {
        // A load already under way serves both a preload and a show.
        if (!mLoading) {
            mLoading = true;
            mAd.loadAd();
        }
    }

    private void report(Status status) {
        mListener.onPlacementStatusChanged(new StatusChange(this, mPlacement, status));
    }

    private class Listener implements InterstitialAdListener {
        @Override
        public void onAdLoaded(InterstitialAd ad) {
            mLoading = false;
            report(Status.PRELOADED);
            // PRELOADED is reported even when a show is pending, so listeners see it before the
            // STARTED that onInterstitialDisplayed brings.
            if (mShowWhenLoaded) {
                mShowWhenLoaded = false;
                mAd.show();
            }
        }

        @Override
        public void onError(InterstitialAd ad, AdError error) {
            mLog.debug("Failed {}: {}", mPlacement, error.getErrorMessage());
            // Both flags are dropped on failure, so a pending show is not retried; the next show
            // or preload starts a new load.
            mLoading = false;
            mShowWhenLoaded = false;
            mListener.onPlacementStatusChanged(new StatusChange(AdInterstitialWrapper.this, mPlacement,
                    new Exception(error.getErrorMessage())));
        }

        @Override
        public void onInterstitialDisplayed(InterstitialAd ad) {
            report(Status.STARTED);
        }

        @Override
        public void onInterstitialDismissed(InterstitialAd ad) {
            report(Status.FINISHED);
        }
    }
}
