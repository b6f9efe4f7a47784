/*
 * Checks the consent calls on Joyple.Auth against UserMessagingPlatform, whose form answer each
 * test sets before a form is shown. CanRequestAds turns true only after a form is answered with
 * true; loading consent info alone leaves it false.
 */
package com.galvano.platform.ump;

import static com.galvano.platform.TestSdk.run;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvano.platform.Joyple;
import com.galvano.platform.TestSdk;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    @Test
    public void consentFormDecidesWhetherAdsMayBeRequested() throws Exception {
        Activity activity = TestSdk.activity();
        assertTrue(run(cb -> Joyple.Auth.InitConsent(activity, cb)).isSuccess());
        // After InitConsent alone ads may not be requested.
        assertFalse(Joyple.Auth.CanRequestAds());

        UserMessagingPlatform.setFormAnswer(false);
        assertTrue(run(cb -> Joyple.Auth.ShowConsentFormIfRequired(activity, cb)).isSuccess());
        // A form answered false keeps ads off, while the call still reports success.
        assertFalse(Joyple.Auth.CanRequestAds());
        UserMessagingPlatform.setFormAnswer(true);
        assertTrue(run(cb -> Joyple.Auth.ShowConsentFormIfRequired(activity, cb)).isSuccess());
        // Showing the form again and answering true allows ads.
        assertTrue(Joyple.Auth.CanRequestAds());
    }

    @Test
    public void privacyOptionsFormOnceConsentInfoIsKnown() throws Exception {
        Activity activity = TestSdk.activity();
        UserMessagingPlatform.setFormAnswer(true);
        run(cb -> Joyple.Auth.InitConsent(activity, cb));
        // With the answer set to true before InitConsent, privacy options count as required once
        // the consent info is loaded.
        assertTrue(Joyple.Auth.IsPrivacyOptionsRequired());
        assertTrue(run(cb -> Joyple.Auth.ShowPrivacyOptionsForm(activity, cb)).isSuccess());
        assertTrue(Joyple.Auth.CanRequestAds());
    }
}
