// Stand-in for Unity's player (the host engine, not rebuilt): the activity that Unity runs in and
// the message call back into the game's scripts, which here only logs (tag "Unity").
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Only logs here, whereas Unity calls the named method on the named game object's scripts.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
