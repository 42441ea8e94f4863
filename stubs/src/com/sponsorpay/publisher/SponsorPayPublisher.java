// Stand-in for the SponsorPay SDK's publisher side (not rebuilt): the offer wall's intent, which
// names the currency, and the request for new coins, which the currency server stand-in answers on
// the main looper. Logs what it was asked (tag "SponsorPay").
package com.sponsorpay.publisher;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPVirtualCurrencyConnector;

import java.util.HashMap;

public class SponsorPayPublisher {
    public static final String ACTION_OFFER_WALL = "com.sponsorpay.publisher.OFFER_WALL";
    public static final String EXTRA_CREDENTIAL_TOKEN = "credentialToken";
    public static final String EXTRA_CURRENCY_NAME = "currencyName";
    public static final String EXTRA_SHOULD_STAY_OPEN = "shouldStayOpen";

    public static Intent getIntentForOfferWallActivity(String credentialToken, Context context, Boolean shouldStayOpen,
                                                       String currencyName, HashMap<String, String> customParams) {
        Log.i("SponsorPay", "getIntentForOfferWallActivity token=" + credentialToken + " currency=" + currencyName);
        return new Intent(ACTION_OFFER_WALL)
                .putExtra(EXTRA_CREDENTIAL_TOKEN, credentialToken)
                .putExtra(EXTRA_CURRENCY_NAME, currencyName)
                .putExtra(EXTRA_SHOULD_STAY_OPEN, shouldStayOpen);
    }

    /**
     * Asks the currency server for the coins credited since the user's latest transaction.
     */
    public static void requestNewCoins(String credentialToken, Context context, SPCurrencyServerListener listener,
                                       String transactionId, HashMap<String, String> customParams, String currencyName) {
        Log.i("SponsorPay", "requestNewCoins token=" + credentialToken + " currency=" + currencyName);
        SPVirtualCurrencyConnector.answer(credentialToken, listener);
    }
}
