// Stand-in for MoPub's error codes (an ad service, not rebuilt): only the one its stand-in reports.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NETWORK_NO_FILL
}
