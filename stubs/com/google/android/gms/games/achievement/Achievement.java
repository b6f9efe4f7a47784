package com.google.android.gms.games.achievement;

/** Stand-in for Play Games Services v2's Achievement (see com.google.android.gms.games.PlayGames). */
public final class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String id;
    private final int totalSteps;
    private volatile int currentSteps;
    /**
     * Every achievement starts revealed, and this stub has no hidden state such as the library's
     * STATE_HIDDEN.
     */
    private volatile int state = STATE_REVEALED;

    public Achievement(String id, int totalSteps) {
        this.id = id;
        this.totalSteps = totalSteps;
    }

    public String getAchievementId() {
        return id;
    }

    public int getType() {
        return totalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public int getState() {
        return state;
    }

    public synchronized void setSteps(int steps) {
        if (getType() != TYPE_INCREMENTAL) return;
        currentSteps = Math.min(totalSteps, Math.max(currentSteps, steps));
        if (currentSteps == totalSteps) state = STATE_UNLOCKED;
    }

    public void unlock() {
        currentSteps = totalSteps;
        state = STATE_UNLOCKED;
    }
}
