/*
 * Checks the toast queue and message helpers. At most three toasts show at once, and later ones
 * wait until older ones expire after about three seconds. A repeated toast that is still showing
 * is not added again, but its end answers every caller. MessageUtils.clear resets the shared queue
 * at the start of each test so earlier toasts do not carry over.
 */
package com.galvano.platform.common.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galvano.platform.TestSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageUtilsTest {
    @Test
    public void toastsStackThreeAtATimeAndErrorsShowTheirText() throws Exception {
        Activity activity = TestSdk.activity();
        TestSdk.init(activity, TestSdk.game());
        MessageUtils.clear();

        // Of these five calls, -101 shows its message with the code appended, and the -151 call
        // adds no toast in either check below.
        MessageUtils.showErrorToast(activity, -101);
        MessageUtils.showErrorToast(activity, -151);
        MessageUtils.toast(activity, "two");
        MessageUtils.toast(activity, "three");
        MessageUtils.toast(activity, "four");
        shadowOf(Looper.getMainLooper()).idle();
        // The fifth call, "four", is held back because three toasts are already showing.
        assertEquals(List.of("Incorrect password.(-101)", "two", "three"), TestSdk.toasts(activity));

        // After three seconds the first batch has expired and the waiting "four" takes a slot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("four"), TestSdk.toasts(activity));

        MessageUtils.alertBadResponse(activity);
        assertEquals("The server is not responding well. Please try again later.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aRepeatedToastStaysOnceAndAnswersBothCallers() throws Exception {
        Activity activity = TestSdk.activity();
        TestSdk.init(activity, TestSdk.game());
        MessageUtils.clear();
        List<String> answered = new ArrayList<>();

        MessageUtils.toast(activity, "Copied", true, r -> answered.add("first"));
        shadowOf(Looper.getMainLooper()).idle();
        // The repeat comes while the first "Copied" is still showing, so no second toast is added.
        MessageUtils.toast(activity, "Copied", true, r -> answered.add("second"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Copied"), TestSdk.toasts(activity));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of(), TestSdk.toasts(activity));
        // Both callbacks run, in call order, when the single toast ends.
        assertEquals(List.of("first", "second"), answered);
    }
}
