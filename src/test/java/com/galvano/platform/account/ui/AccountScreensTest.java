/*
 * Drives the account screens the way a player would, under Robolectric, against the backend
 * classes the tests query afterwards. start initialises the SDK for a fresh game, and open then
 * passes the game's callback to ShowAuthUI. launch follows the started activities from the game
 * activity through the proxy to the host, and result hands the host's result back to the proxy so
 * the SDK calls that callback. Tests find Compose nodes by their exact visible text or content
 * description, and they poll through TestSdk.await because each screen changes only after a server
 * answer. Tests that assert no result close the scenario themselves, and forgetTheUser wipes the
 * SDK's singleton state after every test.
 */
package com.galvano.platform.account.ui;

import static androidx.compose.ui.test.ActionsKt.performClick;
import static androidx.compose.ui.test.FiltersKt.hasClickAction;
import static androidx.compose.ui.test.FiltersKt.hasContentDescription;
import static androidx.compose.ui.test.FiltersKt.hasSetTextAction;
import static androidx.compose.ui.test.FiltersKt.hasText;
import static androidx.compose.ui.test.TextActionsKt.performTextReplacement;
import static com.galvano.platform.TestSdk.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.test.SemanticsMatcher;
import androidx.compose.ui.test.SemanticsNodeInteraction;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.test.core.app.ActivityScenario;

import com.galvano.backend.AccountApi;
import com.galvano.backend.CommonApi;
import com.galvano.platform.Joyple;
import com.galvano.platform.TestSdk;
import com.galvano.platform.account.JoypleCustomerServiceActivity;
import com.galvano.platform.account.JoypleSession;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.account.ui.custom.SlideMenu;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.EmptyCoroutineContext;

/** The account screens driven as a user would, through Joyple.Auth's calls that open them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class AccountScreensTest {
    /**
     * KIM is joined ahead of several tests, and LEE serves as a second address that is unknown at
     * first; every join uses PASSWORD.
     */
    private static final String KIM = "kim@example.com";
    private static final String LEE = "lee@example.com";
    private static final String PASSWORD = "secret-12";

    /**
     * The empty rule hosts no content of its own; it only lets the tests query whatever Compose
     * hierarchy the launched host activity shows.
     */
    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);

    /**
     * The game record the SDK was initialised with; tests use its code to look up the accounts and
     * tags the backend holds for it.
     */
    private CommonApi.Game game;
    private Activity activity;
    /**
     * launch sets proxy and host and result reuses both, so result only works after launch in the
     * same test.
     */
    private Activity proxy;
    private Intent host;
    /**
     * Receives whatever the SDK passes to the game's callback; result polls it until it is
     * non-null.
     */
    private final AtomicReference<JoypleResult<Integer>> closed = new AtomicReference<>();

    @Before
    public void start() throws Exception {
        game = TestSdk.game();
        // The setting is written before TestSdk.init, so it is part of the settings the SDK loads.
        game.sdk.put("terms_type", "IMPLICIT_TERMS");
        activity = TestSdk.activity();
        // Every test depends on a successful init; a failure stops the test here rather than at a
        // missing screen.
        assertTrue(TestSdk.init(activity, game).isSuccess());
    }

    /** The SDK's memory of the user outlives a test in this JVM. */
    @After
    public void forgetTheUser() {
        JoypleData.getInstance().clear();
        JoypleSession.getInstance().resetSessionStateOnly();
    }

    /** Opens the screens of a JoypleUIType code the way a game does; the proxy starts the host. */
    private ActivityScenario<JoypleAccountActivity> open(int uiType) {
        // The SDK only starts the proxy here; nothing on screen exists until launch builds the
        // activities.
        Joyple.Auth.ShowAuthUI(activity, uiType, closed::set);
        return launch();
    }

    private ActivityScenario<JoypleAccountActivity> launch() {
        // getNextStartedActivity takes the intent the game activity started, and setup() drives
        // the proxy to resumed, which is when it starts the host for a result.
        proxy = Robolectric.buildActivity(JoypleProxyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        host = shadowOf(proxy).getNextStartedActivityForResult().intent;
        // The host is launched for a result so that getResult can read its result code and data
        // once it finishes.
        return ActivityScenario.launchActivityForResult(host);
    }

    /** What the game's callback gets once the screens closed. */
    private JoypleResult<Integer> result(ActivityScenario<JoypleAccountActivity> screens) {
        Instrumentation.ActivityResult result = TestSdk.await(() -> {
            try {
                // getResult throws IllegalStateException until the host has finished; returning
                // null makes await try again.
                return screens.getResult();
            } catch (IllegalStateException notYet) {
                return null;
            }
        });
        // Robolectric does not route the host's result to the proxy by itself, so the code and
        // data are delivered by hand, and that is what makes the SDK call closed::set.
        shadowOf(proxy).receiveResult(host, result.getResultCode(), result.getResultData());
        return TestSdk.await(closed::get);
    }

    private boolean shown(String text) {
        // Both false flags ask for a whole-text, case-sensitive match, so "Log In" does not match
        // the title "Log In / Sign Up".
        return shown(hasText(text, false, false));
    }

    private boolean shown(SemanticsMatcher matcher) {
        // With false for atLeastOneRootRequired, an absent Compose root yields an empty list
        // instead of failing, so shown can be polled before the host draws anything.
        return !compose.onAllNodes(matcher, false).fetchSemanticsNodes(false, "").isEmpty();
    }

    private void await(String text) {
        TestSdk.await(() -> shown(text));
    }

    /** The node once it shows (screens follow the server's answers). */
    private SemanticsNodeInteraction node(SemanticsMatcher matcher) {
        TestSdk.await(() -> shown(matcher));
        return compose.onNode(matcher, false);
    }

    private void click(String text) {
        // Requiring a click action picks the button when the same words also appear as a title;
        // "Delete Account" is an example of this.
        performClick(node(hasText(text, false, false).and(hasClickAction())));
    }

    private void press(String description) {
        performClick(node(hasContentDescription(description, false, false)));
    }

    private void type(String label, String text) {
        // The field is matched by its label plus a set-text action, and the replacement clears the
        // old value first, so typing "" leaves the field empty.
        performTextReplacement(node(hasText(label, false, false).and(hasSetTextAction())), text);
    }

    private static List<String> toasts(ActivityScenario<JoypleAccountActivity> screens) {
        List<String> texts = new ArrayList<>();
        // onActivity runs on the main thread, and the list is filled before this returns.
        screens.onActivity(host -> texts.addAll(TestSdk.toasts(host)));
        return texts;
    }

    private void join(String email) {
        // The join both creates the email account and logs the SDK in as that user, which changes
        // GetUserKey.
        assertTrue(run(cb -> Joyple.Auth.LoginWithJoin(activity, email, PASSWORD, cb)).isSuccess());
    }

    @Test
    public void loginScreenShowsTheProvidersAndLogsInAsGuest() {
        // UI type 1 opens the login screen with its provider list.
        ActivityScenario<JoypleAccountActivity> screens = open(1);
        assertTrue(shown("User Login"));
        assertTrue(shown("Sign in with Email"));
        click("Sign in with GUEST");
        // The content code 15010 is what the game's callback receives after the guest login; the
        // same code ends the sign-up at 208.
        assertEquals(Integer.valueOf(15010), result(screens).getContent());
        assertEquals("GUEST", Joyple.Auth.GetLoginType());
    }

    @Test
    public void emailIsCheckedThenLoggedInWithItsPassword() {
        join(KIM);
        // Kept so the later email login can be checked to return the same user that the join
        // created.
        String userKey = Joyple.Auth.GetUserKey();
        ActivityScenario<JoypleAccountActivity> screens = open(1);
        click("Sign in with Email");
        // Submitting an empty address brings up a prompt and does not move to the password step.
        type("Email Account", "");
        click("Log In");
        await("Please enter your email.");
        type("Email Account", KIM);
        click("Log In");
        // A known address leads to the password step, which shows the address it is for.
        await("Enter your password to log in.");
        assertTrue(shown(KIM));
        type("Password", "wrong-pass1");
        click("Log In");
        await("The password does not match.");
        type("Password", PASSWORD);
        click("Log In");
        assertTrue(result(screens).isSuccess());
        assertEquals(userKey, Joyple.Auth.GetUserKey());
    }

    @Test
    public void aNewAddressSignsUpAndATakenOneIsTold() {
        ActivityScenario<JoypleAccountActivity> screens = open(1);
        click("Sign in with Email");
        type("Email Account", LEE);
        click("Log In");
        await("Account not found. Check your email or sign up.");
        click("Set Password and Sign Up");
        await("Enter a password to complete sign-up.");
        // LEE is joined behind the screen's back after the screen found no account, so its sign-up
        // then meets an address already in use.
        join(LEE);
        type("Password", PASSWORD);
        click("Sign Up");
        await("This email is already in use.");

        click("Use a different email?");
        // KIM has not been joined in this test, so this address takes the sign-up path to the end.
        type("Email Account", KIM);
        click("Log In");
        // No await is needed between steps, because click polls until the next button is shown.
        click("Set Password and Sign Up");
        type("Password", PASSWORD);
        click("Sign Up");
        assertEquals(Integer.valueOf(15010), result(screens).getContent());
        // The account's service entry 2 holds the email that the sign-up used.
        assertEquals(KIM, AccountApi.accounts(game.code).get(Joyple.Auth.GetUserKey()).services.get(2));
    }

    @Test
    public void findPasswordMailsTheAddressTypedAndShowsIt() {
        join(KIM);
        join(LEE);
        ActivityScenario<JoypleAccountActivity> screens = open(1);
        click("Sign in with Email");
        type("Email Account", KIM);
        click("Log In");
        click("Forgot your password?");
        await("Enter your email. A temporary password will be sent to it.");
        // The address typed on this screen (LEE) gets the mail, not the one entered on the login
        // step (KIM), which the two MAILS checks confirm.
        type("Email Account", LEE);
        click("Next");
        await("Please check your temporary password.");
        assertTrue(shown(LEE));
        assertTrue(AccountApi.MAILS.containsKey(LEE));
        assertFalse(AccountApi.MAILS.containsKey(KIM));
        click("OK");
        // OK leads back to the first email step and not to the password step.
        await("Enter the email you want to log in or sign up with.");
        screens.close();
    }

    @Test
    public void backGoesToTheScreenBelowAndCloseEndsWith15012() {
        ActivityScenario<JoypleAccountActivity> screens = open(1);
        click("Sign in with Email");
        await("Log In / Sign Up");
        // Back and Close are icons, so they are found by content description.
        press("Back");
        await("User Login");
        assertFalse(shown("Log In / Sign Up"));
        press("Close");
        JoypleResult<Integer> result = result(screens);
        assertTrue(result.isSuccess());
        // Closing without a login still arrives as a success, carrying 15012 rather than an error.
        assertEquals(Integer.valueOf(15012), result.getContent());
        assertFalse(Joyple.Auth.IsLogin());
    }

    @Test
    public void accountSettingsShowTheUserKeyAndCopyIt() {
        assertTrue(run(cb -> Joyple.Auth.LoginWithType(activity, "GUEST", cb)).isSuccess());
        String userKey = Joyple.Auth.GetUserKey();
        // UI type 3 opens the account settings, which needs a logged-in user.
        ActivityScenario<JoypleAccountActivity> screens = open(3);
        assertTrue(shown("Account Settings"));
        assertTrue(shown("Member No."));
        assertTrue(shown(userKey));
        click("Copy");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(userKey, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying raises exactly one toast, and its text is "Copy".
        assertEquals(List.of("Copy"), toasts(screens));
        screens.close();
    }

    @Test
    public void helpOpensTheCustomerServicePageForTheGamesCharacter() {
        assertTrue(run(cb -> Joyple.Auth.LoginWithType(activity, "GUEST", cb)).isSuccess());
        // The nickname set here is expected back in the help page's URL.
        Joyple.SetCustomerValue("Nick", "Server 1", "{}");
        ActivityScenario<JoypleAccountActivity> screens = open(3);
        click("Customer Support");
        AtomicReference<Intent> page = new AtomicReference<>();
        screens.onActivity(host -> {
            // The help page goes through a second proxy started by the host, the same hop that
            // launch follows from the game activity.
            Activity pageProxy = Robolectric.buildActivity(JoypleProxyActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
            page.set(shadowOf(pageProxy).getNextStartedActivityForResult().intent);
        });
        assertEquals(JoypleCustomerServiceActivity.class.getName(), page.get().getComponent().getClassName());
        // The page's address travels as a string extra, and it is parsed to read its query
        // parameters.
        Uri url = Uri.parse(page.get().getStringExtra("joyple_customer_service_url"));
        assertEquals("Nick", url.getQueryParameter("nickname"));
        assertEquals(Joyple.Auth.GetUserKey(), url.getQueryParameter("userkey"));
        screens.close();
    }

    @Test
    public void anEmailIsLinkedAndItsPasswordChanged() {
        assertTrue(run(cb -> Joyple.Auth.LoginWithType(activity, "GUEST", cb)).isSuccess());
        ActivityScenario<JoypleAccountActivity> screens = open(3);
        click("Link Account");
        click("Link Email");
        type("Email Account", KIM);
        type("Password", PASSWORD);
        click("Complete Sign-Up");
        // After linking, the screens return to Link Account, and Back leads to a screen that
        // offers Change Password.
        await("Link Account");
        press("Back");
        await("Change Password");
        // The guest account now has KIM in service entry 2.
        assertEquals(KIM, AccountApi.accounts(game.code).get(Joyple.Auth.GetUserKey()).services.get(2));

        click("Change Password");
        type("Password", "wrong-pass1");
        click("Next");
        await("The password does not match.");
        // The current password is checked first, and a wrong one keeps the user on this step.
        type("Password", PASSWORD);
        click("Next");
        await("Enter a new password for your account.");
        type("New Password", "other-pass2");
        click("Done");
        await("Account Settings");
        // A direct email login with the new password proves the change reached the backend.
        assertTrue(run(cb -> Joyple.Auth.LoginWithEmail(activity, KIM, "other-pass2", cb)).isSuccess());
        screens.close();
    }

    @Test
    public void theAccountIsWithdrawnFromItsSettings() {
        assertTrue(run(cb -> Joyple.Auth.LoginWithType(activity, "GUEST", cb)).isSuccess());
        String userKey = Joyple.Auth.GetUserKey();
        ActivityScenario<JoypleAccountActivity> screens = open(3);
        click("Delete Account");
        await("If you log in within 7 days of the request, the deletion is cancelled.");
        // The second click is the confirmation button on the notice screen, which carries the same
        // label as the settings entry.
        click("Delete Account");
        assertEquals(Integer.valueOf(15004), result(screens).getContent());
        // After withdrawal the backend no longer holds the user key.
        assertFalse(AccountApi.accounts(game.code).containsKey(userKey));
    }

    @Test
    public void theWithdrawalFragmentWithdrawsTheAccount() {
        assertTrue(run(cb -> Joyple.Auth.LoginWithType(activity, "GUEST", cb)).isSuccess());
        String userKey = Joyple.Auth.GetUserKey();
        Joyple.Auth.ShowWithdrawUI(activity, closed::set);
        // ShowWithdrawUI already started the proxy, so only launch is needed here, not open.
        ActivityScenario<JoypleAccountActivity> screens = launch();
        screens.onActivity(host -> {
            // This screen is view-based, so it is read and clicked through views looked up with
            // JR.id by resource name.
            assertEquals(userKey, ((TextView) host.findViewById(JR.id("joyple_delete_account_userkey_text"))).getText().toString());
            host.findViewById(JR.id("joyple_delete_account_delete_btn")).performClick();
        });
        assertEquals(Integer.valueOf(15004), result(screens).getContent());
        assertFalse(AccountApi.accounts(game.code).containsKey(userKey));
    }

    @Test
    public void theFacebookNoticeTellsTheEndAndTriesFacebook() {
        // UI type 5 opens the notice for the Facebook login.
        ActivityScenario<JoypleAccountActivity> screens = open(5);
        screens.onActivity(host -> {
            assertEquals("Facebook login is no longer supported.",
                    ((TextView) host.findViewById(JR.id("joyple_restriction_account_title"))).getText().toString());
            host.findViewById(JR.id("joyple_login_facebook_layout")).performClick();
        });
        // The attempt answers asynchronously, so the test waits for the first toast before
        // comparing the whole list.
        TestSdk.await(() -> !toasts(screens).isEmpty());
        assertEquals(List.of("The server is not responding well. Please try again later.(-699)"), toasts(screens));
        screens.close();
    }

    @Test
    public void theSlideMenuWaitsOffScreenAndMayBeEmpty() {
        SlideMenu empty = new SlideMenu(activity);
        empty.setMenu((View) null);
        // A null menu leaves child 0, the SDK's container, with no children.
        assertEquals(0, ((ViewGroup) empty.getChildAt(0)).getChildCount());

        // a menu narrower than the view, closed: wholly left of it
        SlideMenu slide = new SlideMenu(activity);
        View menu = new View(activity);
        menu.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
        slide.setMenu(menu);
        // The slide menu is measured and laid out at 400 by 800, wider than the 100-wide menu.
        slide.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        slide.layout(0, 0, 400, 800);
        View frame = slide.getChildAt(0);
        // The closed frame is shifted left by its own width: a left of 0 minus 100 gives -100, and
        // its right edge then sits at 0.
        assertEquals(-100, frame.getLeft());
        assertEquals(0, frame.getRight());
    }
}
