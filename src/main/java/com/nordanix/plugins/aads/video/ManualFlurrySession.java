/*
 * start() puts off FlurryAgent.onStartSession until the init future succeeds, and runs it at once
 * if the future has already completed. With Guava's two-argument addCallback, the callback runs on
 * the thread that completes the future. Each start() call adds its own callback, so each
 * successful one opens a session.
 */
package com.nordanix.plugins.aads.video;

import android.content.Context;

import com.nordanix.plugins.aads.ISession;
import com.flurry.android.FlurryAgent;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * A Flurry session started by hand (below API 14), once Flurry's init has run.
 */
public class ManualFlurrySession implements ISession {
    private final XLogger mLog = XLoggerFactory.getXLogger(getClass());

    private final ListenableFuture<?> mInitFuture;

    public ManualFlurrySession(ListenableFuture<?> initFuture) {
        mInitFuture = initFuture;
    }

    @Override
    public void start(final Context context) {
        Futures.addCallback(mInitFuture, new FutureCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                FlurryAgent.onStartSession(context);
            }

            @Override
            public void onFailure(Throwable t) {
                // A cancelled init also lands here, and no session is started for this call.
                mLog.error("Flurry init failed, no session", t);
            }
        });
    }
}
