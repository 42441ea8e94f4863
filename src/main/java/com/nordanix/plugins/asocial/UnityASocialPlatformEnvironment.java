/*
 * Gives the social plug-in Unity's current activity, reading it again on every call.
 */
package com.nordanix.plugins.asocial;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class UnityASocialPlatformEnvironment implements ASocialPlatformEnvironment {
    @Override
    public Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }
}
