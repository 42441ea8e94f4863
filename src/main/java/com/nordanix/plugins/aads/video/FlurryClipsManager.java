package com.nordanix.plugins.aads.video;

import com.nordanix.plugins.aads.AAdsPlatformEnvironment;
import com.nordanix.plugins.aads.ISession;
import com.nordanix.plugins.aads.util.Common;
import com.flurry.android.FlurryAds;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Flurry video clips: init() starts the Flurry session and fetches an ad for the default adspace
 * and for each adspace a placement is mapped to.
 */
public class FlurryClipsManager implements VideoAdsManager {
    private final XLogger mLog = XLoggerFactory.getXLogger(getClass());

    /**
     * A Flurry adspace and the reward a watched clip earns.
     */
    public static class AdSpace {
        public final String name;
        public final int amount;
        public final String item;

        public AdSpace(String name, int amount, String item) {
            this.name = name;
            this.amount = amount;
            this.item = item;
        }
    }

    private final AAdsPlatformEnvironment mPlatformEnvironment;
    private final ISession mSession;
    private final AdSpace mDefaultAdSpace;
    private final Map<String, AdSpace> mPlacementToAdSpace;

    /**
     * The default adspace may be null; then only mapped placements get ads.
     */
    public FlurryClipsManager(AAdsPlatformEnvironment platformEnvironment,
                              ISession session,
                              AdSpace defaultAdSpace,
                              Map<String, AdSpace> placementToAdSpace) {
        Common.require(platformEnvironment != null, "platformEnvironment == null");
        // The session and the map are required. A null default adspace only narrows the fetches.
        Common.require(session != null, "session == null");
        Common.require(placementToAdSpace != null, "placementToAdSpace == null");

        mPlatformEnvironment = platformEnvironment;
        mSession = session;
        mDefaultAdSpace = defaultAdSpace;
        mPlacementToAdSpace = placementToAdSpace;
    }

    @Override
    public void init() {
        mLog.entry();
        // The session is started before the fetches are queued.
        mSession.start(mPlatformEnvironment.getCurrentActivity());

        // The set fetches an adspace shared by several placements, or also used as the default,
        // only once, with the default first. It is final so the runnable can read it.
        final Set<String> adSpaces = new LinkedHashSet<String>();
        if (mDefaultAdSpace != null) {
            adSpaces.add(mDefaultAdSpace.name);
        }
        for (AdSpace adSpace : mPlacementToAdSpace.values()) {
            adSpaces.add(adSpace.name);
        }
        // On the UI thread, so the fetches follow Flurry's init, which was posted there first.
        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                for (String adSpace : adSpaces) {
                    // The activity is read when the runnable runs, not when init() was called.
                    FlurryAds.fetchAd(mPlatformEnvironment.getCurrentActivity(), adSpace);
                }
            }
        });
    }
}
