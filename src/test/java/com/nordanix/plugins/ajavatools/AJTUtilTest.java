package com.nordanix.plugins.ajavatools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.*;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.zip.*;

@RunWith(RobolectricTestRunner.class)
public class AJTUtilTest {
    private final UnityAJTUtil mUnity = new UnityAJTUtil();
    private final Bundle mMeta = new Bundle();
    private Activity mActivity;
    private PackageInfo mInfo;
    private String mPkg;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("game://gift/7"))).setup().get();
        UnityPlayer.currentActivity = mActivity;
        mPkg = mActivity.getPackageName();
        mInfo = shadowOf(mActivity.getPackageManager()).getInternalMutablePackageInfo(mPkg);
        mInfo.applicationInfo.metaData = mMeta;
        mInfo.versionName = "1.2";
        mInfo.versionCode = 7;
        // Robolectric's app has no APK path
        setField(getField(mActivity.getBaseContext(), "mPackageInfo"), "mAppDir", mActivity.getCacheDir() + "/game.apk");
    }

    private File obb(boolean enabled) {
        mMeta.putString("OBB_ENABLED", String.valueOf(enabled));
        mMeta.putString("OBB_MAIN_FILENAME", "main.7.obb");
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + mPkg + "/main.7.obb");
    }

    // Stored entries whose content is the name in capitals.
    private static File zip(File f, String... names) throws Exception {
        f.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
        out.setMethod(ZipOutputStream.STORED);
        for (String name : names) {
            String b = name.toUpperCase();
            ZipEntry e = new ZipEntry(name);
            e.setSize(b.length());
            e.setCrc(Long.parseLong(crc(b), 16));
            out.putNextEntry(e);
            out.write(b.getBytes());
        }
        out.close();
        return f;
    }

    private static String crc(String s) {
        CRC32 c = new CRC32();
        c.update(s.getBytes());
        return String.format("%08x", c.getValue());
    }

    private static String md5(File f) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))));
    }

    private ComponentName installLauncher(String pkg) {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager pm = shadowOf(mActivity.getPackageManager());
        pm.addActivityIfNotPresent(c);
        pm.addIntentFilterForActivity(c, f);
        return c;
    }

    @Test
    public void gameInfo() {
        File obb = obb(true);
        assertEquals(mPkg, AJTGameInfo.getPackageName());
        assertEquals("1.2", AJTGameInfo.getVersionName());
        assertEquals(7, AJTGameInfo.getVersionCode());
        assertEquals(mActivity.getFilesDir().getPath(), AJTGameInfo.getFilesPath());
        assertEquals(Environment.getExternalStorageDirectory() + "/Android/data/" + mPkg + "/files", AJTGameInfo.getExternalFilesPath());
        assertEquals(obb.getPath(), AJTGameInfo.getObbPath("main"));
        assertNull(AJTGameInfo.getObbPath("patch"));
        mMeta.putString("OBB_ENABLED", "TRUE");
        assertNull(AJTGameInfo.getObbPath("main"));
        mMeta.putString("OBB_ENABLED", "true");
        mMeta.putString("OBB_MAIN_FILENAME", "");
        assertNull(AJTGameInfo.getObbPath("main"));
    }

    @Test
    public void propertiesAsStringPairs() {
        mMeta.putString("A", "x");
        mMeta.putInt("B", 3);
        List<String> p = Arrays.asList(mUnity.getProperties());
        assertEquals(4, p.size());
        assertEquals("x", p.get(p.indexOf("A") + 1));
        assertEquals("3", p.get(p.indexOf("B") + 1));
    }

    @Test
    public void launchGameStartsTheGameElseOpensTheUrl() {
        installLauncher("com.other.game");
        assertTrue(mUnity.launchGame("com.other.game", "https://store/other"));
        assertEquals("com.other.game", shadowOf(mActivity).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(mUnity.launchGame("com.missing.game", "https://store/missing"));
        Intent view = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://store/missing", view.getDataString());
        assertFalse(mUnity.launchGame("com.missing.game", ""));
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void relaunchGameSchedulesTheLaunchThenEnds() {
        ComponentName self = installLauncher(mPkg);
        long now = System.currentTimeMillis();
        mUnity.relaunchGame(3000);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(mActivity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= now + 3000 && alarm.triggerAtTime <= System.currentTimeMillis() + 3000);
        assertEquals(self, shadowOf(alarm.operation).getSavedIntent().getComponent());
        assertTrue(mActivity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void sendBroadcastSendsTheActionWithTheUrl() {
        mUnity.sendBroadcast("com.game.OPEN", "game://a");
        mUnity.sendBroadcast("com.game.PING", "");
        List<Intent> sent = shadowOf(mActivity.getApplication()).getBroadcastIntents();
        assertEquals("com.game.OPEN", sent.get(0).getAction());
        assertEquals("game://a", sent.get(0).getDataString());
        assertEquals("com.game.PING", sent.get(1).getAction());
        assertNull(sent.get(1).getData());
    }

    @Test
    public void launchUriIsConsumedOnce() {
        assertEquals("game://gift/7", mUnity.consumeLaunchUriString());
        assertNull(mUnity.consumeLaunchUriString());
    }

    @Test
    public void firstRunOfAFreshInstall() {
        assertEquals(1, mUnity.getRunCount());
        assertEquals(1, mUnity.getRunCountThisVersion());
        assertFalse(mUnity.isDataRestored());
        assertEquals(1, mUnity.getRunCount());
        assertEquals(1, mActivity.getSharedPreferences("glushared", 0).getInt("run-count", 0));
    }

    private void previousRuns(int versionCode) {
        mActivity.getSharedPreferences("glushared", 0).edit().putInt("run-count", 4)
                .putInt("run-count-this-version", 2).putInt("run-count-version-code", versionCode).commit();
    }

    @Test
    public void restoredDataOfAnotherVersion() {
        previousRuns(6);
        assertEquals(5, mUnity.getRunCount());
        assertEquals(1, mUnity.getRunCountThisVersion());
        assertTrue(mUnity.isDataRestored());
    }

    @Test
    public void nextRunOfTheSameVersion() throws Exception {
        previousRuns(7);
        assertTrue(new File(mActivity.getNoBackupFilesDir(), "ajt-data-marker").createNewFile());
        assertEquals(5, mUnity.getRunCount());
        assertEquals(3, mUnity.getRunCountThisVersion());
        assertFalse(mUnity.isDataRestored());
    }

    @Test
    public void obbDownloadPlanNamesAMissingMainObb() throws Exception {
        File obb = obb(true);
        assertEquals(obb.getPath(), mUnity.getObbDownloadPlan());
        zip(obb, "a");
        assertEquals("", mUnity.getObbDownloadPlan());
        obb(false).delete();
        assertEquals("", mUnity.getObbDownloadPlan());
    }

    private List<ShadowLog.LogItem> runIntegrityChecks() throws Exception {
        mUnity.runIntegrityChecks();
        AJTUtil.runIntegrityChecks().get(); // one background thread: the first run's callback is done
        return ShadowLog.getLogsForTag("Unity");
    }

    @Test
    public void integrityChecksSendUnityTheReport() throws Exception {
        File apk = new File(mActivity.getPackageCodePath());
        Files.write(apk.toPath(), "not a zip".getBytes());
        File obb = zip(obb(true), "a.txt", "b.txt");
        byte[] b = Files.readAllBytes(obb.toPath());
        b[new String(b, "ISO-8859-1").indexOf("A.TXT")] = 'X';
        Files.write(obb.toPath(), b);
        mMeta.putString("AUC_INTEGRITY_GAME_OBJECT", "Game");
        mMeta.putString("AUC_INTEGRITY_CALLBACK", "OnIntegrity");

        String msg = runIntegrityChecks().get(0).msg;
        assertTrue(msg.startsWith("Game.OnIntegrity("));
        JSONObject json = new JSONObject(msg.substring(17, msg.length() - 1));
        assertEquals(md5(apk), json.getJSONObject("md5").getJSONArray("APK").getString(1));
        assertTrue(json.getJSONObject("md5").getJSONArray("MAIN").isNull(0));
        assertEquals(md5(obb), json.getJSONObject("md5").getJSONArray("MAIN").getString(1));
        assertEquals("{\"MAIN!a.txt\":[\"" + crc("A.TXT") + "\",\"" + crc("X.TXT") + "\"]}", json.getJSONObject("crc").toString());
        assertEquals(1, json.getJSONArray("errors").length());
        assertTrue(json.getJSONArray("errors").getString(0).startsWith("java.util.zip.ZipException"));
    }

    @Test
    public void integrityChecksNeedGameObjectAndCallback() throws Exception {
        mMeta.putString("AUC_INTEGRITY_GAME_OBJECT", "Game");
        assertEquals(0, runIntegrityChecks().size());
        mMeta.remove("AUC_INTEGRITY_GAME_OBJECT");
        mMeta.putString("AUC_INTEGRITY_CALLBACK", "OnIntegrity");
        assertEquals(0, runIntegrityChecks().size());
    }

    @Test
    public void verifySignatureRejectsAMissingOrWrongSignature() {
        mInfo.signatures = new Signature[] {new Signature("30820102")};
        for (int i = 0; i < 2; i++) {
            try {
                mUnity.verifySignature();
                fail();
            } catch (SecurityException expected) {
            }
            mMeta.putString("AUC_SIGNATURE", "da39a3ee");
        }
    }

    @Test
    public void listFilesInZipJoinsTheNamesByNul() throws Exception {
        File f = zip(new File(mActivity.getCacheDir(), "l.zip"), "b/c.txt", "a.txt");
        assertEquals("b/c.txt\u0000a.txt", mUnity.listFilesInZip(f.getPath()));
    }
}
