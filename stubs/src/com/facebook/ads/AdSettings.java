// Stand-in for Facebook Audience Network's ad settings (an ad service, not rebuilt): the test
// devices, which get test ads, here only logged (tag "FacebookAds").
package com.facebook.ads;

import android.util.Log;

public class AdSettings {
    public static void clearTestDevices() {
        Log.i("FacebookAds", "clearTestDevices");
    }

    public static void addTestDevice(String deviceIdHash) {
        Log.i("FacebookAds", "addTestDevice " + deviceIdHash);
    }
}
