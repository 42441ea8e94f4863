// Stand-in for the TrialPay SDK (an offer service, not rebuilt): registering a touchpoint with its
// vic only logs what was asked (tag "TrialPay").
package com.trialpay.android;

import android.content.Context;
import android.util.Log;

public class TrialpayManager {
    private static final TrialpayManager sInstance = new TrialpayManager();

    public static TrialpayManager getInstance(Context context) {
        return sInstance;
    }

    public void registerVic(String touchpointName, String vic) {
        Log.i("TrialPay", "registerVic touchpoint=" + touchpointName + " vic=" + vic);
    }
}
