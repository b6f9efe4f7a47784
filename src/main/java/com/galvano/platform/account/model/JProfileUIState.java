/*
 * Pairs a fixed UI state kind with a mutable string payload that defaults to empty. setUiStateData
 * returns this, so construction and payload can be chained, as in new
 * JProfileUIState(UIStateType.CLOSED).setUiStateData(text).
 */
package com.galvano.platform.account.model;

import com.galvano.platform.common.utils.JoypleUtil;

public class JProfileUIState {
    private static final String TAG = JoypleUtil.GetClassTagName(JProfileUIState.class);
    public enum UIStateType {
        WITHDRAW,       // 탈퇴 요청
        DUPLICATE_ACCOUNT,    // 중복 계정
        CLOSED,        // 이용 제한
    }

    private final UIStateType mUiStateType;
    /**
     * Starts empty, so the getter returns null only if a caller sets null.
     */
    private String mUiStateData = "";

    public JProfileUIState(UIStateType uiStateType) {
        this.mUiStateType = uiStateType;
    }

    public UIStateType getUiStateType() {
        return this.mUiStateType;
    }

    public JProfileUIState setUiStateData(String uiStateData) {
        this.mUiStateData = uiStateData;
        return this;
    }

    public String getUiStateData() {
        return mUiStateData;
    }
}
