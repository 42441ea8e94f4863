// Stand-in for Flurry's ads (video clips, not rebuilt): fetching an ad for an adspace only logs
// what was asked (tag "Flurry").
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAds {
    public static void fetchAd(Context context, String adSpace) {
        Log.i("Flurry", "fetchAd " + adSpace);
    }
}
