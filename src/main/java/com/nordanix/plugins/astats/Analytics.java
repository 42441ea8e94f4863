/*
 * Fans analytics calls out to a list of AnalyticsImpl delegates, which it also implements itself
 * so it can sit in front of them. The public helpers (purchases, tutorial steps, missions,
 * currency flow, device tier) each build a JSONObject of optional fields and send it through
 * doLogEvent or doTrackRevenueInUsd. Those two loop over every delegate and turn empty st1..st3
 * strings into null. Sessions are reference-counted under the instance lock, so only the first
 * start and the matching last stop reach the delegates. destroy ends any open session and drops
 * all delegates.
 */
package com.nordanix.plugins.astats;

import android.text.TextUtils;

import com.nordanix.plugins.astats.util.Common;
import com.nordanix.plugins.astats.util.Conversion;
import com.nordanix.plugins.astats.util.EventBus;
import com.nordanix.plugins.astats.util.Misc;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class Analytics
    implements
        AnalyticsImpl
{
    /**
     * Bus handed to AnalyticsSubscriber on app start; destroy unsubscribes this instance from it.
     */
    private final EventBus mEventBus;
    /**
     * Private copy of the delegates taken in the constructor, so later changes to the caller's
     * iterable have no effect here; destroy clears it, after which every call reaches no delegate.
     */
    private final Collection<AnalyticsImpl> mAnalytics;
    private final XLogger mLog = XLoggerFactory.getXLogger(getClass());

    /**
     * Copy of the device data map, keyed by AnalyticsData constants; only logDeviceTier reads it.
     */
    private Map<Integer, String> mAnalyticsData;

    /**
     * Set by the first no-argument startSession, so only that call counts as an app start.
     */
    private final AtomicBoolean mAppStarted;
    /**
     * Nesting depth of open sessions, read and written only inside synchronized(this); it goes
     * below zero when stops outnumber starts.
     */
    private int mSessionStarts;

    public Analytics(Iterable<AnalyticsImpl> analytics,
                     EventBus eventBus,
                     Map<Integer, String> data) {
        mEventBus = eventBus;
        mAnalyticsData = new HashMap<Integer, String>(data);
        mAnalytics = new ArrayList<AnalyticsImpl>();
        for (AnalyticsImpl an : analytics) {
            mAnalytics.add(an);
        }

        mAppStarted = new AtomicBoolean();
    }

    //
    // Adds key/value pairs given as consecutive array elements to the JSON object
    //
    private static JSONObject addData(JSONObject json, String ... data) {
        final JSONObject result;

        // A null or empty array returns json as given, which may still be null; otherwise a
        // missing object is created. For example, (null, "a", "1") gives {"a":"1"}.
        if (data == null || data.length == 0) {
            result = json;
        } else {
            result = ((json != null) ? json : new JSONObject());
            try {
                // Keys sit at even indexes and each value at the next one, so callers must pass an
                // even number of elements.
                for (int i = 0; i < data.length; i += 2) {
                    result.put(data[i], data[i + 1]);
                }
            } catch (JSONException jsonException) {
                // The checked JSONException is rethrown unchecked so that callers need no throws
                // clause.
                throw new IllegalArgumentException(jsonException);
            }
        }

        return result;
    }

    /**
     * Malformed JSON text surfaces as IllegalArgumentException rather than JSONException.
     */
    private static JSONObject parseJson(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException jsonException) {
            throw new IllegalArgumentException(jsonException);
        }
    }

    private static void putMission(JSONObject json, String id, String type, String tier) {
        Misc.putIfNotEmpty(json, "mid", id);
        Misc.putIfNotEmpty(json, "mt", type);
        Misc.putIfNotEmpty(json, "tier", tier);
    }

    /**
     * Integer.MIN_VALUE means no balance is known, and that field is then left out.
     */
    private static void putBalance(JSONObject json, int hc, int sc) {
        Misc.putIf(json, hc != Integer.MIN_VALUE, "hc", hc);
        Misc.putIf(json, sc != Integer.MIN_VALUE, "sc", sc);
    }

    /**
     * A negative time in game means unknown; zero is still recorded.
     */
    private static void putSecondsInGame(JSONObject json, int secondsInGame) {
        Misc.putIf(json, secondsInGame >= 0, "tig", secondsInGame);
    }

    private static boolean isHC(String currency) {
        return "hc".equals(currency);
    }

    private static boolean isSC(String currency) {
        return "sc".equals(currency);
    }

    /**
     * Any currency other than "hc" or "sc" counts as TC, and that includes null and the empty
     * string.
     */
    private static boolean isTC(String currency) {
        return !isHC(currency) && !isSC(currency);
    }

    /**
     * For example, "hc" gives HC_SINK, "sc" gives SC_SINK, and "gems" or null gives TC_SINK.
     */
    private static String currencyToSink(String currency) {
        return isHC(currency) ? "HC_SINK"
                              : isSC(currency) ? "SC_SINK"
                                               : "TC_SINK";
    }

    private static String currencyToSource(String currency) {
        return isHC(currency) ? "HC_SOURCE"
                              : isSC(currency) ? "SC_SOURCE"
                                               : "TC_SOURCE";
    }

    public void destroy() {
        mLog.entry();

        // Unsubscribing first keeps events from the bus from arriving while the session is being
        // torn down.
        mEventBus.unsubscribe(this);
        final int prev;
        synchronized (this) {
            // The counter is read and zeroed in one locked step, so a concurrent stopSession
            // cannot also reach zero and stop the delegates a second time.
            prev = mSessionStarts;
            mSessionStarts = 0;
        }

        // Any open session is closed exactly once, however many starts were unmatched; more than
        // one unmatched start is reported as an early stop.
        if (prev > 0) {
            if (prev > 1) {
                mLog.warn("Stop session early");
            }
            doStopSession(mAnalytics);
        }

        mAnalytics.clear();
    }

    public void startSession() {
        // getAndSet makes appStart true only for the first call on this instance; every later call
        // passes false.
        startSession(!mAppStarted.getAndSet(true));
    }

    @Override
    public void startSession(boolean appStart) {
        mLog.entry();
        final int current;
        synchronized (this) {
            // Clamping at zero means that a stop too many is forgotten. For example, a count of -1
            // becomes 1 here, so the delegates are started again.
            mSessionStarts = Math.max(0, mSessionStarts) + 1;
            current = mSessionStarts;
        }

        // Only the outermost start is forwarded; nested starts just deepen the count.
        if (current == 1) {
            for (AnalyticsImpl an : mAnalytics) {
                an.startSession(appStart);
            }
        }

        // The subscription happens only on app start, so a later startSession(false) does not
        // subscribe again.
        if (appStart) {
            AnalyticsSubscriber.subscribe(mEventBus, this, this);
        }
    }

    @Override
    public void stopSession() {
        mLog.entry();
        final int current;
        synchronized (this) {
            mSessionStarts--;
            current = mSessionStarts;
        }
        // Only the stop that brings the count back to exactly zero stops the delegates; a stop
        // that drops it below zero only warns.
        if (current == 0) {
            doStopSession(mAnalytics);
        } else if (current < 0) {
            mLog.warn("Called stop session more times than start session");
        }
    }

    public void logEvent(final String name,
                         final String st1,
                         final String st2,
                         final String st3,
                         final String v,
                         final String l,
                         final String jsonData,
                         final String[] data) {

        mLog.entry(name, st1, st2, st3, v, l, jsonData, data);

        Integer iv = null;
        Integer il = null;
        // Integer.parseInt throws NumberFormatException for non-numeric text, so v and l must be
        // empty or decimal integers.
        if (!TextUtils.isEmpty(v)) iv = Integer.parseInt(v);
        if (!TextUtils.isEmpty(l)) il = Integer.parseInt(l);

        JSONObject jData = null;
        if (!TextUtils.isEmpty(jsonData)) {
            jData = parseJson(jsonData);
        }
        // Key/value pairs from data are written over the parsed jsonData, so a repeated key takes
        // the value from data.
        jData = addData(jData, data);

        doLogEvent(Common.emptyToNull(name),
                   Common.emptyToNull(st1),
                   Common.emptyToNull(st2),
                   Common.emptyToNull(st3),
                   iv,
                   il,
                   jData);
    }

    public void trackRevenueInCents(final int                price,
                                    final String             st1,
                                    final String             st2,
                                    final String             st3,
                                    final String             jsonData,
                                    final String[]           data) {
        JSONObject jData = null;
        if (!TextUtils.isEmpty(jsonData)) {
            jData = parseJson(jsonData);
        }
        jData = addData(jData, data);

        // The price arrives in cents and is converted before the shared revenue path, where null
        // and negative checks apply.
        doTrackRevenueInUsd(Conversion.centsToUsd(price),
                            Common.emptyToNull(st1),
                            Common.emptyToNull(st2),
                            Common.emptyToNull(st3),
                            jData);
    }

    @Override
    public void logEvent(final String     name,
                         final String     st1,
                         final String     st2,
                         final String     st3,
                         final Integer    v,
                         final Integer    l,
                         final JSONObject data) {

        // The event name is passed on as given; only st1..st3 are normalised in doLogEvent.
        doLogEvent(name, st1, st2, st3, v, l, data);
    }

    @Override
    public void trackRevenueInUsd(final BigDecimal   price,
                                  final String       st1,
                                  final String       st2,
                                  final String       st3,
                                  final JSONObject   data) {

        doTrackRevenueInUsd(price, st1, st2, st3, data);
    }

    public void logInAppPurchaseInUsd(BigDecimal price,
                                      String     sku,
                                      String     missionId,
                                      String     missionType,
                                      String     missionTier,
                                      int        hcBalance,
                                      int        scBalance,
                                      int        secondsInGame) {

        // The check runs before the event is logged, so a null price produces neither the event
        // nor the revenue call.
        Common.require(price != null);

        final JSONObject jsonData = new JSONObject();

        Misc.putIfNotEmpty(jsonData, "iap_pack", sku);

        putMission(jsonData, missionId, missionType, missionTier);
        putBalance(jsonData, hcBalance, scBalance);
        putSecondsInGame(jsonData, secondsInGame);

        // A purchase makes two delegate calls: an IAP_SUCCESS event carrying the price in cents as
        // v together with the detail JSON, and then a revenue record with no extra data.
        doLogEvent(null,
                 "IAP",
                 "IAP_SUCCESS",
                 null,
                 Conversion.usdToCents(price),
                 null,
                 jsonData);

        doTrackRevenueInUsd(price,
                            null,
                            null,
                            null,
                            null);
    }

    public void logInAppPurchaseInCents(int    price,
                                        String sku,
                                        String missionId,
                                        String missionType,
                                        String missionTier,
                                        int    hcBalance,
                                        int    scBalance,
                                        int    secondsInGame) {

        logInAppPurchaseInUsd(Conversion.centsToUsd(price),
                              sku,
                              missionId,
                              missionType,
                              missionTier,
                              hcBalance,
                              scBalance,
                              secondsInGame);
    }

    public void logTutorialStepCompleted(String stepName,
                                         int    stepNumber,
                                         String tutorialId,
                                         int    secondsInGame) {

        final JSONObject jsonData = new JSONObject();

        Misc.putIfNotEmpty(jsonData, "tid", tutorialId);

        putSecondsInGame(jsonData, secondsInGame);

        // A stepNumber of Integer.MIN_VALUE sends l as null; any other number, including zero, is
        // sent.
        doLogEvent(Common.emptyToNull(stepName),
                   "PROG",
                   "TUTORIAL_STEP_COMPLETED",
                   null,
                   null,
                   stepNumber != Integer.MIN_VALUE ? Integer.valueOf(stepNumber)
                                                   : null,
                   jsonData);
    }

    public void logMissionStarted(String missionId,
                                  String missionType,
                                  String missionTier,
                                  int    hcBalance,
                                  int    scBalance,
                                  int    secondsInGame) {

        // The start, failure and completion events differ only in the st2 value and in whether a
        // failure reason is given.
        logMissionResolution("MISSION_STARTED",
                             null,
                             missionId,
                             missionType,
                             missionTier,
                             hcBalance,
                             scBalance,
                             secondsInGame);
    }

    public void logMissionFailed(String failureReason,
                                 String missionId,
                                 String missionType,
                                 String missionTier,
                                 int    hcBalance,
                                 int    scBalance,
                                 int    secondsInGame) {

        logMissionResolution("MISSION_FAILED",
                             failureReason,
                             missionId,
                             missionType,
                             missionTier,
                             hcBalance,
                             scBalance,
                             secondsInGame);
    }

    public void logMissionCompleted(String missionId,
                                    String missionType,
                                    String missionTier,
                                    int    hcBalance,
                                    int    scBalance,
                                    int    secondsInGame) {

        logMissionResolution("MISSION_COMPLETED",
                             null,
                             missionId,
                             missionType,
                             missionTier,
                             hcBalance,
                             scBalance,
                             secondsInGame);
    }

    public void logCurrencySink(int    cost,
                                String currencyName,
                                String item,
                                String itemCategory,
                                String missionId,
                                String missionType,
                                String missionTier,
                                int    hcBalance,
                                int    scBalance,
                                int    secondsInGame) {

        final JSONObject jsonData = new JSONObject();

        Misc.putIfNotEmpty(jsonData, "item", item);
        Misc.putIfNotEmpty(jsonData, "item_category", itemCategory);

        // The currency name is written under cur only for TC currencies, because hc and sc are
        // already encoded in st2.
        Misc.putIf(jsonData, isTC(currencyName), "cur", currencyName);
        putMission(jsonData, missionId, missionType, missionTier);
        putBalance(jsonData, hcBalance, scBalance);
        putSecondsInGame(jsonData, secondsInGame);

        // The amount travels as the numeric value v, and st2 carries the direction and kind of
        // currency from currencyToSink.
        doLogEvent(null,
                   "ECO",
                   currencyToSink(currencyName),
                   null,
                   cost,
                   null,
                   jsonData);
    }

    public void logCurrencySource(int    cost,
                                  String currencyName,
                                  String source,
                                  String sourceType,
                                  String missionId,
                                  String missionType,
                                  String missionTier,
                                  int    hcBalance,
                                  int    scBalance,
                                  int    secondsInGame) {

        final JSONObject jsonData = new JSONObject();

        Misc.putIfNotEmpty(jsonData, "source", source);
        Misc.putIfNotEmpty(jsonData, "source_type", sourceType);

        Misc.putIf(jsonData, isTC(currencyName), "cur", currencyName);
        putMission(jsonData, missionId, missionType, missionTier);
        putBalance(jsonData, hcBalance, scBalance);
        putSecondsInGame(jsonData, secondsInGame);

        doLogEvent(null,
                   "ECO",
                   currencyToSource(currencyName),
                   null,
                   cost,
                   null,
                   jsonData);
    }

    private void logMissionResolution(String resolution,
                                      String failureReason,
                                      String missionId,
                                      String missionType,
                                      String missionTier,
                                      int    hcBalance,
                                      int    scBalance,
                                      int    secondsInGame) {

        final JSONObject jsonData = new JSONObject();

        putMission(jsonData, missionId, missionType, missionTier);
        putBalance(jsonData, hcBalance, scBalance);
        putSecondsInGame(jsonData, secondsInGame);

        // The failure reason goes into st3, so start and completion events have no st3.
        doLogEvent(null,
                   "PROG",
                   resolution,
                   Common.emptyToNull(failureReason),
                   null,
                   null,
                   jsonData);
    }

    public void logDeviceTier(int tier) {
        final JSONObject jsonData = new JSONObject();

        // Model and device name come from the map given at construction and are left out when it
        // has no entry for them.
        Misc.putIfNotEmpty(jsonData, "make", mAnalyticsData.get(AnalyticsData.DEVICE_MODEL));
        Misc.putIfNotEmpty(jsonData, "device", mAnalyticsData.get(AnalyticsData.DEVICE_NAME));
        Misc.putIfNotEmpty(jsonData, "tier", Integer.valueOf(tier));

        // The tier is sent both as the event name in text form and inside the JSON data.
        doLogEvent(String.valueOf(tier),
                   "SDK",
                   "ANDROID",
                   "DEVICE_TIER",
                   null,
                   null,
                   jsonData);
    }

    private void doStopSession(Iterable<AnalyticsImpl> ans) {
        for (AnalyticsImpl an : ans) {
            an.stopSession();
        }
    }

    private void doLogEvent(String     name,
                            String     st1,
                            String     st2,
                            String     st3,
                            Integer    v,
                            Integer    l,
                            JSONObject data) {
        // Delegates are called in list order and all receive the same JSONObject instance.
        for (AnalyticsImpl an : mAnalytics) {
            an.logEvent(name,
                        Common.emptyToNull(st1),
                        Common.emptyToNull(st2),
                        Common.emptyToNull(st3),
                        v,
                        l,
                        data);
        }
    }

    private void doTrackRevenueInUsd(BigDecimal price,
                                     String     st1,
                                     String     st2,
                                     String     st3,
                                     JSONObject data) {
        // Zero is allowed, since signum() returns 0 for it; only null and negative prices are
        // rejected before any delegate is called.
        Common.require(price != null, "price == null");
        Common.require(price.signum() >= 0, "price < 0");

        for (AnalyticsImpl an : mAnalytics) {
            an.trackRevenueInUsd(price,
                                 Common.emptyToNull(st1),
                                 Common.emptyToNull(st2),
                                 Common.emptyToNull(st3),
                                 data);
        }
    }
}
