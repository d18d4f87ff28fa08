// Stand-in for the SessionM rewards SDK (not served by any registry): a user who takes part and has no achievements.
package com.sessionm.api;

public class User {
    public boolean isOptedOut() {
        return false;
    }

    public int getUnclaimedAchievementCount() {
        return 0;
    }
}
