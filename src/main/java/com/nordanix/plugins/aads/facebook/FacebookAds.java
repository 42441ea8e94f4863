/*
 * Serves interstitial placements through Facebook Audience Network ads, one lazily created wrapper
 * per placement. init subscribes a receiver on the local event bus so other code can ask for a
 * show through broadcastShow, and it sets up the test device; destroy undoes the subscription and
 * releases every wrapper. show and preload check the placement on the caller's thread, then move
 * the work to the UI thread, where the timer can refuse a show. Status reports from the wrappers
 * come back through onPlacementStatusChanged, are rebuilt with this manager as the first argument,
 * and are passed on to the registered listeners.
 */
package com.nordanix.plugins.aads.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.facebook.ads.AdSettings;
import com.nordanix.plugins.aads.AAdsPlatformEnvironment;
import com.nordanix.plugins.aads.ActivitySubject;
import com.nordanix.plugins.aads.PlacementManager;
import com.nordanix.plugins.aads.util.AdTimer;
import com.nordanix.plugins.aads.util.Common;
import com.nordanix.plugins.aads.util.LocalBroadcastManagerEventBus;
import com.nordanix.plugins.aads.util.Subscriber;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

@SuppressWarnings("nls")
public class FacebookAds implements PlacementManager, PlacementManager.ActivityListener {

    private final XLogger mLog;
    private final AAdsPlatformEnvironment mPlatformEnvironment;
    private final Map<String, AdInterstitialWrapper> mAds;
    private final AdTimer mTimer;
    private final String mDefaultAdId;
    private final Map<String, String> mPlacementMapping;
    private final ActivitySubject mActivitySubject;
    private final String mTestDeviceId;

    public FacebookAds(
            AAdsPlatformEnvironment platformEnvironment,
            String testDeviceId,
            String defaultAdId,
            Map<String, String> placementMapping,
            AdTimer timer) {
        mLog = XLoggerFactory.getXLogger(FacebookAds.class);
        mLog.entry(platformEnvironment, testDeviceId, defaultAdId, placementMapping, timer);
        Common.require(platformEnvironment != null, "platformEnvironment == null");
        Common.require(placementMapping != null, "placementMapping == null");
        Common.require(timer != null, "timer == null");
        mPlatformEnvironment = platformEnvironment;
        mAds = new HashMap<String, AdInterstitialWrapper>();
        mTestDeviceId = testDeviceId;
        mDefaultAdId = defaultAdId;
        // Copied so that later changes to the caller's map do not alter which placements are
        // valid.
        mPlacementMapping = new HashMap<String, String>(placementMapping);
        mTimer = timer;
        mActivitySubject = new ActivitySubject();
    }

    public static void broadcastShow(Context context, String placement) {
        FacebookAdsBroadcastReceiver.sendShow(context, placement);
    }

    public synchronized void init() {
        mLog.entry();
        // The subscription is keyed by this instance, and destroy unsubscribes with the same key;
        // both look the bus up through the current activity.
        LocalBroadcastManagerEventBus
                .getInstance(mPlatformEnvironment.getCurrentActivity())
                .subscribe(
                        this,
                        new FacebookAdsBroadcastReceiver(this),
                        new IntentFilter(FacebookAdsBroadcastReceiver.ACTION));
        // Clearing first means a re-init with an empty test device id leaves no test device
        // registered.
        AdSettings.clearTestDevices();
        if (!TextUtils.isEmpty(mTestDeviceId)) {
            AdSettings.addTestDevice(mTestDeviceId);
        }
    }

    public synchronized void destroy() {
        mLog.entry();
        LocalBroadcastManagerEventBus
                .getInstance(mPlatformEnvironment.getCurrentActivity())
                .unsubscribe(this);
        mActivitySubject.destroy();
        for (Map.Entry<String, AdInterstitialWrapper> entry : mAds.entrySet()) {
            entry.getValue().destroy();
        }
        mAds.clear();
    }

    @Override
    public synchronized void show(final String placement) {
        mLog.entry(placement);
        // An invalid placement is reported to listeners right away and nothing is posted to the UI
        // thread.
        if (checkPlacement(placement)) {
            Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    doShow(placement);
                }
            });
        }
    }

    @Override
    public void addActivityListener(ActivityListener listener) {
        mActivitySubject.addListener(listener);
    }

    @Override
    public void removeActivityListener(ActivityListener listener) {
        mActivitySubject.removeListener(listener);
    }

    @Override
    public void onPlacementStatusChanged(StatusChange change) {
        // The timer is told about a show only once the placement reports STARTED, not when show is
        // requested, and doShow consults the same timer through canShow.
        if (change.status == Status.STARTED) {
            mTimer.onShown(change.placement);
        }
        StatusChange newChange;
        // FAILED changes are rebuilt from their error and all others from their status, in both
        // cases with this manager passed in place of the wrapper that reported them.
        if (change.status == Status.FAILED) {
            newChange = new StatusChange(this, change.placement, change.error);
        } else {
            newChange = new StatusChange(this, change.placement, change.status);
        }
        mActivitySubject.onPlacementStatusChanged(newChange);
    }

    @Override
    public synchronized void preload(final String placement) {
        mLog.entry(placement);
        if (checkPlacement(placement)) {
            Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    doPreload(placement);
                }
            });
        }
    }

    private synchronized void doShow(String placement) {
        // A show the timer refuses is reported to listeners as a failure carrying an exception, so
        // callers always hear back about each show request.
        if (!mTimer.canShow(placement)) {
            mLog.debug("Placement timeout - ignore {}", placement);
            mActivitySubject.onPlacementStatusChanged(new StatusChange(this, placement,
                    new Exception("Timeout is in place")));
        } else {
            getAdInterstitial(placement).show();
        }
    }

    private synchronized void doPreload(String placement) {
        getAdInterstitial(placement).preload();
    }

    /**
     * Not synchronized itself, but it is only called from the synchronized doShow and doPreload,
     * which keeps the check-then-put on the map atomic. Wrappers are cached by placement name, so
     * two placements that map to the same ad id still get separate wrappers.
     */
    private AdInterstitialWrapper getAdInterstitial(String placement) {
        AdInterstitialWrapper ad = mAds.get(placement);
        if (ad == null) {
            String id = mapPlacement(placement);
            // The wrapper is bound to whichever activity is current at first use and reports back
            // to this manager.
            ad = AdInterstitialWrapper.create(mPlatformEnvironment.getCurrentActivity(), placement,
                    id, this);
            mAds.put(placement, ad);
        }
        return ad;
    }

    private String mapPlacement(String placement) {
        return Common.or(mPlacementMapping.get(placement), mDefaultAdId);
    }

    /**
     * A null placement is reported with an IllegalArgumentException and a placement with no ad id
     * with an IllegalStateException; in both cases false is returned.
     */
    private boolean checkPlacement(String placement) {
        boolean valid = false;
        if (placement == null) {
            mActivitySubject.onPlacementStatusChanged(new StatusChange(this, null,
                    new IllegalArgumentException("placement == null")));
        } else if (mapPlacement(placement) == null) {
            String message = String.format("No mapping for placement '%s'", placement);
            mActivitySubject.onPlacementStatusChanged(new StatusChange(this, placement,
                    new IllegalStateException(message)));
        } else {
            valid = true;
        }
        return valid;
    }

    private static class FacebookAdsBroadcastReceiver implements Subscriber {

        public static final String ACTION = "com.nordanix.plugins.aads.facebook.SHOW";
        private static final String KEY_PLACEMENT = "placement";
        private final FacebookAds mAds;

        private FacebookAdsBroadcastReceiver(FacebookAds ads) {
            mAds = ads;
        }

        /**
         * Publishes the placement as an extra under ACTION, which the receiver registered in init
         * turns back into a show call.
         */
        public static void sendShow(Context context, String placement) {
            LocalBroadcastManagerEventBus
                    .getInstance(context)
                    .publish(
                            new Intent(ACTION).putExtra(KEY_PLACEMENT,
                                    placement));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra arrives as null, which checkPlacement reports to listeners as a
            // failure.
            mAds.show(intent.getStringExtra(KEY_PLACEMENT));
        }
    }
}
