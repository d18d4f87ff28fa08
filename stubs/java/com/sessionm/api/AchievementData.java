// Stand-in for the SessionM rewards SDK (not served by any registry): an earned achievement, named by the action that earned it.
package com.sessionm.api;

public class AchievementData {
    private final String mAction;
    private final boolean mCustom;

    public AchievementData(String action, boolean custom) {
        mAction = action;
        mCustom = custom;
    }

    public String getAction() {
        return mAction;
    }

    public boolean isCustom() {
        return mCustom;
    }
}
