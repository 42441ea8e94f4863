/*
 * Turns local broadcasts into analytics events: subscribe registers one receiver on the given bus
 * under the caller's key, filtered to ACTION_LOG_EVENT, and each matching intent becomes one
 * Analytics.logEvent call built from its string extras. The same key is what the bus's unsubscribe
 * takes to remove that receiver again.
 */
package com.nordanix.plugins.astats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nordanix.plugins.astats.util.EventBus;

/**
 * Logs the events that arrive on the event bus: an intent with action ACTION_LOG_EVENT whose
 * string extras name, st1, st2, st3, v, l and data go to Analytics' string-typed logEvent.
 */
public final class AnalyticsSubscriber {
    public static final String ACTION_LOG_EVENT = "com.nordanix.plugins.astats.LOG_EVENT";

    /**
     * Extra names a publisher must use; all seven, v and l included, are read with getStringExtra,
     * so a value stored as a number reads as null.
     */
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ST1  = "st1";
    public static final String EXTRA_ST2  = "st2";
    public static final String EXTRA_ST3  = "st3";
    public static final String EXTRA_V    = "v";
    public static final String EXTRA_L    = "l";
    public static final String EXTRA_DATA = "data";

    private AnalyticsSubscriber() {
    }

    public static void subscribe(EventBus eventBus, final Analytics analytics, Object key) {
        eventBus.subscribe(key, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                analytics.logEvent(intent.getStringExtra(EXTRA_NAME),
                                   intent.getStringExtra(EXTRA_ST1),
                                   intent.getStringExtra(EXTRA_ST2),
                                   intent.getStringExtra(EXTRA_ST3),
                                   intent.getStringExtra(EXTRA_V),
                                   intent.getStringExtra(EXTRA_L),
                                   intent.getStringExtra(EXTRA_DATA),
                                   null);
            }
        }, new IntentFilter(ACTION_LOG_EVENT));
    }
}
