package com.nordanix.plugins.aads.video;

import java.util.ArrayList;
import java.util.List;

/**
 * The configured video ad networks as one; init() sets each up in the order they were added.
 */
public class CompositeVideoAdsManager implements VideoAdsManager {
    private final List<VideoAdsManager> mManagers = new ArrayList<VideoAdsManager>();

    /**
     * Only managers added before init() are set up by it.
     */
    public void add(VideoAdsManager manager) {
        mManagers.add(manager);
    }

    @Override
    public void init() {
        // An exception from one manager stops the ones after it from being set up.
        for (VideoAdsManager manager : mManagers) {
            manager.init();
        }
    }
}
