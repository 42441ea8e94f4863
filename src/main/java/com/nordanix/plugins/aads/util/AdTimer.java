package com.nordanix.plugins.aads.util;

/**
 * Decides whether a placement may show an ad now, and learns when one was shown.
 */
public interface AdTimer {
    /**
     * PlayHaven2x asks this first and calls onShown only after it has shown content.
     */
    boolean canShow(String placement);

    void onShown(String placement);
}
