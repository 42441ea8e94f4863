package com.nordanix.plugins.aads;

import com.nordanix.plugins.aads.playhaven.PlayHavenGlu;

/**
 * Shows a placement as PlayHaven content.
 */
public class PlayHavenInterstitialPresenter implements InterstitialPresenter {
    @Override
    public void show(String placement) {
        // Goes through PlayHavenGlu, so PlayHavenGlu.init must have run first.
        PlayHavenGlu.show(placement);
    }
}
