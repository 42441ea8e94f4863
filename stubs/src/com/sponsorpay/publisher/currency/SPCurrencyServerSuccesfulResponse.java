// Stand-in for the SponsorPay SDK's currency server answer (not rebuilt; the name as the SDK
// spells it).
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerSuccesfulResponse {
    private final double mDeltaOfCoins;
    private final String mLatestTransactionId;

    SPCurrencyServerSuccesfulResponse(double deltaOfCoins, String latestTransactionId) {
        mDeltaOfCoins = deltaOfCoins;
        mLatestTransactionId = latestTransactionId;
    }

    public double getDeltaOfCoins() {
        return mDeltaOfCoins;
    }

    public String getLatestTransactionId() {
        return mLatestTransactionId;
    }
}
