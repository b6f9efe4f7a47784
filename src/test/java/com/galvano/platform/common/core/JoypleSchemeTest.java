/*
 * Checks that a browser deep link carrying a Base64 JSON callback resolves to the scheme activity.
 * That activity finishes at once and passes the decoded result to the listener set on the scheme
 * manager. Launching twice with the same link shows the listener is called once, and a second
 * registration checks the error payload.
 */
package com.galvano.platform.common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.galvano.platform.TestSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JoypleSchemeTest {
    private static Intent link(String json) {
        // URL_SAFE keeps '+' and '/' out of the query value and NO_WRAP keeps it on one line, so
        // Uri.parse sees the whole payload as the callback parameter.
        String data = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        return new Intent(Intent.ACTION_VIEW, Uri.parse("com.galvano.platform.joyple://payment?callback=" + data))
                .addCategory(Intent.CATEGORY_BROWSABLE);
    }

    @Test
    public void browserReturnReachesTheListenerOnce() throws Exception {
        Activity activity = TestSdk.activity();
        List<JoypleResult<? extends JSONObject>> results = new ArrayList<>();
        JoypleSchemeManager.setSchemeListener(results::add);

        Intent intent = link("{\"status\":1,\"result\":{\"paymentKey\":\"pk-1\"}}");
        assertEquals(JoypleSchemeActivity.class.getName(),
                activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        assertTrue(Robolectric.buildActivity(JoypleSchemeActivity.class, intent).setup().get().isFinishing());
        // The second launch with the same link must not add a result; the size check below expects
        // one entry after two deliveries.
        Robolectric.buildActivity(JoypleSchemeActivity.class, intent).setup();
        assertEquals(1, results.size());
        assertEquals("pk-1", results.get(0).getContent().optString("paymentKey"));

        // The listener is set again because, as the size check above shows, a listener that has
        // delivered one result does not receive later links.
        JoypleSchemeManager.setSchemeListener(results::add);
        Robolectric.buildActivity(JoypleSchemeActivity.class, link("{\"status\":0,\"error\":{\"errorCode\":-3001,\"errorType\":\"CANCELED\"}}")).setup();
        // Status 0 takes the error branch: errorCode and errorType from the error object become
        // the result's code and message.
        assertEquals(-3001, results.get(1).getErrorCode());
        assertEquals("CANCELED", results.get(1).getErrorMessage());
    }
}
