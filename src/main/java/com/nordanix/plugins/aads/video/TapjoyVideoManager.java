package com.nordanix.plugins.aads.video;

import com.tapjoy.TapjoyConnect;

import java.util.Collection;

/**
 * Tapjoy video ads for the given placements: init() has Tapjoy cache its videos. Nothing here
 * shows an ad, so nothing reads the placements.
 */
public class TapjoyVideoManager implements VideoAdsManager {
    public TapjoyVideoManager(Collection<String> placements) {
    }

    @Override
    public void init() {
        // This uses a Tapjoy connection made elsewhere. The constructor keeps nothing.
        TapjoyConnect.getTapjoyConnectInstance().cacheVideos();
    }
}
