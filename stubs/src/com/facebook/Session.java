// Stand-in for Facebook login (a sign-in service, not rebuilt): a session that a RESULT_OK for its
// login request opens, and that saves its state into a Bundle. Logs tag "FacebookLogin".
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Session {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String SAVED_STATE_KEY = "com.facebook.Session.state";
    private static final String TAG = "FacebookLogin";

    private final Activity mActivity;
    private boolean mOpened;

    public Session(Activity activity) {
        mActivity = activity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " for " + mActivity);
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mOpened = true;
        }
    }

    public void saveState(Bundle outState) {
        String state = mOpened ? "OPENED" : "CREATED";
        Log.i(TAG, "saveState " + state);
        outState.putString(SAVED_STATE_KEY, state);
    }
}
