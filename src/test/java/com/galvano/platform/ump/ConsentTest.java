package com.galvano.platform.ump;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvano.platform.Joyple;
import com.galvano.platform.TestSdk;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    static JoypleResult<Void> result(Consumer<IJoypleResultCallback<Void>> call) {
        AtomicReference<JoypleResult<Void>> result = new AtomicReference<>();
        call.accept(result::set);
        return TestSdk.await(result::get);
    }

    @Test
    public void consentFormDecidesWhetherAdsMayBeRequested() throws Exception {
        Activity activity = TestSdk.activity();
        assertTrue(result(cb -> Joyple.Auth.InitConsent(activity, cb)).isSuccess());
        assertFalse(Joyple.Auth.CanRequestAds());

        UserMessagingPlatform.setFormAnswer(false);
        assertTrue(result(cb -> Joyple.Auth.ShowConsentFormIfRequired(activity, cb)).isSuccess());
        assertFalse(Joyple.Auth.CanRequestAds());
        UserMessagingPlatform.setFormAnswer(true);
        assertTrue(result(cb -> Joyple.Auth.ShowConsentFormIfRequired(activity, cb)).isSuccess());
        assertTrue(Joyple.Auth.CanRequestAds());
    }

    @Test
    public void privacyOptionsFormOnceConsentInfoIsKnown() throws Exception {
        Activity activity = TestSdk.activity();
        UserMessagingPlatform.setFormAnswer(true);
        result(cb -> Joyple.Auth.InitConsent(activity, cb));
        assertTrue(Joyple.Auth.IsPrivacyOptionsRequired());
        assertTrue(result(cb -> Joyple.Auth.ShowPrivacyOptionsForm(activity, cb)).isSuccess());
        assertTrue(Joyple.Auth.CanRequestAds());
    }
}
