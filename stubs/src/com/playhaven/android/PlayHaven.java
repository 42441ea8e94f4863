// Stand-in for the PlayHaven SDK (a content and ad service, not rebuilt): configures it with the
// app's token, secret and push project number, and shows content for a placement, by logging what
// it was asked (tag "PlayHaven").
package com.playhaven.android;

import android.content.Context;
import android.util.Log;

public final class PlayHaven {
    private static final String TAG = "PlayHaven";
    private static String sToken;

    private PlayHaven() {
    }

    public static synchronized void configure(Context context, String token, String secret, String pushProjectNumber) {
        sToken = token;
        Log.i(TAG, "configure token=" + token + " pushProjectNumber=" + pushProjectNumber);
    }

    public static void setLogLevel(int level) {
        Log.i(TAG, "setLogLevel " + level);
    }

    public static synchronized void showContent(Context context, String placement) {
        Log.i(TAG, "showContent " + placement + " token=" + sToken);
    }
}
