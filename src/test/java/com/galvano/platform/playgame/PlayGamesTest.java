/*
 * Tests the Play Games calls on Joyple.Auth under Robolectric: leaderboard scores and the
 * leaderboard screen, achievement progress and the achievements screen, and the PC key map handed
 * to the input mapping SDK. The first two tests set a signed-in player with PlayGames.setPlayer,
 * make the Joyple call, and read the outcome back from PlayGames or from the intent the activity
 * started, through shadowOf. Clearing the player makes the next call answer its callback with
 * error code -538 instead of success.
 */
package com.galvano.platform.playgame;

import static com.galvano.platform.TestSdk.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galvano.platform.Joyple;
import com.galvano.platform.TestSdk;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.libraries.play.games.inputmapping.Input;
import com.google.android.libraries.play.games.inputmapping.InputMappingProvider;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputAction;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputControls;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputGroup;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;
import com.google.android.libraries.play.games.inputmapping.datamodel.MouseSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    @Test
    public void leaderboardGetsScoresAndShows() throws Exception {
        Activity activity = TestSdk.activity();
        // A player is set before reporting; the last step of this test clears it and the same kind
        // of call fails.
        PlayGames.setPlayer("player-1");
        Joyple.Auth.ReportScore(activity, 1200, "board-1");
        // ReportScore takes no callback, so the stored score is read back through TestSdk.await
        // rather than right after the call; the cast to long matches the 1200L expected.
        assertEquals(1200L, (long) TestSdk.await(() -> PlayGames.getScore("board-1")));

        // run turns the callback form into a returned result; the leaderboard screen itself is an
        // activity started from the game activity, which the shadow records.
        assertTrue(run(cb -> Joyple.Auth.ShowLeaderboard(activity, "board-1", cb)).isSuccess());
        Intent shown = shadowOf(activity).getNextStartedActivity();
        // The started intent carries the board id under LeaderboardsClient.EXTRA_LEADERBOARD_ID,
        // so the screen opens on that one board.
        assertEquals("board-1", shown.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));

        PlayGames.setPlayer(null);
        // With the player cleared, the callback gets error code -538 rather than a started screen.
        assertEquals(-538, run(cb -> Joyple.Auth.ShowLeaderboard(activity, "", cb)).getErrorCode());
    }

    @Test
    public void achievementProgressSetsStepsOrUnlocks() throws Exception {
        Activity activity = TestSdk.activity();
        PlayGames.setPlayer("player-1");
        // ach-steps has 10 steps; ach-once has 0, and the later asserts show it is revealed or
        // unlocked instead of stepped.
        Achievement steps = PlayGames.addAchievement("ach-steps", 10);
        Achievement once = PlayGames.addAchievement("ach-once", 0);

        assertTrue(run(cb -> Joyple.Auth.ReportAchievementProgress(activity, "ach-steps", 96f, cb)).isSuccess());
        // Percent maps to steps cut down, not rounded: 96% of 10 steps is 9.6, and the asserted
        // count is 9.
        assertEquals(9, steps.getCurrentSteps());
        run(cb -> Joyple.Auth.ReportAchievementProgress(activity, "ach-once", 50f, cb));
        // Below 100% a one-step achievement is only revealed, not unlocked.
        assertEquals(Achievement.STATE_REVEALED, once.getState());
        run(cb -> Joyple.Auth.ReportAchievementProgress(activity, "ach-once", 100f, cb));
        // At 100% the same achievement turns unlocked.
        assertEquals(Achievement.STATE_UNLOCKED, once.getState());
        assertTrue(run(cb -> Joyple.Auth.ShowAchievements(activity, cb)).isSuccess());
        // The achievements screen is started with the VIEW_ACHIEVEMENTS action and no extra id.
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivity().getAction());

        // signed out, loading the achievements fails: the caller gets that, not a wait without end
        PlayGames.setPlayer(null);
        assertEquals(-538, run(cb -> Joyple.Auth.ReportAchievementProgress(activity, "ach-steps", 100f, cb)).getErrorCode());
    }

    @Test
    public void pcKeyMapGoesToTheInputSdk() throws Exception {
        Activity activity = TestSdk.activity();
        // The map is JSON: groups with a name, each holding actions with a label, a numeric id,
        // and key codes under keys or mouse buttons under mouse.
        Joyple.Auth.SetInputKeyMapping(activity, "[{\"group\":\"Move\",\"actions\":[{\"label\":\"Jump\",\"id\":7,\"keys\":[62]},"
                + "{\"label\":\"Aim\",\"id\":8,\"mouse\":[1]}]}]");
        // The call registers a provider on the input mapping client of this activity, so the test
        // fetches it from there instead of getting a return value.
        InputMappingProvider provider = TestSdk.await(() -> Input.getInputMappingClient(activity).getInputMappingProvider());
        // Each JSON action becomes an InputAction whose InputControls hold the keys in the first
        // list and the mouse buttons in the second; a side the JSON leaves out becomes an empty
        // list, and the map ends with MouseSettings.create(true, true).
        assertEquals(InputMap.create(List.of(InputGroup.create("Move", List.of(
                InputAction.create("Jump", 7, InputControls.create(List.of(62), List.of())),
                InputAction.create("Aim", 8, InputControls.create(List.of(), List.of(1)))))),
                MouseSettings.create(true, true)), provider.onProvideInputMap());
    }
}
