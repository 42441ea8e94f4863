// Stand-in for Facebook Audience Network's ad error (an ad service, not rebuilt): what a failed
// request reports.
package com.facebook.ads;

public class AdError {
    private final String mErrorMessage;

    AdError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
