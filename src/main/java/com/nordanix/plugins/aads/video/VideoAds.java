/*
 * Holds the video ads set-up in static fields shared by the whole process. init() replaces every
 * field together under the class lock, so a later call overwrites all values from an earlier one,
 * including setting the manager to null.
 */
package com.nordanix.plugins.aads.video;

import com.nordanix.plugins.aads.AAdsPlatformEnvironment;
import com.nordanix.plugins.aads.OfferWallData;

import java.util.List;

/**
 * Keeps the video ads set-up that AAdsFactory.createVideoAds() made, for the game's side.
 */
public class VideoAds {
    /**
     * Unity's side of video ads.
     */
    public interface Callbacks {
    }

    /**
     * Written only by init(); static state lasts as long as the class stays loaded.
     */
    private static AAdsPlatformEnvironment sPlatformEnvironment;
    private static Callbacks sCallbacks;
    private static boolean sDebug;
    private static VideoAdsManager sManager;
    private static List<OfferWallData> sOfferWalls;
    private static String sCurrencyIconMedium;
    private static String sCurrencyIconSmall;

    /**
     * No instances; all state is static.
     */
    private VideoAds() {
    }

    /**
     * The manager is null when no video ad network is configured.
     */
    public static synchronized void init(AAdsPlatformEnvironment platformEnvironment,
                                         Callbacks callbacks,
                                         boolean debug,
                                         VideoAdsManager manager,
                                         List<OfferWallData> offerWalls,
                                         String currencyIconMedium,
                                         String currencyIconSmall) {
        // All seven fields are set inside one synchronized call, so another synchronized static
        // method never sees a half-replaced set.
        sPlatformEnvironment = platformEnvironment;
        sCallbacks = callbacks;
        sDebug = debug;
        sManager = manager;
        sOfferWalls = offerWalls;
        sCurrencyIconMedium = currencyIconMedium;
        sCurrencyIconSmall = currencyIconSmall;
    }
}
