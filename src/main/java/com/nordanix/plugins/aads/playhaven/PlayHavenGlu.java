package com.nordanix.plugins.aads.playhaven;

import com.google.common.base.Preconditions;
import com.nordanix.plugins.aads.AAdsPlatformEnvironment;
import com.nordanix.plugins.aads.util.AdTimer;

/**
 * Holds the app's one PlayHaven2x, made by init(), and hands shows on to it.
 */
public final class PlayHavenGlu {
    private static PlayHaven2x sPlayHaven;

    private PlayHavenGlu() {
    }

    public static void init(AAdsPlatformEnvironment platformEnvironment,
                            PlayHaven2x.Callbacks callbacks,
                            String token,
                            String secret,
                            String projectNumber,
                            boolean debug,
                            AdTimer timer) {
        PlayHaven2x playHaven = new PlayHaven2x(platformEnvironment, callbacks, token, secret, projectNumber, debug, timer);
        playHaven.init();
        synchronized (PlayHavenGlu.class) {
            sPlayHaven = playHaven;
        }
    }

    public static void show(String placement) {
        PlayHaven2x playHaven;
        synchronized (PlayHavenGlu.class) {
            playHaven = sPlayHaven;
        }
        Preconditions.checkState(playHaven != null, "PlayHavenGlu.init was not called");
        playHaven.show(placement);
    }
}
