// Stand-in for MoPub's interstitial (an ad service, not rebuilt). A load answers after a second,
// as a network request would: no fill for an empty ad unit id, else the ad is ready. Showing a
// ready ad uses it up: shown, then dismissed. Callbacks come on the main looper; every request is
// logged (tag "MoPub").
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;
import java.util.TreeSet;

/**
 * Nothing is fetched or drawn. The activity is ignored, setLocalExtras logs only the sorted keys
 * and passes no value on, and no path ever calls onInterstitialClicked, which the real SDK calls
 * when the ad is tapped.
 */
public class MoPubInterstitial {
    private static final long LOAD_MS = 1000;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final String mAdUnitId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener mListener;
    private boolean mReady;
    private boolean mDestroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mAdUnitId = adUnitId;
        Log.i("MoPub", "MoPubInterstitial " + adUnitId);
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        Log.i("MoPub", "setLocalExtras " + mAdUnitId + " " + new TreeSet<String>(localExtras.keySet()));
    }

    public void load() {
        Log.i("MoPub", "load " + mAdUnitId);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(mAdUnitId)) {
                    mListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NETWORK_NO_FILL);
                } else {
                    mReady = true;
                    mListener.onInterstitialLoaded(MoPubInterstitial.this);
                }
            }
        }, LOAD_MS);
    }

    public boolean isReady() {
        return mReady;
    }

    public boolean show() {
        Log.i("MoPub", "show " + mAdUnitId + (mReady ? "" : " (not ready)"));
        if (!mReady) {
            return false;
        }
        // Nothing appears on screen: the dismissal is posted right behind the shown callback,
        // where the real ad stays up until the user closes it.
        mReady = false;
        post(true);
        post(false);
        return true;
    }

    public void destroy() {
        Log.i("MoPub", "destroy " + mAdUnitId);
        mDestroyed = true;
        mReady = false;
    }

    private void post(final boolean shown) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mListener == null) {
                    return;
                }
                if (shown) {
                    mListener.onInterstitialShown(MoPubInterstitial.this);
                } else {
                    mListener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            }
        });
    }
}
