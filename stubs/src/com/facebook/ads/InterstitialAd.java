// Stand-in for Facebook Audience Network's interstitial (an ad service, not rebuilt). A load
// answers after a second, as a network request would: an error for an empty placement id, else
// the ad is loaded. Showing a loaded ad uses it up: displayed, then dismissed. Callbacks come on
// the main looper; every request is logged (tag "FacebookAds").
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class InterstitialAd {
    private static final long LOAD_MS = 1000;

    private final String mPlacementId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener mListener;
    private boolean mLoaded;
    private boolean mDestroyed;

    public InterstitialAd(Context context, String placementId) {
        mPlacementId = placementId;
        Log.i("FacebookAds", "InterstitialAd " + placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        Log.i("FacebookAds", "loadAd " + mPlacementId);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(mPlacementId)) {
                    mListener.onError(InterstitialAd.this, new AdError("Invalid placement id '" + mPlacementId + "'"));
                } else {
                    mLoaded = true;
                    mListener.onAdLoaded(InterstitialAd.this);
                }
            }
        }, LOAD_MS);
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public boolean show() {
        Log.i("FacebookAds", "show " + mPlacementId + (mLoaded ? "" : " (not loaded)"));
        if (!mLoaded) {
            return false;
        }
        mLoaded = false;
        post(true);
        post(false);
        return true;
    }

    public void destroy() {
        Log.i("FacebookAds", "destroy " + mPlacementId);
        mDestroyed = true;
        mLoaded = false;
    }

    private void post(final boolean displayed) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mListener == null) {
                    return;
                }
                if (displayed) {
                    mListener.onInterstitialDisplayed(InterstitialAd.this);
                } else {
                    mListener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
    }
}
