/*
 * Wraps the Android calls the game needs around Unity's current activity. Every public entry point
 * goes through activity(), so the first call in a process records a run in shared preferences
 * before it does its own work. Run counting also decides once per process whether the preferences
 * came back from a backup, by looking for a marker file that backups leave out. Integrity checks
 * run on one shared background thread and hand back a future of the report.
 */
package com.nordanix.plugins.ajavatools;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.google.common.io.BaseEncoding;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.nordanix.plugins.ajavatools.integrity.IntegrityChecker;
import com.nordanix.plugins.ajavatools.util.Common;
import com.unity3d.player.UnityPlayer;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The game's tools, all on {@code UnityPlayer.currentActivity}. The first call in a process counts
 * one run of the game.
 */
public class AJTUtil {
    private static final XLogger sLog = XLoggerFactory.getXLogger(AJTUtil.class);

    // The preferences that AAdsFactory's GLU_SHARED_PREFS names; Advertising reads "run-count".
    private static final String SHARED_PREFS = "glushared";
    private static final String RUN_COUNT = "run-count";
    private static final String RUN_COUNT_THIS_VERSION = "run-count-this-version";
    private static final String RUN_COUNT_VERSION_CODE = "run-count-version-code";
    /**
     * The name of the marker file in the no-backup directory; if it is absent while a run count
     * exists, the data is treated as restored.
     */
    private static final String DATA_MARKER = "ajt-data-marker";
    private static final int DEFAULT_RELAUNCH_DELAY_MS = 500;

    /**
     * One daemon thread named "ajt-integrity-0": checks queue up and run one at a time, and the
     * thread does not hold up JVM shutdown.
     */
    private static final ListeningExecutorService sBackground = MoreExecutors.listeningDecorator(
            Executors.newSingleThreadExecutor(new ThreadFactoryBuilder().setDaemon(true).setNameFormat("ajt-integrity-%d").build()));

    // The application whose run was counted: one application object lives as long as its process.
    private static Context sCountedApplication;
    /**
     * Set by countRun() once per process; isDataRestored() calls activity() first, so the value is
     * always set before it is read.
     */
    private static boolean sDataRestored;

    private AJTUtil() {
    }

    /**
     * Synchronized so that two first calls cannot both count the run; the check is by identity, so
     * a new application object counts again.
     */
    private static synchronized Activity activity() {
        Activity activity = UnityPlayer.currentActivity;
        Context application = activity.getApplicationContext();
        if (sCountedApplication != application) {
            sCountedApplication = application;
            countRun(application);
        }
        return activity;
    }

    private static void countRun(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        // getNoBackupFilesDir() needs API 21; files there are left out of Auto Backup, so a
        // restore brings back the preferences but not the marker.
        File marker = new File(context.getNoBackupFilesDir(), DATA_MARKER);
        // First install: no count, so false. Restore onto a new device: count present and marker
        // absent, so true. Later runs: the marker exists, so false.
        sDataRestored = prefs.contains(RUN_COUNT) && !marker.exists();
        // If creating the file fails, only a warning is logged, and a later process will again
        // find no marker.
        try {
            marker.createNewFile();
        } catch (IOException e) {
            sLog.warn("Could not write " + marker, e);
        }

        int versionCode = AJTGameInfo.getVersionCode();
        // Example: stored code 41 and current 42, so the per-version count restarts at 1; stored
        // 42 with count 3 gives 4. A missing code key counts as a new version.
        boolean sameVersion = prefs.contains(RUN_COUNT_VERSION_CODE) && prefs.getInt(RUN_COUNT_VERSION_CODE, 0) == versionCode;
        // apply() writes to disk in the background but updates the in-memory values at once, so a
        // read right after sees the new counts.
        prefs.edit()
                .putInt(RUN_COUNT, prefs.getInt(RUN_COUNT, 0) + 1)
                .putInt(RUN_COUNT_THIS_VERSION, sameVersion ? prefs.getInt(RUN_COUNT_THIS_VERSION, 0) + 1 : 1)
                .putInt(RUN_COUNT_VERSION_CODE, versionCode)
                .apply();
    }

    /**
     * The application's manifest meta-data, each value as a string.
     */
    public static Map<String, String> getProperties() {
        Activity activity = activity();
        ApplicationInfo info;
        try {
            // Without GET_META_DATA the metaData bundle is null.
            info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw Common.propagate(e);
        }
        Map<String, String> ret = new HashMap<String, String>();
        Bundle metaData = info.metaData;
        if (metaData != null) {
            for (String key : metaData.keySet()) {
                // String.valueOf turns an int 5 into "5", a boolean into "true" and a null value
                // into "null".
                ret.put(key, String.valueOf(metaData.get(key)));
            }
        }
        return ret;
    }

    /**
     * Reads the whole meta-data bundle again on each call; a missing key gives null.
     */
    public static String getProperty(String key) {
        return getProperties().get(key);
    }

    /**
     * Starts the installed game and returns true; else opens url, when there is one, and returns false.
     */
    public static boolean launchGame(String pkgName, String newUrl) {
        sLog.entry(pkgName, newUrl);
        Activity activity = activity();
        // Null when the package is not installed or has no launcher activity, which falls through
        // to the URL.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (launch != null) {
            activity.startActivity(launch);
            return true;
        }
        if (!TextUtils.isEmpty(newUrl)) {
            // If no app handles the URL, startActivity throws ActivityNotFoundException.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl)));
        }
        return false;
    }

    public static void relaunchGame() {
        relaunchGame(DEFAULT_RELAUNCH_DELAY_MS);
    }

    /**
     * Sets an alarm that starts this game again after timeoutMs, then finishes the activity and
     * ends the process.
     */
    public static void relaunchGame(int timeoutMs) {
        sLog.entry(timeoutMs);
        Activity activity = activity();
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // FLAG_CANCEL_CURRENT replaces any earlier pending relaunch with request code 0, so
        // repeated calls leave one live alarm.
        PendingIntent pending = PendingIntent.getActivity(activity, 0, launch,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device; the alarm must be set before the
        // process is killed, since nothing runs after that.
        alarms.set(AlarmManager.RTC, System.currentTimeMillis() + timeoutMs, pending);
        activity.finish();
        // Ends the process at once; no code after this call runs.
        Process.killProcess(Process.myPid());
    }

    public static void sendBroadcast(String action, String url) {
        sLog.entry(action, url);
        Intent intent = new Intent(action);
        // Without a URL the broadcast carries only the action.
        if (!TextUtils.isEmpty(url)) {
            intent.setData(Uri.parse(url));
        }
        activity().sendBroadcast(intent);
    }

    /**
     * The data of the intent that started the activity, once: the data is then cleared.
     */
    public static String consumeLaunchUriString() {
        Intent intent = activity().getIntent();
        String ret = intent.getDataString();
        // Clears the data on the activity's own intent, so a second call returns null until a new
        // intent is set.
        intent.setData(null);
        return ret;
    }

    /**
     * prefs() goes through activity(), so this run is counted before the read: the first run ever
     * returns 1.
     */
    public static int getRunCount() {
        return prefs().getInt(RUN_COUNT, 0);
    }

    /**
     * The runs since the version code last changed.
     */
    public static int getRunCountThisVersion() {
        return prefs().getInt(RUN_COUNT_THIS_VERSION, 0);
    }

    /**
     * True when this process found a run count in the preferences but no marker in the no-backup
     * files: the data came back from a backup.
     */
    public static synchronized boolean isDataRestored() {
        // Called for its side effect: it runs countRun() if this process has not run it yet, so
        // the flag is set.
        activity();
        return sDataRestored;
    }

    /**
     * Routed through activity() so that no read happens before this process's run is counted.
     */
    private static SharedPreferences prefs() {
        return activity().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The path of the main OBB when OBB is enabled and the file is missing, else "".
     */
    public static String getObbDownloadPlan() {
        String path = AJTGameInfo.getObbPath("main");
        // A null path gives "", and so does an existing file, so "" means there is nothing to
        // download.
        return path != null && !new File(path).exists() ? path : "";
    }

    /**
     * Throws SecurityException unless the hex SHA-1 of the signing certificate is property AUC_SIGNATURE.
     */
    public static void verifySignature() {
        Activity activity = activity();
        String sha1 = null;
        try {
            // GET_SIGNATURES lists the signing certificates; only the first one is hashed.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length > 0) {
                byte[] digest = MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray());
                // Lower-case hex, 40 characters for SHA-1; the comparison below ignores case, so
                // the property may be written in upper case.
                sha1 = BaseEncoding.base16().lowerCase().encode(digest);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw Common.propagate(e);
        } catch (NoSuchAlgorithmException e) {
            throw Common.propagate(e);
        }
        // A missing property makes equalsIgnoreCase return false, so it throws; a package with no
        // signatures throws too.
        if (sha1 == null || !sha1.equalsIgnoreCase(getProperty("AUC_SIGNATURE"))) {
            throw new SecurityException("Signature does not match AUC_SIGNATURE");
        }
    }

    /**
     * Checks the APK and, when enabled and present, the main OBB on a background thread.
     */
    public static ListenableFuture<IntegrityChecker.Report> runIntegrityChecks() {
        Activity activity = activity();
        Map<String, File> packs = new LinkedHashMap<String, File>();
        // The APK goes in first, and the map keeps insertion order, so its reports come before the
        // OBB's.
        packs.put("apk", new File(activity.getPackageCodePath()));
        String obb = AJTGameInfo.getObbPath("main");
        // Unlike getObbDownloadPlan(), a missing OBB is simply left out of the check.
        if (obb != null && new File(obb).exists()) {
            packs.put("main", new File(obb));
        }
        // The checker is built on the calling thread; only its run() goes to the background
        // thread.
        final IntegrityChecker checker = new IntegrityChecker(packs);
        return sBackground.submit(new Callable<IntegrityChecker.Report>() {
            @Override
            public IntegrityChecker.Report call() {
                return checker.run();
            }
        });
    }

    public static List<String> listFilesInZip(File file) {
        // Called only so that the run is counted.
        activity();
        List<String> ret = new ArrayList<String>();
        try {
            // Entry names include directories, e.g. "assets/" as well as "assets/a.png".
            ZipFile zip = new ZipFile(file);
            try {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    ret.add(entry.getName());
                }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            // IOException is checked, so propagate() wraps it in a RuntimeException.
            throw Common.propagate(e);
        }
        return ret;
    }
}
