package com.galvano.platform.common.core

import kotlin.jvm.JvmStatic

import org.json.JSONObject

/**
 * 작업 결과를 나타내는 클래스
 *
 * `JoypleResult`는 작업의 성공 여부와 상태 코드, 결과 내용 등을 제공하는 브리지 개체 모델입니다.
 * 이 클래스는 작업 결과를 명확하고 체계적으로 표현하기 위해 사용됩니다.
 *
 * @param T 결과 내용의 타입
 * @property status 작업 상태 코드 (성공 시 1, 실패 시 0)
 * @property content 작업의 결과 내용 (nullable)
 * @property errorCode 오류 코드 (실패 시 사용)
 * @property errorMessage 오류 메시지 (실패 시 사용)
 * @property errorData 오류에 대한 추가적인 데이터 (실패 시 사용, nullable)
 * @property isSuccess 작업이 성공했는지 여부
 */
class JoypleResult<out T> private constructor(builder: Builder<T>) {

    /**
     * 실패 결과를 생성 (오류 코드와 메시지)
     */
    constructor(errorCode: Int, errorMessage: String?) : this(Builder<T>().status(API_FAILED).error(errorCode, errorMessage ?: ""))

    /**
     * 작업 상태 코드
     *
     * 성공 시 1, 실패 시 0 값을 가집니다.
     *
     * @property status Int 상태 코드
     */
    val status: Int = builder.status

    /**
     * 작업의 결과 내용
     *
     * 작업 성공 시 반환할 결과 값을 제공하며, 결과가 없을 수 있으므로 nullable 입니다.
     *
     * @property content T? 작업의 결과 내용
     */
    val content: T? = builder.content

    /**
     * 오류 코드
     *
     * 작업 실패 시 발생한 오류를 식별하기 위한 코드 값입니다.
     *
     * @property errorCode Int 오류 코드
     */
    val errorCode: Int = builder.errorCode

    /**
     * 오류 메시지
     *
     * 작업 실패 시 오류에 대한 설명을 담고 있는 메시지입니다.
     *
     * @property errorMessage String 오류 메시지
     */
    val errorMessage: String = builder.errorMessage

    /**
     * 추가 오류 데이터 (선택적)
     *
     * 작업 실패 시 추가적인 오류 정보를 포함하는 JSONObject입니다.
     * 사용되지 않을 수 있으므로 nullable입니다.
     *
     * @property errorData JSONObject? 오류에 대한 추가 데이터
     */
    val errorData: JSONObject? = builder.errorData

    val isSuccess: Boolean = status == API_SUCCESS

    /** The same values read as calls, as the email screens read them (`result.isSuccess()`). */
    @JvmName("isSuccessCall")
    fun isSuccess(): Boolean = isSuccess

    @JvmName("getErrorCodeCall")
    fun getErrorCode(): Int = errorCode

    @JvmName("getErrorMessageCall")
    fun getErrorMessage(): String = errorMessage

    @JvmName("getErrorDataCall")
    fun getErrorData(): JSONObject? = errorData

    companion object {
        const val API_FAILED = 0
        const val API_SUCCESS = 1

        /**
         * 성공 결과를 생성
         *
         * 결과 내용 없이 성공 상태만을 나타내는 `JoypleResult`를 생성합니다.
         *
         * @return JoypleResult<Void> 성공 상태를 나타내는 결과 객체
         *
         * 사용 예:
         * ```kotlin
         * val result = JoypleResult.GetSuccessResult()
         * ```
         */
        @JvmStatic
        fun GetSuccessResult(): JoypleResult<Void> {
            return Builder<Void>().status(API_SUCCESS).build()
        }

        /**
         * 타입을 지정한 성공 결과를 생성 (예: `GetSuccessResult<Void?>()`)
         */
        @JvmStatic
        @JvmName("GetSuccessResultOf")
        fun <T> GetSuccessResult(): JoypleResult<T> {
            return Builder<T>().status(API_SUCCESS).build()
        }

        /**
         * 성공 결과와 함께 내용을 포함한 결과 객체를 생성
         *
         * 성공 상태와 함께 결과 내용을 포함한 `JoypleResult`를 생성합니다.
         *
         * @param content 작업의 결과 내용
         * @return JoypleResult<T> 결과 내용을 포함한 성공 상태 결과 객체
         *
         * 사용 예:
         * ```kotlin
         * val result = JoypleResult.GetSuccessResult("성공적인 작업 완료")
         * ```
         */
        @JvmStatic
        fun <T> GetSuccessResult(content: T?): JoypleResult<T> {
            return Builder<T>().status(API_SUCCESS).content(content).build()
        }


        /**
         * 실패 결과를 생성
         *
         * 오류 코드와 메시지를 포함한 실패 상태 결과 객체를 생성합니다.
         *
         * @param errorCode 오류 코드
         * @param errorMessage 오류 메시지
         * @return JoypleResult<T> 실패 상태 결과 객체
         *
         * 사용 예:
         * ```kotlin
         * val result = JoypleResult.GetFailResult<String>(404, "리소스를 찾을 수 없음")
         * ```
         */
        @JvmStatic
        fun <T> GetFailResult(errorCode: Int, errorMessage: String?): JoypleResult<T> {
            return Builder<T>().status(API_FAILED).error(errorCode, errorMessage ?: "").build()
        }

        /**
         * 다른 `JoypleResult` 객체를 사용하여 실패 상태의 `JoypleResult`를 생성
         *
         * 이미 존재하는 `JoypleResult` 객체의 오류 코드와 메시지를 복사하여 실패 상태 결과 객체를 생성합니다.
         *
         * @param result 기존 JoypleResult 객체
         * @return JoypleResult<T> 실패 상태 결과 객체
         *
         * 사용 예:
         * ```kotlin
         * val originalResult = JoypleResult.GetFailResult<String>(500, "내부 서버 오류")
         * val newResult = JoypleResult.GetFailResult<Int>(originalResult)
         * ```
         */
        @JvmStatic
        fun <T> GetFailResult(result: JoypleResult<*>): JoypleResult<T> {
            return Builder<T>().status(API_FAILED).error(result.errorCode, result.errorMessage, result.errorData).build()
        }

        /**
         * 내용과 함께 실패 결과를 생성
         *
         * 오류 코드와 메시지와 함께 결과 내용을 포함한 실패 상태 결과 객체를 생성합니다.
         *
         * @param content 결과 내용 (nullable)
         * @param errorCode 오류 코드
         * @param errorMessage 오류 메시지
         * @return JoypleResult<T> 내용을 포함한 실패 상태 결과 객체
         *
         * 사용 예:
         * ```kotlin
         * val result = JoypleResult.GetFailResult("데이터", 400, "잘못된 요청")
         * ```
         */
        @JvmStatic
        fun <T> GetFailResult(content: T?, errorCode: Int, errorMessage: String?): JoypleResult<T> {
            return Builder<T>().status(API_FAILED).error(content, errorCode, errorMessage ?: "").build()
        }

        /**
         * 추가적인 오류 데이터를 포함한 실패 결과 객체를 생성
         *
         * 오류 코드와 메시지와 함께 추가적인 오류 데이터를 포함한 실패 상태 결과 객체를 생성합니다.
         *
         * @param errorCode 오류 코드
         * @param errorMessage 오류 메시지
         * @param errorData 추가적인 오류 데이터 (nullable)
         * @return JoypleResult<T> 추가 데이터를 포함한 실패 상태 결과 객체
         *
         * 사용 예:
         * ```kotlin
         * val errorData = JSONObject().apply { put("details", "추가 정보") }
         * val result = JoypleResult.GetFailResult<String>(500, "서버 오류", errorData)
         * ```
         */
        @JvmStatic
        fun <T> GetFailResult(errorCode: Int, errorMessage: String?, errorData: JSONObject?): JoypleResult<T> {
            return Builder<T>().status(API_FAILED).error(errorCode, errorMessage ?: "", errorData).build()
        }

        /**
         * JoypleResult 콜백에 대한 확장함수입니다.
         */
        fun <T> ((JoypleResult<T>) -> Unit).onSuccess(content: T) {
            invoke(GetSuccessResult(content))
        }

        fun ((JoypleResult<Void>?) -> Unit).onSuccess() {
            invoke(GetSuccessResult())
        }

        fun <T> ((JoypleResult<T>) -> Unit).onError(code: Int, message: String) {
            invoke(GetFailResult(code, message))
        }

        // 오류 코드가 없으면 0을 사용
        fun <T> ((JoypleResult<T>) -> Unit).onError(code: Int?, message: String?) {
            invoke(GetFailResult(code ?: 0, message))
        }

        fun <T, V> ((JoypleResult<T>) -> Unit).onError(result: JoypleResult<V>) {
            invoke(GetFailResult(result))
        }

        fun <T> ((JoypleResult<T>) -> Unit).onError(content: T, errorCode: Int, errorMessage: String?) {
            invoke(GetFailResult(content, errorCode, errorMessage))
        }

        fun <T> ((JoypleResult<T>) -> Unit).onError(errorCode: Int, errorMessage: String?, errorData: JSONObject?) {
            invoke(GetFailResult(errorCode, errorMessage, errorData))
        }

        /**
         * 콜백에 결과를 전달합니다: `JoypleResult.onSuccess(callback, content)` 형태로 호출합니다.
         */
        @JvmStatic
        @JvmName("onSuccessStatic")
        fun <T> onSuccess(callback: (JoypleResult<T>) -> Unit, content: T?) {
            callback(GetSuccessResult(content))
        }

        @JvmStatic
        @JvmName("onSuccessStatic")
        fun <T> onSuccess(callback: (JoypleResult<T>) -> Unit) {
            callback(GetSuccessResult<T>())
        }

        @JvmStatic
        @JvmName("onErrorStatic")
        fun <T> onError(callback: (JoypleResult<T>) -> Unit, errorCode: Int, errorMessage: String?) {
            callback(GetFailResult(errorCode, errorMessage))
        }

        @JvmStatic
        @JvmName("onErrorStatic")
        fun <T> onError(callback: (JoypleResult<T>) -> Unit, content: T?, errorCode: Int, errorMessage: String?) {
            callback(GetFailResult(content, errorCode, errorMessage))
        }

        @JvmStatic
        fun <T> onFailure(callback: (JoypleResult<T>) -> Unit, errorCode: Int, errorMessage: String?) {
            callback(GetFailResult(errorCode, errorMessage))
        }

        /**
         * 처음 한 번만 [callback]을 호출하는 함수를 반환합니다.
         */
        fun <T> once(callback: (T) -> Unit): (T) -> Unit {
            var called = false
            return { argument: T ->
                if (!called) {
                    called = true
                    callback(argument)
                }
            }
        }

        /**
         * [block]을 실행하고, 발생한 예외를 실패 [Result]로 반환합니다.
         */
        fun joypleRunCatching(block: () -> Exception): Result<Exception> {
            return try {
                Result.success(block())
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    /**
     * `JoypleResult` 객체를 생성하기 위한 빌더 클래스
     *
     * 상태, 결과 내용, 오류 코드, 오류 메시지 등을 단계적으로 설정하여 `JoypleResult` 객체를 생성합니다.
     *
     * @param T 결과 내용의 타입
     */
    class Builder<T> {
        var status: Int = 0
        var content: T? = null
        var errorCode: Int = 0
        var errorMessage: String = ""
        var errorData: JSONObject? = null

        /**
         * 상태 코드 설정
         *
         * @param status 설정할 상태 코드
         * @return Builder<T> 현재 빌더 객체
         */
        fun status(status: Int) = apply { this.status = status }

        /**
         * 결과 내용 설정
         *
         * @param content 설정할 결과 내용 (nullable)
         * @return Builder<T> 현재 빌더 객체
         */
        fun content(content: T?) = apply { this.content = content }

        /**
         * 오류 코드와 메시지 설정
         *
         * @param errorCode 설정할 오류 코드
         * @param errorMessage 설정할 오류 메시지
         * @return Builder<T> 현재 빌더 객체
         */
        fun error(errorCode: Int, errorMessage: String) = apply {
            this.errorCode = errorCode
            this.errorMessage = errorMessage
        }

        /**
         * 추가적인 오류 데이터 설정
         *
         * @param errorCode 설정할 오류 코드
         * @param errorMessage 설정할 오류 메시지
         * @param errorData 추가적인 오류 데이터 (nullable)
         * @return Builder<T> 현재 빌더 객체
         */
        fun error(errorCode: Int, errorMessage: String, errorData: JSONObject?) = apply {
            this.errorCode = errorCode
            this.errorMessage = errorMessage
            this.errorData = errorData
        }

        /**
         * 결과 내용과 오류 코드, 메시지 설정
         *
         * @param content 설정할 결과 내용 (nullable)
         * @param errorCode 설정할 오류 코드
         * @param errorMessage 설정할 오류 메시지
         * @return Builder<T> 현재 빌더 객체
         */
        fun error(content: T?, errorCode: Int, errorMessage: String) = apply {
            this.content = content
            this.errorCode = errorCode
            this.errorMessage = errorMessage
        }

        /**
         * 지정한 설정으로 `JoypleResult` 객체를 생성
         *
         * @return JoypleResult<T> 설정된 값을 가진 결과 객체
         */
        fun build(): JoypleResult<T> = JoypleResult(this)
    }
}
