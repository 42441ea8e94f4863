// Stand-in for the SponsorPay SDK's currency server error answer (not rebuilt).
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerErrorResponse {
    private final String mErrorCode;
    private final String mErrorMessage;

    SPCurrencyServerErrorResponse(String errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
