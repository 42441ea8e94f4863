/*
 * Checks, under Robolectric, that the factory refuses to create a TrialPay unless both the VIC and
 * touchpoint properties are set, and that a successful creation logs its registration under the
 * TrialPay tag.
 */
package com.nordanix.plugins.aads.trialpay;

import static org.junit.Assert.*;

import android.app.Activity;

import com.nordanix.plugins.aads.AAdsFactory;
import com.nordanix.plugins.aads.UnityAAdsPlatformEnvironment;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrialPayTest {
    /**
     * Shared by every create() call within a test, so each put changes what the next creation
     * sees.
     */
    private final Map<String, String> mProperties = new HashMap<String, String>();

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private TrialPay create() {
        return new AAdsFactory(new UnityAAdsPlatformEnvironment()).createTrialPay(new TrialPay.Callbacks() {
        }, mProperties, false);
    }

    @Test
    public void registersTouchpointWithVicAndNeedsBoth() {
        mProperties.put("AADS_TRIALPAY_VIC", "v1");
        assertThrows(IllegalStateException.class, () -> create());
        mProperties.put("AADS_TRIALPAY_TOUCHPOINT", "store");
        create();
        // Index 0 is the first TrialPay log line of the test, so this holds only if the refused
        // creation above logged nothing under that tag.
        assertEquals("registerVic touchpoint=store vic=v1", ShadowLog.getLogsForTag("TrialPay").get(0).msg);
        // An empty VIC is refused just as an absent one is.
        mProperties.put("AADS_TRIALPAY_VIC", "");
        assertThrows(IllegalStateException.class, () -> create());
    }
}
