package com.nordanix.plugins.aads.video;

import android.text.TextUtils;

import com.nordanix.plugins.aads.AAdsPlatformEnvironment;
import com.nordanix.plugins.aads.util.Common;
import com.jirbo.adcolony.AdColony;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * AdColony video ads: init() configures AdColony with the app id, the default zone and the zones
 * placements are mapped to, the store as client option, and the custom id. The rewards are handed
 * in with the zones, but nothing here shows an ad, so nothing reads them.
 */
public class AdColonyManager implements VideoAdsManager {
    private final XLogger mLog = XLoggerFactory.getXLogger(getClass());

    private final AAdsPlatformEnvironment mPlatformEnvironment;
    private final String mAppId;
    private final String mDefaultZoneId;
    private final Map<String, String> mZoneMapping;
    private final String mCustomId;
    private final String mStore;

    public AdColonyManager(AAdsPlatformEnvironment platformEnvironment,
                           String appId,
                           String defaultZoneId,
                           Map<String, String> zoneMapping,
                           String defaultReward,
                           Map<String, String> rewardMapping,
                           String customId,
                           String store) {
        // appId and zoneMapping are required. defaultZoneId, customId and store may be null. The
        // two reward arguments are not kept.
        Common.require(platformEnvironment != null, "platformEnvironment == null");
        Common.require(appId != null, "appId == null");
        Common.require(zoneMapping != null, "zoneMapping == null");

        mPlatformEnvironment = platformEnvironment;
        mAppId = appId;
        mDefaultZoneId = defaultZoneId;
        mZoneMapping = zoneMapping;
        mCustomId = customId;
        mStore = store;
    }

    @Override
    public void init() {
        mLog.entry();
        // The default zone may be null when a zone mapping without "*" is configured.
        Set<String> zoneIds = new LinkedHashSet<String>();
        if (mDefaultZoneId != null) {
            zoneIds.add(mDefaultZoneId);
        }
        zoneIds.addAll(mZoneMapping.values());

        // isEmpty covers both null and "".
        if (!TextUtils.isEmpty(mCustomId)) {
            AdColony.setCustomID(mCustomId);
        }
        // With no store, the client options are the empty string.
        String clientOptions = mStore != null ? "store:" + mStore : "";
        AdColony.configure(mPlatformEnvironment.getCurrentActivity(), clientOptions, mAppId,
                           zoneIds.toArray(new String[zoneIds.size()]));
    }
}
