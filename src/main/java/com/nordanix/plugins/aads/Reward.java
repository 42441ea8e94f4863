package com.nordanix.plugins.aads;

/**
 * A reward granted by an ad network, read by Unity.
 */
public interface Reward {
    /**
     * Name of the network that granted the reward.
     */
    String getNetwork();

    int getAmount();

    String getItem();
}
