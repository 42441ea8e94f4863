// Stand-in for the SponsorPay SDK's logger (not rebuilt): logs whether logging is on (tag
// "SponsorPay").
package com.sponsorpay.utils;

import android.util.Log;

public class SponsorPayLogger {
    /**
     * Only logs here; the SDK switches its own log output on or off.
     */
    public static void enableLogging(boolean enable) {
        Log.i("SponsorPay", "enableLogging " + enable);
    }
}
