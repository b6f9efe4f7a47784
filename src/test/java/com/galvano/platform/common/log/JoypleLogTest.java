/*
 * Checks log sending against a local backend. Records below the server-set level are not sent,
 * records at or above it are posted, and a record that fails to post is kept in the "joyple_log"
 * preferences. Restarting the log manager flushes it. send blocks until the callback answers, and
 * received reads the messages the backend stored for the game's code.
 */
package com.galvano.platform.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;

import com.galvano.backend.Backend;
import com.galvano.backend.CommonApi;
import com.galvano.backend.CommonPartsApi;
import com.galvano.platform.Joyple;
import com.galvano.platform.TestSdk;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.collection.JoypleLogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class JoypleLogTest {
    private static JoypleResult<Void> send(int level, String message) {
        AtomicReference<JoypleResult<Void>> result = new AtomicReference<>();
        Joyple.SendLog(level, message, result::set);
        // await polls until the callback has set a result, so send returns only after the SDK has
        // answered.
        return TestSdk.await(result::get);
    }

    private static List<String> received(CommonApi.Game game) {
        return CommonPartsApi.LOGS.getOrDefault(game.code, List.of()).stream().map(log -> log.optString("message")).collect(Collectors.toList());
    }

    @Test
    public void recordsAtTheServersLevelAreSentOrKeptUntilTheyCanBe() throws Exception {
        Activity activity = TestSdk.activity();
        CommonApi.Game game = TestSdk.game();
        // With log_level 2, level 1 falls below the threshold while 2 and 3 pass.
        game.sdk.put("log_level", 2);
        TestSdk.init(activity, game);

        send(1, "below the level");
        send(3, "first");
        assertEquals(List.of("first"), received(game));

        // Pointing the server at a missing path makes the post fail, so the record is stored
        // locally. The property is restored before the flush so the resend can reach the backend.
        System.setProperty("joyple.server", Backend.url() + "/unreachable");
        assertFalse(send(2, "kept").isSuccess());
        System.setProperty("joyple.server", Backend.url());
        assertEquals(1, activity.getSharedPreferences("joyple_log", Context.MODE_PRIVATE).getAll().size());

        // Restarting at level 2 resends the stored record, giving the order first then kept, and
        // the preferences empty afterward.
        JoypleLogManager.getInstance().startWithLogLevel(2);
        TestSdk.await(() -> received(game).size() == 2);
        assertEquals(List.of("first", "kept"), received(game));
        TestSdk.await(() -> activity.getSharedPreferences("joyple_log", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
