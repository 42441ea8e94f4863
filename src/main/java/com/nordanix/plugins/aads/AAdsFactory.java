/*
 * Builds ad-network wrappers (Facebook interstitials, interstitial advertising, SponsorPay,
 * PlayHaven, video ads, TrialPay and MoPub) from a string property map and calls each wrapper's
 * init before handing it back. Property values go through getProperty, which trims them and treats
 * a blank value as absent. In mapping properties the "*" key is taken out and used as the default,
 * so the map passed on holds only explicit placements. The Facebook and video-ads results are kept
 * in fields, and createMoPub puts them into MoPub's local extras. Call createFacebookAds and
 * createVideoAds before createMoPub if MoPub should receive them.
 */
package com.nordanix.plugins.aads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinSdk;
import com.flurry.android.FlurryAgent;
import com.nordanix.plugins.aads.facebook.FacebookAds;
import com.nordanix.plugins.aads.mopub.MoPubGlu;
import com.nordanix.plugins.aads.playhaven.PlayHaven2x;
import com.nordanix.plugins.aads.playhaven.PlayHavenGlu;
import com.nordanix.plugins.aads.sponsorpay.SponsorPay;
import com.nordanix.plugins.aads.trialpay.TrialPay;
import com.nordanix.plugins.aads.util.AdTimer;
import com.nordanix.plugins.aads.util.Common;
import com.nordanix.plugins.aads.util.LocalBroadcastManagerEventBus;
import com.nordanix.plugins.aads.util.SimpleAdTimer;
import com.nordanix.plugins.aads.util.StringUtils;
import com.nordanix.plugins.aads.video.AdColonyManager;
import com.nordanix.plugins.aads.video.CompositeVideoAdsManager;
import com.nordanix.plugins.aads.video.FlurryClipsManager;
import com.nordanix.plugins.aads.video.ManualFlurrySession;
import com.nordanix.plugins.aads.video.TapjoyVideoManager;
import com.nordanix.plugins.aads.video.VideoAds;
import com.nordanix.plugins.aads.video.VideoAdsManager;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;
import com.inmobi.commons.InMobi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AAdsFactory {
    /**
     * Source of the current activity, which serves as the Context for preferences and SDK
     * initialization.
     */
    private final AAdsPlatformEnvironment mPlatformEnvironment;
    /**
     * Set by createFacebookAds and read by createMoPub, which passes it on under the "facebook"
     * key when it is not null.
     */
    private FacebookAds mFacebookAds;
    /**
     * Set by createVideoAds, which stores null when no video network is configured; createMoPub
     * passes it on under the "videoads" key only when it is not null.
     */
    private VideoAdsManager mVideoAds;

    /**
     * Private SharedPreferences file that createAdvertising hands to Advertising.
     */
    private static final String GLU_SHARED_PREFS = "glushared";

    public AAdsFactory(AAdsPlatformEnvironment platformEnvironment) {
        Common.require(platformEnvironment != null, "platformEnvironment == null");

        mPlatformEnvironment = platformEnvironment;

        // The returned instance is not kept; the call is made only for its effect on the event bus
        // singleton, using the current activity.
        LocalBroadcastManagerEventBus.getInstance(mPlatformEnvironment.getCurrentActivity());
    }

    /**
     * Turns a missing key, an empty value or a whitespace-only value into null, and trims the
     * rest; for example "  abc " gives "abc" and "   " gives null.
     */
    private static String getProperty(Map<String, String> properties, String key) {
        String val = properties.get(key);
        return val != null ? Strings.emptyToNull(val.trim()) : null;
    }

    /**
     * The fallback key is read only when the primary key is missing or blank.
     */
    private static String getPropertyWithFallbackKey(Map<String, String> properties, String key, String fallbackKey) {
        String val = getProperty(properties, key);
        if (val == null) {
            val = getProperty(properties, fallbackKey);
        }
        return val;
    }

    /**
     * A missing or blank key reaches Common.or as null, together with defaultValue.
     */
    private static String getPropertyWithDefault(Map<String, String> properties, String key, String defaultValue) {
        String val = getProperty(properties, key);
        return Common.or(val, defaultValue);
    }

    /**
     * A missing or blank property reaches StringUtils.parseList as null.
     */
    private static List<String> getListProperty(Map<String, String> properties, String key) {
        return StringUtils.parseList(getProperty(properties, key));
    }

    /**
     * Uses the same separators as the other mapping properties; a missing or blank property
     * reaches parseMap as null.
     */
    private static Map<String, String> getMapProperty(Map<String, String> properties, String key) {
        return StringUtils.parseMap(getProperty(properties, key), "\\|", ";");
    }

    /**
     * Lets createVideoAds skip the managers whose factory returned null.
     */
    private static <T> void addIfNotNull(Collection<T> list, T value) {
        if (value != null) {
            list.add(value);
        }
    }

    /**
     * Reads "deviceIdHash" from the private "FBAdPrefs" preferences and returns null when that key
     * has not been stored.
     */
    private static String getFacebookAdsDeviceIdHash(Context context) {
        return context.getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE).getString("deviceIdHash", null);
    }

    // region VideoAds
    private static VideoAdsManager createAdColonyManager(AAdsPlatformEnvironment platformEnvironment, Map<String, String> properties, String customId) {
        // The AADS_-prefixed key wins, and ADCOLONY_APPID is used only when it is missing or
        // blank.
        String adColonyAppId = getPropertyWithFallbackKey(properties, "AADS_ADCOLONY_APPID", "ADCOLONY_APPID");
        String adColonyAdZoneDefault = getProperty(properties, "ADCOLONY_VIDEO_ZONE_IDS");
        String adColonyAdZoneMapping = getProperty(properties, "AADS_ADCOLONY_ADZONE_MAPPING");
        // With the default "*;hc", the "*" entry is later removed into rewardMappingStar ("hc"),
        // leaving rewardMapping empty.
        String adColonyRewardMapping = getPropertyWithDefault(properties, "AADS_ADCOLONY_REWARD_MAPPING", "*;hc");
        String store = getProperty(properties, "BUILD_TYPE");

        AdColonyManager manager;
        // A manager is built only when there is an app id and at least one source of zones;
        // otherwise AdColony is left out of the composite.
        if (adColonyAppId != null && (adColonyAdZoneDefault != null || adColonyAdZoneMapping != null)) {
            Map<String, String> adZoneMapping = StringUtils.parseMap(adColonyAdZoneMapping, "\\|", ";");
            // The "*" zone takes precedence over ADCOLONY_VIDEO_ZONE_IDS; for example
            // "*;z1|shop;z2" with default zone "z0" gives default zone z1 and the map {shop: z2}.
            String adZoneMappingStar = adZoneMapping.remove("*");
            Map<String, String> rewardMapping = StringUtils.parseMap(adColonyRewardMapping, "\\|", ";");
            String rewardMappingStar = rewardMapping.remove("*");
            manager = new AdColonyManager(platformEnvironment, adColonyAppId, Common.or(adZoneMappingStar, adColonyAdZoneDefault), adZoneMapping, rewardMappingStar, rewardMapping, customId, store);
        } else {
            manager = null;
        }
        return manager;
    }

    /**
     * Returns null when FLURRY_KEY is blank, or in the single-adspace case when
     * FLURRY_CLIPS_ADSPACE is blank.
     */
    private static VideoAdsManager createFlurryClipsManager(AAdsPlatformEnvironment platformEnvironment, Map<String, String> properties, boolean debug, String userId) {
        String flurryKey = getProperty(properties, "FLURRY_KEY");

        FlurryClipsManager manager;
        if (TextUtils.isEmpty(flurryKey)) {
            manager = null;
        } else {
            // The session, and with it the Flurry initialization, is created before the adspace
            // properties are checked, so Flurry is initialized even when this method ends up
            // returning null.
            ISession session = createFlurrySession(platformEnvironment.getCurrentActivity(), flurryKey, debug, userId);

            String adSpaceMappingProp = getProperty(properties, "AADS_FLURRY_CLIPS_ADSPACE_MAPPING");
            if (adSpaceMappingProp == null) {
                // Single adspace case.
                String adSpace = getProperty(properties, "FLURRY_CLIPS_ADSPACE");

                if (TextUtils.isEmpty(adSpace)) {
                    manager = null;
                } else {
                    String rewardAmountProp = getPropertyWithDefault(properties, "FLURRY_CLIPS_REWARD_AMOUNT", "1");
                    // A non-numeric amount makes Integer.parseInt throw NumberFormatException,
                    // which propagates out of createVideoAds.
                    int rewardAmount = Integer.parseInt(rewardAmountProp);
                    // The single-adspace case always rewards the item "hc".
                    FlurryClipsManager.AdSpace defaultAdSpace = new FlurryClipsManager.AdSpace(adSpace, rewardAmount, "hc");
                    manager = new FlurryClipsManager(platformEnvironment, session, defaultAdSpace, new HashMap<String, FlurryClipsManager.AdSpace>());
                }
            } else {
                // Multi adspace case.
                String rewardsProp = getProperty(properties, "AADS_FLURRY_CLIPS_ADSPACE_REWARDS");

                Map<String, FlurryClipsManager.AdSpace> rewards = new HashMap<String, FlurryClipsManager.AdSpace>();
                if (rewardsProp != null) {
                    // Each row has three columns: adspace, item and amount; for example
                    // "clips1;gold;5" maps clips1 to 5 gold.
                    for (String[] row : StringUtils.parseTable(rewardsProp, "\\|", ";", 3)) {
                        String adSpace = row[0];
                        String item = row[1];
                        String amount = row[2];

                        int rewardAmount = 0;
                        // The amount is parsed only when both the item and the amount are present;
                        // otherwise the adspace is kept with a reward of 0.
                        if (!TextUtils.isEmpty(item) && !TextUtils.isEmpty(amount)) {
                            rewardAmount = Integer.parseInt(amount);
                        }

                        rewards.put(adSpace, new FlurryClipsManager.AdSpace(adSpace, rewardAmount, item));
                    }
                }

                Map<String, String> adSpaceMapping = StringUtils.parseMap(adSpaceMappingProp, "\\|", ";");
                // The "*" entry names the default adspace; without it defaultAdSpace is null.
                String defaultAdSpaceName = adSpaceMapping.remove("*");
                FlurryClipsManager.AdSpace defaultAdSpace = createAdSpace(defaultAdSpaceName, rewards);

                Map<String, FlurryClipsManager.AdSpace> placementToAdSpace = new HashMap<String, FlurryClipsManager.AdSpace>();
                // Each placement is resolved through the rewards table, so an adspace without a
                // reward row still gets a zero-reward placeholder.
                for (Map.Entry<String, String> entry : adSpaceMapping.entrySet()) {
                    placementToAdSpace.put(entry.getKey(), createAdSpace(entry.getValue(), rewards));
                }

                manager = new FlurryClipsManager(platformEnvironment, session, defaultAdSpace, placementToAdSpace);
            }
        }

        return manager;
    }

    /**
     * Returns null for a null name, the parsed reward entry when one exists, and otherwise a
     * placeholder with amount 0 and an empty item.
     */
    private static FlurryClipsManager.AdSpace createAdSpace(String adSpace, Map<String, FlurryClipsManager.AdSpace> rewards) {
        FlurryClipsManager.AdSpace space;
        if (adSpace != null) {
            space = rewards.get(adSpace);
            if (space == null) {
                // Since we don't have an explicit reward attached to it, we provide a placeholder.
                space = new FlurryClipsManager.AdSpace(adSpace, 0, "");
            }
        } else {
            space = null;
        }
        return space;
    }

    private static VideoAdsManager createTapjoyVideoManager(AAdsPlatformEnvironment platformEnvironment, Map<String, String> properties) {
        String tapjoyVideoAdsEnabledProp = getProperty(properties, "AADS_TAPJOY_VIDEO_ADS_ENABLED");

        TapjoyVideoManager manager;
        // Only a case-insensitive "true" enables Tapjoy, so "TRUE" enables it and "yes" does not;
        // Locale.ENGLISH keeps the lowercasing independent of the device locale.
        if (tapjoyVideoAdsEnabledProp != null && tapjoyVideoAdsEnabledProp.toLowerCase(Locale.ENGLISH).equals("true")) {
            // Tapjoy video serves only these two fixed placements, whatever the properties say.
            Collection<String> supportedPlacement = Arrays.asList("videoads", "default");

            manager = new TapjoyVideoManager(supportedPlacement);
        } else {
            manager = null;
        }

        return manager;
    }

    private static VideoAdsManager createVideoAdsManager(List<VideoAdsManager> videoAdsManagers) {
        CompositeVideoAdsManager composite;
        // With no managers, null is returned and no composite is created; otherwise the managers
        // are added in list order and init runs only after all of them are added.
        if (0 == videoAdsManagers.size()) {
            composite = null;
        } else {
            composite = new CompositeVideoAdsManager();

            for (VideoAdsManager m : videoAdsManagers) {
                composite.add(m);
            }

            composite.init();
        }
        return composite;
    }
    // endregion VideoAds

    // region Flurry
    static private ISession createFlurrySession(final Context context, final String appKey, final boolean debug, final String userId) {
        ISession session;
        // A blank key skips Flurry initialization entirely.
        if (!TextUtils.isEmpty(appKey)) {
            ListenableFuture<?> initFuture = initFlurry(context, appKey, debug, userId);
            // Below API 14 the Flurry session is managed manually.
            session = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? EmptySession.INSTANCE : new ManualFlurrySession(initFuture);
        } else {
            session = EmptySession.INSTANCE;
        }
        return session;
    }

    private static ListenableFuture<Object> initFlurry(final Context context, final String appKey, final boolean debug, final String userId) {
        // The agent setup runs on the UI thread, and the returned future tracks its completion.
        return Common.runFutureOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Logging and the user id are set before FlurryAgent.init, and the user id is set
                // only when it is not empty.
                FlurryAgent.setLogEnabled(debug);
                if (!TextUtils.isEmpty(userId)) {
                    FlurryAgent.setUserId(userId);
                }
                FlurryAgent.init(context, appKey);
            }
        });
    }
    // endregion Flurry

    public FacebookAds createFacebookAds(Map<String, String> properties) {
        // Delegates with debug false, so test ads default to off unless the property enables them.
        return createFacebookAds(properties, false);
    }

    public FacebookAds createFacebookAds(Map<String, String> properties, boolean debug) {
        String timeoutProperty = properties.get("AADS_FACEBOOK_INTERSTITIAL_TIMEOUT_SECONDS");
        long timeout;
        try {
            // Reads the raw value without trimming and falls back to 1200 seconds; the timer takes
            // milliseconds, so the default becomes 1,200,000.
            timeout = StringUtils.parseLong(timeoutProperty, 1200L);
        } catch (NumberFormatException e) {
            String message = String.format("Failed to parse long in property '%s', value '%s",
                                           "AADS_FACEBOOK_INTERSTITIAL_TIMEOUT_SECONDS", timeoutProperty);
            throw new IllegalArgumentException(message, e);
        }
        AdTimer timer = new SimpleAdTimer(timeout * 1000);

        String mapProperty = getProperty(properties, "AADS_FACEBOOK_INTERSTITIAL_PLACEMENT_MAPPING");
        Map<String, String> mapping;
        String testAdsDefault;
        try {
            // This mapping separates entries with "~~" instead of "|", unlike the other mapping
            // properties.
            mapping = StringUtils.parseMap(mapProperty, "~~", ";");
            testAdsDefault = debug ? "true" : "false";
        } catch (RuntimeException e) {
            String message = String.format("Failed to parse map in property '%s', value '%s",
                                           "AADS_FACEBOOK_INTERSTITIAL_PLACEMENT_MAPPING", mapProperty);
            throw new IllegalArgumentException(message, e);
        }
        String testAdsDeviceIdHash;
        // Test ads are on only for an exact, case-sensitive "true"; the default follows debug, and
        // the stored hash may still be null.
        if (TextUtils.equals(getPropertyWithDefault(properties, "AADS_FACEBOOK_INTERSTITIAL_TEST_ADS_ENABLED", testAdsDefault), "true")) {
            testAdsDeviceIdHash = getFacebookAdsDeviceIdHash(mPlatformEnvironment.getCurrentActivity());
        } else {
            testAdsDeviceIdHash = null;
        }
        // The "*" entry becomes the default ad id and is removed, so the mapping holds only
        // explicit placements.
        String defaultAdId = mapping.remove("*");

        FacebookAds ret = new FacebookAds(mPlatformEnvironment,
                                          testAdsDeviceIdHash,
                                          defaultAdId,
                                          mapping,
                                          timer);
        ret.init();

        // Kept so that a later createMoPub can hand this instance to MoPub.
        mFacebookAds = ret;

        return ret;
    }

    public Advertising createAdvertising(Map<String, String> properties,
                                         boolean debug) {

        // Defaults to "tapjoy" and is passed through to Advertising without further checks.
        String offerWallAdvertizer = getPropertyWithDefault(properties, "OFFER_WALL_ADVERTIZER", "tapjoy");

        // The default-interstitial property must match one of these three keys exactly; for
        // example "PlayHaven" fails the lookup and throws IllegalArgumentException.
        Map<String, InterstitialPresenter> presenters = new HashMap<String, InterstitialPresenter>();
        presenters.put("playhaven", new PlayHavenInterstitialPresenter());
        presenters.put("facebook", new FacebookInterstitialPresenter(mPlatformEnvironment));
        presenters.put("mopub", new MoPubInterstitialPresenter(mPlatformEnvironment));

        String defaultInterstitialProp = getPropertyWithDefault(properties, "AADS_ADVERTISING_DEFAULT_INTERSTITIAL", "playhaven");
        InterstitialPresenter defaultInterstitial = presenters.get(defaultInterstitialProp);
        if (defaultInterstitial == null) {
            String message = String.format("Unknown network '%s'", defaultInterstitialProp);
            throw new IllegalArgumentException(message);
        }

        // The union of the three placement lists; the HashSet drops placements that appear in more
        // than one list.
        Collection<String> adPlacements = new HashSet<String>();

        adPlacements.addAll(getListProperty(properties, "AADS_ADVERTISING_PLAYHAVEN_SUPPORTED_PLACEMENTS"));
        Collection<String> fanPlacements = getListProperty(properties, "AADS_ADVERTISING_FACEBOOK_SUPPORTED_PLACEMENTS");
        adPlacements.addAll(fanPlacements);

        Collection<String> mopubPlacements = getListProperty(properties, "AADS_ADVERTISING_MOPUB_SUPPORTED_PLACEMENTS");
        adPlacements.addAll(mopubPlacements);

        InterstitialPresenter adInterstitialPresenter;
        // MoPub takes precedence over Facebook, which takes precedence over the default; if both
        // MoPub and Facebook lists are set, the MoPub presenter handles every placement in
        // adPlacements.
        if (!mopubPlacements.isEmpty()) {
            adInterstitialPresenter = presenters.get("mopub");
        } else if (!fanPlacements.isEmpty()) {
            adInterstitialPresenter = presenters.get("facebook");
        } else {
            adInterstitialPresenter = defaultInterstitial;
        }

        // Defaults are 3 runs, 60,000 ms (one minute) since resume and 600,000 ms (ten minutes) of
        // total session time; a non-numeric value throws NumberFormatException, which is not
        // caught.
        int showAdsMinRunCount = Integer.parseInt(getPropertyWithDefault(properties, "AADS_ADVERTISING_MIN_RUN_COUNT", "3"));
        long showAdsSinceResumeDelay = Long.parseLong(getPropertyWithDefault(properties,
                                                      "AADS_ADVERTISING_DELAY_SINCE_RESUME_MS", "60000"));
        long showAdsTotalSessionDelay = Long.parseLong(getPropertyWithDefault(properties,
                                                       "AADS_ADVERTISING_TOTAL_SESSION_DURATION_DELAY_MS", "600000"));

        Context context = mPlatformEnvironment.getCurrentActivity();
        SharedPreferences prefs = context.getSharedPreferences(GLU_SHARED_PREFS, Context.MODE_PRIVATE);

        Advertising ret = new Advertising(context,
                                          prefs,
                                          offerWallAdvertizer,
                                          defaultInterstitial,
                                          adInterstitialPresenter,
                                          adPlacements,
                                          debug,
                                          showAdsMinRunCount,
                                          showAdsSinceResumeDelay,
                                          showAdsTotalSessionDelay);
        ret.init();
        return ret;
    }

    public SponsorPay createSponsorPay(SponsorPay.Callbacks callbacks,
            String appId,
            String userId,
            String securityToken,
            String currencyName) {
        // Wraps the single wallet into one-element lists under the offer wall id "hc", with debug
        // off.
        List<String> offerWallIds = new ArrayList<String>();
        offerWallIds.add("hc");
        List<String> appIds = new ArrayList<String>();
        appIds.add(appId);
        List<String> securityTokens = new ArrayList<String>();
        securityTokens.add(securityToken);
        List<String> currencyNames = new ArrayList<String>();
        currencyNames.add(currencyName);
        return createSponsorPay(callbacks, offerWallIds, appIds, securityTokens, currencyNames, userId, false);
    }

    public SponsorPay createSponsorPay(SponsorPay.Callbacks callbacks,
                                       List<String> offerWallIds,
                                       List<String> appIds,
                                       List<String> securityTokens,
                                       List<String> currencyNames,
                                       String userId,
                                       boolean debug) {
        SponsorPay ret = new SponsorPay(mPlatformEnvironment, callbacks, offerWallIds, appIds, securityTokens, currencyNames, userId, debug);
        ret.init();
        return ret;
    }

    public void createPlayHaven(PlayHaven2x.Callbacks callbacks,
                                Map<String, String> properties,
                                boolean debug) {
        // These values are read without trimming and passed on even when missing.
        String token = properties.get("PLAYHAVEN_TOKEN");
        String secret = properties.get("PLAYHAVEN_SECRET");
        String projectNumber = properties.get("PLAYGAMES_APPID");
        // The 10,000 ms timer gates every placement except "more_games", which canShow always
        // allows.
        AdTimer adTimer = new SimpleAdTimer(10000) {
            @Override
            public boolean canShow(String placement) {
                return TextUtils.equals(placement, "more_games") || super.canShow(placement);
            }
        };
        PlayHavenGlu.init(mPlatformEnvironment,
                          callbacks,
                          token,
                          secret,
                          projectNumber,
                          debug,
                          adTimer);
    }

    public VideoAdsManager createVideoAds(VideoAds.Callbacks callbacks,
                                          Map<String, String> properties,
                                          boolean debug,
                                          String userId,
                                          List<OfferWallData> offerWalls) {
        // Rejects a null offerWalls list before any video network is created.
        Common.require(offerWalls != null, "offerWalls == null");

        String videoAdsCurrencyIconMedium = getPropertyWithDefault(properties, "AADS_VIDEO_ADS_CURRENCY_ICON_MEDIUM", "video_ads_glucredit_medium");
        String videoAdsCurrencyIconSmall = getPropertyWithDefault(properties, "AADS_VIDEO_ADS_CURRENCY_ICON_SMALL", "video_ads_glucredit_small");

        List<VideoAdsManager> videoAdsManagers = new ArrayList<VideoAdsManager>();

        // The order of these calls sets the order of the composite: AdColony, then Flurry clips,
        // then Tapjoy.
        addIfNotNull(videoAdsManagers, createAdColonyManager(mPlatformEnvironment, properties, userId));
        addIfNotNull(videoAdsManagers, createFlurryClipsManager(mPlatformEnvironment, properties, debug, userId));
        addIfNotNull(videoAdsManagers, createTapjoyVideoManager(mPlatformEnvironment, properties));

        VideoAdsManager videoAds = createVideoAdsManager(videoAdsManagers);
        VideoAds.init(mPlatformEnvironment,
                      callbacks,
                      debug,
                      videoAds,
                      offerWalls,
                      videoAdsCurrencyIconMedium,
                      videoAdsCurrencyIconSmall);

        // Stored even when null, in which case a later createMoPub adds no "videoads" extra.
        mVideoAds = videoAds;
        return videoAds;
    }

    public TrialPay createTrialPay(TrialPay.Callbacks callbacks, Map<String, String> properties, boolean debug) {
        String touchpoint = properties.get("AADS_TRIALPAY_TOUCHPOINT");
        String vic = properties.get("AADS_TRIALPAY_VIC");

        // Preconditions.checkState throws IllegalStateException when either value is missing or
        // empty.
        Preconditions.checkState(!TextUtils.isEmpty(touchpoint), "AADS_TRIALPAY_TOUCHPOINT is not set");
        Preconditions.checkState(!TextUtils.isEmpty(vic), "AADS_TRIALPAY_VIC is not set");

        TrialPay ret = new TrialPay(mPlatformEnvironment, callbacks, touchpoint, vic);
        ret.init();
        return ret;
    }

    public MoPubGlu createMoPub(Map<String, String> properties) {
        // Default is put as "*;adunit".
        Map<String, String> placementMapping = getMapProperty(properties, "AADS_MOPUB_INTERSTITIAL_ADUNIT_MAPPING");
        MoPubGlu ret;
        // An empty mapping returns null and also skips the InMobi and AppLovin initialization
        // below.
        if (placementMapping.isEmpty()) {
            ret = null;
        } else {
            String defaultAdUnit = placementMapping.remove("*");

            // Timeout in seconds with a default of 300, converted to 300,000 ms for the timer.
            String timeoutProperty = getPropertyWithDefault(properties, "AADS_MOPUB_INTERSTITIAL_TIMEOUT_SECONDS", "300");
            AdTimer timer;
            try {
                long timeout = Long.parseLong(timeoutProperty);
                timer = new SimpleAdTimer(timeout * 1000);
            } catch (NumberFormatException e) {
                String message = String.format("Failed to parse long in property 'AADS_MOPUB_INTERSTITIAL_TIMEOUT_SECONDS', value '%s",
                                               timeoutProperty);
                throw new IllegalArgumentException(message, e);
            }

            // Defaults of 8 and 60 seconds become 8,000 and 60,000 ms; unlike the timer timeout, a
            // parse failure here propagates as NumberFormatException.
            long showTimeoutSeconds = Long.parseLong(getPropertyWithDefault(properties, "AADS_MOPUB_INTERSTITIAL_SHOW_TIMEOUT_SECONDS", "8"));
            long expirationTimeoutSeconds = Long.parseLong(getPropertyWithDefault(properties, "AADS_MOPUB_INTERSTITIAL_EXPIRATION_TIMEOUT_SECONDS", "60"));

            // Extras are keyed by network name, and only the wrappers that exist at this point are
            // included.
            Map<String, Object> localExtras = new HashMap<String, Object>();
            if (mFacebookAds != null) {
                localExtras.put("facebook", mFacebookAds);
            }
            if (mVideoAds != null) {
                localExtras.put("videoads", mVideoAds);
            }
            InMobiData inMobi = createInMobi(properties);
            if (inMobi != null) {
                localExtras.put("inmobi", inMobi);
                localExtras.put("inmobi-placement-mapping", inMobi.placementMapping);
                localExtras.put("inmobi-default-placement", inMobi.defaultPlacement);
            }
            AppLovinSdk appLovin = createAppLovin(properties);
            if (appLovin != null) {
                localExtras.put("applovin", appLovin);
            }

            ret = new MoPubGlu(Looper.getMainLooper(),
                               defaultAdUnit,
                               placementMapping,
                               timer,
                               showTimeoutSeconds * 1000,
                               expirationTimeoutSeconds * 1000);
            ret.init(mPlatformEnvironment, localExtras);
        }
        return ret;
    }

    /**
     * The placement mapping is parsed, and its "*" entry removed as the default placement, even
     * when no app id is set; in that case the result is null.
     */
    private InMobiData createInMobi(Map<String, String> properties) {
        final String appId = getProperty(properties, "AADS_INMOBI_APPID");

        Map<String, String> placementMapping = getMapProperty(properties, "AADS_INMOBI_INTERSTITIAL_PLACEMENT_MAPPING");
        String defaultPlacement = placementMapping.remove("*");
        InMobiData data;
        if (!TextUtils.isEmpty(appId)) {
            // Initialization is posted to the UI thread and the data is returned right away, so it
            // may be returned before InMobi.initialize has run.
            Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    InMobi.initialize(mPlatformEnvironment.getCurrentActivity(), appId);
                }
            });
            data = new InMobiData(placementMapping, defaultPlacement);
        } else {
            data = null;
        }
        return data;
    }

    private AppLovinSdk createAppLovin(Map<String, String> properties) {
        final String sdkKey = getProperty(properties, "AADS_APPLOVIN_SDK_KEY");
        AppLovinSdk instance;
        // The key is only checked for presence here; the SDK is initialized and fetched with the
        // current activity alone.
        if (!TextUtils.isEmpty(sdkKey)) {
            AppLovinSdk.initializeSdk(mPlatformEnvironment.getCurrentActivity());
            instance = AppLovinSdk.getInstance(mPlatformEnvironment.getCurrentActivity());
        } else {
            instance = null;
        }
        return instance;
    }


    /**
     * Carries InMobi's placement mapping and default placement into MoPub's local extras.
     */
    private static class InMobiData {
        public final Map<String, String> placementMapping;
        public final String defaultPlacement;

        public InMobiData(Map<String, String> placementMapping, String defaultPlacement) {
            this.placementMapping = placementMapping;
            this.defaultPlacement = defaultPlacement;
        }
    }
}
