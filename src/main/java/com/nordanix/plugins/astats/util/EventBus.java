package com.nordanix.plugins.astats.util;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * Delivers the app's local broadcasts to receivers; a key unsubscribes every receiver it
 * subscribed.
 */
public interface EventBus {
    /**
     * Pass the same key object to unsubscribe to drop these receivers.
     */
    void subscribe(Object key, BroadcastReceiver receiver, IntentFilter filter);

    void unsubscribe(Object key);
}
