/*
 * A static bridge that opens Tapjoy's offer wall through the SDK's shared connect instance.
 */
package com.nordanix.plugins.aads.tapjoy;

import com.tapjoy.TapjoyConnect;

public final class TapjoyGlu {
    private TapjoyGlu() {
    }

    /**
     * Opens Tapjoy's offer wall.
     */
    public static void launch() {
        TapjoyConnect.getTapjoyConnectInstance().showOffers();
    }
}
