/*
 * Drives the Compose terms screen. showPolicyUI starts the policy activity, and the test launches
 * that intent in an ActivityScenario, picks a country and agrees to all. It then checks the stored
 * country and agreements on the game info manager. updateUserPolicy sends them to the backend and
 * they are read back per user. node and shown match text exactly and case-sensitively on the
 * merged semantics tree.
 */
package com.galvano.platform.common.policy;

import static androidx.compose.ui.test.ActionsKt.performClick;
import static androidx.compose.ui.test.AssertionsKt.assertIsNotEnabled;
import static androidx.compose.ui.test.FindersKt.onAllNodesWithText;
import static androidx.compose.ui.test.FindersKt.onNodeWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.compose.ui.test.SemanticsNodeInteraction;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.test.core.app.ActivityScenario;

import com.galvano.backend.CommonApi;
import com.galvano.backend.CommonPartsApi;
import com.galvano.platform.TestSdk;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.common.JoypleCommonService;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.policy.model.JoypleCheckUserPolicyResult;
import com.galvano.platform.common.policy.model.JoypleUserPolicyInfo;
import com.galvano.platform.common.policy.model.PolicyType;
import com.galvano.platform.common.policy.ui.PolicyActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class JoyplePolicyTest {
    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);

    private SemanticsNodeInteraction node(String text) {
        return onNodeWithText(compose, text, false, false, false);
    }

    private boolean shown(String text) {
        // fetchSemanticsNodes returns an empty list on zero matches instead of failing, so shown
        // can test for text that is absent.
        return !onAllNodesWithText(compose, text, false, false, false).fetchSemanticsNodes(false, "").isEmpty();
    }

    @Test
    public void termsAndCountryAreShownAgreedAndSent() throws Exception {
        Activity activity = TestSdk.activity();
        CommonApi.Game game = TestSdk.game();
        game.sdk.put("country_selection_required", true);
        TestSdk.init(activity, game);
        JoypleGameInfoManager info = JoypleGameInfoManager.GetInstance();
        // Starting from "us" lets the later "kr" assertion show that the choice on the screen was
        // stored.
        info.setUserCountryCode("us");
        AtomicReference<JoypleResult<Void>> agreed = new AtomicReference<>();

        // The callback is a Kotlin function returning Unit, so the Java lambda must return
        // Unit.INSTANCE.
        JoyplePolicyManager.GetInstance().showPolicyUI(activity, r -> {
            agreed.set(r);
            return Unit.INSTANCE;
        });
        // The intent is waited for rather than read at once, since the start is not done by the
        // time showPolicyUI returns.
        Intent intent = TestSdk.await(() -> shadowOf(activity).getNextStartedActivity());
        try (ActivityScenario<PolicyActivity> screen = ActivityScenario.launch(intent)) {
            assertTrue(shown("(Required) Terms of Service"));
            // OK is disabled while nothing is agreed yet.
            assertIsNotEnabled(node("OK"));
            // The current country appears as "United States"; after choosing South Korea the test
            // waits for the optional notice before agreeing to all.
            performClick(node("United States"));
            performClick(node("South Korea"));
            TestSdk.await(() -> shown("(Optional) Event and ad notices"));
            performClick(node("Agree to all"));
            performClick(node("OK"));
            assertTrue(TestSdk.await(agreed::get).isSuccess());
        }
        assertEquals("kr", info.getUserCountryCode());
        // Three agreements are held after choosing the country and agreeing.
        assertEquals(3, info.getPolicyInfo().size());

        // A profile with user key u-1 is set so the update is sent for that user, the same key the
        // backend lookup uses below.
        JoypleData.getInstance().setProfile(new JoypleProfile(new JoypleUser("u-1"), null, null, null));
        AtomicReference<JoypleResult<JoypleCheckUserPolicyResult>> sent = new AtomicReference<>();
        JoypleCommonService.GetInstance().updateUserPolicy(activity, info.getPolicyInfo(), sent::set);
        assertTrue(TestSdk.await(sent::get).getContent().isAgreedRequirePolicy());
        Map<String, String> stored = CommonPartsApi.agreement(game.code, "u-1");
        // Agree to all also covered the optional ad notice, stored as "Y" along with the chosen
        // country.
        assertEquals("Y", stored.get("SERVICE_AD"));
        assertEquals("kr", stored.get("country"));
    }

    @Test
    public void anAgreementWithoutTextAndAnAnswerWithoutAListAreRead() throws Exception {
        // the terms screen's agreements are built from a type and a flag
        assertEquals(0, new JoypleUserPolicyInfo(PolicyType.SERVICE, true).getJsonData().length());
        // A JSON answer without a list reads as an empty list rather than failing.
        assertTrue(new JoypleCheckUserPolicyResult(new JSONObject()).getJoypleUserPolicyInfoList().isEmpty());
    }
}
