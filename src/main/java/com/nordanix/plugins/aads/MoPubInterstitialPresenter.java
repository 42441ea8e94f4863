/*
 * Turns InterstitialPresenter's show into a broadcast to MoPubGlu, so this class holds no ad state
 * and needs only the host environment to find an activity.
 */
package com.nordanix.plugins.aads;

import com.nordanix.plugins.aads.mopub.MoPubGlu;
import com.nordanix.plugins.aads.util.Common;

/**
 * Shows a placement as a MoPub interstitial, through a show broadcast to MoPubGlu.
 */
public class MoPubInterstitialPresenter implements InterstitialPresenter {
    private final AAdsPlatformEnvironment mPlatformEnvironment;

    public MoPubInterstitialPresenter(AAdsPlatformEnvironment platformEnvironment) {
        Common.require(platformEnvironment != null, "platformEnvironment == null");
        mPlatformEnvironment = platformEnvironment;
    }

    @Override
    public void show(String placement) {
        // The activity is read on each show, so a change of the host's current activity is picked
        // up.
        MoPubGlu.broadcastShow(mPlatformEnvironment.getCurrentActivity(), placement);
    }
}
