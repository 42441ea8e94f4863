/*
 * Registers a TrialPay touchpoint with its vic. The constructor checks and stores the values, and
 * init hands them to the TrialpayManager obtained from the host's current activity. Nothing
 * reaches the SDK until init is called.
 */
package com.nordanix.plugins.aads.trialpay;

import com.nordanix.plugins.aads.AAdsPlatformEnvironment;
import com.nordanix.plugins.aads.util.Common;
import com.trialpay.android.TrialpayManager;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * TrialPay offers: init() registers the touchpoint with its vic.
 */
public class TrialPay {
    private final XLogger mLog = XLoggerFactory.getXLogger(getClass());

    /**
     * Unity's side of TrialPay.
     */
    public interface Callbacks {
    }

    private final AAdsPlatformEnvironment mPlatformEnvironment;
    private final String mTouchpoint;
    private final String mVic;

    public TrialPay(AAdsPlatformEnvironment platformEnvironment, Callbacks callbacks, String touchpoint, String vic) {
        mLog.entry(platformEnvironment, callbacks, touchpoint, vic);
        Common.require(platformEnvironment != null, "platformEnvironment == null");
        Common.require(touchpoint != null, "touchpoint == null");
        // A missing touchpoint or vic fails here with IllegalArgumentException, before any call
        // reaches the SDK.
        Common.require(vic != null, "vic == null");

        mPlatformEnvironment = platformEnvironment;
        mTouchpoint = touchpoint;
        mVic = vic;
    }

    public void init() {
        mLog.entry();
        // The manager is looked up from the activity that is current when init runs, not the one
        // current at construction.
        TrialpayManager.getInstance(mPlatformEnvironment.getCurrentActivity()).registerVic(mTouchpoint, mVic);
    }
}
