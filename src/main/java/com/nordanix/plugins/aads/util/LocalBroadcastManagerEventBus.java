/*
 * Implements EventBus over LocalBroadcastManager as one shared instance. getInstance(Context)
 * creates it once, and every later caller gets the same bus. subscribe records each receiver under
 * the caller's key and registers it with the manager. unsubscribe removes that key and unregisters
 * every receiver filed under it, and publish hands intents to whatever is registered.
 */
package com.nordanix.plugins.aads.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nordanix.plugins.astats.util.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's one event bus, on the local broadcast manager of the application context. Receivers
 * are kept by the key that subscribed them, so the key unsubscribes them all.
 */
public class LocalBroadcastManagerEventBus implements EventBus {
    private static LocalBroadcastManagerEventBus sInstance;

    private final LocalBroadcastManager mManager;
    private final Map<Object, List<BroadcastReceiver>> mReceivers;

    private LocalBroadcastManagerEventBus(Context context) {
        // The application context is kept rather than the caller's, so the shared bus does not
        // hold on to an activity.
        mManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        mReceivers = new HashMap<Object, List<BroadcastReceiver>>();
    }

    /**
     * Only the first context ever passed is used; later calls return the existing bus and ignore
     * their argument.
     */
    public static synchronized LocalBroadcastManagerEventBus getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocalBroadcastManagerEventBus(context);
        }
        return sInstance;
    }

    /**
     * The bus made by an earlier getInstance(Context), or null.
     */
    public static synchronized LocalBroadcastManagerEventBus getInstance() {
        return sInstance;
    }

    /**
     * Wraps the Subscriber in a BroadcastReceiver so it is stored and unregistered under its key
     * like any other receiver.
     */
    public void subscribe(Object key, final Subscriber subscriber, IntentFilter filter) {
        subscribe(key, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                subscriber.onReceive(context, intent);
            }
        }, filter);
    }

    @Override
    public synchronized void subscribe(Object key, BroadcastReceiver receiver, IntentFilter filter) {
        // One key may subscribe many times, and its receivers accumulate in one list until
        // unsubscribe.
        List<BroadcastReceiver> receivers = mReceivers.get(key);
        if (receivers == null) {
            receivers = new ArrayList<BroadcastReceiver>();
            mReceivers.put(key, receivers);
        }
        receivers.add(receiver);
        mManager.registerReceiver(receiver, filter);
    }

    @Override
    public synchronized void unsubscribe(Object key) {
        // The list is removed before unregistering, so a second unsubscribe with the same key, or
        // one with an unknown key, does nothing.
        List<BroadcastReceiver> receivers = mReceivers.remove(key);
        if (receivers != null) {
            for (BroadcastReceiver receiver : receivers) {
                mManager.unregisterReceiver(receiver);
            }
        }
    }

    /**
     * Not synchronized, because sending does not touch mReceivers; LocalBroadcastManager delivers
     * the intent later on the main looper.
     */
    public void publish(Intent intent) {
        mManager.sendBroadcast(intent);
    }
}
