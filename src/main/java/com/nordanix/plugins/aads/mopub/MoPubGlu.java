/*
 * Wraps MoPub interstitials behind the PlacementManager interface. Each placement name maps to an
 * ad unit id, or to a default, and there is one interstitial per ad unit. Preload and show
 * requests, whether called directly or arriving as a local show broadcast, post their work to a
 * Handler on the given Looper. There a per-interstitial PlacementState records which placement
 * owns the ad unit and which timeout runnables are pending. The SDK listener callbacks clear or
 * update that state and report PRELOADED, STARTED, FINISHED or failures to registered
 * ActivityListeners through ActivitySubject. init must run first, because the interstitial map is
 * filled only by the task init posts; destroy unsubscribes and tears everything down.
 */
package com.nordanix.plugins.aads.mopub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordanix.plugins.aads.AAdsPlatformEnvironment;
import com.nordanix.plugins.aads.ActivitySubject;
import com.nordanix.plugins.aads.PlacementManager;
import com.nordanix.plugins.aads.util.AdTimer;
import com.nordanix.plugins.aads.util.Common;
import com.nordanix.plugins.aads.util.LocalBroadcastManagerEventBus;
import com.nordanix.plugins.aads.util.Subscriber;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * A wrapper for the MoPub SDK
 */
public class MoPubGlu implements PlacementManager {
    private final XLogger mLog = XLoggerFactory.getXLogger(getClass());
    private final String mDefaultAdUnitId;
    /**
     * Placement to ad unit id, copied in the constructor so later changes to the caller's map have
     * no effect here.
     */
    private final Map<String, String> mPlacementToAdUnitId;
    /**
     * Keyed by ad unit id. It is filled on the handler thread in init but read on the caller's
     * thread in getInterstitial, hence the concurrent map.
     */
    private final Map<String, MoPubInterstitial> mInterstitials;
    /**
     * An entry exists only while a load or show is in flight or an ad is on screen; no entry means
     * the ad unit is idle. PlacementState is immutable, so every change is a put of a new
     * instance.
     */
    private final Map<MoPubInterstitial, PlacementState> mStates;
    private final AdTimer mTimer;
    /**
     * How long a show request waits for a load before failing with "Too late to show an ad".
     */
    private final long mShowTimeoutMs;
    /**
     * Upper bound for a load, or for a show to be confirmed, before a TimeoutException is
     * reported.
     */
    private final long mExpirationTimeoutMs;
    /**
     * SDK calls, state checks and timeout runnables are all posted here, so they run one after
     * another on the looper's thread.
     */
    private final Handler mHandler;
    private final ActivitySubject mActivitySubject;

    public MoPubGlu(final Looper looper,
                    final String defaultAdUnitId,
                    final Map<String, String> placementMapping,
                    final AdTimer timer,
                    final long showTimeoutMs,
                    final long expirationTimeoutMs
                    )
    {
        mLog.entry(looper, defaultAdUnitId, placementMapping, timer, showTimeoutMs, expirationTimeoutMs);
        mDefaultAdUnitId = defaultAdUnitId;
        mPlacementToAdUnitId = new HashMap<>(placementMapping);
        mInterstitials = new ConcurrentHashMap<>();
        mStates = new ConcurrentHashMap<>();
        mTimer = timer;
        mShowTimeoutMs = showTimeoutMs;
        mExpirationTimeoutMs = expirationTimeoutMs;
        mHandler = new Handler(looper);
        mActivitySubject = new ActivitySubject();
    }

    /**
     * Reaches only instances whose init has subscribed; each of them receives it and calls
     * show(placement).
     */
    public static void broadcastShow(Context context, String placement)
    {
        MoPubBroadcastReceiver.sendShow(context, placement);
    }

    /**
     * Creates an interstitial for every known ad unit and subscribes to show broadcasts.
     */
    public void init(final AAdsPlatformEnvironment platformEnvironment, final Map<String, Object> adInstances) {
        mLog.entry(platformEnvironment, adInstances);

        // Read now on the calling thread; the posted task below only uses the captured reference.
        final Activity currentActivity = platformEnvironment.getCurrentActivity();
        final Map<String, Object> fAdInstances = new HashMap<>(adInstances);
        // The set removes duplicate ids, so each ad unit gets exactly one interstitial. For
        // example, placements A and B both mapped to "u1", with default "u1", yield a single
        // interstitial.
        final Collection<String> adUnitIds = new HashSet<>(mPlacementToAdUnitId.values());
        if (mDefaultAdUnitId != null)
        {
            adUnitIds.add(mDefaultAdUnitId);
        }
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // One listener serves all interstitials; it tells them apart by the interstitial
                // passed to each callback.
                MoPubInterstitial.InterstitialAdListener listener = new InterstitialListener();
                for (String adUnitId : adUnitIds)
                {
                    MoPubInterstitial interstitial = new MoPubInterstitial(currentActivity, adUnitId);
                    interstitial.setInterstitialAdListener(listener);
                    interstitial.setLocalExtras(fAdInstances);
                    mInterstitials.put(adUnitId, interstitial);
                }
            }
        });

        // Subscribed with this as the key, which is what destroy's unsubscribe(this) removes.
        LocalBroadcastManagerEventBus.getInstance().subscribe(this, new MoPubBroadcastReceiver(this), new IntentFilter(MoPubBroadcastReceiver.ACTION));
    }

    public void destroy()
    {
        mLog.entry();
        // Unsubscribing first stops new show broadcasts from arriving during teardown.
        LocalBroadcastManagerEventBus.getInstance().unsubscribe(this);
        // Timeout runnables already posted stay queued; when they run, they find no state and only
        // log.
        mStates.clear();
        mActivitySubject.destroy();
        // Posted so the interstitials are destroyed after any already queued work on the handler.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (MoPubInterstitial interstitial:mInterstitials.values())
                {
                    interstitial.destroy();
                }
                mInterstitials.clear();
            }
        });
    }

    @Override
    public void preload(String placement)
    {
        mLog.entry(placement);

        // Null when the placement is null, has no mapping and there is no default, or init's task
        // has not run yet.
        final MoPubInterstitial interstitial = getInterstitial(placement);
        if (interstitial == null)
        {
            onFailureNoMappingForPlacement(placement);
        }
        else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    PlacementState state = mStates.get(interstitial);
                    // Another placement sharing this ad unit owns it; the request fails at once
                    // rather than waiting.
                    if (state != null && !TextUtils.equals(placement, state.placement)) {
                        onFailureAdUnitIsUsed(placement, state.placement);
                    } else if (state == null) {
                        // Already loaded: PRELOADED is reported without storing state. If state
                        // exists for this same placement, nothing is done, because that load is
                        // already pending.
                        if (interstitial.isReady()) {
                            StatusChange statusChange = new StatusChange(MoPubGlu.this, placement, Status.PRELOADED);
                            mActivitySubject.onPlacementStatusChanged(statusChange);
                        } else {
                            Runnable expired = new Timeout(placement, "Preload has timed out");
                            // The state is stored so that onInterstitialLoaded or
                            // onInterstitialFailed can tell which placement to report.
                            PlacementState newState = new PlacementState(placement).expirationTimeout(expired);
                            interstitial.load();
                            mHandler.postDelayed(expired, mExpirationTimeoutMs);
                            mStates.put(interstitial, newState);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void show(String placement)
    {
        mLog.entry(placement);

        final MoPubInterstitial interstitial = getInterstitial(placement);
        if (interstitial == null)
        {
            onFailureNoMappingForPlacement(placement);
        }
        else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    PlacementState state = mStates.get(interstitial);
                    if (state != null && !TextUtils.equals(placement, state.placement)) {
                        onFailureAdUnitIsUsed(placement, state.placement);
                    } else if (state == null || !state.showing) {
                        Runnable tooLateToShow = new Timeout(placement, "Too late to show an ad");
                        // Ready and idle shows at once. Ready with a pending preload falls to the
                        // last branch and shows from onInterstitialLoaded instead.
                        if (interstitial.isReady() && state == null) {
                            doShow(interstitial, placement);
                        } else if (state == null) {
                            // Not loaded and idle: load with two timers, tooLateToShow after
                            // mShowTimeoutMs and expired after mExpirationTimeoutMs. Whichever
                            // fires first resets the state and reports its message.
                            Runnable expired = new Timeout(placement, "Show has timed out");
                            PlacementState newState = new PlacementState(placement).expirationTimeout(expired).showTimeout(tooLateToShow).toShow(true);
                            interstitial.load();
                            mHandler.postDelayed(expired, mExpirationTimeoutMs);
                            mHandler.postDelayed(tooLateToShow, mShowTimeoutMs);
                            mStates.put(interstitial, newState);
                        } else {
                            // A load for this placement is already pending. Any earlier show timer
                            // is replaced by a fresh one, so a repeated show restarts the show
                            // window, while the expiration timer is kept.
                            PlacementState newState = cancelShowTimeout(state).showTimeout(tooLateToShow).toShow(true);
                            mHandler.postDelayed(tooLateToShow, mShowTimeoutMs);
                            mStates.put(interstitial, newState);
                        }
                    }
                }
            });
        }
    }

    private void doShow(MoPubInterstitial interstitial, final String placement)
    {
        // AdTimer gates how often a placement may show; onShown records the show before it
        // happens.
        if (mTimer.canShow(placement))
        {
            mTimer.onShown(placement);
            Runnable expired = new Timeout(placement, "Show has timed out");
            // Marked showing with an expiration timer, so a TimeoutException is reported if
            // onInterstitialShown does not arrive within mExpirationTimeoutMs.
            PlacementState newState = new PlacementState(placement).expirationTimeout(expired).showing(true);
            mHandler.postDelayed(expired, mExpirationTimeoutMs);
            mStates.put(interstitial, newState);
            interstitial.show();
        }
        else
        {
            // A rejected show stores no state, so the ad unit stays free.
            StatusChange statusChange = new StatusChange(this, placement, new TimeoutException("Has shown an ad recently"));
            mActivitySubject.onPlacementStatusChanged(statusChange);
        }
    }

    /**
     * Adds an ActivityListener
     */
    @Override
    public void addActivityListener(ActivityListener listener)
    {
        mActivitySubject.addListener(listener);
    }

    /**
     * Removes an ActivityListener
     */
    @Override
    public void removeActivityListener(ActivityListener listener)
    {
        mActivitySubject.removeListener(listener);
    }

    private void onFailureNoMappingForPlacement(String placement)
    {
        StatusChange statusChange = new StatusChange(this, placement, new IllegalArgumentException("No mapping for placement " + placement));
        mActivitySubject.onPlacementStatusChanged(statusChange);
    }

    private void onFailureAdUnitIsUsed(String placement, String otherPlacement)
    {
        StatusChange statusChange = new StatusChange(this, placement, new IllegalStateException("Ad unit is currently used by " + otherPlacement));
        mActivitySubject.onPlacementStatusChanged(statusChange);
    }

    private MoPubInterstitial getInterstitial(String placement)
    {
        MoPubInterstitial interstitial = null;
        if (placement != null)
        {
            String adUnitId = Common.or(mPlacementToAdUnitId.get(placement), mDefaultAdUnitId);
            // A null id leaves the result null, which callers report as a missing mapping.
            if (adUnitId != null)
            {
                interstitial = mInterstitials.get(adUnitId);
            }
        }
        return interstitial;
    }

    /**
     * Removes the pending runnable from the handler and returns a copy with the field cleared;
     * null in gives null out.
     */
    private PlacementState cancelShowTimeout(PlacementState state)
    {
        PlacementState ret = null;
        if (state != null)
        {
            if (state.showTimeout != null)
            {
                mHandler.removeCallbacks(state.showTimeout);
            }
            ret = state.showTimeout(null);
        }
        return ret;
    }

    private PlacementState cancelExpirationTimeout(PlacementState state)
    {
        PlacementState ret = null;
        if (state != null)
        {
            if (state.expirationTimeout != null)
            {
                mHandler.removeCallbacks(state.expirationTimeout);
            }
            ret = state.expirationTimeout(null);
        }
        return ret;
    }

    private PlacementState cancelTimeouts(PlacementState state)
    {
        // The result has neither timer set; only the removal from the handler matters to
        // resetState, which discards it.
        return cancelExpirationTimeout(cancelShowTimeout(state));
    }

    private void resetState(MoPubInterstitial interstitial)
    {
        // Removing the entry and then cancelling its timers stops an old timer from later firing
        // against a newer state for the same interstitial.
        PlacementState state = mStates.remove(interstitial);
        if (state != null)
        {
            cancelTimeouts(state);
        }
    }

    private class InterstitialListener implements MoPubInterstitial.InterstitialAdListener {

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial)
        {
            mLog.entry(interstitial);
            // Read before the reset so the placement and toShow flag are still known after the
            // entry is removed.
            PlacementState state = mStates.get(interstitial);
            resetState(interstitial);

            // If the interstitial is not ready, the state is cleared and nothing is reported.
            if (interstitial.isReady())
            {
                // Null means a Timeout already removed the state and reported the failure.
                if (state == null)
                { //timed out
                    mLog.debug("A call for {} has already timed out", interstitial);
                }
                else
                {
                    StatusChange statusChange = new StatusChange(MoPubGlu.this, state.placement, Status.PRELOADED);
                    mActivitySubject.onPlacementStatusChanged(statusChange);
                    if (state.toShow)
                    {
                        // doShow stores a fresh showing state, since resetState has just removed
                        // the old one.
                        doShow(interstitial, state.placement);
                    }
                }
            }
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
        {
            mLog.entry(interstitial, errorCode);
            PlacementState state = mStates.get(interstitial);
            resetState(interstitial);

            if (state != null)
            {
                StatusChange statusChange = new StatusChange(MoPubGlu.this, state.placement, new Exception("Failed with code " + errorCode.toString()));
                mActivitySubject.onPlacementStatusChanged(statusChange);
            }
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial)
        {
            mLog.entry(interstitial);
            // The state is kept with its timers cleared rather than removed. The ad unit stays
            // owned by this placement until dismissal, so other placements fail and further shows
            // of this one are ignored.
            PlacementState state = mStates.get(interstitial);

            if (state != null)
            {
                PlacementState newState = cancelTimeouts(state);
                mStates.put(interstitial, newState);

                StatusChange statusChange = new StatusChange(MoPubGlu.this, state.placement, Status.STARTED);
                mActivitySubject.onPlacementStatusChanged(statusChange);
            }
        }

        /**
         * Clicks are only logged; no status change is reported.
         */
        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial)
        {
            mLog.entry(interstitial);
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial)
        {
            mLog.entry(interstitial);
            // Removing the state here frees the ad unit for any placement.
            PlacementState state = mStates.get(interstitial);
            resetState(interstitial);

            if (state != null)
            {
                StatusChange statusChange = new StatusChange(MoPubGlu.this, state.placement, Status.FINISHED);
                mActivitySubject.onPlacementStatusChanged(statusChange);
            }
        }

    }

    /**
     * Posted on the handler. It looks up the interstitial again by placement instead of holding a
     * reference.
     */
    private class Timeout implements Runnable {
        private final String mPlacement;
        private final String mMessage;

        public Timeout(String placement, String message)
        {
            mPlacement = placement;
            mMessage = message;
        }

        @Override
        public void run()
        {
            MoPubInterstitial interstitial = getInterstitial(mPlacement);
            // the interstitial is gone once destroy() has cleared the map
            PlacementState state = interstitial != null ? mStates.get(interstitial) : null;

            // Null when the state was already cleared, for example by destroy, without this
            // runnable being removed from the handler.
            if (state == null)
            {
                mLog.error("Implementation error: forgot to cancel timer for {}", mPlacement);
            }
            else
            {
                // resetState also cancels the other pending timer, so only one timeout is reported
                // per request.
                resetState(interstitial);
                StatusChange statusChange = new StatusChange(MoPubGlu.this, mPlacement, new TimeoutException(mMessage));
                mActivitySubject.onPlacementStatusChanged(statusChange);
            }
        }
    }

    /**
     * Immutable; each modifier returns a copy, which the caller must put back into mStates to take
     * effect.
     */
    private static class PlacementState
    {
        public final String placement;
        public final Runnable expirationTimeout;
        public final Runnable showTimeout;
        public final boolean toShow;
        public final boolean showing;

        public PlacementState(String placement)
        {
            this(placement, null, null, false, false);
        }

        public PlacementState(String placement, Runnable expirationTimeout, Runnable showTimeout, boolean toShow, boolean showing)
        {
            this.placement = placement;
            this.expirationTimeout = expirationTimeout;
            this.showTimeout = showTimeout;
            this.toShow = toShow;
            this.showing = showing;
        }

        public PlacementState expirationTimeout(Runnable timeout)
        {
            return new PlacementState(placement, timeout, showTimeout, toShow, showing);
        }

        public PlacementState showTimeout(Runnable timeout)
        {
            return new PlacementState(placement, expirationTimeout, timeout, toShow, showing);
        }

        public PlacementState toShow(boolean toShow)
        {
            // Returns the same instance when the flag is unchanged, and likewise for showing
            // below.
            return (this.toShow == toShow) ? this : new PlacementState(placement, expirationTimeout, showTimeout, toShow, showing);
        }

        public PlacementState showing(boolean showing)
        {
            return (this.showing == showing) ? this : new PlacementState(placement, expirationTimeout, showTimeout, toShow, showing);
        }
    }

    private static class MoPubBroadcastReceiver implements Subscriber
    {
        public static final String ACTION = "com.nordanix.plugins.aads.mopub.SHOW";
        private static final String KEY_PLACEMENT = "placement";

        private final MoPubGlu mAds;

        MoPubBroadcastReceiver(MoPubGlu ads)
        {
            mAds = ads;
        }

        public static void sendShow(Context context, String placement)
        {
            LocalBroadcastManagerEventBus.getInstance(context).publish(new Intent(ACTION).putExtra(KEY_PLACEMENT, placement));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields a null placement, which show reports as having no mapping.
            mAds.show(intent.getStringExtra(KEY_PLACEMENT));
        }
    }
}
