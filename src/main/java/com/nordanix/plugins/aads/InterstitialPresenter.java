/*
 * Shows an interstitial for a named placement; the Facebook, MoPub and PlayHaven presenters
 * implement it.
 */
package com.nordanix.plugins.aads;

public interface InterstitialPresenter {
    void show(String placement);
}
