// Stand-in for the AppLovin SDK (an ad service, not rebuilt): one instance per application,
// started by initializeSdk, which is logged (tag "AppLovin").
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    private static AppLovinSdk sInstance;

    private final Context mAppContext;

    private AppLovinSdk(Context appContext) {
        mAppContext = appContext;
    }

    public static void initializeSdk(Context context) {
        Log.i("AppLovin", "initializeSdk " + getInstance(context).mAppContext.getPackageName());
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mAppContext != appContext) {
            sInstance = new AppLovinSdk(appContext);
        }
        return sInstance;
    }
}
