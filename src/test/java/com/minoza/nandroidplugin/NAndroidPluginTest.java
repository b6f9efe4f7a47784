/*
 * Exercises NAndroidPlugin's static bridge methods on Robolectric, together with the activities it
 * launches: UnityProxyActivity, DeepLinkActivity and IngameWebViewActivity. Device queries read
 * values seeded into Robolectric's shadows of settings, telephony, storage and resource
 * qualifiers. Calls that open other screens are checked through the intents they leave on the host
 * activity, often by building the launched activity and feeding it results. Replies to Unity are
 * read from the UnityMessages rule, and log output from ShadowLog. setUp puts a fresh activity
 * into UnityPlayer.currentActivity, where the plugin finds its context.
 */
package com.minoza.nandroidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvano.platform.UnityMessages;
import com.minoza.nwebviewplugin.IngameWebViewActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class NAndroidPluginTest {
    @Rule
    public final UnityMessages unity = new UnityMessages();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @Test
    @Config(qualifiers = "zh-rTW-large")
    public void deviceInformation() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("45005");
        // The SIM operator name is empty, so the expected vendor can only come from the network
        // operator name.
        shadowOf(telephony).setSimOperatorName("");
        shadowOf(telephony).setNetworkOperatorName("SKTelecom");
        shadowOf(telephony).setNetworkCountryIso("KR");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 300, 256);

        assertEquals("9774d56d682e549c", NAndroidPlugin.GetDeviceID());
        assertEquals(Build.MODEL, NAndroidPlugin.GetDeviceModel());
        assertEquals("tablet", NAndroidPlugin.GetDeviceType());
        assertTrue(NAndroidPlugin.IsTabletDevice());
        assertEquals("zt", NAndroidPlugin.GetDeviceLanguage());
        // The MCC is the first three digits of the five-digit SIM operator "45005".
        assertEquals("450", NAndroidPlugin.GetDeviceMCC());
        assertEquals("45005", NAndroidPlugin.GetDevicePLMNCode());
        assertEquals("SKTelecom", NAndroidPlugin.GetDeviceVendor());
        // The country code is expected in lower case, though the network reports "KR".
        assertEquals("kr", NAndroidPlugin.GetDeviceLocale());
        assertTrue(NAndroidPlugin.isNetworkReachable());
        assertFalse(NAndroidPlugin.GetDeviceIPAddress().startsWith("127."));
        // 256 × 4096 = 1,048,576 bytes, so the value is in mebibytes and counts available blocks;
        // free (300) or total (1000) blocks would give about 1.17 or 3.9.
        assertEquals(1.0f, NAndroidPlugin.getAvailableStorageSpace(), 0f); // 256 blocks of 4096 bytes
        assertFalse(NAndroidPlugin.IsRootingDevice());
    }

    @Test
    public void clipboard() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        NAndroidPlugin.setCopyBufferString("coupon-1");
        // This setter's clipboard write only happens once the main looper runs, while
        // CopyStringToClipboard below takes effect without idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("coupon-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        NAndroidPlugin.CopyStringToClipboard("coupon-2");
        assertEquals("coupon-2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void logSwitch() {
        NAndroidPlugin.SetLogEnable(false);
        ShadowLog.clear();
        NAndroidPlugin.GetDeviceModel();
        NAndroidPlugin.openGallery(); // a warning: logged all the same
        // With logging off, GetDeviceModel writes nothing, so the single entry is openGallery's
        // warning.
        assertEquals(1, ShadowLog.getLogsForTag("Unity").size());
        NAndroidPlugin.SetLogEnable(true);
        // The second entry, written once logging is back on, is at DEBUG level.
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("Unity").get(1).type);
    }

    @Test
    public void opensSettingsWebAndFacebookPages() {
        NAndroidPlugin.GotoPermissionSetting();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page targets this app's own package via a package: URI.
        assertEquals("package:com.galvano.platform", settings.getDataString());

        // From here, starting an activity that nothing resolves throws, so each link needs a
        // registered viewer.
        shadowOf(activity.getApplication()).checkActivities(true);
        addViewer("https");
        NAndroidPlugin.OpenFacebookLink("4711", "https://www.facebook.com/game"); // no Facebook app: the browser
        assertEquals("https://www.facebook.com/game", shadowOf(activity).getNextStartedActivity().getDataString());
        addViewer("fb");
        NAndroidPlugin.OpenFacebookLink("4711", "https://www.facebook.com/game");
        // Once something handles fb:, the page id replaces the web URL.
        assertEquals("fb://page/4711", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private void addViewer(String scheme) {
        ComponentName viewer = new ComponentName("viewer." + scheme, "Viewer");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // An implicit startActivity matches only filters carrying CATEGORY_DEFAULT, so the viewer
        // is invisible without it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packageManager.addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void inAppReviewWithTheFakeManager() {
        ShadowLog.clear();
        NAndroidPlugin.GotoStoreWriteReview(false);
        // The review flow reports back on the main looper, so the success log appears only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals("[NAndroidPlugin] GotoStoreWriteReview Success")));
    }

    @Test
    public void profileImage() throws Exception {
        NAndroidPlugin.openGallery();
        // openGallery only launches the proxy activity; the proxy itself issues the picker request
        // for a result.
        UnityProxyActivity proxy = Robolectric.buildActivity(UnityProxyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked URI must have content behind it, or the proxy would have nothing to copy.
        shadowOf(proxy.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("image".getBytes()));
        shadowOf(proxy).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        String path = proxy.getCacheDir() + "/profile_image";
        assertEquals("image", new String(Files.readAllBytes(Paths.get(path))));
        // Slashes in the path appear escaped as \/ inside the JSON, and result 0 marks success.
        assertTrue(unity.text().contains("UnitySendMessage WOTPluginReciver CallUpdateProfilepathChange {\"succeeded\":true,\"path\":\""
                + path.replace("/", "\\/") + "\",\"result\":0}"));
        assertTrue(proxy.isFinishing());

        // the camera gets a file of this app to write into; a cancel answers 1
        NAndroidPlugin.openCamera();
        proxy = Robolectric.buildActivity(UnityProxyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Intent camera = shadowOf(proxy).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes through this app's file provider.
        assertEquals("com.galvano.platform.fileprovider", output.getAuthority());
        shadowOf(proxy).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertTrue(unity.text().contains("CallUpdateProfilepathChange {\"succeeded\":false,\"path\":\"\",\"result\":1}"));
    }

    @Test
    public void deepLinkReachesUnity() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.galvano.platform://event?id=7")).addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks the manifest routes the app's custom scheme with BROWSABLE to DeepLinkActivity.
        assertEquals(DeepLinkActivity.class.getName(), activity.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(DeepLinkActivity.class, link).create();
        // The complete URI, query included, is passed on unchanged.
        assertTrue(unity.text().contains("UnitySendMessage PlatformPluginReciver CallDeeplinkDataCallback com.galvano.platform://event?id=7"));
    }

    @Test
    public void inGameWebView() {
        NAndroidPlugin.showWebView("https://example.com/notice", "Notice");
        IngameWebViewActivity page = Robolectric.buildActivity(IngameWebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The content root's first child holds a header group whose first child is the title, with
        // the WebView as its second child.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Notice", ((TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("https://example.com/notice", shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl());
    }
}
