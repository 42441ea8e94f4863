package com.nordanix.plugins.aads;

import android.app.Activity;

/**
 * What the plug-in needs from its host: the activity that ads are shown over.
 */
public interface AAdsPlatformEnvironment {
    /**
     * Callers shown ask for this at each use instead of keeping the activity.
     */
    Activity getCurrentActivity();
}
