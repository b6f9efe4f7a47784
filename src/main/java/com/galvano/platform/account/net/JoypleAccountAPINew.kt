package com.galvano.platform.account.net

import com.galvano.platform.account.JoypleSession
import com.galvano.platform.account.model.JoypleDevice
import com.galvano.platform.account.model.JoypleGame
import com.galvano.platform.account.model.JoypleProfile
import com.galvano.platform.account.model.JoypleService
import com.galvano.platform.account.model.JoypleToken
import com.galvano.platform.account.model.JoypleUser
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.internal.net.JoypleHttpCallNew
import com.galvano.platform.common.internal.net.JoypleHttpRequest
import com.galvano.platform.common.internal.net.http.HttpMethod
import com.galvano.platform.common.internal.net.http.HttpRequestType
import com.galvano.platform.common.server.JoypleServer
import com.galvano.platform.common.utils.DeviceUtilsManager
import org.json.JSONObject

/**
 * The account server's calls. Each one blocks until the answer is in, so none may run on the main
 * thread. Calls about the logged-in account send its access token.
 */
object JoypleAccountAPINew {
    private val accountUrl: String
        get() = JoypleServer.getInstance().accountServerUrl

    /** A tag on the logged-in user. */
    fun registerTag(key: String, value: String): JoypleResult<JSONObject> =
        registerTag(Profile.getLoginUserKey(), key, value)

    fun registerTag(userKey: String, key: String, value: String): JoypleResult<JSONObject> =
        call("/user/tag", mapOf("userkey" to userKey, "key" to key, "value" to value))

    /** Links the provider account described by account to the logged-in account. */
    fun reqeustLink(account: Map<String, Any?>): JoypleResult<JSONObject> = call("/link", account)

    fun requestUnLink(authType: AuthType): JoypleResult<JSONObject> =
        call("/unlink", mapOf("login_type" to authType.loginType))

    /** The other account that the provider account described by account belongs to. */
    fun requestVerityAccount(account: Map<String, Any?>): JoypleResult<JSONObject> = call("/verify", account)

    /** Merges the logged-in account and the verified one into the selected one of the two. */
    fun requestMergeAccount(authType: AuthType, selectedUserKey: String, verifiedUserKey: String): JoypleResult<JSONObject> =
        call("/merge", mapOf("login_type" to authType.loginType, "selected_userkey" to selectedUserKey, "verified_userkey" to verifiedUserKey))

    fun requestLogout(): JoypleResult<JSONObject> = call("/logout", emptyMap())

    fun requestWithdraw(): JoypleResult<JSONObject> = call("/withdraw", emptyMap())

    /** Whether the account is in this game, has agreed to the terms and (email) gave its password. */
    fun requestCheckAccount(type: HttpRequestType, account: Map<String, Any?>): JoypleResult<JSONObject> =
        call("/auth/check", account, type)

    /** New tokens for the session's refresh token. */
    fun requestAutoJoypleAuth(account: Map<String, Any?>): JoypleResult<JoypleToken> =
        token("/auth/refresh", account + ("refresh_token" to JoypleSession.getInstance().refreshToken), HttpRequestType.AUTHORIZATION)

    /** Creates an email account and logs it in. */
    fun requestJoypleJoin(account: Map<String, Any?>): JoypleResult<JoypleToken> =
        token("/auth/join", account, HttpRequestType.COMMON)

    fun requestJoypleAuth(account: Map<String, Any?>): JoypleResult<JoypleToken> =
        token("/auth", account, HttpRequestType.COMMON)

    /** The logged-in account's profile. */
    fun requestProfile(): JoypleResult<JoypleProfile> =
        request("/profile", emptyMap(), HttpRequestType.AUTHORIZATION, HttpMethod.GET) { json ->
            val user = json.optJSONObject("user_info") ?: JSONObject()
            JoypleProfile(
                JoypleUser(user.optString("userkey"), user.optString("country_code")),
                list(json, "services") {
                    JoypleService(it.optInt("service_code"), it.optString("service_type"), it.optString("third_user_id"),
                        it.optString("service_id"), it.optInt("is_connected"))
                },
                list(json, "devices") { JoypleDevice(it.optString("device_id")) },
                list(json, "games") { JoypleGame(it.optInt("game_code")) }
            )
        }

    /** The logged-in user's country. */
    fun requestUserCountryCode(): JoypleResult<String> =
        request("/user/country", emptyMap(), HttpRequestType.AUTHORIZATION, HttpMethod.GET) { it.optString("country_code") }

    /** Fails with -113 when the address is taken. */
    fun requestEmailDuplicate(email: String): JoypleResult<JSONObject> =
        call("/email/check", mapOf("email" to email), HttpRequestType.COMMON)

    /** Mails a temporary password to the address. */
    fun requestTemporaryPassword(email: String): JoypleResult<JSONObject> =
        call("/email/password", mapOf("email" to email), HttpRequestType.COMMON)

    /** Changes an email account's password from pw to newPw (account screens). */
    fun requestChangePassword(email: String, pw: String, newPw: String): JoypleResult<JSONObject> =
        call("/email/password/change", mapOf("email" to email, "pw" to pw, "new_pw" to newPw))

    /** The maintenance state: "emergency", and "maintenance" of the game for the user. */
    fun requestMaintenance(userKey: String): JoypleResult<JSONObject> =
        request("/maintenance", mapOf("userkey" to userKey), HttpRequestType.COMMON, HttpMethod.GET) { it }

    private fun token(path: String, account: Map<String, Any?>, type: HttpRequestType): JoypleResult<JoypleToken> =
        request(path, account, type, HttpMethod.POST) {
            if (it.has("access_token")) JoypleToken(it.optString("access_token"), it.optString("refresh_token")) else null
        }

    private fun call(path: String, params: Map<String, Any?>, type: HttpRequestType = HttpRequestType.AUTHORIZATION): JoypleResult<JSONObject> =
        request(path, params, type, HttpMethod.POST) { it }

    private fun <T> request(path: String, params: Map<String, Any?>, type: HttpRequestType, method: HttpMethod, mapper: (JSONObject) -> T?): JoypleResult<T> {
        val info = JoypleGameInfoManager.GetInstance()
        val request = JoypleHttpRequest.Builder(accountUrl + path)
            .method(method)
            .requestType(type)
            .addParameter("gcode", info.gameCode)
            .addParameter("c", info.clientSecret)
            .addParameter("udid", DeviceUtilsManager.GetInstance().joypleDeviceId ?: "")
            .addParameter("country", info.countryCode)
            .parameters(params.filterValues { it != null })
            .build()
        return JoypleHttpCallNew.get(request, mapper).joypleResult
    }

    private fun <T> list(json: JSONObject, key: String, item: (JSONObject) -> T): List<T> {
        val array = json.optJSONArray(key) ?: return emptyList()
        return (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(item) }
    }
}
