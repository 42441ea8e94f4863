// Stand-in for Amazon GameCircle (a game service, not rebuilt): in memory, for one local player.
// The answer to one request; the callback set on it gets the response on the main looper.
package com.amazon.ags.api;

import android.os.Handler;
import android.os.Looper;

public class AGResponseHandle<T> {
    private final T mResponse;

    public AGResponseHandle(T response) {
        mResponse = response;
    }

    public void setCallback(final AGResponseCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(mResponse);
            }
        });
    }
}
