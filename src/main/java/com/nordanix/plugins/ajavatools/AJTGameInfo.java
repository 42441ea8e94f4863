/*
 * Static helpers that report the current Unity activity's package name, version and storage paths.
 * Every method reads UnityPlayer.currentActivity, so it must be set before any call.
 */
package com.nordanix.plugins.ajavatools;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class AJTGameInfo
{
    public static String getPackageName()
    {
        return UnityPlayer.currentActivity.getPackageName();
    }

    public static String getVersionName()
    {
        try
        {
            // Flag 0 asks for basic package info only; any failure returns an empty string instead
            // of throwing.
            return UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionName;
        }
        catch (Exception ex){ return ""; }
    }

	public static int getVersionCode()
    {
        try
        {
            return UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionCode;
        }
        catch (Exception ex){ return 0; }
    }

    public static String getFilesPath()
    {
        return UnityPlayer.currentActivity.getFilesDir().getPath();
    }
	
	public static String getExternalFilesPath()
	{
		// Builds the path by joining strings under the shared storage root.
		return Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + getPackageName() + "/files";
	}

    public static String getObbPath(String name)
    {
        // Only "main" is resolved, and only when OBB_ENABLED is exactly "true"; otherwise, or with
        // no filename, null is returned.
        if (TextUtils.equals(AJTUtil.getProperty("OBB_ENABLED"), "true") == true &&
            TextUtils.equals(name, "main") == true)
        {
            String f = AJTUtil.getProperty("OBB_MAIN_FILENAME");
            if (TextUtils.isEmpty(f) == false) return getObbPath(UnityPlayer.currentActivity, f).getAbsolutePath();
        }
        return null;
    }

    /**
     * For package com.x and file main.obb this gives <storage>/Android/obb/com.x/main.obb; nothing
     * checks that the file exists.
     */
    private static File getObbPath(Context context, String file)
    {
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb");
        File appObbDir = new File(obbDir, context.getPackageName());
        return new File(appObbDir, file);
    }
}
