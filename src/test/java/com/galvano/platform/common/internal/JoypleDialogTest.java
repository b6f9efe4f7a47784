/*
 * Builds the SDK dialog under Robolectric and checks the inflated layout by resource id. The
 * builder picks a one-button or two-button row from which buttons were set, hides the other row,
 * fills default labels and sets button backgrounds by theme. A click dismisses the dialog and
 * passes the listener a which value. The tests collect those values to see which listeners ran.
 */
package com.galvano.platform.common.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galvano.platform.R;
import com.galvano.platform.TestSdk;
import com.galvano.platform.common.core.JR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JoypleDialogTest {
    @Test
    public void oneAndTwoButtonDialogsAreThemedAndAnswer() throws Exception {
        Activity activity = TestSdk.activity();
        TestSdk.init(activity, TestSdk.game());
        List<Integer> clicks = new ArrayList<>();

        // The positive button gets no text and so shows the default "OK", while the negative keeps
        // the "No" it was given.
        JoypleDialog two = new JoypleDialog.Builder(activity).setTitle("Title").setMainContent("Main")
                .setPositiveButton((d, which) -> clicks.add(which))
                .setNegativeButton("No", (d, which) -> clicks.add(which)).create();
        two.show();
        // With both buttons set, the single-button row is hidden.
        assertEquals(View.GONE, two.findViewById(JR.id("joyple_dialog_confirm_1_layout")).getVisibility());
        assertEquals("No", ((TextView) two.findViewById(JR.id("joyple_dialog_cancel_2_text"))).getText().toString());
        assertEquals("OK", ((TextView) two.findViewById(JR.id("joyple_dialog_confirm_2_text"))).getText().toString());
        // the dark theme: confirm and cancel each get their own background
        assertEquals(R.drawable.joyple_policy_all_agree_btn, shadowOf(two.findViewById(JR.id("joyple_dialog_confirm_2_bg")).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.joyple_policy_agree_btn, shadowOf(two.findViewById(JR.id("joyple_dialog_cancel_2_bg")).getBackground()).getCreatedFromResId());
        two.findViewById(JR.id("joyple_dialog_cancel_2_btn")).performClick();
        assertFalse(two.isShowing());

        JoypleDialog one = new JoypleDialog.Builder(activity).setMainContent("Only").create();
        one.show();
        assertEquals(View.GONE, one.findViewById(JR.id("joyple_dialog_confirm_2_layout")).getVisibility());
        // No title was set, so the title view is INVISIBLE rather than GONE and keeps its space in
        // the layout.
        assertEquals(View.INVISIBLE, one.findViewById(JR.id("joyple_dialog_title_txt")).getVisibility());
        // This confirm button has no listener, so the click only dismisses the dialog.
        one.findViewById(JR.id("joyple_dialog_confirm_1_btn")).performClick();
        assertFalse(one.isShowing());
        // Only the first dialog's cancel click reached a listener, with which 0; the positive
        // listener never ran and the one-button confirm added nothing.
        assertEquals(List.of(0), clicks);
    }

    @Test
    public void negativeButtonAloneAnswersAndTheLightNegativeBackgroundStays() throws Exception {
        Activity activity = TestSdk.activity();
        TestSdk.init(activity, TestSdk.game());
        List<Integer> clicks = new ArrayList<>();

        JoypleDialog negative = new JoypleDialog.Builder(activity).setMainContent("Leave?")
                .setNegativeButton((d, which) -> clicks.add(which)).create();
        negative.show();
        // A lone negative button still uses the two-button row, so its layout stays visible.
        assertEquals(View.VISIBLE, negative.findViewById(JR.id("joyple_dialog_confirm_2_layout")).getVisibility());
        negative.findViewById(JR.id("joyple_dialog_cancel_2_btn")).performClick();
        assertFalse(negative.isShowing());
        // The negative listener gets which 0 here too, so clicks holds that single value.
        assertEquals(List.of(0), clicks);

        JoypleDialog light = new JoypleDialog.Builder(activity).setMainContent("Main")
                .setPositiveButton((d, which) -> clicks.add(which))
                .setNegativeButton((d, which) -> clicks.add(which))
                .setNegativeButtonBackGroundToLight().create();
        light.show();
        // setNegativeButtonBackGroundToLight gives the cancel button the confirm drawable, while
        // the confirm button keeps its own background.
        assertEquals(R.drawable.joyple_dialog_confirm_btn, shadowOf(light.findViewById(JR.id("joyple_dialog_cancel_2_bg")).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.joyple_policy_all_agree_btn, shadowOf(light.findViewById(JR.id("joyple_dialog_confirm_2_bg")).getBackground()).getCreatedFromResId());
    }
}
