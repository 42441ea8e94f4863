/*
 * Turns InterstitialPresenter's show into a broadcast to FacebookAds, so this class keeps no ad
 * state and needs only the host environment to find an activity.
 */
package com.nordanix.plugins.aads;

import com.nordanix.plugins.aads.facebook.FacebookAds;
import com.nordanix.plugins.aads.util.Common;

/**
 * Shows a placement as a Facebook interstitial, through a show broadcast to FacebookAds.
 */
public class FacebookInterstitialPresenter implements InterstitialPresenter {
    private final AAdsPlatformEnvironment mPlatformEnvironment;

    public FacebookInterstitialPresenter(AAdsPlatformEnvironment platformEnvironment) {
        Common.require(platformEnvironment != null, "platformEnvironment == null");
        mPlatformEnvironment = platformEnvironment;
    }

    @Override
    public void show(String placement) {
        // The activity is read on each show, not at construction, so a change of Unity's current
        // activity is picked up.
        FacebookAds.broadcastShow(mPlatformEnvironment.getCurrentActivity(), placement);
    }
}
