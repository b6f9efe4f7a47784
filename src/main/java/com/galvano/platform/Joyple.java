package com.galvano.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galvano.platform.account.EmailOperationType;
import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.JoypleCustomerServiceActivity;
import com.galvano.platform.account.JoypleSession;
import com.galvano.platform.account.JoypleUIType;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.net.Profile;
import com.galvano.platform.account.ui.JoypleAccountActivity;
import com.galvano.platform.common.JoypleCommonService;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.age.AgeRange;
import com.galvano.platform.common.age.AgeRangeManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.log.collection.JoypleLogManager;
import com.galvano.platform.common.permission.JoyplePermissionInfo;
import com.galvano.platform.common.permission.JoyplePermissionService;
import com.galvano.platform.facebook.JoypleFacebookService;
import com.galvano.platform.playgame.GoogleInputAction;
import com.galvano.platform.playgame.GoogleInputGroup;
import com.galvano.platform.playgame.JoypleGooglePlayGameService;
import com.galvano.platform.survey.JoypleSurveyService;
import com.galvano.platform.survey.model.SurveyDetail;
import com.galvano.platform.survey.ui.SurveyActivity;
import com.galvano.platform.ump.JoypleUmpService;
import com.galvano.platform.user.JoypleGameCharacter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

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
        AgeRangeManager.INSTANCE.getAgeSignalAsync(activity, answer(callback));
    }

    /**
     * A log record for the server, collected at or above the level the server's settings give;
     * kept on the device while it cannot be sent, and sent when the SDK starts again.
     */
    public static void SendLog(int level, String message, IJoypleResultCallback<Void> callback) {
        JoypleLogManager.getInstance().sendLog(level, message, answer(callback));
    }

    /** The ids of the surveys open to the current character. */
    public static void RequestSurveyAvailableList(Activity activity, IJoypleResultCallback<ArrayList<String>> callback) {
        JoypleSurveyService.getInstance().getSurveyAvailableList(activity, answer(callback));
    }

    /** A survey's description, end date and reward. */
    public static void RequestSurveyDetail(Activity activity, String surveyId, IJoypleResultCallback<SurveyDetail> callback) {
        JoypleSurveyService.getInstance().getSurveyDetail(activity, surveyId, answer(callback));
    }

    /** Opens a survey over the game; its start, cancel and end are reported to the status listener. */
    public static void ShowSurvey(Activity activity, String surveyId) {
        Uri uri = new Uri.Builder().scheme(activity.getPackageName()).authority("survey").appendQueryParameter("survey_id", surveyId).build();
        activity.startActivity(new Intent(activity, SurveyActivity.class).setData(uri));
    }

    /** Accounts and sign-in. */
    public static class Auth {
        // accounts
        /** Logs in with a sign-in type, e.g. GUEST; on success the session is open. */
        public static void LoginWithType(Activity activity, AuthType authType, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.getInstance().login(activity, authType, null, callback);
        }

        /** The same, with the type's name, e.g. "GUEST". */
        public static void LoginWithType(Activity activity, String authType, IJoypleResultCallback<Void> callback) {
            LoginWithType(activity, AuthType.valueOf(authType), callback);
        }

        /** Logs in to an email account: -100 when there is none, -101 for a wrong password. */
        public static void LoginWithEmail(Activity activity, String email, String password, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.getInstance().login(activity, AuthType.EMAIL, credentials(email, password), callback);
        }

        /** Creates an email account and logs in to it: -113 when the address is taken. */
        public static void LoginWithJoin(Activity activity, String email, String password, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.getInstance().login(activity, AuthType.JOIN, credentials(email, password), callback);
        }

        /** Logs in again with the tokens kept from the last login, which are renewed. */
        public static void AutoLogin(Activity activity, IJoypleResultCallback<Void> callback) {
            LoginWithType(activity, AuthType.AUTO_LOGIN, callback);
        }

        /** EMAIL_DUPLICATE: fails with -113 when the address is taken; EMAIL_FIND_PASSWD: mails a temporary password. */
        public static void ManagementEmailAccount(Activity activity, EmailOperationType type, String email, String password, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.getInstance().manageEmailAccount(type, email, callback);
        }

        /** Links a sign-in of the type to the logged-in account: -121 when it belongs to another account. */
        public static void LinkWithType(Activity activity, String authType, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.getInstance().link(activity, AuthType.valueOf(authType), null, callback);
        }

        public static void LinkWithEmail(Activity activity, String email, String password, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.getInstance().link(activity, AuthType.EMAIL, credentials(email, password), callback);
        }

        public static void UnlinkWithType(Activity activity, String authType, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.getInstance().unlink(activity, AuthType.valueOf(authType), callback);
        }

        /** After a link failed with -121: the account that sign-in belongs to ("userkey", "services"). */
        public static void VerifyAccount(Activity activity, String authType, IJoypleResultCallback<JSONObject> callback) {
            JoypleAuthService.getInstance().verifyAccount(activity, AuthType.valueOf(authType), callback);
        }

        /** Merges the logged-in and the verified account into the selected one of the two. */
        public static void MergeAccount(Activity activity, String authType, String selectedUserKey, String verifiedUserKey, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.getInstance().mergeAccount(activity, AuthType.valueOf(authType), selectedUserKey, verifiedUserKey, callback);
        }

        public static void Logout(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.getInstance().logout(activity, callback);
        }

        /** Deletes the logged-in account and ends the session. */
        public static void Withdraw(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.getInstance().withdraw(activity, callback);
        }

        public static boolean IsLogin() {
            return JoypleSession.getInstance().isOpened();
        }

        /** The sign-in type the session was opened with, e.g. "GUEST". */
        public static String GetLoginType() {
            return JoypleSession.getInstance().getLoginType().name();
        }

        /** The logged-in user's key, "" before a login. */
        public static String GetUserKey() {
            return Profile.INSTANCE.getLoginUserKey();
        }

        /** Fetches the logged-in account's profile: user key, linked services, devices and games. */
        public static void RequestProfile(Activity activity, IJoypleResultCallback<JoypleProfile> callback) {
            JoypleAuthService.getInstance().requestProfile(activity, callback);
        }

        /** The customer-service page with the texts the game gives; the callback gets success once it is closed. */
        public static void ShowCustomerServiceByUI(Activity activity, String nickName, String serverName, String userFieldsJson, IJoypleResultCallback<Void> callback) {
            JoypleCustomerServiceActivity.show(activity, nickName, serverName, userFieldsJson, callback);
        }

        private static Bundle credentials(String email, String password) {
            Bundle bundle = new Bundle();
            bundle.putString("email", email);
            bundle.putString("pw", password);
            return bundle;
        }

        // sign-in providers, Facebook, consent

        /** Shows a Play Games leaderboard, or all of them for an empty id. */
        public static void ShowLeaderboard(Activity activity, String leaderboardId, IJoypleResultCallback<Void> callback) {
            JoypleGooglePlayGameService.getInstance().showLeaderboard(activity, leaderboardId, callback);
        }

        public static void ReportScore(Activity activity, long score, String leaderboardId) {
            JoypleGooglePlayGameService.getInstance().reportScore(activity, score, leaderboardId);
        }

        public static void ShowAchievements(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleGooglePlayGameService.getInstance().showAchievements(activity, callback);
        }

        /** progress in percent: an incremental achievement gets that share of its steps, another unlocks at 100. */
        public static void ReportAchievementProgress(Activity activity, String achievementId, float progress, IJoypleResultCallback<Void> callback) {
            JoypleGooglePlayGameService.getInstance().reportProgress(activity, achievementId, progress, callback);
        }

        /**
         * The game's keys for Play Games on PC, as JSON: [{"group": label, "actions": [{"label": label, "id": unique
         * id, "keys": [KeyEvent codes], "mouse": [mouse actions]}]}].
         */
        public static void SetInputKeyMapping(Activity activity, String keyMapJson) {
            List<GoogleInputGroup> groups = new ArrayList<>();
            try {
                JSONArray groupsJson = new JSONArray(keyMapJson);
                for (int i = 0; i < groupsJson.length(); i++) {
                    JSONArray actionsJson = groupsJson.getJSONObject(i).getJSONArray("actions");
                    List<GoogleInputAction> actions = new ArrayList<>();
                    for (int j = 0; j < actionsJson.length(); j++) {
                        JSONObject action = actionsJson.getJSONObject(j);
                        actions.add(new GoogleInputAction(action.getString("label"), action.getLong("id"),
                                ints(action.optJSONArray("keys")), ints(action.optJSONArray("mouse"))));
                    }
                    groups.add(new GoogleInputGroup(groupsJson.getJSONObject(i).getString("group"), actions));
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            JoypleGooglePlayGameService.getInstance().setInputKeyMapping(activity, groups);
        }

        /** A Graph API request as the logged-in Facebook user; the answer is its JSON. */
        public static void FacebookGraphRequest(Activity activity, String graphPath, IJoypleResultCallback<JSONObject> callback) {
            JoypleFacebookService.getInstance().executeGraphRequest(activity, graphPath, answer(callback));
        }

        /** Read permissions, separated by commas, that Facebook login asks for. */
        public static void FacebookAddPermissions(Activity activity, String permissions) {
            JoypleFacebookService.getInstance().addPermissions(activity, Arrays.asList(permissions.split("\\s*,\\s*")));
        }

        /** App events (this and the two below) are logged once another Facebook call has loaded the module. */
        public static void FacebookActivateApp(Activity activity, String appId) {
            JoypleFacebookService.getInstance().activateApp(activity, appId);
        }

        /** An app event with its parameters as a JSON object of texts. */
        public static void FacebookLogEvent(Activity activity, String eventName, String parametersJson) {
            JoypleFacebookService.getInstance().logEventWithType(activity, eventName, bundle(parametersJson));
        }

        public static void FacebookLogEvent(Activity activity, String eventName, float valueToSum, String parametersJson) {
            JoypleFacebookService.getInstance().logEventWithType(activity, eventName, (double) valueToSum, bundle(parametersJson));
        }

        /** A purchase: amount as a decimal text, ISO 4217 currency code. */
        public static void FacebookLogPurchase(Activity activity, String amount, String currencyCode, String parametersJson) {
            JoypleFacebookService.getInstance().logPurchaseWithType(activity, new BigDecimal(amount),
                    Currency.getInstance(currencyCode), bundle(parametersJson));
        }

        /** Consent (Google's User Messaging Platform): asks for the user's consent status; call it first. */
        public static void InitConsent(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleUmpService.getInstance().init(activity, answer(callback));
        }

        public static void ShowConsentFormIfRequired(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleUmpService.getInstance().showConsentFormIfRequired(activity, answer(callback));
        }

        /** Whether the game must offer the privacy options form (e.g. a button in its settings). */
        public static boolean IsPrivacyOptionsRequired() {
            return JoypleUmpService.getInstance().isPrivacyOptionsRequirement();
        }

        public static void ShowPrivacyOptionsForm(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleUmpService.getInstance().showPrivacyOptionsForm(activity, answer(callback));
        }

        public static boolean CanRequestAds() {
            return JoypleUmpService.getInstance().canRequestAds();
        }

        private static List<Integer> ints(JSONArray json) throws JSONException {
            List<Integer> values = new ArrayList<>();
            for (int i = 0; json != null && i < json.length(); i++) values.add(json.getInt(i));
            return values;
        }

        private static Bundle bundle(String json) {
            Bundle bundle = new Bundle();
            try {
                JSONObject values = new JSONObject(json == null || json.isEmpty() ? "{}" : json);
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    bundle.putString(key, values.getString(key));
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return bundle;
        }

        // account screens
        /**
         * Opens the account screens of a JoypleUIType code: 1 login, 2 switching accounts, 3 account
         * settings, 4 linking a guest account, 5 the end of Facebook sign-in. The callback gets the code
         * they closed with: 15010 logged in, 15021 logged in with Facebook alone (then 5 links another
         * sign-in), 15004 the account withdrawn, 15012 closed; closed by an error, it fails with it.
         */
        public static void ShowAuthUI(Activity activity, int loginUIType, IJoypleResultCallback<Integer> callback) {
            JoypleAccountActivity.open(activity, JoypleUIType.valueOf(loginUIType), callback);
        }

        /** The withdrawal screen: 15004 once the account is withdrawn, 15012 closed. */
        public static void ShowWithdrawUI(Activity activity, IJoypleResultCallback<Integer> callback) {
            JoypleAccountActivity.open(activity, null, callback);
        }

    }

    /** Payments. */
    public static class Billing {
        // billing
        /** Starts the store of the market given to Joyple.Init. */
        public static void Init(Activity activity, IJoypleResultCallback<Void> callback) {
            com.galvano.platform.billing.JoypleBillingService.GetInstance().init(activity, callback);
        }

        /** The same, for a billing country and the user key payments are made for. */
        public static void Init(Activity activity, String marketCountryCode, String userKey, IJoypleResultCallback<Void> callback) {
            JoypleGameInfoManager.GetInstance().setBillingCountryCode(marketCountryCode);
            JoypleGameInfoManager.GetInstance().setBillingUserInfo(userKey);
            com.galvano.platform.billing.JoypleBillingService.GetInstance().init(activity, callback);
        }

        /** The game's own payment choice screen; null for the SDK's. */
        public static void setCustomPaymentUIProvider(com.galvano.platform.billing.ui.select.event.IPaymentUIHandler provider) {
            com.galvano.platform.billing.PaymentManager.getInstance().setCustomPaymentUIProvider(provider);
        }

        public static void RequestMarketCountryCode(IJoypleResultCallback<String> callback) {
            com.galvano.platform.billing.JoypleBillingService.GetInstance().requestMarketCountryCode(callback);
        }

        public static void RestoreItems(Activity activity, IJoypleResultCallback<com.galvano.platform.billing.model.RestoreItemInfo> callback) {
            com.galvano.platform.billing.JoypleBillingService.GetInstance().restoreItems(activity, false, callback);
        }

        public static void RestoreSubscriptionItems(IJoypleResultCallback<com.galvano.platform.billing.model.RestoreItemInfo> callback) {
            com.galvano.platform.billing.JoypleBillingService.GetInstance().restoreItems(null, true, callback);
        }

        public static void QueryInventory(boolean isSubscription, List<String> productIds, IJoypleResultCallback<List<com.galvano.platform.billing.model.AItemInfo>> callback) {
            com.galvano.platform.billing.JoypleBillingService.GetInstance().queryInventory(isSubscription, productIds, callback);
        }

        /** The callback gets the payment key. */
        public static void BuyItem(Activity activity, com.galvano.platform.billing.PurchaseRequest request, IJoypleResultCallback<String> callback) {
            com.galvano.platform.billing.JoypleBillingService.GetInstance().buyItem(activity, request, callback);
        }

        /** Claims a purchase that RestoreItems listed as external; the callback gets its payment key. */
        public static void BuyItemWithExternalPurchase(Activity activity, com.galvano.platform.billing.PurchaseRequest request, IJoypleResultCallback<String> callback) {
            com.galvano.platform.billing.JoypleBillingService.GetInstance().buyItemWithExternalPurchase(activity, request, callback);
        }

        public static void RequestSubscriptions(IJoypleResultCallback<List<com.galvano.platform.billing.model.SubscriptionInfo>> callback) {
            com.galvano.platform.billing.JoypleBillingService.GetInstance().requestSubscriptions(callback);
        }

        /** The billing user's monthly payment limit screen. */
        public static void ShowPaymentLimitUI(Activity activity, IJoypleResultCallback<Void> callback) {
            com.galvano.platform.billing.JoypleBillingService.GetInstance().showPaymentLimitUI(activity, callback);
        }

    }

    /** Runtime permissions. */
    public static class AndroidPermission {
        // common parts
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
            JoyplePermissionService.getInstance().requestPermission(activity, permission, enableChoice, answer(callback));
        }

        /** A short bar telling why the permission is needed, whose action opens the explanation. */
        public static void ShowPermissionSnack(Activity activity, String permission, boolean enableChoice, IJoypleResultCallback<JoyplePermissionInfo> callback) {
            JoyplePermissionService.getInstance().showPermissionSnack(activity, permission, enableChoice, answer(callback));
        }

    }

    /** A game's callback as the Kotlin services take it. */
    @SuppressWarnings("unchecked")
    private static <T> Function1<JoypleResult<?>, Unit> answer(IJoypleResultCallback<T> callback) {
        return result -> {
            callback.onResult((JoypleResult<T>) result);
            return Unit.INSTANCE;
        };
    }
}
