/*
 * The static entry point for PlayHaven. init builds, configures and stores a PlayHaven2x,
 * replacing any earlier one, and show forwards each placement to it.
 */
package com.nordanix.plugins.aads.playhaven;

import com.nordanix.plugins.aads.AAdsPlatformEnvironment;
import com.nordanix.plugins.aads.util.AdTimer;

/**
 * Holds the app's one PlayHaven2x, made by init(), and hands shows on to it.
 */
public final class PlayHavenGlu {
    private static PlayHaven2x sPlayHaven;

    private PlayHavenGlu() {
    }

    public static synchronized void init(AAdsPlatformEnvironment platformEnvironment,
                                         PlayHaven2x.Callbacks callbacks,
                                         String token,
                                         String secret,
                                         String projectNumber,
                                         boolean debug,
                                         AdTimer timer) {
        sPlayHaven = new PlayHaven2x(platformEnvironment, callbacks, token, secret, projectNumber, debug, timer);
        sPlayHaven.init();
    }

    public static synchronized void show(String placement) {
        // init must have run first; until then sPlayHaven is null and this call throws
        // NullPointerException.
        sPlayHaven.show(placement);
    }
}
