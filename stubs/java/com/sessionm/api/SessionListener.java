// Stand-in for the SessionM rewards SDK (not served by any registry): session callbacks.
package com.sessionm.api;

public interface SessionListener {
    void onSessionStateChanged(SessionM session, SessionM.State state);

    void onSessionFailed(SessionM session, int reason);

    void onUserUpdated(SessionM session, User user);

    void onUnclaimedAchievement(SessionM session, AchievementData data);
}
