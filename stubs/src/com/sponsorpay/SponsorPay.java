// Stand-in for the SponsorPay SDK's entry point (an offer-wall service, not rebuilt): starts a
// session by logging it (tag "SponsorPay") and making the credential token from app id and user
// id. Also holds the one call that plays the currency server's side: crediting coins to a user.
package com.sponsorpay;

import android.app.Activity;
import android.util.Log;

import com.sponsorpay.publisher.currency.SPVirtualCurrencyConnector;

public class SponsorPay {
    public static String start(String appId, String userId, String securityToken, Activity activity) {
        String token = credentialToken(appId, userId);
        Log.i("SponsorPay", "start appId=" + appId + " userId=" + userId + " -> " + token);
        return token;
    }

    /**
     * The currency server's side, for the example and tests only: the user of the app earns coins.
     */
    public static void creditCoins(String appId, String userId, double coins) {
        Log.i("SponsorPay", "creditCoins appId=" + appId + " userId=" + userId + " coins=" + coins);
        SPVirtualCurrencyConnector.credit(credentialToken(appId, userId), coins);
    }

    private static String credentialToken(String appId, String userId) {
        return appId + ":" + userId;
    }
}
