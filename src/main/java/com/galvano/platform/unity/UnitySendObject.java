/*
 * Builds one JSON reply for a Unity call and delivers it through UnityPlayer.UnitySendMessage.
 * Callers set the fields on a Builder, most simply through CreateDefaultSendObjectBuilder from a
 * JoypleResult. They call build to freeze the fields into a JSONObject, and then SendUnityMessage
 * to deliver it.
 */
package com.galvano.platform.unity;

import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reply to a Unity call, sent as JSON to the plug-in's GameObject:
 * {"callback_id","method_name","status" (1 success, 0 failure),"error_code","error_message",
 * "keep_callback","response_data"}. Unity finds the waiting callback by callback_id; with
 * keep_callback it keeps that callback for further replies.
 */
public class UnitySendObject {
    /** The Unity GameObject and its method that receive every reply. */
    public static final String UNITY_GAME_OBJECT = "PlatformPluginReciver";
    public static final String UNITY_METHOD = "OnPlatformCallback";

    /**
     * Built once by Builder.build and never changed, so SendUnityMessage can be called again to
     * send the same reply.
     */
    private final JSONObject mMessage;
    private final String mLogTag;

    private UnitySendObject(JSONObject message, String logTag) {
        mMessage = message;
        mLogTag = logTag;
    }

    /** A reply carrying the result's status, error code and message. */
    public static Builder CreateDefaultSendObjectBuilder(String callbackId, String methodLabel, JoypleResult<?> result) {
        // keep_callback is false here, so Unity drops the callback after this reply; use the
        // Builder constructor directly to keep it.
        return new Builder(callbackId, result.getStatus(), false)
                .methodName(methodLabel)
                .error(result.getErrorCode(), result.getErrorMessage());
    }

    public void SendUnityMessage() {
        // The log tag is empty by default, in which case the line starts with SendUnityMessage.
        JoypleLogger.d(mLogTag + "SendUnityMessage : %s", mMessage);
        // The message travels as a string; Unity calls OnPlatformCallback on the
        // PlatformPluginReciver object with it.
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, UNITY_METHOD, mMessage.toString());
    }

    public static class Builder {
        private final String mCallbackId;
        private final int mStatus;
        private final boolean mKeepCallback;
        /**
         * Defaults are an empty method name and error message, error code 0 and no response data,
         * so a reply built without these setters still has every key but response_data.
         */
        private String mMethodName = "";
        private int mErrorCode;
        private String mErrorMessage = "";
        private JSONObject mResponseData;
        private String mLogTag = "";

        /** keepCallback: more replies to this callbackId follow. */
        public Builder(String callbackId, int status, boolean keepCallback) {
            mCallbackId = callbackId;
            mStatus = status;
            mKeepCallback = keepCallback;
        }

        public Builder methodName(String methodName) {
            mMethodName = methodName;
            return this;
        }

        /**
         * Package-private, so code outside this package sets errors only through
         * CreateDefaultSendObjectBuilder.
         */
        Builder error(int errorCode, String errorMessage) {
            mErrorCode = errorCode;
            mErrorMessage = errorMessage;
            return this;
        }

        public Builder responseData(JSONObject responseData) {
            mResponseData = responseData;
            return this;
        }

        /**
         * A later call to either responseData overload replaces the earlier data.
         */
        public Builder responseData(Map<String, Object> responseData) {
            mResponseData = new JSONObject(responseData);
            return this;
        }

        public Builder logTag(String logTag) {
            mLogTag = logTag;
            return this;
        }

        public UnitySendObject build() {
            JSONObject message = new JSONObject();
            try {
                message.put("callback_id", mCallbackId)
                        .put("method_name", mMethodName)
                        .put("status", mStatus)
                        .put("error_code", mErrorCode)
                        .put("error_message", mErrorMessage)
                        .put("keep_callback", mKeepCallback);
                // With no response data set, the key is left out rather than written as null.
                if (mResponseData != null) {
                    message.put("response_data", mResponseData);
                }
            } catch (JSONException ignore) {
            }
            return new UnitySendObject(message, mLogTag);
        }
    }
}
