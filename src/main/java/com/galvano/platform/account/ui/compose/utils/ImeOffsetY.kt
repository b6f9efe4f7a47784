package com.galvano.platform.account.ui.compose.utils

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galvano.platform.common.log.JoypleLogger

class ImeOffsetY {
    var offsetY: Dp = 0.dp

    fun caculatHeight(keyBoardHeight: Dp, textFieldPositionY: Dp) {
        var height = keyBoardHeight - textFieldPositionY
        JoypleLogger.d(
            "CustomTextField Height: $keyBoardHeight"
                    + " , TextField Y: $textFieldPositionY"
                    + ", Caculated Height: $height"
        )

        // Branch order matters: a closed keyboard resets to zero before anything else. Example:
        // keyboard 300dp, field at 200dp gives height 100dp and offset -100dp.
        offsetY = when {
            keyBoardHeight <= 0.dp -> 0.dp // 키보드가 닫힌 상태 (Keyboard is closed)
            // Once an offset is applied, the new height is subtracted from it.
            offsetY < 0.dp -> offsetY - height // 이미 offset이 적용된 상태 (Keyboard already applied offset)
            height > 0.dp -> -height          // 키보드가 열린 상태 (Keyboard is open)
            else -> 0.dp                      // 기본값 (Default value)
        }
    }
}
