/*
 * Fans one status change out to many listeners. Because it is itself an ActivityListener, it can
 * be passed wherever a single listener is expected. It forwards each change to every listener that
 * was added and not since removed.
 */
package com.nordanix.plugins.aads;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells every registered listener of a status change; listeners may be added or removed from any
 * thread.
 */
public class ActivitySubject implements PlacementManager.ActivityListener {
    /**
     * A copy-on-write list lets onPlacementStatusChanged iterate over a snapshot, so a listener
     * added or removed during dispatch neither throws nor alters the round in progress.
     */
    private final List<PlacementManager.ActivityListener> mListeners = new CopyOnWriteArrayList<PlacementManager.ActivityListener>();

    public void addListener(PlacementManager.ActivityListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(PlacementManager.ActivityListener listener) {
        mListeners.remove(listener);
    }

    public void destroy() {
        mListeners.clear();
    }

    @Override
    public void onPlacementStatusChanged(PlacementManager.StatusChange change) {
        // A listener added twice is called twice per change, and removeListener drops only one of
        // those entries.
        for (PlacementManager.ActivityListener listener : mListeners) {
            listener.onPlacementStatusChanged(change);
        }
    }
}
