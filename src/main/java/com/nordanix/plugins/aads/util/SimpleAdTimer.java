package com.nordanix.plugins.aads.util;

import android.os.SystemClock;

/**
 * After any ad is shown, no placement may show another until the timeout has passed.
 */
public class SimpleAdTimer implements AdTimer {
    private final long mTimeoutMs;
    private Long mLastShownMs;

    public SimpleAdTimer(long timeoutMs) {
        mTimeoutMs = timeoutMs;
    }

    @Override
    public synchronized boolean canShow(String placement) {
        // Null means nothing has been shown yet, so the first ad may show. elapsedRealtime keeps
        // counting through sleep and ignores wall-clock changes. The placement is not consulted.
        return mLastShownMs == null || SystemClock.elapsedRealtime() - mLastShownMs >= mTimeoutMs;
    }

    @Override
    public synchronized void onShown(String placement) {
        mLastShownMs = SystemClock.elapsedRealtime();
    }
}
