/*
 * Opens an offer wall; it takes no arguments and returns nothing.
 */
package com.nordanix.plugins.aads;

public interface OfferWall {
    void launchOfferWall();
}
