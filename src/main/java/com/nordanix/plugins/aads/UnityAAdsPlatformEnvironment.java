/*
 * Supplies UnityPlayer.currentActivity as the host activity, read afresh on every call.
 */
package com.nordanix.plugins.aads;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class UnityAAdsPlatformEnvironment implements AAdsPlatformEnvironment {
    @Override
    public Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }
}
