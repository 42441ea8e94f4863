// Stand-in for the SponsorPay SDK's currency server listener (not rebuilt).
package com.sponsorpay.publisher.currency;

public interface SPCurrencyServerListener {
    void onSPCurrencyServerError(SPCurrencyServerErrorResponse response);

    void onSPCurrencyDeltaReceived(SPCurrencyServerSuccesfulResponse response);
}
