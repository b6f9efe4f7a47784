/*
 * Sends authorized HTTP requests to an in-game survey service to fetch one survey, post its
 * answers, list the surveys a character can take and fetch a survey's details. Each method takes
 * the base URL from getSurveyUrl, appends a path, sets up a JoypleHttpRequest builder and hands
 * the built request to JoypleHttpCallNew.get, returning that call's joypleResult. The object keeps
 * no mutable state, and the base URL is chosen again on every request. The character reaches the
 * server either in a Game-User-Info header or in the JSON body.
 */
package com.galvano.platform.survey.net

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.internal.net.JoypleHttpCallNew
import com.galvano.platform.common.internal.net.JoypleHttpRequest
import com.galvano.platform.common.internal.net.http.HttpContentType
import com.galvano.platform.common.internal.net.http.HttpMethod
import com.galvano.platform.common.internal.net.http.HttpRequestType
import org.json.JSONObject

object JoypleSurveyAPI {
    private const val LIVE_SURVEY_URI = "https://ingame-survey.example/api/surveys/"
    private const val QA_SURVEY_URI = "https://dev-ingame-survey.example/api/surveys/"
    /** The setting (a system property) that points both at another server, e.g. the backend stand-in here. */
    const val SURVEY_SERVER_SETTING = "joyple.survey.server"

    /**
     * Sends a GET to the base URL with surveyId appended directly; the built-in bases end with a
     * slash, so "42" yields the base followed by "42", while a property override must supply its
     * own trailing slash.
     */
    fun requestSurvey(characterId: String, surveyId: String) : JoypleResult<JSONObject> {
        val requestUrl = getSurveyUrl() + surveyId
        val httpRequestBuilder = JoypleHttpRequest.Builder(requestUrl)
        httpRequestBuilder.method(HttpMethod.GET)
        httpRequestBuilder.requestType(HttpRequestType.AUTHORIZATION)
        // The header value has the form character_id=<id>; with a trailing semicolon, and
        // characterId is inserted without any encoding.
        httpRequestBuilder.addHeader("Game-User-Info", "character_id=${characterId};")
        val request = httpRequestBuilder.build()

        // The lambda returns the response unchanged, so the result carries the JSON exactly as the
        // HTTP layer produced it.
        val continuation = JoypleHttpCallNew.get(request) { it }

        return continuation.joypleResult
    }

    /**
     * surveyId comes before characterId here, the reverse of requestSurvey, so swapping the
     * arguments would post to the wrong path and header.
     */
    fun updateSurvey(surveyId: String, characterId: String, survey: Map<String, Any>) : JoypleResult<JSONObject> {
        val updateUrl = getSurveyUrl() + surveyId
        val httpRequestBuilder = JoypleHttpRequest.Builder(updateUrl)
        httpRequestBuilder.method(HttpMethod.POST)
        httpRequestBuilder.contentType(HttpContentType.JSON)
        httpRequestBuilder.requestType(HttpRequestType.AUTHORIZATION)
        httpRequestBuilder.addHeader("Game-User-Info", "character_id=${characterId};")
        // The answer map is sent as the request parameters, declared above as JSON content.
        httpRequestBuilder.parameters(survey)
        val request = httpRequestBuilder.build()

        val continuation = JoypleHttpCallNew.get(request) { it }

        return continuation.joypleResult
    }

    fun getSurveyAvailableList(characterId: String) : JoypleResult<JSONObject> {
        val parameter = HashMap<String, Any>()
        parameter["character_id"] = characterId
        // Game code and language are read from JoypleGameInfoManager at call time, so they must be
        // set before this is called.
        parameter["gamecode"] = JoypleGameInfoManager.GetInstance().gameCode
        parameter["language-joyple"] = JoypleGameInfoManager.GetInstance().joypleLanguage

        val requestUrl = getSurveyUrl() + "info/available-list"
        val httpRequestBuilder = JoypleHttpRequest.Builder(requestUrl)
        httpRequestBuilder.method(HttpMethod.POST)
        httpRequestBuilder.contentType(HttpContentType.JSON)
        httpRequestBuilder.requestType(HttpRequestType.AUTHORIZATION)
        httpRequestBuilder.parameters(parameter)
        val request = httpRequestBuilder.build()

        val continuation = JoypleHttpCallNew.get(request) { it }

        return continuation.joypleResult
    }

    /**
     * No character header is sent; only the survey id and language go in the body.
     */
    fun getSurveyDetail(surveyId: String) : JoypleResult<JSONObject> {
        val parameter = HashMap<String, Any>()
        parameter["survey_id"] = surveyId
        parameter["language-joyple"] = JoypleGameInfoManager.GetInstance().joypleLanguage

        val requestUrl = getSurveyUrl() + "info/detail"
        val httpRequestBuilder = JoypleHttpRequest.Builder(requestUrl)
        httpRequestBuilder.method(HttpMethod.POST)
        httpRequestBuilder.contentType(HttpContentType.JSON)
        httpRequestBuilder.requestType(HttpRequestType.AUTHORIZATION)
        httpRequestBuilder.parameters(parameter)
        val request = httpRequestBuilder.build()

        val continuation = JoypleHttpCallNew.get(request) { it }

        return continuation.joypleResult
    }

    fun getSurveyUrl() : String {
        // Any non-null value of the system property is returned unchanged and overrides the
        // live/QA choice; because it is read per call, changing it affects the next request.
        System.getProperty(SURVEY_SERVER_SETTING)?.let { return it }
        return if (JoypleGameInfoManager.GetInstance().isLiveServer) {
            LIVE_SURVEY_URI
        } else {
            QA_SURVEY_URI
        }
    }
}
