/*
 * An immutable Reward that returns the network, amount and item it was given. It makes no checks,
 * so a null string or a negative amount passes through unchanged.
 */
package com.nordanix.plugins.aads;

public class SimpleReward implements Reward {
    private final String mNetwork;
    private final int mAmount;
    private final String mItem;

    public SimpleReward(String network, int amount, String item) {
        mNetwork = network;
        mAmount = amount;
        mItem = item;
    }

    @Override
    public String getNetwork() {
        return mNetwork;
    }

    @Override
    public int getAmount() {
        return mAmount;
    }

    @Override
    public String getItem() {
        return mItem;
    }
}
