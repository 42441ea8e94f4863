// Stand-in for Amazon GameCircle (a game service, not rebuilt): in memory, for one local player.
package com.amazon.ags.api.achievements;

public class Achievement {
    private final String mId;
    private final float mProgress;

    Achievement(String id, float progress) {
        mId = id;
        mProgress = progress;
    }

    /** The stand-in knows no titles: the id. */
    public String getTitle() {
        return mId;
    }

    public float getProgress() {
        return mProgress;
    }

    public boolean isUnlocked() {
        return mProgress >= 100f;
    }

    /**
     * Always false here; GameCircle reports the achievement's hidden setting.
     */
    public boolean isHidden() {
        return false;
    }
}
