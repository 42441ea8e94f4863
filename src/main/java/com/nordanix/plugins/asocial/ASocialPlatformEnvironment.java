package com.nordanix.plugins.asocial;

import android.app.Activity;

/**
 * What the plug-in needs from its host: the activity that the social services work with.
 */
public interface ASocialPlatformEnvironment {
    /**
     * Callers get whichever activity is current at the moment of the call.
     */
    Activity getCurrentActivity();
}
