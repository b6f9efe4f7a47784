package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served here): the
 * device's Play Games, with only what the SDK calls. The player is the account a run or a test gives with
 * {@link #setPlayer}; with none, sign-in answers as a user who cancels and the other calls fail with
 * SIGN_IN_REQUIRED. It keeps the player's best scores and the achievements a game defines with
 * {@link #addAchievement}.
 */
public final class PlayGames {
    static volatile String player;
    static final Map<String, Long> scores = new ConcurrentHashMap<>();
    static final Map<String, Achievement> achievements = new ConcurrentHashMap<>();

    private PlayGames() {
    }

    /** The Play Games account signed in on the device, or null for none. */
    public static void setPlayer(String account) {
        player = account;
    }

    /** An achievement of the game: totalSteps above 0 makes it incremental. */
    public static Achievement addAchievement(String id, int totalSteps) {
        Achievement achievement = new Achievement(id, totalSteps);
        achievements.put(id, achievement);
        return achievement;
    }

    /** The player's best score on a leaderboard, or null. */
    public static Long getScore(String leaderboardId) {
        return scores.get(leaderboardId);
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    /** The task's answer when the player is signed in, else SIGN_IN_REQUIRED. */
    static <T> Task<T> signedIn(java.util.function.Supplier<T> answer) {
        if (player == null) return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        return Tasks.forResult(answer.get());
    }
}
