package com.nordanix.plugins.aads.util;

import android.os.Handler;
import android.os.Looper;

import com.google.common.base.Throwables;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

/**
 * Static helpers used across the plug-in: argument checks that throw IllegalArgumentException, a
 * null default, dispatch to the main thread with an optional completion future, and rethrowing of
 * any Throwable as unchecked.
 */
public final class Common {
    private Common() {
    }

    public static void require(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Only null selects the default; for example, or(null, 5) gives 5 and or(0, 5) gives 0.
     */
    public static <T> T or(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * Runs at once when called on the main thread, else posts to it.
     */
    public static void runOnUIThread(Runnable runnable) {
        // Comparing loopers tells whether the caller is on the main thread. Running inline there
        // keeps the runnable in order with the caller's code, while a call from another thread
        // posts the runnable and returns before it runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * The future is done when the runnable has run on the main thread, or failed with its error.
     */
    public static ListenableFuture<Object> runFutureOnUIThread(final Runnable runnable) {
        final SettableFuture<Object> future = SettableFuture.create();
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                    future.set(null);
                } catch (Throwable e) {
                    // Catching Throwable puts any failure into the future instead of letting it
                    // escape to the main looper.
                    future.setException(e);
                }
            }
        });
        return future;
    }

    public static RuntimeException propagate(Throwable e) {
        // Unchecked exceptions and errors are rethrown unchanged, and only checked ones are
        // wrapped. The return type lets callers write throw propagate(e) so the compiler sees the
        // path end.
        Throwables.throwIfUnchecked(e);
        throw new RuntimeException(e);
    }
}
