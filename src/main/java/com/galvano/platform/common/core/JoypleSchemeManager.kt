package com.galvano.platform.common.core

import android.content.Intent

import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.CodecUtils

import kotlin.jvm.JvmStatic

import org.json.JSONObject

/**
 * 앱과 외부 앱 간의 스키마 상호작용을 관리하는 객체입니다.
 *
 * 이 객체는 스키마 콜백을 처리하고 이를 결과 리스너로 전달하는 역할을 합니다.
 */
object JoypleSchemeManager {

    /**
     * 스키마 결과를 수신하기 위한 리스너 인터페이스입니다.
     *
     * 외부 앱으로부터 받은 스키마 콜백을 처리하려면 이 인터페이스를 구현하고,
     * [setSchemeListener] 메서드를 통해 등록해야 합니다.
     */
    interface JoypleSchemeListener {
        /**
         * 스키마 결과가 수신되었을 때 호출됩니다.
         *
         * @param result 외부 앱의 결과를 포함하는 [JoypleResult] 객체
         */
        fun onSchemeResult(result: JoypleResult<JSONObject>)
    }

    // 등록된 리스너
    private var listener: JoypleSchemeListener? = null

    /**
     * 스키마 결과 리스너를 등록합니다.
     *
     * @param newListener 등록할 [JoypleSchemeListener] 객체
     */
    @JvmStatic
    fun setSchemeListener(newListener: JoypleSchemeListener) {
        listener = newListener
    }

    /**
     * 스키마 결과를 등록된 리스너로 전달합니다.
     *
     * 이 메서드는 외부 앱의 콜백 데이터를 처리하여 [JoypleResult] 객체로 변환한 뒤,
     * 등록된 [JoypleSchemeListener]에 전달합니다. 전달 후 리스너는 해제됩니다.
     *
     * @param intentData 콜백 데이터가 포함된 [Intent] 객체
     */
    fun sendSchemeResult(intentData: Intent?) {
        if (listener == null || intentData == null || intentData.data == null) {
            JoypleLogger.d("JoypleSchemeManager: listener 또는 intentData가 null입니다.")
            return
        }

        // 기본 결과: 실패 (콜백 데이터가 없는 경우)
        var result = JoypleResult.GetFailResult<JSONObject>(-611, "No callback data found")

        // Intent 데이터에서 콜백 데이터 추출
        val callbackData = intentData.data?.getQueryParameter("callback")

        try {
            if (callbackData != null) {
                val decodedCallbackData = CodecUtils.DecodeBase64(callbackData)
                JoypleLogger.d("JoypleSchemeManager: callback data - $decodedCallbackData")

                // 콜백 데이터를 JSON 객체로 변환
                val callbackJson = JSONObject(decodedCallbackData)

                // 결과 데이터에 따라 성공 또는 실패 결과 생성
                if (callbackJson.optInt("status") == 1) {
                    // 성공 결과
                    val data = callbackJson.optJSONObject("result")
                    result = JoypleResult.GetSuccessResult(data)
                } else {
                    // 실패 결과
                    val errorCode = callbackJson.getJSONObject("error").optInt("errorCode")
                    val errorMessage = callbackJson.getJSONObject("error").optString("errorType")
                    result = JoypleResult.GetFailResult(errorCode, errorMessage)
                }
            } else {
                JoypleLogger.d("JoypleSchemeManager: callback data가 없습니다.")
                result = JoypleResult.GetFailResult(-611, "No callback data found")
            }
        } catch (e: Exception) {
            // 예외 발생 시 실패 결과 생성
            JoypleLogger.e(e, "%s", e.message)
            result = JoypleResult.GetFailResult(-611, e.message)
        } finally {
            // 리스너로 결과 전달
            listener?.onSchemeResult(result)
            listener = null
        }
    }
}
