/*
 * Turns a request's raw answer into a JoypleResult and hands it to a callback. send runs the
 * request on the calling thread, maps an IOException to NETWORK_ERROR, and passes the body to
 * parse. onResponse logs the status and error code, then calls the callback when there is one.
 * JoypleHttpCall runs send on a worker thread and onResponse on the main thread.
 */
package com.galvano.platform.common.internal.net;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the backend's envelope, {"status":1,"result":{...}} or
 * {"status":0,"error":{"errorCode":n,"errorType":"..."}}, into a result for the callback.
 */
public class ServerResponseHandler {
    /**
     * Negative codes produced on the client, kept apart from the error codes the server sends.
     */
    public static final int NETWORK_ERROR = -400;
    public static final int JSON_PARSE_ERROR = -611;

    private final String mTag;
    private final IJoypleResultCallback<JSONObject> mCallback;

    public ServerResponseHandler(String tag, IJoypleResultCallback<JSONObject> callback) {
        mTag = tag;
        mCallback = callback;
    }

    void onResponse(JoypleResult<JSONObject> result) {
        JoypleLogger.d(mTag + " status:%d, errorCode:%d", result.getStatus(), result.getErrorCode());
        if (mCallback != null) {
            mCallback.onResult(result);
        }
    }

    static JoypleResult<JSONObject> parse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // A missing "status" reads as 0 through optInt, so it counts as success only when
            // API_SUCCESS is 0.
            if (json.optInt("status") == JoypleResult.API_SUCCESS) {
                JSONObject content = json.optJSONObject("result");
                // A success without a "result" object gets an empty object, so success content is
                // never null.
                return JoypleResult.GetSuccessResult(content != null ? content : new JSONObject());
            }
            JSONObject error = json.optJSONObject("error");
            // A failed status without an "error" object is reported as a parse error, like a body
            // that is not JSON.
            if (error == null) {
                return JoypleResult.GetFailResult(JSON_PARSE_ERROR, "JOYPLE_SERVER_JSON_PARSE_ERROR");
            }
            // A missing errorCode gives 0, and a missing errorType gives "".
            return JoypleResult.GetFailResult(error.optInt("errorCode"), error.optString("errorType"), error.optJSONObject("errorData"));
        } catch (JSONException e) {
            // Any body that is not a JSON object ends here, including the "" returned for a
            // response without a body.
            return JoypleResult.GetFailResult(JSON_PARSE_ERROR, "JOYPLE_SERVER_JSON_PARSE_ERROR");
        }
    }

    /** Runs the request on the calling thread and reads its answer. */
    static JoypleResult<JSONObject> send(JoypleHttpRequest request) {
        try {
            return parse(request.execute());
        } catch (java.io.IOException e) {
            JoypleLogger.e(e, "request failed: %s", request.getUrl());
            return JoypleResult.GetFailResult(NETWORK_ERROR, "NETWORK_ERROR");
        }
    }
}
