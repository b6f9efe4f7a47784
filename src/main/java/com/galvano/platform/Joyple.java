package com.galvano.platform;

import android.app.Activity;

import com.galvano.platform.common.JoypleCommonService;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.age.AgeRange;
import com.galvano.platform.common.age.AgeRangeManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.permission.JoyplePermissionInfo;
import com.galvano.platform.common.permission.JoyplePermissionService;
import com.galvano.platform.user.JoypleGameCharacter;

import kotlin.Unit;

/**
 * What a game calls: static entry points, also reachable from Unity through AndroidJavaClass.
 */
public class Joyple {

    /**
     * Starts the SDK. market is a {@link Market} name, e.g. "GOOGLE". The callback gets the result
     * of fetching the server's settings.
     */
    public static void Init(Activity activity, String clientSecret, int gameCode, String market, IJoypleResultCallback<Void> callback) {
        JoypleCommonService.GetInstance().init(activity, clientSecret, gameCode, Market.valueOf(market), callback);
    }

    /** Where things that happen outside the game's own calls are reported. */
    public static void SetStatusListener(JoypleStatusManager.StatusListener listener) {
        JoypleStatusManager.GetInstance().setStatusListener(listener);
    }

    public static void RequestCommunityUrl(IJoypleResultCallback<String> callback) {
        JoypleGameInfoManager.GetInstance().requestCommunityUrl(callback);
    }

    /** The country of the device's network, "" until the server has answered. */
    public static String GetCountryCode() {
        return JoypleGameInfoManager.GetInstance().getCountryCode();
    }

    /** The country of the device's mobile country code, "" until the server has answered. */
    public static String GetCountryCodeByMcc() {
        return JoypleGameInfoManager.GetInstance().getCountryCodeByMcc();
    }

    /** The texts the customer-service page is opened with. */
    public static void SetCustomerValue(String gameNickName, String gameServerName, String userFieldsJson) {
        JoypleGameInfoManager.GetInstance().setCustomerValue(gameNickName, gameServerName, userFieldsJson);
    }

    /** The SDK's language; its texts follow at once when the SDK is running. */
    public static void SetLanguage(String language) {
        JoypleGameInfoManager info = JoypleGameInfoManager.GetInstance();
        info.setJoypleLanguage(language);
        if (info.getMainContext() != null) {
            LanguageDataAdapter.GetInstance().load(info.getMainContext(), info.getJoypleLanguage());
        }
    }

    public static String GetLanguage() {
        return JoypleGameInfoManager.GetInstance().getJoypleLanguage();
    }

    /** The character the player is playing, sent with payments and surveys. */
    public static void SetGameCharacter(String characterId, String name, String serverId, String serverName, int level, String extra) {
        JoypleGameInfoManager.GetInstance().setCurGameCharacterInfo(new JoypleGameCharacter(characterId, name, serverId, serverName, level, extra));
    }

    /** The user key payments are made for, when it isn't the logged-in user's. */
    public static void SetBillingUser(String userKey) {
        JoypleGameInfoManager.GetInstance().setBillingUserInfo(userKey);
    }

    public static String GetBillingUser() {
        return JoypleGameInfoManager.GetInstance().getBillingUser();
    }

    /**
     * The user's age range from Google Play's age signals (a default range where the game does not
     * ask for age checks); it is also sent to the server as the logged-in user's tag.
     */
    public static void RequestAgeRange(Activity activity, IJoypleResultCallback<AgeRange> callback) {
        AgeRangeManager.INSTANCE.getAgeSignalAsync(activity, result -> {
            callback.onResult(result);
            return Unit.INSTANCE;
        });
    }

    /** Accounts and sign-in. */
    public static class Auth {
        // accounts (issue 5)

        // sign-in providers, Facebook, consent (issue 6)

        // account screens (issue 7)

    }

    /** Payments. */
    public static class Billing {
        // billing (issue 8)

    }

    /** Runtime permissions. */
    public static class AndroidPermission {
        // common parts (issue 4)
        public static boolean IsPermissionGranted(Activity activity, String permission) {
            return JoyplePermissionService.getInstance().isPermissionGranted(activity, permission);
        }

        public static boolean ShouldShowRequestPermissionRationale(Activity activity, String permission) {
            return JoyplePermissionService.getInstance().shouldShowRequestPermissionRationale(activity, permission);
        }

        /**
         * Asks for a runtime permission the game declares (e.g. "READ_MEDIA_IMAGES"). A refusal
         * of a permission the SDK can explain opens its explanation, and, once it is denied for
         * good, offers the app's settings; the callback gets the final status.
         */
        public static void RequestPermission(Activity activity, String permission, boolean enableChoice, IJoypleResultCallback<JoyplePermissionInfo> callback) {
            JoyplePermissionService.getInstance().requestPermission(activity, permission, enableChoice, result -> {
                callback.onResult(result);
                return Unit.INSTANCE;
            });
        }

        /** A short bar telling why the permission is needed, whose action opens the explanation. */
        public static void ShowPermissionSnack(Activity activity, String permission, boolean enableChoice, IJoypleResultCallback<JoyplePermissionInfo> callback) {
            JoyplePermissionService.getInstance().showPermissionSnack(activity, permission, enableChoice, result -> {
                callback.onResult(result);
                return Unit.INSTANCE;
            });
        }

    }
}
