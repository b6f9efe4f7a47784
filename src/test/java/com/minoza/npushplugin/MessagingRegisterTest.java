/*
 * Checks under Robolectric that MessagingRegister.register() marks itself registered and that its
 * token request is answered. It polls the "Unity" log for the failure line, then expects the
 * registration id to be empty.
 */
package com.minoza.npushplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MessagingRegisterTest {
    @Test
    public void registersAndRequestsTheToken() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        MessagingRegister.register();
        assertTrue(MessagingRegister.isRegistered());

        // the token request is answered; without Google Play services and a game's Firebase project it fails
        for (int i = 0; i < 100 && !answered(); i++) {
            // At most 100 waits of 50 ms, about five seconds in all; after each wait, idle() runs
            // the tasks queued on the main looper.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(answered());
        assertEquals("", MessagingRegister.getRegistrationId());
    }

    private static boolean answered() {
        // ShadowLog keeps the lines logged through android.util.Log, so the failure line is looked
        // for among the lines of tag "Unity".
        return ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.startsWith("Fetching FCM registration token failed"));
    }
}
