// Stand-in for the SponsorPay SDK's advertiser side (not rebuilt): reports an action's completion
// by logging it (tag "SponsorPay").
package com.sponsorpay.advertiser;

import android.util.Log;

public class SponsorPayAdvertiser {
    public static void reportActionCompletion(String actionId) {
        Log.i("SponsorPay", "reportActionCompletion " + actionId);
    }
}
