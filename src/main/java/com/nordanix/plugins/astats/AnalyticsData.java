/*
 * Collects device, package, locale and carrier facts into a map keyed by the integer constants
 * declared here. buildDefault queries the package manager, secure settings, the default locale,
 * the telephony service and Build. A step that fails is logged and skipped, so the rest of the map
 * is still built. The result passes through cleanEmpty, so absent or empty values never appear as
 * entries.
 */
package com.nordanix.plugins.astats;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class AnalyticsData
{
    /**
     * Map keys for the collected values; Analytics.logDeviceTier looks up DEVICE_MODEL and
     * DEVICE_NAME.
     */
    public static final int ROOTED_DEVICE         = 0;
    public static final int PACKAGE_VERSION_NAME  = 10;
    public static final int PACKAGE_VERSION_CODE  = 11;
    public static final int DEVICE_MODEL          = 20;
    public static final int DEVICE_NAME           = 22;
    public static final int OS_VERSION            = 30;
    public static final int GLU_DEVICE            = 40;
    public static final int LOCALE_COUNTRY_CODE   = 50;
    public static final int LOCALE_LANGUAGE_CODE  = 60;
    public static final int ANDROID_ID            = 70;
    public static final int DEVICE_ID             = 80;
    public static final int ADVERTISING_ID        = 90;
    public static final int CARRIER_NAME          = 100;
    public static final int SIM_COUNTRY_CODE      = 110;
    public static final int NETWORK_COUNTRY_CODE  = 120;
    public static final int PLUGIN_VERSION        = 130;
    public static final int SHORT_PLUGIN_VERSION  = 140;
    public static final int ADVERTISING_OPTED_OUT = 92;
    public static final int BUILD_TAG = 150;

    private static final XLogger sLog =
        XLoggerFactory.getXLogger(AnalyticsData.class);

    private AnalyticsData() {}

    public static Map<Integer, String> buildDefault(Context context) {
        Map<Integer, String> ret = new HashMap<Integer, String>();

        try {
            // If the package cannot be found, neither version key is added.
            ret.put(PACKAGE_VERSION_NAME, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            ret.put(PACKAGE_VERSION_CODE, String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode));
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            sLog.error("Failed to get package version",
                       nameNotFoundException);
        }

        try {
            // Any exception here is caught, so a failure to read the ID never stops the other
            // lookups.
            ret.put(ANDROID_ID, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        catch (Exception exception) {
            sLog.error("Failed to get android ID",
                      exception);
        }
        ret.put(LOCALE_COUNTRY_CODE, Locale.getDefault().getCountry());
        ret.put(LOCALE_LANGUAGE_CODE, Locale.getDefault().getLanguage());
        final TelephonyManager telephonyManager = (TelephonyManager)
            context.getSystemService(Context.TELEPHONY_SERVICE);
        // Carrier and country lookups need the telephony service; without it those keys stay
        // absent.
        if (telephonyManager != null) {
            // need android.permission.READ_PHONE_STATE for this
            if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) ==
                    PackageManager.PERMISSION_GRANTED) {
                try {
                    // Android 10 and later refuse the device ID to ordinary apps even with it.
                    ret.put(DEVICE_ID, telephonyManager.getDeviceId());
                } catch (SecurityException securityException) {
                    sLog.error("Failed to get device ID",
                               securityException);
                }
            }
            ret.put(NETWORK_COUNTRY_CODE, telephonyManager.getNetworkCountryIso());
            ret.put(SIM_COUNTRY_CODE, telephonyManager.getSimCountryIso());
            ret.put(CARRIER_NAME, telephonyManager.getNetworkOperatorName());
        }
        ret.put(OS_VERSION, Build.VERSION.RELEASE);
        ret.put(DEVICE_MODEL, Build.MODEL);
        ret.put(DEVICE_NAME, Build.DEVICE);
        // The flag is "1" when a marker file exists at the root of external storage, and "0"
        // otherwise.
        ret.put(GLU_DEVICE, new File(Environment.getExternalStorageDirectory(), ".gludebug").exists() ? "1" : "0");
        String pluginVersion = "2.13.1";
        ret.put(PLUGIN_VERSION, pluginVersion);
        // Takes the leading run of digits and dots. For example, "2.13.1" yields all of "2.13.1",
        // and "2.13.1-beta" would yield "2.13.1".
        Matcher vm = Pattern.compile("^[\\d\\.]+").matcher(pluginVersion);
        if (vm.find()) {
            ret.put(SHORT_PLUGIN_VERSION, vm.group());
        }

        // cleanEmpty removes null and empty values, so callers can test for a key's presence
        // instead of checking for blanks.
        return cleanEmpty(ret);
    }

    private static Map<Integer, String> cleanEmpty(Map<Integer, String> map) {
        final Map<Integer, String> ret = new HashMap<Integer, String>();
        for (Map.Entry<Integer, String> kv : map.entrySet()) {
            // TextUtils.isEmpty is true for both null and zero-length strings, so both kinds of
            // entry are dropped.
            if (!TextUtils.isEmpty(kv.getValue())) {
                ret.put(kv.getKey(), kv.getValue());
            }
        }
        return ret;
    }
}
