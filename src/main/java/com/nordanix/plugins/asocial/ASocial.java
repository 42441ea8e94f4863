/*
 * Forwards host activity events to the social plugins. Start, stop and resume go to
 * PlayGameServicesGlu, and saved state goes to FacebookGlu. Activity results are routed by request
 * code to one of the two. Init sets the shared DEBUG flag, and SetBundleInstance keeps the latest
 * saved-instance Bundle in a public static field.
 */
package com.nordanix.plugins.asocial;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.nordanix.plugins.asocial.facebook.FacebookGlu;
import com.nordanix.plugins.asocial.playgameservices.PlayGameServicesGlu;

import java.io.File;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ASocial
{
	private static final XLogger sLog = XLoggerFactory.getXLogger(ASocial.class);
	public static final String SHAREDPREF_NAME = "asocial";

    /**
     * Request codes whose results onActivityResult hands to FacebookGlu.
     */
    public static final int FACEBOOK_AUTHORIZE_ACTIVITY_RESULT_CODE = 32665;
    public static final int FACEBOOK_AUTHORIZE_ACTIVITY_RESULT_CODE_1 = 64206;
    
    /**
     * Request codes whose results onActivityResult hands to PlayGameServicesGlu.
     */
    public static final int RC_UNUSED = 9002;
    public static final int RC_RESOLVE = 9001;
    public static final int RC_SELECT_PLAYERS = 10000;
    public static final int RC_CHOOSE_MATCH = 10001;
    public static final int RC_SHOW_INBOX = 10002;
    public static final int RC_SEND_GIFT_CODE = 10003;
    public static final int RC_SEND_REQUEST_CODE = 10004;


	// this is default to false. It will be set automatically if a file is found /sdcard/.gludebug
	public static boolean DEBUG = false;
	
	public static Bundle mSavedInstanceState = null;
	
	public static void Init(boolean pDebug)
	{
		// check if we want to enable logging
		DEBUG = pDebug;
		// The flag file is checked only when the caller passed false, so an explicit true always
		// stands. Without the file, DEBUG stays false.
		if (!DEBUG) {
			final File lTestFile = new File(Environment.getExternalStorageDirectory().toString() + "/.gludebug");
			if (lTestFile.exists()) {
				DEBUG = true;
			}
		}
		
		sLog.info("ASocial Version: 6.2.4");
	}

	public static void SetBundleInstance(Bundle savedInstanceState)
	{
		mSavedInstanceState = savedInstanceState;
	}


	public static void onStart()
	{
		sLog.debug("ASocial.onStart()");
		PlayGameServicesGlu.onStart();
	}

	public static void onStop()
	{
		PlayGameServicesGlu.onStop();
	}

	public static void onResume()
	{
		PlayGameServicesGlu.onResume();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A code outside both groups falls through the switch and is ignored. A new request code
		// must get its own case here to reach its handler.
		switch (requestCode)
		{
			case FACEBOOK_AUTHORIZE_ACTIVITY_RESULT_CODE:
			case FACEBOOK_AUTHORIZE_ACTIVITY_RESULT_CODE_1:
				FacebookGlu.onActivityResult(requestCode,  resultCode, data);
				break;
			case RC_RESOLVE:
			case RC_UNUSED:
			case RC_SELECT_PLAYERS:
			case RC_CHOOSE_MATCH:
			case RC_SHOW_INBOX:
			case RC_SEND_GIFT_CODE:
			case RC_SEND_REQUEST_CODE:
				PlayGameServicesGlu.onActivityResult(requestCode,  resultCode, data);
				break;
		}
    }

	public static void onSaveInstanceState(Bundle outState)
	{
		FacebookGlu.onSaveInstanceState(outState);
	}

}
