/*
 * Times come from SystemClock.elapsedRealtime(), which keeps counting through deep sleep and
 * ignores wall-clock changes. start() while running and stop() while stopped are ignored.
 */
package com.nordanix.plugins.aads.util;

import android.os.SystemClock;

/**
 * Adds up the time between start() and stop() calls.
 */
public class Stopwatch {
    private long mElapsedMs;
    private long mStartedMs;
    private boolean mRunning;

    public synchronized void start() {
        if (!mRunning) {
            mRunning = true;
            mStartedMs = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void stop() {
        if (mRunning) {
            mElapsedMs += SystemClock.elapsedRealtime() - mStartedMs;
            mRunning = false;
        }
    }

    /**
     * Returns this so calls chain, e.g. reset().start(); an interval that was running is dropped.
     */
    public synchronized Stopwatch reset() {
        mElapsedMs = 0;
        mRunning = false;
        return this;
    }

    public synchronized long elapsedMillis() {
        // While running, the open interval is added, e.g. 300 ms stored plus 200 ms since start()
        // gives 500.
        return mElapsedMs + (mRunning ? SystemClock.elapsedRealtime() - mStartedMs : 0);
    }
}
