package com.nordanix.plugins.aads;

import android.content.Context;

/**
 * A session that needs no starting: from API 14 Flurry keeps its own sessions.
 */
public class EmptySession implements ISession {
    /**
     * Shared instance. Since start does nothing, one serves every caller.
     */
    public static final EmptySession INSTANCE = new EmptySession();

    private EmptySession() {
    }

    @Override
    public void start(Context context) {
    }
}
