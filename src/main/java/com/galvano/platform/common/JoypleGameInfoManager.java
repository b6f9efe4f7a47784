/*
 * Holds the process-wide game and SDK settings in one lazily created instance, reached through
 * GetInstance. initialize records the game code, secret, market, package name, application
 * context, language and app version. requestKeyInfo then fills the server-driven flags and the
 * crypto key info from the "sdk" block of global server info; requestCrytInfo fetches that block
 * on demand and reuses it while it stays valid. settingGoogleAdid reads the advertising id on a
 * background thread and, using that crypto info, uploads encrypted identifiers only when their
 * hashes differ from the ones saved in preferences. setJoypleAuthInfo and setPaymentLimitConfig
 * turn server JSON into login UI and payment limit models, and a QA override stored in shared
 * preferences takes priority.
 */
package com.galvano.platform.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.galvano.platform.account.JoypleAuthInfo;
import com.galvano.platform.account.JoypleDisplayType;
import com.galvano.platform.account.JoypleThemeType;
import com.galvano.platform.account.JoypleUIInfo;
import com.galvano.platform.account.idp.info.IIdpAuthInfo;
import com.galvano.platform.account.idp.info.JoypleEmailAuthInfo;
import com.galvano.platform.account.idp.info.JoypleGoogleAuthInfo;
import com.galvano.platform.account.net.JoypleAccountAPI;
import com.galvano.platform.account.net.Profile;
import com.galvano.platform.billing.ui.limit.JoyplePaymentLimitConfig;
import com.galvano.platform.billing.ui.limit.JoyplePaymentLimitItem;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.eJoypleScreenOrientation;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.collection.JoypleLogManager;
import com.galvano.platform.common.notice.maintenance.MaintenanceManager;
import com.galvano.platform.common.policy.model.JoypleUserPolicyInfo;
import com.galvano.platform.common.policy.model.PolicyUIType;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.server.JoypleServerService;
import com.galvano.platform.common.server.Server;
import com.galvano.platform.common.utils.CodecUtils;
import com.galvano.platform.common.utils.CryptoInfo;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.user.JoypleGameCharacter;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoypleGameInfoManager {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleGameInfoManager.class);

    /**
     * Stays LIVE until setCurrentServer changes it; nothing in this class derives it from the
     * branch URL.
     */
    private Server mCurrentServer = Server.LIVE;
    /**
     * Stays -1 until initialize runs, so requests built before that (such as the community URL's
     * "gcode") carry -1.
     */
    private int mGameCode = -1;
    /**
     * Set by initialize and sent as the "c" parameter of the advertising id collection request.
     */
    private String mClientSecret = "";
    private Market mMarket;
    /**
     * Volatile because initializeContext writes it on the caller's thread, while the advertising
     * id task reads it on a COMMON worker thread.
     */
    private volatile Context mMainContext;
    /**
     * Holds only the email provider until registerAuthProviders replaces the whole array; index 0
     * is always an email provider.
     */
    private IIdpAuthInfo[] mIdpAuthProviders = {new JoypleEmailAuthInfo()};
    private String mPackageName;
    private String mGameVer = "";
    /**
     * Raw advertising id, which is blanked when tracking is limited; callers should read it
     * through getGoogleAdid, which also checks the tracking flag.
     */
    private String mGoogleAdid = "";
    private boolean mGoogleAdidTrackingEnabled = true;
    /**
     * Null until requestKeyInfo builds it; initialize clears it so the next requestCrytInfo
     * fetches fresh key info from the server.
     */
    private CryptoInfo mCryptoInfo;
    /**
     * initialize fills this from the device only when it is empty, so a value set through
     * setJoypleLanguage before initialize is kept.
     */
    private String mJoypleLanguage = "";
    private boolean mbEnableVTC = false;
    private boolean mbIsSandbox = false;
    /**
     * This and most fields below whose getters have no setter are overwritten by requestKeyInfo; a
     * key missing from the server payload becomes false or 0, not the default shown here.
     */
    private boolean mbUseAccountLinkUIByDuplicate = true;
    private boolean mbEnableDuplicate = false;
    private String mCountryCode = "";
    private String mCountryCodeByMcc = "";
    private eJoypleScreenOrientation mWebviewOrientation = eJoypleScreenOrientation.AUTO;
    private eJoypleScreenOrientation mHelpdeskWebviewOrientation = eJoypleScreenOrientation.AUTO;
    private boolean mbIsChinaBuild = false;
    private boolean mbEnableChineseRelaNameDuplicate = true;
    private String mKakaoPlayerId = "";
    private boolean mbOneStoreIapRelease = true;
    private boolean mbGalaxyStoreIapRelease = true;
    private String mCustomerGameNickName = "";
    private String mCustomerGameServerName = "";
    private String mCustomerUserFieldsJson = "";

    /**
     * Kept within 0..1 by setIAAVolume.
     */
    private float mIAAVolume = 1f;

    private String mBillingCountryCode = "";

    private boolean mbEnableFBRestrictionUI = true;
    private boolean mbEnableRevokeWithdrawalUI = true;

    private PolicyUIType mPolicyUIType = PolicyUIType.CHECK_BOX_TERMS;
    private boolean mbShowPolicyOnSignUp = true;

    private JoypleGameCharacter mCurGameCharacterInfo;

    private boolean mbCountrySelectRequired = false;
    /**
     * Both periods stay 0 until requestKeyInfo reads them from the server; this class does not say
     * what unit they use.
     */
    private int mWithdrawalGracePeriod = 0;
    private int mAuthUnlinkLimitPeriod = 0;
    private AuthType mRevokeWithdrawalAuthType = AuthType.GOOGLE;

    private String mUserCountryCode = "";

    /**
     * Optional overrides for the user key; when empty, the getters fall back to the logged-in user
     * key from Profile.
     */
    private String mIAAUserKey;
    private String mIAACharacterId;
    private String mBillingUser;
    private boolean mbShowNightPush = false;
    private boolean mbShowAdPush = false;

    private String mPolicyCompany = "";
    private boolean mbAgeVerificationEnable = false;

    private List<JoypleUserPolicyInfo> mPolicyInfo;
    private List<JoypleUserPolicyInfo> mImmediatePolicyInfo;
    private JoypleAuthInfo mJoypleAuthInfo;
    private JoyplePaymentLimitConfig mPaymentLimitConfig;

    /**
     * Holder idiom: the JVM creates INSTANCE the first time GameInfoManagerHolder is touched, so
     * creation is lazy and thread-safe without locking.
     */
    public static JoypleGameInfoManager GetInstance()
    {
        return GameInfoManagerHolder.INSTANCE;
    }

    /**
     * Package-private entry point. It can run again; each call overwrites the identity fields and
     * drops the cached crypto info, but the context and language keep their first values.
     */
    void initialize(Activity activity, String secKey, int gameCode, Market market) {
        mGameCode = gameCode;
        mClientSecret = secKey;
        mMarket = market;
        mPackageName = activity.getPackageName();

        // Forces requestCrytInfo to refetch key info instead of serving a value cached for an
        // earlier game code or secret.
        mCryptoInfo = null;

        // Must run before any network or advertising id work, because those paths read
        // mMainContext.
        initializeContext(activity);

        if(TextUtils.isEmpty(mJoypleLanguage)){
            mJoypleLanguage = DeviceUtilsManager.getDeviceLanguage(activity);
        }

        try {
            // The version name comes from the manifest; if the package lookup fails, the version
            // is left empty rather than the error being thrown.
            mGameVer = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            mGameVer = "";
        }
    }

    /**
     * Serves the cached CryptoInfo synchronously when it passes isValidCrypto; otherwise it
     * fetches global server info for the server matched from the branch URL and answers through cb
     * asynchronously.
     */
    public void requestCrytInfo(IJoypleResultCallback<CryptoInfo> cb) {
        if (null != this.mCryptoInfo && this.mCryptoInfo.isValidCrypto()) {
            if (null != cb) {
                cb.onResult(JoypleResult.GetSuccessResult(this.mCryptoInfo));
            }
            return;
        }

        // The response must contain an "sdk" object; requestKeyInfo applies all of its settings as
        // a side effect, so this call also refreshes the flags, orientations and log level, not
        // only the keys.
        JoypleServerService.RequestGlobalServerInfo(Server.findByURL(JoypleServer.getInstance().getBranchUrl()), "sdk", result -> {
            if(!result.isSuccess()){
                cb.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                return;
            }

            try {
                requestKeyInfo(result.getContent().getJSONObject("sdk"));
                // Returns whatever requestKeyInfo just built; isValidCrypto is not checked again
                // on this path.
                cb.onResult(JoypleResult.GetSuccessResult(this.mCryptoInfo));
            } catch (JSONException e) {
                // getJSONObject throws when "sdk" is missing or is not an object, and that case is
                // reported as a JSON parse error.
                cb.onResult(JoypleResult.GetFailResult(ServerResponseHandler.JSON_PARSE_ERROR, "JOYPLE_SERVER_JSON_PARSE_ERROR"));
                e.printStackTrace();
            }
        });
    }

    /**
     * GET request to the common server's /community/url, with the game code and the current
     * language. On success it hands back the "url" field, which optString turns into an empty
     * string when the field is absent. A null handler is allowed and the result is then dropped.
     */
    public void requestCommunityUrl(final IJoypleResultCallback<String> handler){
        String communityServerUrl = JoypleServer.getInstance().getCommonServerUrl() + "/community/url";
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(communityServerUrl)
                .method(HttpMethod.GET)
                .addParameter("gcode", mGameCode)
                .addParameter("lan", mJoypleLanguage)
                .build();

        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "getCommunityUrl", result -> {

            if(!result.isSuccess()){
                if(handler != null){
                    handler.onResult(JoypleResult.GetFailResult(result));
                }
            }else {
                String url = result.getContent().optString("url");
                if(handler != null){
                    handler.onResult(JoypleResult.GetSuccessResult(url));
                }
            }
        }));
    }


    /**
     * One-shot lookup: once a code is stored, later calls return at once. A failed request leaves
     * the field empty, so the next call tries again. The result arrives asynchronously, so
     * getCountryCode may still be empty right after this call.
     */
    public void settingCountryCode(){
        if(!ObjectUtils.isEmpty(mCountryCode)){
            return;
        }
        JoypleCommonService.GetInstance().requestCountryCode("", (result) -> {
            if (result.isSuccess()) {
                mCountryCode = result.getContent();
            }
        });
    }

    /**
     * Caches the first successful answer for any MCC; a later call with a different MCC does not
     * replace it, because the non-empty check returns first.
     */
    public void settingCountryCodeByMcc(String mcc){
        if(!ObjectUtils.isEmpty(mCountryCodeByMcc)){
            return;
        }
        JoypleCommonService.GetInstance().requestCountryCode(mcc, (result) -> {
            if (result.isSuccess()) {
                mCountryCodeByMcc = result.getContent();
            }
        });
    }

    /**
     * Collects the advertising id for userkey. It needs a non-empty key and the ads identifier
     * library on the classpath. The device lookup runs off the calling thread because
     * getAdvertisingIdInfo blocks.
     */
    public void settingGoogleAdid(String userkey){
        if(ObjectUtils.isEmpty(userkey)) {
            JoypleLogger.d(TAG + "UserKey is empty!!!");
            return;
        }

        try {
            // Checks whether the class is present, so that apps built without the ads identifier
            // library skip collection instead of failing on the first AdvertisingIdClient call.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        } catch (ClassNotFoundException e) {
            JoypleLogger.d(TAG + "get google AdvertisingId failed");
            return;
        }

        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.COMMON, new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mMainContext);
                    mGoogleAdid = adInfo.getId();
                    // The flag is the inverse of the platform's limit-ad-tracking setting.
                    mGoogleAdidTrackingEnabled = !adInfo.isLimitAdTrackingEnabled();
                    JoypleLogger.d(TAG + "Google Adid : %s, GoogleAdidTrackingEnabled : %s", mGoogleAdid, mGoogleAdidTrackingEnabled);

                    // Collection needs both a non-empty advertising id and a non-empty device id;
                    // otherwise it only logs.
                    if(!ObjectUtils.isEmpty(mGoogleAdid) && !ObjectUtils.isEmpty(DeviceUtilsManager.getJoypleDeviceId(mMainContext))) {
                        if(!mGoogleAdidTrackingEnabled) {
                            // When tracking is limited the id is blanked before hashing, so
                            // switching the setting changes the stored hash and causes a new
                            // upload.
                            mGoogleAdid = "";
                        }

                        // These SHA-256 hashes are compared with the ones saved after the last
                        // successful upload; only the hashes are persisted, never the raw id or
                        // user key.
                        String sGoogleAdviertisingId    = CodecUtils.Sha256hash(mGoogleAdid);
                        String savedAdvertisingId       = JoypleSharedPreferenceManager.getHashAdvertisingId(mMainContext);
                        String newUserKey               = CodecUtils.Sha256hash(userkey);
                        String savedUserkey             = JoypleSharedPreferenceManager.getHashUserkey(mMainContext);

                        // Nothing to send if the same adid and user key were already collected
                        if(sGoogleAdviertisingId.equals(savedAdvertisingId) && newUserKey.equals(savedUserkey)) {
                            JoypleLogger.d(TAG + "preferenceAdid && preferenceUserKey && preferenceGoogleAdidTrackingEnabled equal!!");
                            return;
                        }

                        // Key info is needed because the user key, the device id and the
                        // advertising id are AES-encrypted with the CryptoInfo before sending.
                        requestCrytInfo(new IJoypleResultCallback<CryptoInfo>() {
                            @Override
                            public void onResult(JoypleResult<CryptoInfo> result) {
                                try {
                                    if (!result.isSuccess()) {
                                        JoypleLogger.d(TAG + "RequestCrytInfo is failed");
                                        return;
                                    }

                                    String encryptedUserkey = CryptoUtil.AesEncryptWithCryptoInfo(userkey, result.getContent());
                                    String encryptedUdid = CryptoUtil.AesEncryptWithCryptoInfo(DeviceUtilsManager.getJoypleDeviceId(mMainContext), result.getContent());

                                    // Stays empty when tracking is limited; adid_state reports 1
                                    // or 0 next to it.
                                    String encryptedAdid = "";
                                    if(mGoogleAdidTrackingEnabled) {
                                        encryptedAdid = CryptoUtil.AesEncryptWithCryptoInfo(mGoogleAdid, result.getContent());
                                    }

                                    JoypleHttpRequest joypleHttpRequest = new JoypleHttpRequest.Builder(JoypleAccountAPI.ADVERTISINGID_COLLECT_URI)
                                            .method(HttpMethod.POST)
                                            .requestType(HttpRequestType.API)
                                            .addParameter("c", GetInstance().getClientSecret())
                                            .addParameter("userkey", encryptedUserkey)
                                            .addParameter("udid", encryptedUdid)
                                            .addParameter("adid", encryptedAdid)
                                            .addParameter("adid_state", mGoogleAdidTrackingEnabled ? 1 : 0)
                                            .build();

                                    JoypleHttpCall.call(joypleHttpRequest, new ServerResponseHandler(TAG + "collectAdvertisingId", new IJoypleResultCallback<JSONObject>() {
                                        @Override
                                        public void onResult(JoypleResult<JSONObject> result) {

                                            if(!result.isSuccess()){
                                                JoypleLogger.i(TAG + "collectAdvertisingId, errorCode:%d, errorMessage:%s", result.getErrorCode(), result.getErrorMessage());
                                                return;
                                            }
                                            JoypleLogger.i(TAG + "collectAdvertisingId onComplete called");
                                            // Hashes are saved only after the server accepts the
                                            // upload, so a failed request is retried on the next
                                            // settingGoogleAdid call.
                                            JoypleSharedPreferenceManager.setHashAdvertisingId(mMainContext, sGoogleAdviertisingId);
                                            JoypleSharedPreferenceManager.setHashUserkey(mMainContext, newUserKey);
                                        }
                                    }));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    }else{
                        JoypleLogger.d(TAG + "Google Adid or androidId is empty!!");
                    }
                }
                catch (Exception e)
                {
                }
            }
        });
    }

    /**
     * Rebuilds the provider array with a fresh email provider first, followed by each given
     * provider whose provider id is non-empty, in the order given. Example: passing A (id "x") and
     * B (empty id) sizes the array at 3, index ends at 2, and copyOf trims the result to [email,
     * A]. Each call replaces all providers registered earlier; a null argument leaves the current
     * array untouched.
     */
    public void registerAuthProviders(IIdpAuthInfo... idpAuthProviders)
    {
        if(idpAuthProviders == null)
        {
            return;
        }

        // The email provider always comes first
        IIdpAuthInfo[] authProviders = new IIdpAuthInfo[1 + idpAuthProviders.length];
        authProviders[0] = new JoypleEmailAuthInfo();

        int index = 1;
        for(IIdpAuthInfo idpAuthInfo : idpAuthProviders)
        {
            if (!TextUtils.isEmpty(idpAuthInfo.getAuthProviderId())) {
                authProviders[index] = idpAuthInfo;
                index+= 1;
            }
        }
        mIdpAuthProviders = Arrays.copyOf(authProviders, index);
    }

    public IIdpAuthInfo[] getAuthProviders()
    {
        return mIdpAuthProviders;
    }

    /**
     * Returns the first registered provider whose AuthType matches, or null if there is none.
     */
    public IIdpAuthInfo getAuthProvider(AuthType authType) {
        for(IIdpAuthInfo idpAuthInfo : mIdpAuthProviders)
        {
            if(idpAuthInfo.getAuthType() == authType)
            {
                return idpAuthInfo;
            }
        }
        return null;
    }

    /**
     * A registered provider counts as enabled, except that VTC also needs the flag set by
     * setVTCEnabled; an unregistered type is always false.
     */
    public boolean enableAuthProvider(AuthType authType) {
        for(IIdpAuthInfo idpAuthInfo : mIdpAuthProviders)
        {
            if(idpAuthInfo.getAuthType() == authType)
            {
                if(authType == AuthType.VTC)
                {
                    return GetInstance().getVTCEnabled();
                }
                else
                {
                    return true;
                }

            }
        }
        return false;
    }

    public void setCurrentServer(Server curServer) {
        mCurrentServer = curServer;
    }


    public Server getCurrentServer() {
        return mCurrentServer;
    }

    public void setCustomerValue(String gameNickName, String gameServerName, String userFieldsStr) {
        this.mCustomerGameNickName = gameNickName;
        this.mCustomerGameServerName = gameServerName;
        this.mCustomerUserFieldsJson = userFieldsStr;
    }

    public String getCustomerGameNickName() {
        return mCustomerGameNickName;
    }

    public String getCustomerGameServerName() {
        return mCustomerGameServerName;
    }

    public String getCustomerUserFieldsJson() {
        return mCustomerUserFieldsJson;
    }

    public boolean isForeground() {
        return JoypleLifeCycleManager.getInstance().isForeground();
    }

    /**
     * True when the device MCC is "450"; otherwise it falls back to the cached country code,
     * compared case-insensitively with "kr", which is empty until settingCountryCode succeeds.
     */
    public boolean isKorea() {
        if(DeviceUtilsManager.GetInstance().getMcc().equals("450"))
        {
            return true;
        }
        else
        {
            return mCountryCode.equalsIgnoreCase("kr");
        }
    }

    public String getCountryCode(){
        return mCountryCode;
    }

    public String getCountryCodeByMcc(){
        return mCountryCodeByMcc;
    }

    public Context getMainContext() {
        return mMainContext;
    }


    public int getGameCode() {
        return mGameCode;
    }

    public String getClientSecret() {
        return mClientSecret;
    }

    public Market getMarket() {
        return mMarket;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getGameVer() {
        return mGameVer;
    }

    /**
     * Returns empty while tracking is limited, even if a raw id was read.
     */
    public String getGoogleAdid() {
        return mGoogleAdidTrackingEnabled ? mGoogleAdid : "";
    }

    /**
     * Lowercases with the English locale so the result does not depend on the device locale's
     * casing rules, then maps "vn" to "vi"; for example "VN" becomes "vn" and then "vi".
     */
    public void setJoypleLanguage(String language) {
        mJoypleLanguage = language.toLowerCase(Locale.ENGLISH);
        if(mJoypleLanguage.equals("vn")){
            mJoypleLanguage="vi";
        }
    }

    public String getJoypleLanguage() {
        return mJoypleLanguage;
    }

    public void setVTCEnabled(boolean enable, boolean isSandbox) {
        mbEnableVTC = enable;
        mbIsSandbox = isSandbox;
    }

    public boolean getVTCEnabled() {
        return mbEnableVTC;
    }

    public boolean isVTCSandbox() {
        return mbIsSandbox;
    }

    public boolean isUIAccountLinkByDuplicate() {
        return mbUseAccountLinkUIByDuplicate;
    }

    public boolean isEnableDuplicate() {
        return mbEnableDuplicate;
    }

    public eJoypleScreenOrientation getWebviewOrientation(){
        return mWebviewOrientation;
    }

    public eJoypleScreenOrientation getHelpdeskWebviewOrientation(){
        return mHelpdeskWebviewOrientation;
    }

    public void setChinaBuild(boolean enable) {
        mbIsChinaBuild = enable;
    }

    public boolean isChinaBuild() {
        return mbIsChinaBuild;
    }

    public void setUseChineseRealNameDuplicate(boolean enable){
        mbEnableChineseRelaNameDuplicate = enable;
    }

    public boolean isEnableChineseRelaNameDuplicate(){
        return mbEnableChineseRelaNameDuplicate;
    }


    public void setKakaoPlayerId(String playerId) {
        mKakaoPlayerId = playerId;
    }

    public String getKakaoPlayerId() {
        return mKakaoPlayerId;
    }

    public void setOneStoreIapRelease(boolean release) {
        mbOneStoreIapRelease = release;
    }

    public boolean isOneStoreIapRelease() {
        return mbOneStoreIapRelease;
    }

    public void setGalaxyStoreIapRelease(boolean release) { mbGalaxyStoreIapRelease = release; }

    public boolean isGalaxyStoreIapRelease() { return mbGalaxyStoreIapRelease; }

    public void setEnableFBRestrictionUI(boolean enable) {
        mbEnableFBRestrictionUI = enable;
    }

    public boolean isEnableFBRestrictionUI() {
        return mbEnableFBRestrictionUI;
    }

    public void setEnableRevokeWithdrawalUI(boolean enable) {
        mbEnableRevokeWithdrawalUI = enable;
    }

    public boolean isEnableRevokeWithdrawalUI() {
        return mbEnableRevokeWithdrawalUI;
    }

    /**
     * Plain substring test on the branch URL; an empty URL gives false, and this check and
     * isLiveServer can both be false.
     */
    public boolean isQAServer() {
        String brachURL = JoypleServer.getInstance().getBranchUrl();
        if (ObjectUtils.isEmpty(brachURL)) {
            return false;
        }
        return brachURL.contains("joyple-qa");
    }

    public boolean isLiveServer() {
        String brachURL = JoypleServer.getInstance().getBranchUrl();
        if (ObjectUtils.isEmpty(brachURL)) {
            return false;
        }
        return brachURL.contains("gbranch.joycityglobal");
    }

    public void setCurGameCharacterInfo(JoypleGameCharacter gameCharacterInfo) {
        mCurGameCharacterInfo = gameCharacterInfo;
    }

    public JoypleGameCharacter getCurGameCharacterInfo() {
        return mCurGameCharacterInfo;
    }

    public float getIAAVolume() {
        return mIAAVolume;
    }

    /**
     * Clamps to the range 0..1, for example 1.5 becomes 1.0 and -0.2 becomes 0.0.
     */
    public void setIAAVolume(float volume) {
        if (volume <= 0) volume = 0.0f;
        if (volume >= 1) volume = 1.0f;
        mIAAVolume = volume;
    }

    public String getBillingCountryCode() {
        return mBillingCountryCode;
    }

    public void setBillingCountryCode(String countryCode) {
        mBillingCountryCode = countryCode;
    }

    /**
     * Overrides read by getIAAUserKey and getIAAGameCharacterInfo; passing empty strings restores
     * their fallbacks.
     */
    public void setUserInfo(String userKey, String characterId) {
        mIAAUserKey = userKey;
        mIAACharacterId = characterId;
    }

    /**
     * Returns the raw override with no fallback, unlike getIAAUserKey.
     */
    public String getUserFirebaseId() {
        return mIAAUserKey;
    }

    public String getIAAUserKey() {
        return TextUtils.isEmpty(mIAAUserKey) ? Profile.INSTANCE.getLoginUserKey() : mIAAUserKey;
    }

    public void setBillingUserInfo(String userKey) {
        mBillingUser = userKey;
    }

    public String getBillingUser() {
        return (TextUtils.isEmpty(mBillingUser)) ? Profile.INSTANCE.getLoginUserKey() : mBillingUser;
    }

    /**
     * Prefers the billing user (or its login-key fallback). The IAA key is used only when that is
     * empty, which in practice needs both mBillingUser and the login user key to be empty, and
     * then getIAAUserKey returns mIAAUserKey if it is set.
     */
    public String getFirebaseAnalyticsUserKey() {
        String billingUser = getBillingUser();
        if (TextUtils.isEmpty(billingUser)) {
            return getIAAUserKey();
        } else {
            return billingUser;
        }
    }

    /**
     * With an override id it builds a character that carries only that id, with blank strings and
     * 0 for the rest; otherwise it returns the character stored through setCurGameCharacterInfo,
     * which may be null.
     */
    public JoypleGameCharacter getIAAGameCharacterInfo() {
        if (TextUtils.isEmpty(mIAACharacterId))
            return JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();
        else
            return new JoypleGameCharacter(mIAACharacterId, "", "", "", 0, "");
    }

    public List<JoypleUserPolicyInfo> getPolicyInfo() {
        return mPolicyInfo;
    }

    public void setPolicyInfo(List<JoypleUserPolicyInfo> policyInfo) {
        this.mPolicyInfo = policyInfo;
    }

    public List<JoypleUserPolicyInfo> getImmediatePolicyInfo() {
        return mImmediatePolicyInfo;
    }

    public void setImmediatePolicyInfo(List<JoypleUserPolicyInfo> policyInfo) {
        this.mImmediatePolicyInfo = policyInfo;
    }

    public CryptoInfo getCryptoInfo() {
        return mCryptoInfo;
    }

    public JoypleAuthInfo getJoypleAuthInfo() {
        return mJoypleAuthInfo;
    }

    public JoyplePaymentLimitConfig getPaymentLimitConfig() {
        return mPaymentLimitConfig;
    }

    public void setPolicyUIType(PolicyUIType type) {
        this.mPolicyUIType = type;
    }

    public PolicyUIType getPolicyUIType() {
        return this.mPolicyUIType;
    }

    public boolean isShowPolicyOnSignUp() {
        return mbShowPolicyOnSignUp;
    }

    public boolean isRequiredCountrySelect() {
        return mbCountrySelectRequired;
    }

    public int getWithdrawalGracePeriod() {
        return mWithdrawalGracePeriod;
    }

    public int getAuthUnlinkLimitPeriod() {
        return mAuthUnlinkLimitPeriod;
    }

    public AuthType getRevokeWithdrawalAuthType() {
        return mRevokeWithdrawalAuthType;
    }

    public void setRevokeWithdrawalAuthType(AuthType authType) {
        mRevokeWithdrawalAuthType = authType;
    }

    public void setUserCountryCode(String countryCode) {
        this.mUserCountryCode = countryCode;
    }

    public String getUserCountryCode() {
        return this.mUserCountryCode;
    }

    public void setNightPush(Boolean isEnable) {
        this.mbShowNightPush = isEnable;
    }

    public Boolean getNightPush() {
        return this.mbShowNightPush;
    }

    public void setAdPush(Boolean isEnable) {
        this.mbShowAdPush = isEnable;
    }

    public Boolean getAdPush() {
        return this.mbShowAdPush;
    }

    public void setPolicyCompany(String policyCompanyText) {
        mPolicyCompany = policyCompanyText;
    }

    public String getPolicyCompany() {
        return mPolicyCompany;
    }

    public boolean isAgeVerificationEnable() {
        return mbAgeVerificationEnable;
    }

    private static final class GameInfoManagerHolder {
        public static final JoypleGameInfoManager INSTANCE = new JoypleGameInfoManager();
    }

    /**
     * Keeps only the first non-null context and ignores later calls. It stores the application
     * context when one is available, so the singleton does not hold on to the Activity.
     */
    private void initializeContext(Context context)
    {
        JoypleLogger.d(TAG + "applicationContext start");

        if (context != null && mMainContext == null) {
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                JoypleLogger.d(TAG + "applicationContext not null");
            }
            else
            {
                JoypleLogger.d(TAG + "applicationContext is null");
            }

            mMainContext = appContext != null ? appContext : context;
        }
    }

    /**
     * Applies the server's "sdk" settings. A null argument changes nothing. Missing keys fall back
     * to the given defaults (maintenance notice 2, log level 1) or else to false, 0 or "", so an
     * absent "terms_immediate_exposure" turns policy-on-sign-up off even though the field starts
     * as true.
     */
    public void requestKeyInfo(JSONObject sdkInfo) {
        if (null == sdkInfo) {
            return;
        }

        MaintenanceManager.GetInstance().setMaintenanceNoticeState(sdkInfo.optInt("service_maintenance_notice", 2));
        mbUseAccountLinkUIByDuplicate = sdkInfo.optBoolean("account_link_joyple_ui");
        mbEnableDuplicate = sdkInfo.optBoolean("account_link_duplication");
        mWebviewOrientation = eJoypleScreenOrientation.FindByJoypleScreenValue(sdkInfo.optInt("webview_rotation"));
        mHelpdeskWebviewOrientation = eJoypleScreenOrientation.FindByJoypleScreenValue(sdkInfo.optInt("helpdesk_webview_rotation"));
        // valueOfPolicyUIType decides the type for an empty or unknown "terms_type".
        mPolicyUIType = PolicyUIType.valueOfPolicyUIType(sdkInfo.optString("terms_type"));
        mbShowPolicyOnSignUp = sdkInfo.optBoolean("terms_immediate_exposure");
        mbCountrySelectRequired = sdkInfo.optBoolean("country_selection_required");
        mWithdrawalGracePeriod = sdkInfo.optInt("withdrawal_grace_period");
        mAuthUnlinkLimitPeriod = sdkInfo.optInt("auth_unlink_limit_period");
        mbAgeVerificationEnable = sdkInfo.optBoolean("age_verification_enable");
        // Starts log collection at the level the server sends.
        JoypleLogManager.getInstance().startWithLogLevel(sdkInfo.optInt("log_level", 1));
        // Built last, from the "t", "k" and "i" fields; a missing field becomes 0 or an empty
        // string, and requestCrytInfo's cache check then relies on isValidCrypto.
        mCryptoInfo = new CryptoInfo(sdkInfo.optInt("t"), sdkInfo.optString("k"), sdkInfo.optString("i"));
    }


    /**
     * A null argument still stores an empty config, with no currency and no items, so
     * getPaymentLimitConfig returns non-null after any call.
     */
    public void setPaymentLimitConfig(JSONObject configJson) {
        if(configJson == null){
            mPaymentLimitConfig = new JoyplePaymentLimitConfig("", new ArrayList<JoyplePaymentLimitItem>());
            return;
        }
        String currency_code = configJson.optString("currency_code");
        List<JoyplePaymentLimitItem> items = new ArrayList<>();

        JSONArray limits = configJson.optJSONArray("payment_limits");
        if(limits != null){
            for(int i = 0; i < limits.length(); i+=1){
                // Entries that are not JSON objects are skipped; missing fields default to an
                // empty label, price 0 and not selected.
                JSONObject item = limits.optJSONObject(i);
                if(item != null){
                    String label = item.optString("label", "");
                    double price = item.optDouble("price", 0);
                    boolean selected = item.optBoolean("selected", false);
                    // A negative price means no limit
                    if(price < 0){
                        // The label is replaced with the localized "pay_limit_none" string or its
                        // built-in fallback, while the negative price itself is kept on the item;
                        // for example {"label":"A","price":-1} yields the localized label with
                        // price -1.
                        label = LanguageDataAdapter.GetInstance().getString("pay_limit_none", "한도 없음");
                    }
                    JoyplePaymentLimitItem jItem = new JoyplePaymentLimitItem(label, price, selected);
                    items.add(jItem);
                }
            }
        }

        mPaymentLimitConfig = new JoyplePaymentLimitConfig(currency_code, items);
    }

    /**
     * Builds the login UI model. The channel id always comes from the server JSON; the theme and
     * the UI list come from the QA override when it supplies them. A null argument stores an empty
     * model with the DARK theme.
     */
    public void setJoypleAuthInfo(JSONObject configJson) {
        String channel_id = "";
        if(configJson == null){
            mJoypleAuthInfo = new JoypleAuthInfo(channel_id, new ArrayList<JoypleUIInfo>(), JoypleThemeType.DARK);
            return;
        }

        if(configJson.has("provider")){
            JSONObject provider = configJson.optJSONObject("provider");
            if(provider != null && provider.has("line")){
                JSONObject line = provider.optJSONObject("line");
                if(line != null){
                    channel_id = line.optString("channel_id");
                }
            }
            // the game's Google web client id: the GOOGLE provider of Google sign-in and Play Games' server auth code
            JSONObject google = provider == null ? null : provider.optJSONObject("google");
            if(google != null){
                // registerAuthProviders replaces the whole array, so this leaves just the email
                // and Google providers and drops any providers registered earlier.
                registerAuthProviders(new JoypleGoogleAuthInfo(google.optString("web_client_id")));
            }
        }

        // QA override stored in preferences takes precedence over the server config
        JSONObject authTestDat = getAuthTestData(mMainContext);
        JSONObject targetAuthInfo = (authTestDat != null) ? authTestDat : configJson;
        JoypleLogger.d(TAG + "targetAuthInfo: %s", targetAuthInfo.toString());

        String themeStr = targetAuthInfo.optString("theme");
        // An empty theme in the override falls back to the server's theme.
        if(ObjectUtils.isEmpty(themeStr)) {
            themeStr = configJson.optString("theme");
        }

        JoypleThemeType theme_type = JoypleThemeType.valueOfTheme(themeStr);

        JSONArray array = targetAuthInfo.optJSONArray("ui");
        // An override with no or empty "ui" falls back to the server list, and then to an empty
        // array, so the loop below always has an array.
        if(array == null || array.length() == 0){
            array = configJson.optJSONArray("ui");
            if(array == null || array.length() == 0){
                array = new JSONArray();
            }
        }

        List<JoypleUIInfo> uis = new ArrayList<>();
        for(int i = 0; i < array.length(); i++){
            JSONObject ui = array.optJSONObject(i);
            if(ui != null){
                // Missing fields become 0 or ""; valueOfDisplay decides the display type for
                // unknown strings.
                int login_type_code = ui.optInt("login_type_code");
                String login_type = ui.optString("login_type");

                String display_type_str = ui.optString("display_type");
                JoypleDisplayType display_type = JoypleDisplayType.valueOfDisplay(display_type_str);

                JoypleUIInfo uiItem = new JoypleUIInfo(login_type_code, login_type, display_type);
                uis.add(uiItem);
            }
        }

        mJoypleAuthInfo = new JoypleAuthInfo(channel_id, uis, theme_type);
    }

    /**
     * Reads the QA override from the app's private preferences file named after the package plus
     * PRE_NAME. The stored value is URL-decoded, parsed as JSON, and its "auth" object is
     * returned. A missing value or any decode or parse failure returns null.
     */
    private JSONObject getAuthTestData(Context context){

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + PRE_NAME, Context.MODE_PRIVATE);
        String pref = prefs.getString(AUTH_UI_TEST, null);
        if(ObjectUtils.isEmpty(pref)){
            return null;
        }

        try{
            String decode = URLDecoder.decode(pref, "UTF-8");

            JSONObject authTestData = new JSONObject(decode);
            return authTestData.getJSONObject("auth");
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same preferences file and decoding as getAuthTestData, but under the external purchase key,
     * and it returns the whole decoded object instead of a sub-object.
     */
    public JSONObject getExteralPurchaseData(Context context){

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + PRE_NAME, Context.MODE_PRIVATE);
        String pref = prefs.getString(EXTERNAL_PURCHASE_TEST, null);
        if(ObjectUtils.isEmpty(pref)){
            return null;
        }

        try{
            String decode = URLDecoder.decode(pref, "UTF-8");

            return new JSONObject(decode);
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Suffix appended to the package name to form the preferences file name; the two keys below
     * select the stored test values.
     */
    private static final String PRE_NAME = ".v2.playerprefs";
    private static final String EXTERNAL_PURCHASE_TEST = "joyple_external_purchase_test";
    private static final String AUTH_UI_TEST = "joyple_sdk_qa_auth_ui";
}
