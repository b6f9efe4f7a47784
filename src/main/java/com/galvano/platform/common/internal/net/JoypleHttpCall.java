package com.galvano.platform.common.internal.net;

import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONObject;

/**
 * Sends a request on a worker thread; the handler gets the answer on the main thread.
 */
public class JoypleHttpCall {
    public static void call(JoypleHttpRequest request, ServerResponseHandler handler) {
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.COMMON, () -> {
            JoypleResult<JSONObject> result = ServerResponseHandler.send(request);
            JoypleUtil.runUIThread(() -> handler.onResponse(result));
        });
    }
}
