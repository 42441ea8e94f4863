package com.nordanix.plugins.aads;

/**
 * An offer wall that video ads may point to.
 */
public interface OfferWallData {
}
