/*
 * Static helpers that let the game read device, network, telephony and storage details, work with
 * the clipboard, and open other screens such as the image picker, web view, settings or a review
 * prompt. Many of them read the shared UnityPlayer.currentActivity, so that activity must exist
 * before they are called. Simple queries return their value directly. Image results and deep links
 * are pushed to the game as UnitySendMessage calls, each sent to the same six receiver object
 * names. Logging goes through Util, whose enable flag SetLogEnable changes.
 */
package com.minoza.nandroidplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.android.play.core.tasks.Task;
import com.minoza.nwebviewplugin.IngameWebViewActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NAndroidPlugin
{
    /**
     * Returns the SSID string exactly as WifiInfo reports it, or an empty string when the Wi-Fi
     * service or connection info is unavailable.
     */
    public static String GetWifiSSID()
    {
        String output = "";
        WifiManager wifiManager = (WifiManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null)
        {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null)
            {
                output = wifiInfo.getSSID();

            }
        }

        Util.LogD("[NAndroidPlugin] GetWifiSSID: " + output);
        return output;
    }

    /**
     * Scans the running app processes for one whose process name matches exactly and returns the
     * first match's PID, or -1 when none matches or the activity service is unavailable.
     */
    public static int getPid(String packageName)
    {
        int output = -1;
        ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService( Context.ACTIVITY_SERVICE );
        // Loop thru all running processes
        if (activityManager != null)
        {
            for ( ActivityManager.RunningAppProcessInfo procInfo : activityManager.getRunningAppProcesses() )
            {
                // Return PID of process passed in
                if( procInfo.processName.equals( packageName ) )
                {
                    output = procInfo.pid;
                    break;
                }
            }
        }

        Util.LogD("[NAndroidPlugin] getPid: " + output);
        return output;
    }

    /**
     * Posts the action to the UI thread and returns before it runs. Any Exception it throws is
     * logged as a warning and swallowed, so callers never see a failure.
     */
    private static void runSafe(final Runnable action) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            public void run() {
                try {
                    action.run();
                } catch( Exception ex ) {
                    Util.LogW("[NAndroidPlugin] runSafe Exception: " + ex.getMessage());
                }
            }
        });
    }


    /**
     * Sets the clipboard from the UI thread via runSafe, so the copy happens some time after this
     * returns, and a failure only shows up in the log.
     */
    public static void setCopyBufferString(final String text)
    {
        runSafe(new Runnable() {
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null)
                {
                    ClipData clip = ClipData.newPlainText(null, text);
                    clipboard.setPrimaryClip(clip);

                    Util.LogD("[NAndroidPlugin] setCopyBufferString: " + text);
                }
                else
                {
                    Util.LogW("[NAndroidPlugin] setCopyBufferString: ClipboardManager is Null");
                }
            }
        });

    }

    /**
     * Same effect as setCopyBufferString, but runs on the calling thread and labels the clip
     * "Text". A failure here is not caught.
     */
    public static void CopyStringToClipboard(final String txt)
    {
        ClipData clip = ClipData.newPlainText("Text", txt);

        ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null)
        {
            clipboard.setPrimaryClip(clip);

            Util.LogD("[NAndroidPlugin] CopyStringToClipboard: " + txt);
        }
        else
        {
            Util.LogW("[NAndroidPlugin] CopyStringToClipboard: ClipboardManager is Null");
        }
    }

    /**
     * Counts the network as reachable when the active network is connected or still connecting. No
     * active network, or no connectivity service, gives false and a warning in the log.
     */
    public static boolean isNetworkReachable()
    {
        boolean isNetworkReachable = false; // Initial Value
        ConnectivityManager con_manager = (ConnectivityManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (con_manager != null)
        {
            NetworkInfo network_info = con_manager.getActiveNetworkInfo();
            if (network_info != null && network_info.isConnectedOrConnecting())
            {
                isNetworkReachable = true;
            }
        }

        if (!isNetworkReachable)
            Util.LogW("Network connect fail");


        return isNetworkReachable;
    }

    /**
     * Reports free space in megabytes on external storage when it is mounted, and on the data
     * partition otherwise.
     */
    public static float getAvailableStorageSpace()
    {
        boolean useExternalStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File storagePath = useExternalStorage ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();

        StatFs stat = new StatFs(storagePath.getPath());
        long blockSize = stat.getBlockSizeLong();

        long totalBlocks = stat.getBlockCountLong();

        long availableBlocks = stat.getAvailableBlocksLong();

        // Block counts are multiplied as longs so that large volumes do not overflow. For example,
        // 1,000,000 available blocks of 4096 bytes give 4,096,000,000 bytes.
        long totalSize = totalBlocks * blockSize;
        long availableSize = availableBlocks * blockSize;

        // Divides twice by 1024 to get MiB, so the example above yields 3906.25.
        float availableSizeMegaBytes = (float)availableSize / 1024.0f / 1024.0f;

        Util.LogD("getAvailableStorageSpace: UseExternalStorage: " + (useExternalStorage ? "True" : "False"));
        Util.LogD("getAvailableStorageSpace: TotalBlockSize: " + totalBlocks + ",availableBlockSize: " + availableBlocks + "(BlockSize: " + blockSize + ")");
        Util.LogD("getAvailableStorageSpace: TotalSize: " + totalSize + ", availableSize: " + availableSize + "("+availableSizeMegaBytes+")");

        return availableSizeMegaBytes;
    }

    /**
     * Only changes the flag when it differs from the current state. The confirmation log runs
     * after the change.
     */
    public static void SetLogEnable(boolean enable)
    {
        if ( Util.IsLogEnabled() != enable )
        {
            Util.SetLogEnable(enable);
            Util.LogD("[NAndroidPlugin] LogEnable: " + (enable ? "True" : "False"));
        }
    }

    /**
     * Opens UnityProxyActivity with IsPhoto false. The same activity serves the camera and crop
     * requests, told apart only by these extras.
     */
    public static void openGallery()
    {
        Util.LogW("[NAndroidPlugin] OpenGallery");
        Intent intent = new Intent(UnityPlayer.currentActivity, UnityProxyActivity.class);
        intent.putExtra("IsPhoto", false);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    public static void openCamera()
    {
        Util.LogW("[NAndroidPlugin] OpenCamera");
        Intent intent = new Intent(UnityPlayer.currentActivity, UnityProxyActivity.class);
        intent.putExtra("IsPhoto", true);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * A crop request sets IsPhoto true, like the camera, and adds the file to crop under the
     * CropFilePath extra.
     */
    public static void openImageCrop(String cropFilepath)
    {
        Util.LogW("[NAndroidPlugin] openImageCrop: " + cropFilepath);
        Intent intent = new Intent(UnityPlayer.currentActivity, UnityProxyActivity.class);
        intent.putExtra("IsPhoto", true);
        intent.putExtra("CropFilePath", cropFilepath);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * Wraps an image result as JSON and broadcasts it to every receiver object below through the
     * same method name. An errorCode of 0 means success. For example, (0, "/a.png") sends
     * succeeded true, path "/a.png" and result 0.
     */
    public static void ImageFireCallback(int errorCode, String resultPath)
    {
        Util.LogD("[NAndroidPlugin] ImageFireCallback: result: " + errorCode +", path: " + resultPath);

        JSONObject outputJson = new JSONObject();
        try
        {
            outputJson.put("succeeded", errorCode == 0);
            outputJson.put("path", resultPath);
            outputJson.put("result", errorCode);

            // WOT
            UnityPlayer.UnitySendMessage("WOTPluginReciver", "CallUpdateProfilepathChange", outputJson.toString());

            // Each UnitySendMessage call targets a receiver object by name, and all of them get
            // the same payload. The calls are independent, so keep the list in step with
            // DeeplinkDataCallback.
            UnityPlayer.UnitySendMessage("CFPluginReciver", "CallUpdateProfilepathChange", outputJson.toString());
            UnityPlayer.UnitySendMessage("FirebaseComp", "CallUpdateProfilepathChange", outputJson.toString());
            UnityPlayer.UnitySendMessage("NCommonPluginReciver", "CallUpdateProfilepathChange", outputJson.toString());
            UnityPlayer.UnitySendMessage("NPlatformPluginReciver", "CallUpdateProfilepathChange", outputJson.toString());
            UnityPlayer.UnitySendMessage("PlatformPluginReciver", "CallUpdateProfilepathChange", outputJson.toString());
        }
        catch(JSONException e)
        {
            // Only the JSON building can throw here. On that error none of the remaining messages
            // are sent.
            Util.LogW("[NAndroidPlugin] ImageFireCallback JsonString Error" + e.getMessage());
        }

    }

    /**
     * Forwards the raw deep-link string unchanged to the same six receiver objects that
     * ImageFireCallback uses, under the CallDeeplinkDataCallback method. DeepLinkActivity calls it
     * once the URI scheme has matched.
     */
    public static void DeeplinkDataCallback(String data)
    {
        Util.LogD("[NAndroidPlugin] DeeplinkDataCallback: data: " + data);


        // WOT
        UnityPlayer.UnitySendMessage("WOTPluginReciver", "CallDeeplinkDataCallback", data.toString());

        UnityPlayer.UnitySendMessage("CFPluginReciver", "CallDeeplinkDataCallback", data.toString());
        UnityPlayer.UnitySendMessage("FirebaseComp", "CallDeeplinkDataCallback", data.toString());
        UnityPlayer.UnitySendMessage("NCommonPluginReciver", "CallDeeplinkDataCallback", data.toString());
        UnityPlayer.UnitySendMessage("NPlatformPluginReciver", "CallDeeplinkDataCallback", data.toString());
        UnityPlayer.UnitySendMessage("PlatformPluginReciver", "CallDeeplinkDataCallback", data.toString());
    }


    /**
     * Opens the system app-details settings page for this package, where the user can grant
     * permissions. NEW_TASK lets the settings screen start in its own task.
     */
    public static void GotoPermissionSetting()
    {
        Intent appSettingsIntent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + UnityPlayer.currentActivity.getPackageName()));

        appSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        appSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UnityPlayer.currentActivity.startActivity(appSettingsIntent);
    }



    /**
     * Returns the first three digits of the SIM operator code, which is the mobile country code.
     * For example, "310260" gives "310". An empty operator, a missing service or any exception
     * leaves the result as an empty string.
     */
    public static String GetDeviceMCC()
    {
        String output = "";
        try
        {
            TelephonyManager telephonyManager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null)
            {
                String simOperator = telephonyManager.getSimOperator();
                if( !simOperator.isEmpty() )
                {
                    // A code shorter than three characters throws here. The catch below handles
                    // it, so the result stays empty.
                    output = simOperator.substring(0, 3);
                }
                else
                {
                    Util.LogD("[NAndroidPlugin] GetDeviceMCC : getSimOperator is empty!");
                }
            }
            else
            {
                Util.LogD("[NAndroidPlugin] GetDeviceMCC : TelephonyManager is null!");
            }
        }
        catch (Exception ex)
        {
            Util.LogD("[NAndroidPlugin] GetDeviceMCC : Exception: " + ex.getMessage());
        }

        Util.LogD("[NAndroidPlugin] GetDeviceMCC : " + output);
        return output;
    }

    /**
     * Returns the lower-cased ISO country code of the current cell network, or an empty string
     * when no telephony service exists or a call throws.
     */
    public static String GetDeviceLocale()
    {
        String output = "";
        try
        {
            TelephonyManager telephonyManager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null)
            {
                output = telephonyManager.getNetworkCountryIso().toLowerCase();
            }
            else
            {
                Util.LogD("[NAndroidPlugin] GetDeviceLocale : TelephonyManager is null!");
            }
        }
        catch (Exception ex)
        {
            Util.LogD("[NAndroidPlugin] GetDeviceLocale : Exception: " + ex.getMessage());
        }

        Util.LogD("[NAndroidPlugin] GetDeviceLocale : " + output);
        return output;
    }

    /**
     * Returns the UI language code, except that Chinese is reported as "zh" for Simplified and
     * "zt" for Traditional.
     */
    public static String GetDeviceLanguage()
    {
        String output = UnityPlayer.currentActivity.getResources().getConfiguration().locale.getLanguage();

        // For Chinese, use the full default locale to tell Simplified ("zh") from Traditional ("zt")
        if(output.equals("zh"))
            output = Locale.getDefault().toString();

        // Examples: "zh_CN" becomes "zh", and "zh_TW" or "zh_HK" becomes "zt". A Chinese locale
        // with none of these markers, such as "zh_SG", is returned as the full locale string. A
        // non-Chinese code like "en" matches no branch and is returned unchanged.
        if (output.contains("CN") || output.contains("Hans") || output.contains("hans") )
            output = "zh";
        else if (output.contains("TW") || output.contains("HK") || output.contains("Hant") || output.contains("hant") )
            output = "zt";

        Util.LogD("[NAndroidPlugin] GetDeviceLanguage : " + output);
        return output;
    }

    /**
     * Returns ANDROID_ID, but gives an empty string when the value is empty, shorter than two
     * characters, "-1", or the fifteen-zero placeholder.
     */
    public static String GetDeviceID()
    {
        String androidId = Settings.Secure.getString( UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID );
        if( androidId.isEmpty() || androidId.length() < 2 || androidId.equals("-1") || androidId.equals("000000000000000") )
        {
            androidId = "";
        }

        Util.LogD("[NAndroidPlugin] GetDeviceID : " + androidId);
        return androidId;
    }

    public static String GetDeviceModel()
    {
        String deviceModel = Build.MODEL;

        Util.LogD("[NAndroidPlugin] GetDeviceModel : " + deviceModel);
        return deviceModel;
    }

    public static String GetDeviceOSVersion()
    {
        String deviceOSVersion = Build.VERSION.RELEASE;

        Util.LogD("[NAndroidPlugin] GetDeviceOSVersion : " + deviceOSVersion);
        return deviceOSVersion;
    }

    public static String GetDeviceManufacturer()
    {
        String deviceManufacturer = Build.MANUFACTURER;

        Util.LogD("[NAndroidPlugin] GetDeviceManufacturer : " + deviceManufacturer);
        return deviceManufacturer;
    }

    public static String GetDeviceBrand()
    {
        String deviceBrand = Build.BRAND;

        Util.LogD("[NAndroidPlugin] GetDeviceBrand : " + deviceBrand);
        return deviceBrand;
    }

    public static String GetDeviceIPAddress()
    {
        String result = "";
        try
        {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            while (interfaces.hasMoreElements())
            {
                NetworkInterface curInfo = interfaces.nextElement();
                Enumeration<InetAddress> inetAddress = curInfo.getInetAddresses();

                while (inetAddress.hasMoreElements())
                {
                    InetAddress curAddress = inetAddress.nextElement();

                    if (!curAddress.isLoopbackAddress())
                    {
                        if( result.isEmpty() )
                        {
                            if( curAddress instanceof Inet4Address && curAddress.getHostAddress() != null )
                                result = curAddress.getHostAddress();
                        }
                        else
                        {
                            if( curInfo.getName().startsWith("eth") && curAddress.getHostAddress() != null )
                                result = curAddress.getHostAddress();
                        }
                    }
                }
            }
        }
        catch (SocketException ex)
        {
            // A failure while listing interfaces keeps whatever was found so far, usually the
            // empty string.
            Util.LogD("[NAndroidPlugin] GetDeviceIPAddress : Execption: " + ex.getMessage());
        }

        Util.LogD("[NAndroidPlugin] GetDeviceIPAddress : " + result);
        return result;
    }

    /**
     * Returns "phone" or "tablet" from the screen-size bucket, or an empty string for any
     * undefined or unlisted size. IsTabletDevice uses the same large/xlarge rule for its true
     * case.
     */
    public static String GetDeviceType()
    {
        // Small/normal screens count as phones, large/xlarge as tablets
        int screenSize = UnityPlayer.currentActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        String result = "";
        if( screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL )
        {
            result = "phone";
        }
        else if( screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE )
        {
            result = "tablet";
        }

        return result;
    }

    /**
     * Opens IngameWebViewActivity with the URL and title as extras. A null or empty title is sent
     * as an empty string, and an empty URL returns without opening anything.
     */
    public static void showWebView(String Url, String Title)
    {
        if(Title==null || Title.isEmpty()) Title="";
        Util.LogW("[NAndroidPlugin] showWebView " + Url + " Title: " + Title);
        if( Url.isEmpty() )
            return;

        Intent intentMessage = new Intent(UnityPlayer.currentActivity, IngameWebViewActivity.class);
        intentMessage.putExtra( "webview_url", Url );
        intentMessage.putExtra( "webview_title", Title );
        UnityPlayer.currentActivity.startActivity(intentMessage);

    }

    /**
     * Reports the device as rooted when any listed path exists as a regular file. Checking stops
     * at the first hit, and directories at these paths do not count.
     */
    public static boolean IsRootingDevice()
    {
        boolean isRooted = false;
        final String[] ROOT_PATHS = { "/data/data/com.noshufou.android.su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/data/local/su",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/system/app/SuperUser.apk" };

        for(int i=0;i<ROOT_PATHS.length;++i)
        {

            String checkPaths = ROOT_PATHS[i];
            Util.LogD("[NAndroidPlugin] IsRootingDevice: Check Path: " + checkPaths);

            File f = new File(checkPaths);

            if(f.exists() && f.isFile() )
            {
                Util.LogD("[NAndroidPlugin] IsRootingDevice: Find Path: " + checkPaths);
                isRooted = true;
                break;
            }
        }
        Util.LogD("[NAndroidPlugin] IsRootingDevice: " + isRooted);
        return isRooted;
    }

    /**
     * Prefers the SIM operator name and falls back to the network operator name when the SIM name
     * is empty. Without a telephony service it returns an empty string.
     */
    public static String GetDeviceVendor()
    {
        String output = "";
        TelephonyManager telephonyManager;
        try
        {
            telephonyManager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        }
        catch (Exception exception)
        {
            // Rethrows as an unchecked exception carrying only the original message, so the
            // cause's stack trace is not kept.
            throw new RuntimeException(exception.getMessage());
        }

        if (telephonyManager != null)
        {
            String simOperatorName = telephonyManager.getSimOperatorName();
            if (simOperatorName.isEmpty())
            {
                output = telephonyManager.getNetworkOperatorName();
            }
            else
            {
                output = simOperatorName;
            }
        }

        Util.LogD("[NAndroidPlugin] GetDeviceVendor: " + output);
        return output;
    }

    /**
     * Returns the numeric operator code (MCC followed by MNC), taken from the SIM first and from
     * the current network when the SIM code is empty. Without a telephony service it returns an
     * empty string.
     */
    public static String GetDevicePLMNCode()
    {
        String output = "";
        TelephonyManager telephonyManager;
        try
        {
            telephonyManager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        }
        catch (Exception exception)
        {
            throw new RuntimeException(exception.getMessage());
        }

        if (telephonyManager != null)
        {
            String code = telephonyManager.getSimOperator();
            if (code.isEmpty())
            {
                output = telephonyManager.getNetworkOperator();
            }
            else
            {
                output = code;
            }
        }

        Util.LogD("[NAndroidPlugin] GetDevicePLMNCode: " + output);

        return output;
    }

   public static void OpenFacebookLink(String FacebookPageID, String FacebookUrl)
    {
        try
        {
            Uri uri = Uri.parse("fb://page/" + FacebookPageID);
            UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
        catch (Exception e)
        {
            Uri uri = Uri.parse(FacebookUrl);
            UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * Runs the two-step in-app review: requestReviewFlow obtains a ReviewInfo, and only on success
     * is launchReviewFlow started with it. Failures at either step are only logged. Passing false
     * uses the testing FakeReviewManager instead of the real one.
     */
    public static void GotoStoreWriteReview(boolean useReviewInfo)
    {
        final Activity activity = UnityPlayer.currentActivity;

        if (activity == null) {
            Util.LogW("NAndroidPlugin.GotoStoreWriteReview: context is NULL");
            return;
        }

        if (useReviewInfo)
        {
            ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            // The listeners run when each task completes, after this method has returned, and they
            // read UnityPlayer.currentActivity again at that time.
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                    flow.addOnCompleteListener(task2 -> {
                        if (task2.isSuccessful()) {
                            Util.LogD("[NAndroidPlugin] GotoStoreWriteReview Success");
                        } else {
                            String errorMsg = task2.getException().getMessage();
                            Util.LogD("[NAndroidPlugin] GotoStoreWriteReview launchReviewFlow Exception: " + errorMsg);
                        }
                    });
                }
                else
                {
                    // There was some problem, continue regardless of the result.
                    String errorMsg = task.getException().getMessage();

                    Util.LogD("[NAndroidPlugin] GotoStoreWriteReview requestReviewFlow Exception: " + errorMsg);
                }
            });
        }
        else
        {
            Util.LogW("NAndroidPlugin.GotoStoreWriteReview: Use FakeReviewManager");
            ReviewManager manager = new FakeReviewManager(activity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                    flow.addOnCompleteListener(task2 -> {
                        if (task2.isSuccessful()) {
                            Util.LogD("[NAndroidPlugin] GotoStoreWriteReview Success");
                        } else {
                            String errorMsg = task2.getException().getMessage();

                            Util.LogD("[NAndroidPlugin] GotoStoreWriteReview launchReviewFlow Exception: " + errorMsg);
                        }
                    });
                } else {
                    // There was some problem, continue regardless of the result.
                    String errorMsg = task.getException().getMessage();

                    Util.LogD("[NAndroidPlugin] GotoStoreWriteReview requestReviewFlow Exception: " + errorMsg);
                }
            });
        }
    }

    /**
     * Returns the platform API level as an integer, which is useful for feature checks on the game
     * side.
     */
    public static int GetOSSDKVersion()
    {
        int result = Build.VERSION.SDK_INT;
        Util.LogD("[NAndroidPlugin] GetOSSDKVersion: " + result);
        return result;
    }

    /**
     * True only for large or xlarge screen layouts. A missing activity, or any smaller size, gives
     * false.
     */
    public static boolean IsTabletDevice()
    {
        boolean result = false;

        Context ctx = UnityPlayer.currentActivity;
        if (ctx != null)
        {
            int screenSize = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            Util.LogD("[NAndroidPlugin] IsTabletDevice screenSize is " + screenSize);
            if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
                result = true;
        }
        else
        {
            Util.LogD("[NAndroidPlugin] IsTabletDevice context is null");
        }

        Util.LogD("[NAndroidPlugin] IsTabletDevice " + (result?"TRUE":"FALSE"));

        return result;
    }

    public static void RequestReviewComplete(Task<ReviewInfo> task)
    {
    }
}
