// Stand-in for the Tapjoy SDK (an ad and offer-wall service, not rebuilt): shows its offer wall
// and caches its videos by logging what it was asked (tag "Tapjoy").
package com.tapjoy;

import android.util.Log;

public class TapjoyConnect {
    private static final TapjoyConnect sInstance = new TapjoyConnect();

    public static TapjoyConnect getTapjoyConnectInstance() {
        return sInstance;
    }

    /**
     * Only logs here, whereas the Tapjoy SDK opens its offer wall.
     */
    public void showOffers() {
        Log.i("Tapjoy", "showOffers");
    }

    public void cacheVideos() {
        Log.i("Tapjoy", "cacheVideos");
    }
}
