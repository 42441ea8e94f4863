// Stand-in for androidx LocalBroadcastManager, which the registry serves only as an .aar: a small
// working replacement that delivers a broadcast, on the main looper, to every receiver whose
// filter has the intent's action.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.AbstractMap.SimpleEntry;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager sInstance;

    private final Context mAppContext;
    private final Handler mHandler;
    private final List<Map.Entry<BroadcastReceiver, IntentFilter>> mReceivers;

    private LocalBroadcastManager(Context context) {
        mAppContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        mReceivers = new ArrayList<Map.Entry<BroadcastReceiver, IntentFilter>>();
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mReceivers.add(new SimpleEntry<BroadcastReceiver, IntentFilter>(receiver, filter));
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (Iterator<Map.Entry<BroadcastReceiver, IntentFilter>> it = mReceivers.iterator(); it.hasNext();) {
            if (it.next().getKey() == receiver) {
                it.remove();
            }
        }
    }

    public synchronized boolean sendBroadcast(final Intent intent) {
        final List<Map.Entry<BroadcastReceiver, IntentFilter>> targets =
                new ArrayList<Map.Entry<BroadcastReceiver, IntentFilter>>();
        for (Map.Entry<BroadcastReceiver, IntentFilter> entry : mReceivers) {
            // Only the action is checked here, whereas androidx LocalBroadcastManager matches the
            // whole filter with IntentFilter.match, including data, type and categories.
            if (entry.getValue().hasAction(intent.getAction())) {
                targets.add(entry);
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<BroadcastReceiver, IntentFilter> entry : targets) {
                    if (isRegistered(entry)) {
                        entry.getKey().onReceive(mAppContext, intent);
                    }
                }
            }
        });
        return true;
    }

    private synchronized boolean isRegistered(Map.Entry<BroadcastReceiver, IntentFilter> entry) {
        return mReceivers.contains(entry);
    }
}
