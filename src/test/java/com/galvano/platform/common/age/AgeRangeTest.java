/*
 * Checks the age-range request: once through the SDK, and once for how a range writes its approval
 * date. In the first test the QA switch in the player prefs makes the library's fake manager
 * answer SUPERVISED. The test then checks the returned range and the tag the backend stored for
 * the profile's user.
 */
package com.galvano.platform.common.age;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.galvano.backend.AccountApi;
import com.galvano.backend.CommonApi;
import com.galvano.platform.Joyple;
import com.galvano.platform.TestSdk;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.common.core.JoypleResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AgeRangeTest {
    @Test
    public void playsAgeSignalIsReturnedAndTaggedOnTheUser() throws Exception {
        Activity activity = TestSdk.activity();
        CommonApi.Game game = TestSdk.game();
        // The feature flag goes in before init, with the rest of the game settings.
        game.sdk.put("age_verification_enable", true);
        TestSdk.init(activity, game);
        // no Play Store here: the QA switch makes the library's fake manager answer
        activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).edit()
                .putString("joyple_sdk_qa_age_test_mode", "SUPERVISED").commit();
        // The profile's user key, u-7, is the user the backend tags.
        JoypleData.getInstance().setProfile(new JoypleProfile(new JoypleUser("u-7"), null, null, null));
        AtomicReference<JoypleResult<AgeRange>> result = new AtomicReference<>();

        Joyple.RequestAgeRange(activity, result::set);
        AgeRange range = TestSdk.await(result::get).getContent();
        assertEquals(UserState.SUPERVISED, range.getUserState());
        assertEquals(13, range.getAgeLower());
        assertEquals("fake_teen_install_id", range.getAgeRangeId());
        // The backend records the state as a tag on u-7.
        assertEquals("SUPERVISED", AccountApi.tags(game.code, "u-7").get("age_range_state"));
    }

    @Test
    public void approvalDateIsWrittenInUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // In Seoul's UTC+9 the epoch would read 09:00 locally, so the expected "00:00:00Z" shows
        // the date is written in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        try {
            AgeRange range = new AgeRange(UserState.SUPERVISED, 13, 15, new Date(0), "id-1");
            assertEquals("1970-01-01T00:00:00Z", range.getInfoJson().getString("most_recent_approval_date"));
        } finally {
            // The default zone is restored even on failure, so later tests in this JVM keep it.
            TimeZone.setDefault(zone);
        }
    }
}
