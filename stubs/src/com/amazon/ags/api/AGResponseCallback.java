// Stand-in for Amazon GameCircle (a game service, not rebuilt): in memory, for one local player.
package com.amazon.ags.api;

public interface AGResponseCallback<T> {
    void onComplete(T response);
}
