/*
 * Wraps the PlayHaven SDK for one host. init sets the SDK's log level and configures it with the
 * token, secret and project number from the host activity. show then passes each placement through
 * the AdTimer, which owns the pacing rule. This class only asks canShow before showing and calls
 * onShown afterwards.
 */
package com.nordanix.plugins.aads.playhaven;

import android.util.Log;

import com.nordanix.plugins.aads.AAdsPlatformEnvironment;
import com.nordanix.plugins.aads.util.AdTimer;
import com.nordanix.plugins.aads.util.Common;
import com.playhaven.android.PlayHaven;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Configures the PlayHaven SDK and shows its content for a placement whenever the timer allows.
 */
public class PlayHaven2x {
    /**
     * What the host implements to hear from PlayHaven.
     */
    public interface Callbacks {
    }

    private final XLogger mLog = XLoggerFactory.getXLogger(getClass());
    private final AAdsPlatformEnvironment mPlatformEnvironment;
    private final String mToken;
    private final String mSecret;
    private final String mProjectNumber;
    private final boolean mDebug;
    private final AdTimer mTimer;

    public PlayHaven2x(AAdsPlatformEnvironment platformEnvironment,
                       Callbacks callbacks,
                       String token,
                       String secret,
                       String projectNumber,
                       boolean debug,
                       AdTimer timer) {
        // The secret is left out of this entry log, unlike the other arguments.
        mLog.entry(platformEnvironment, callbacks, token, projectNumber, debug, timer);
        Common.require(platformEnvironment != null, "platformEnvironment == null");
        Common.require(timer != null, "timer == null");
        mPlatformEnvironment = platformEnvironment;
        mToken = token;
        mSecret = secret;
        mProjectNumber = projectNumber;
        mDebug = debug;
        mTimer = timer;
    }

    public void init() {
        mLog.entry();
        // With debug off, only SDK messages at warning level and above are logged.
        PlayHaven.setLogLevel(mDebug ? Log.DEBUG : Log.WARN);
        PlayHaven.configure(mPlatformEnvironment.getCurrentActivity(), mToken, mSecret, mProjectNumber);
    }

    /**
     * Synchronized so that canShow and onShown act as one step; two threads cannot both pass the
     * check for a placement before either records its show.
     */
    public synchronized void show(String placement) {
        mLog.entry(placement);
        if (mTimer.canShow(placement)) {
            PlayHaven.showContent(mPlatformEnvironment.getCurrentActivity(), placement);
            // The show is recorded only after showContent returns, so a call that throws leaves
            // the timer unchanged.
            mTimer.onShown(placement);
        } else {
            mLog.debug("Ignore {} content because of the timer", placement);
        }
    }
}
