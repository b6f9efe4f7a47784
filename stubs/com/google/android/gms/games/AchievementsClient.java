package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

/** Stand-in for Play Games Services v2's AchievementsClient (see {@link PlayGames}). */
public final class AchievementsClient {
    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        return PlayGames.signedIn(() -> new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    /**
     * forceReload is ignored: the list is always read live from the in-memory achievements,
     * whereas the Play Games client may serve a cached copy unless forceReload is true.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return PlayGames.signedIn(() -> new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(PlayGames.achievements.values()))));
    }

    /** Sets at least this many steps done; all of them unlock the achievement. */
    public void setSteps(String id, int numSteps) {
        Achievement achievement = PlayGames.achievements.get(id);
        if (PlayGames.player != null && achievement != null) achievement.setSteps(numSteps);
    }

    public void unlock(String id) {
        Achievement achievement = PlayGames.achievements.get(id);
        if (PlayGames.player != null && achievement != null) achievement.unlock();
    }
}
