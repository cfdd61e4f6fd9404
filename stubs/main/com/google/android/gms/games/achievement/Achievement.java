/* Stand-in for Google Play Games Services v2: one achievement and the player's progress on it. */
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String id;
    private final int type;
    private final int totalSteps;
    private volatile int currentSteps;
    private volatile int state = STATE_REVEALED;

    public Achievement(String id, int type, int totalSteps) {
        this.id = id;
        this.type = type;
        this.totalSteps = totalSteps;
    }

    public String getAchievementId() { return id; }
    public int getType() { return type; }
    public int getCurrentSteps() { return currentSteps; }
    public int getTotalSteps() { return totalSteps; }
    public int getState() { return state; }

    /** Steps only go up; reaching the total unlocks. */
    public void setSteps(int steps) {
        currentSteps = Math.max(currentSteps, Math.min(steps, totalSteps));
        if (currentSteps == totalSteps) state = STATE_UNLOCKED;
    }

    public void unlock() {
        state = STATE_UNLOCKED;
    }
}
