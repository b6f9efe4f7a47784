package com.galvano.platform.common.core

import android.os.Bundle

import androidx.activity.ComponentActivity

import com.galvano.platform.common.log.JoypleLogger

/**
 * Joyple 스키마 콜백을 처리하는 Activity.
 *
 * 콜백을 수신한 후 즉시 `finish()` 하여 사용자가 앱 화면을 보지 않도록 합니다.
 */
class JoypleSchemeActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        JoypleLogger.d("JoypleSchemeActivity onCreate")        

        // 스키마 결과를 `JoypleSchemeManager`에 전달
        JoypleSchemeManager.sendSchemeResult(intent)

        // 사용자가 앱 화면을 보지 않도록 즉시 종료
        finish()
    }
}
