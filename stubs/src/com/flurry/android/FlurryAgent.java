// Stand-in for the Flurry analytics agent (not rebuilt): init, user id, logging and session start
// only log what was asked (tag "Flurry").
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    public static void setLogEnabled(boolean enabled) {
        Log.i("Flurry", "setLogEnabled " + enabled);
    }

    public static void setUserId(String userId) {
        Log.i("Flurry", "setUserId " + userId);
    }

    public static void init(Context context, String apiKey) {
        Log.i("Flurry", "init " + apiKey);
    }

    public static void onStartSession(Context context) {
        Log.i("Flurry", "onStartSession");
    }
}
