package com.nordanix.plugins.asocial.facebook;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.nordanix.plugins.asocial.ASocialPlatformEnvironment;
import com.nordanix.plugins.asocial.UnityASocialPlatformEnvironment;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Hands the activity's results and saved state on to the Facebook login session, which is made
 * once, for the activity current at the first call.
 */
public class FacebookGlu {
    private static final XLogger sLog = XLoggerFactory.getXLogger(FacebookGlu.class);
    private static final ASocialPlatformEnvironment sPlatformEnvironment = new UnityASocialPlatformEnvironment();
    private static Session sSession;

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        sLog.entry(requestCode, resultCode, data);
        getSession().onActivityResult(requestCode, resultCode, data);
    }

    public static void onSaveInstanceState(Bundle outState) {
        sLog.entry(outState);
        getSession().saveState(outState);
    }

    /**
     * Synchronized so that two first calls on different threads still make one session. The
     * session is never replaced, so it keeps the activity current at the first call even after
     * that activity goes away.
     */
    private static synchronized Session getSession() {
        if (sSession == null) {
            sSession = new Session(sPlatformEnvironment.getCurrentActivity());
        }
        return sSession;
    }
}
