/*
 * Keeps one shared Play Games client in step with the activity lifecycle: onStart connects, onStop
 * disconnects, onResume connects only when the client is not already connected, and an OK result
 * for the ASocial.RC_RESOLVE request connects again after the user has resolved a sign-in problem.
 * Every entry point goes through getClient, so whichever call comes first builds the client, bound
 * to the activity that is current at that moment.
 */
package com.nordanix.plugins.asocial.playgameservices;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.GamesClient;
import com.nordanix.plugins.asocial.ASocial;
import com.nordanix.plugins.asocial.ASocialPlatformEnvironment;
import com.nordanix.plugins.asocial.UnityASocialPlatformEnvironment;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Keeps the Play Games client connected while the activity runs. The client is made once, for the
 * activity current at the first call.
 */
public class PlayGameServicesGlu {
    private static final XLogger sLog = XLoggerFactory.getXLogger(PlayGameServicesGlu.class);
    private static final ASocialPlatformEnvironment sPlatformEnvironment = new UnityASocialPlatformEnvironment();
    /**
     * Null until first use and never cleared, so the same client serves every later start.
     */
    private static GamesClient sClient;

    public static void onStart() {
        sLog.entry();
        getClient().connect();
    }

    public static void onStop() {
        sLog.entry();
        getClient().disconnect();
    }

    public static void onResume() {
        sLog.entry();
        GamesClient client = getClient();
        if (!client.isConnected()) {
            client.connect();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        sLog.entry(requestCode, resultCode, data);
        // The user resolved a failed sign-in: try again.
        if (requestCode == ASocial.RC_RESOLVE && resultCode == Activity.RESULT_OK) {
            getClient().connect();
        }
    }

    private static synchronized GamesClient getClient() {
        if (sClient == null) {
            sClient = new GamesClient(sPlatformEnvironment.getCurrentActivity());
        }
        return sClient;
    }
}
