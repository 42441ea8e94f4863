package com.nordanix.plugins.aads.video;

/**
 * One video ad network, set up by init().
 */
public interface VideoAdsManager {
    /**
     * The composite calls each network's init() in the order the networks were added.
     */
    void init();
}
