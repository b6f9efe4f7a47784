package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/** Stand-in for Play Games Services v2's LeaderboardsClient (see {@link PlayGames}): keeps the best score. */
public final class LeaderboardsClient {
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    LeaderboardsClient() {
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return PlayGames.signedIn(() -> new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return PlayGames.signedIn(() -> new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }

    public void submitScore(String leaderboardId, long score) {
        // Always keeps the higher score, while Play Games leaderboards can also be set to rank
        // smaller scores as better.
        if (PlayGames.player != null) PlayGames.scores.merge(leaderboardId, score, Math::max);
    }
}
