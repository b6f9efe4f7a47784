/*
 * Walks the runtime permission flow the SDK drives. A request starts a proxy activity that asks
 * the OS. On denial the proxy starts an explanation screen, and its dialog buttons decide the
 * status passed to the callback. The helpers replay each hop by hand: take the next started
 * intent, build the activity and feed its result back. So they must be called in the order the SDK
 * starts activities. Every answer lands in results, and last reads the newest.
 */
package com.galvano.platform.common.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvano.platform.Joyple;
import com.galvano.platform.R;
import com.galvano.platform.TestSdk;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.permission.ui.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JoyplePermissionTest {
    private static final String NAME = "android.permission.READ_MEDIA_IMAGES";
    private final List<JoypleResult<? extends JoyplePermissionInfo>> results = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestSdk.activity();
        TestSdk.init(activity, TestSdk.game());
        // the game declares the permission
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = new String[]{NAME};
    }

    private Activity proxy() {
        // Takes the next intent the game activity started, so each call must follow exactly one
        // start by the SDK.
        return Robolectric.buildActivity(JoypleProxyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private void osAnswers(boolean grant) {
        Activity proxy = proxy();
        ShadowActivity.PermissionsRequest asked = shadowOf(proxy).getLastRequestedPermission();
        assertEquals(NAME, asked.requestedPermissions[0]);
        // 0 and -1 are PackageManager's PERMISSION_GRANTED and PERMISSION_DENIED.
        proxy.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{grant ? 0 : -1});
    }

    /** The explanation screen, left with its confirm (OK) or cancel button. */
    private void explanation(String button) {
        Activity proxy = proxy();
        ShadowActivity.IntentForResult screen = shadowOf(proxy).getNextStartedActivityForResult();
        PermissionActivity explained = Robolectric.buildActivity(PermissionActivity.class, screen.intent).setup().get();
        // The explanation is shown as a dialog; the button is looked up on the latest dialog by
        // its id name.
        ShadowDialog.getLatestDialog().findViewById(JR.id(button)).performClick();
        // The screen's result code and intent go back to the proxy as the system would deliver
        // them, which completes the request.
        shadowOf(proxy).receiveResult(screen.intent, shadowOf(explained).getResultCode(), shadowOf(explained).getResultIntent());
    }

    private PermissionStatus last() {
        // Idling first lets callbacks posted to the main thread reach results before the newest is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(results.size() - 1).getContent().getStatus();
    }

    @Test
    public void requestIsDeniedThenDeniedForGoodThenGrantedInTheAppSettings() {
        // The short name is passed here, while osAnswers checks the full permission string the OS
        // was asked for.
        Joyple.AndroidPermission.RequestPermission(activity, "READ_MEDIA_IMAGES", false, results::add);
        osAnswers(false);
        // After this first denial, the explanation is closed with its single confirm button.
        explanation("joyple_dialog_confirm_1_btn");
        assertEquals(PermissionStatus.USER_DENIED, last());
        assertEquals(-804, results.get(0).getErrorCode());

        Joyple.AndroidPermission.RequestPermission(activity, "READ_MEDIA_IMAGES", false, results::add);
        osAnswers(false);
        // On the next denial the explanation has two buttons; cancel gives USER_DENIED_DONT_ASK.
        explanation("joyple_dialog_cancel_2_btn");
        assertEquals(PermissionStatus.USER_DENIED_DONT_ASK, last());

        Joyple.AndroidPermission.RequestPermission(activity, "READ_MEDIA_IMAGES", false, results::add);
        osAnswers(false);
        // Confirm on the two-button explanation makes the proxy open the app details settings,
        // checked below.
        explanation("joyple_dialog_confirm_2_btn");
        Activity proxy = proxy();
        ShadowActivity.IntentForResult settings = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The grant happens while in settings; even a RESULT_CANCELED return then yields
        // USER_ALLOWED.
        shadowOf(activity.getApplication()).grantPermissions(NAME);
        shadowOf(proxy).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(PermissionStatus.USER_ALLOWED, last());
        // Only the settings round ends in success.
        assertEquals(List.of(false, false, true), results.stream().map(JoypleResult::isSuccess).toList());

        Joyple.AndroidPermission.RequestPermission(activity, "READ_MEDIA_IMAGES", false, results::add);
        // Once granted, a request answers without a proxy hop being replayed and adds exactly one
        // result.
        assertEquals(PermissionStatus.USER_ALLOWED, last());
        assertEquals(4, results.size());
    }

    @Test
    public void snackbarOpensTheExplanationOrTimesOut() {
        Joyple.AndroidPermission.ShowPermissionSnack(activity, NAME, false, results::add);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = activity.findViewById(android.R.id.content);
        assertEquals("This feature needs storage permission.", ((TextView) root.findViewById(R.id.sb__text)).getText().toString());
        // The snackbar action leads to the explanation without any OS prompt, and confirming it
        // gives DETAIL_VIEW_CLOSE.
        root.findViewById(R.id.sb__action).performClick();
        explanation("joyple_dialog_confirm_1_btn");
        assertEquals(PermissionStatus.DETAIL_VIEW_CLOSE, last());

        Joyple.AndroidPermission.ShowPermissionSnack(activity, NAME, false, results::add);
        // Advancing the clock three seconds lets the untouched snackbar time out, which answers
        // SNACKBAR_DISMISSED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(PermissionStatus.SNACKBAR_DISMISSED, last());
        assertEquals(2, results.size());
        // Neither path asked the OS, so the permission is still not granted.
        assertFalse(Joyple.AndroidPermission.IsPermissionGranted(activity, NAME));
    }
}
