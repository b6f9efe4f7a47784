/*
 * Reads and writes the SDK's values in one private preferences file. Every write uses apply(), so
 * later reads in the process see it at once while the disk write happens in the background. Plain
 * values sit under fixed keys. Per-user policy agreements and per-survey data are stored as JSON
 * strings under a prefix followed by the user key or survey id. The forms without a context go
 * through prefs(), so JoypleGameInfoManager's main context must be set before they are called.
 */
package com.galvano.platform.common.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.policy.model.JoypleUserPolicyInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's stored values, in one private preferences file. The forms without a context use the
 * SDK's main context.
 */
public class JoypleSharedPreferenceManager {
    private static final String PREFS_NAME = "joyple_common_preferences";
    private static final String HASH_ADVERTISING_ID = "hash_advertising_id";
    private static final String HASH_USERKEY = "hash_userkey";
    private static final String LOGIN_TYPE = "login_type";
    private static final String LOGIN_EMAIL = "login_email";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String AGREEMENT_STATUS = "agreement_status";
    private static final String AGREEMENT_PUSH_MARKETING = "agreement_push_marketing";
    private static final String ALREADY_LOGIN = "already_login";
    /**
     * The full key is this prefix plus the id; for example, user key "u1" gives
     * "policy_agreement_u1".
     */
    private static final String POLICY_AGREEMENT = "policy_agreement_";
    private static final String SURVEY_INFO = "survey_info_";

    public static SharedPreferences getCommonPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return getCommonPreferences(JoypleGameInfoManager.GetInstance().getMainContext());
    }

    public static String getHashAdvertisingId(Context context) {
        // Returns "" when nothing has been stored, so callers cannot tell an unset value from a
        // stored empty string.
        return getCommonPreferences(context).getString(HASH_ADVERTISING_ID, "");
    }

    public static void setHashAdvertisingId(Context context, String hash) {
        getCommonPreferences(context).edit().putString(HASH_ADVERTISING_ID, hash).apply();
    }

    public static String getHashUserkey(Context context) {
        return getCommonPreferences(context).getString(HASH_USERKEY, "");
    }

    public static void setHashUserkey(Context context, String hash) {
        getCommonPreferences(context).edit().putString(HASH_USERKEY, hash).apply();
    }

    /** Stored by name, the form getLoginType's readers parse. */
    public static void setLoginType(Context context, AuthType authType) {
        // For example, GOOGLE is stored as "GOOGLE", not as its login code 6.
        getCommonPreferences(context).edit().putString(LOGIN_TYPE, authType.name()).apply();
    }

    public static String getLoginType() {
        // Null when no sign-in type has been stored.
        return prefs().getString(LOGIN_TYPE, null);
    }

    public static void setLoginEmail(Context context, String email) {
        getCommonPreferences(context).edit().putString(LOGIN_EMAIL, email).apply();
    }

    public static String getLoginEmail(Context context) {
        return getCommonPreferences(context).getString(LOGIN_EMAIL, "");
    }

    public static String getAccessToken(Context context) {
        // The null default lets callers tell a missing token from a stored one.
        return getCommonPreferences(context).getString(ACCESS_TOKEN, null);
    }

    public static String getRefreshToken(Context context) {
        return getCommonPreferences(context).getString(REFRESH_TOKEN, null);
    }

    public static void setTokens(String accessToken, String refreshToken) {
        // Both tokens go in one edit, so they are written together. Passing null for either
        // removes that key, as SharedPreferences does for putString.
        prefs().edit().putString(ACCESS_TOKEN, accessToken).putString(REFRESH_TOKEN, refreshToken).apply();
    }

    public static void clearTokens() {
        // Removes both tokens in one edit, so neither is left behind without the other.
        prefs().edit().remove(ACCESS_TOKEN).remove(REFRESH_TOKEN).apply();
    }

    public static void setAgreementStatus(Boolean agreed) {
        setAgreementStatus(JoypleGameInfoManager.GetInstance().getMainContext(), agreed);
    }

    public static void setAgreementStatus(Context context, Boolean agreed) {
        getCommonPreferences(context).edit().putBoolean(AGREEMENT_STATUS, agreed).apply();
    }

    public static void setAgreementPushMarketing(Boolean agreed) {
        prefs().edit().putBoolean(AGREEMENT_PUSH_MARKETING, agreed).apply();
    }

    public static void setAlreadyLoginStatus(Context context, Boolean loggedIn) {
        getCommonPreferences(context).edit().putBoolean(ALREADY_LOGIN, loggedIn).apply();
    }

    /** The agreements kept for a user, or null when none are kept. */
    public static List<JoypleUserPolicyInfo> getPolicyAgreement(Context context, String userKey) {
        String json = getCommonPreferences(context).getString(POLICY_AGREEMENT + userKey, null);
        // Null means nothing is stored. A stored empty array reads back as an empty list instead.
        if (json == null) return null;
        List<JoypleUserPolicyInfo> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(new JoypleUserPolicyInfo(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // One malformed entry discards the whole list, giving null rather than a partial list.
            return null;
        }
        return list;
    }

    public static void addPolicyAgreement(Context context, String userKey, List<JoypleUserPolicyInfo> policies) {
        JSONArray array = new JSONArray();
        for (JoypleUserPolicyInfo policy : policies) {
            // Each policy is stored in the form getUpdatePolicyJsonData gives, and
            // getPolicyAgreement later passes that form to the JoypleUserPolicyInfo constructor.
            array.put(policy.getUpdatePolicyJsonData());
        }
        // Replaces any list already stored for this user rather than appending to it. An empty
        // list is stored as "[]".
        getCommonPreferences(context).edit().putString(POLICY_AGREEMENT + userKey, array.toString()).apply();
    }

    public static void deletePolicyAgreement(Context context, String userKey) {
        getCommonPreferences(context).edit().remove(POLICY_AGREEMENT + userKey).apply();
    }

    public static void addSurveyInfo(Context context, JSONObject survey, String surveyId) {
        // Replaces any survey already stored under the same id.
        getCommonPreferences(context).edit().putString(SURVEY_INFO + surveyId, survey.toString()).apply();
    }

    /** The survey saved with its answers, or null when there is none. */
    public static JSONObject getSurveyInfo(Context context, String surveyId) {
        String survey = getCommonPreferences(context).getString(SURVEY_INFO + surveyId, null);
        try {
            // Stored text that no longer parses is treated the same as a missing survey.
            return survey == null ? null : new JSONObject(survey);
        } catch (JSONException e) {
            return null;
        }
    }

    public static void deleteSurveyInfo(Context context, String surveyId) {
        getCommonPreferences(context).edit().remove(SURVEY_INFO + surveyId).apply();
    }
}
