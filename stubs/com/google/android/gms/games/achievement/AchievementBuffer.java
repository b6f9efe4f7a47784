package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

/** Stand-in for Play Games Services v2's AchievementBuffer (see com.google.android.gms.games.PlayGames). */
public final class AchievementBuffer implements Iterable<Achievement> {
    private List<Achievement> achievements;

    /**
     * Takes a list here, unlike Play Games' DataHolder constructor.
     */
    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }

    public void release() {
        achievements = List.of();
    }
}
