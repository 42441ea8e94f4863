package com.nordanix.plugins.ajavatools;

import android.text.TextUtils;

import com.nordanix.plugins.ajavatools.integrity.IntegrityChecker;
import com.nordanix.plugins.ajavatools.util.Common;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class UnityAJTUtil {

    public boolean launchGame(String pkgName, String newUrl) {
        return AJTUtil.launchGame(pkgName, newUrl);
    }
    public void relaunchGame() {
        AJTUtil.relaunchGame();
    }

    public void relaunchGame(int timeoutMs) {
        AJTUtil.relaunchGame(timeoutMs);
    }

    public String[] getProperties() {
        Map<String, String> properties = AJTUtil.getProperties();
        String[] ret = new String[properties.size() * 2];
        int i = 0;
        for (Map.Entry<String, String> p : properties.entrySet()) {
            ret[i++] = p.getKey();
            ret[i++] = p.getValue();
        }
        return ret;
    }

    public String getObbDownloadPlan() {
        return AJTUtil.getObbDownloadPlan();
    }

    public boolean isDataRestored() {
        return AJTUtil.isDataRestored();
    }

    public int getRunCount() {
        return AJTUtil.getRunCount();
    }

    public int getRunCountThisVersion() {
        return AJTUtil.getRunCountThisVersion();
    }

    public void sendBroadcast(String action, String url) {
        AJTUtil.sendBroadcast(action, url);
    }

    public void verifySignature() {
        AJTUtil.verifySignature();
    }

    public String consumeLaunchUriString() {
        return AJTUtil.consumeLaunchUriString();
    }

    public void runIntegrityChecks() {
        ListenableFuture<IntegrityChecker.Report> reportFuture = AJTUtil.runIntegrityChecks();
        final Map<String, String> properties = AJTUtil.getProperties();
        final String gameObject = Common.get(properties, "AUC_INTEGRITY_GAME_OBJECT");
        final String callback = Common.get(properties, "AUC_INTEGRITY_CALLBACK");

        if (TextUtils.isEmpty(gameObject) || TextUtils.isEmpty(callback)) {
            return;
        }
        Futures.addCallback(reportFuture, new FutureCallback<IntegrityChecker.Report>() {
            @Override
            public void onSuccess(IntegrityChecker.Report report) {
                try {
                    JSONStringer json = new JSONStringer();
                    json.object();
                    List<IntegrityChecker.ChecksumReport> md5s = new ArrayList<IntegrityChecker.ChecksumReport>();
                    List<IntegrityChecker.ChecksumReport> crcs = new ArrayList<IntegrityChecker.ChecksumReport>();
                    for (IntegrityChecker.ChecksumReport r : report.checksums) {
                        if (TextUtils.equals(r.checksumType, "md5")) {
                            md5s.add(r);
                        } else if (TextUtils.equals(r.checksumType, "crc") && !TextUtils.isEmpty(r.expectedChecksum)) {
                            crcs.add(r);
                        }
                    }
                    if (!md5s.isEmpty()) {
                        addReports(json.key("md5"), md5s);
                    }
                    if (!crcs.isEmpty()) {
                        addReports(json.key("crc"), crcs);
                    }
                    if (!report.failures.isEmpty()) {
                        json.key("errors").array();
                        for (Throwable error : report.failures) {
                            json.value(error.toString());
                        }
                        json.endArray();
                    }
                    json.endObject();
                    UnityPlayer.UnitySendMessage(gameObject, callback, json.toString());

                } catch (JSONException e) {
                    throw Common.propagate(e);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                try {
                    JSONStringer json = new JSONStringer();
                    json.object()
                            .key("errors").array()
                                .value(throwable != null ? throwable.getMessage() : "")
                            .endArray()
                        .endObject();
                    UnityPlayer.UnitySendMessage(gameObject, callback, json.toString());

                } catch (JSONException e) {
                    throw Common.propagate(e);
                }
            }
        });
    }

    public String listFilesInZip(String path) {
        List<String> files = AJTUtil.listFilesInZip(new File(path));
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String file : files) {
            if (!first) {
                sb.append('\u0000');
            }
            first = false;
            sb.append(file);
        }
        return sb.toString();
    }

    // Writes an object mapping each file path to [expected, actual] checksums.
    private static JSONStringer addReports(JSONStringer json, Collection<IntegrityChecker.ChecksumReport> reports) throws JSONException {
        json.object();
        for (IntegrityChecker.ChecksumReport r : reports) {
            json.key(filePath(r)).array()
                        .value(r.expectedChecksum)
                        .value(r.actualChecksum)
                    .endArray();
        }
        return json.endObject();
    }

    private static String filePath(IntegrityChecker.ChecksumReport report) {
        boolean hasPack = !TextUtils.isEmpty(report.pack);
        boolean hasPath = !TextUtils.isEmpty(report.path);
        String packName = hasPack ? report.pack.toUpperCase(Locale.ENGLISH) : "FILE";
        if (hasPath) {
            return String.format("%s!%s", packName, report.path);
        } else {
            return hasPack ? packName : "";
        }
    }
}
