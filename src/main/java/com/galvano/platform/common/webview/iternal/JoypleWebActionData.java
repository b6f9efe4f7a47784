package com.galvano.platform.common.webview.iternal;

import com.galvano.platform.common.log.JoypleLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What an SDK web page asks of the app through the JS bridge (JoypleData.joypleResponse), as JSON:
 * {"action": "pg_complete", "param": {...}, "close": true, "success": false, "error_code": -1,
 * "error_type": "..."}. An unreadable payload or an unknown action gives a null action type.
 */
public class JoypleWebActionData {
    /** The action names as the pages send them. */
    public enum eActionType {
        change_auth_type,
        pg_complete,
        pg_fail,
        cellPhone_verify,
        paycoUser_verify,
        paycoUser_withdraw,
        paycoUser_exchage_credit,
        webview_close,
        webview_button,
        send_data,
        webview_loading_close
    }

    private JSONObject mData;
    private eActionType mActionType;

    public JoypleWebActionData(String json) {
        try {
            mData = new JSONObject(json);
            mActionType = eActionType.valueOf(mData.optString("action"));
        } catch (JSONException | IllegalArgumentException | NullPointerException e) {
            JoypleLogger.d("JoypleWebActionData: " + e);
            if (mData == null) {
                mData = new JSONObject();
            }
        }
    }

    public eActionType getActionType() {
        return mActionType;
    }

    public JSONObject getParam() {
        JSONObject param = mData.optJSONObject("param");
        return param != null ? param : new JSONObject();
    }

    public boolean isCloseWebView() {
        return mData.optBoolean("close");
    }

    public boolean isSuccess() {
        return mData.optBoolean("success");
    }

    public int getErrorCode() {
        return mData.optInt("error_code");
    }

    public String getErrorMsg() {
        return mData.optString("error_type");
    }
}
