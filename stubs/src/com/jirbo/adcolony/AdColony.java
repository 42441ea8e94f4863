// Stand-in for the AdColony SDK (a video ad service, not rebuilt): configuring it with the app id,
// client options and zone ids, and setting the custom id, only log what was asked (tag
// "AdColony").
package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class AdColony {
    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        Log.i("AdColony", "configure appId=" + appId + " options=" + clientOptions + " zones=" + Arrays.toString(zoneIds));
    }

    public static void setCustomID(String customId) {
        Log.i("AdColony", "setCustomID " + customId);
    }
}
