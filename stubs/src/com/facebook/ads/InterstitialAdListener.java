// Stand-in for Facebook Audience Network's interstitial listener (an ad service, not rebuilt).
package com.facebook.ads;

public interface InterstitialAdListener {
    void onAdLoaded(InterstitialAd ad);

    void onError(InterstitialAd ad, AdError error);

    void onInterstitialDisplayed(InterstitialAd ad);

    void onInterstitialDismissed(InterstitialAd ad);
}
