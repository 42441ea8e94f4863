// Stand-in for the Play Games client (a game service, not rebuilt): made with an activity, it only
// keeps whether it is connected. Logs tag "PlayGames".
package com.google.android.gms.games;

import android.app.Activity;
import android.util.Log;

public class GamesClient {
    private static final String TAG = "PlayGames";

    private final Activity mActivity;
    private boolean mConnected;

    public GamesClient(Activity activity) {
        mActivity = activity;
    }

    /**
     * Connected at once here; Play Games connects in the background.
     */
    public void connect() {
        Log.i(TAG, "connect " + mActivity);
        mConnected = true;
    }

    public void disconnect() {
        Log.i(TAG, "disconnect");
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }
}
