package com.galvano.platform;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** What a test prints, the UnitySendMessage lines of the UnityPlayer stand-in among it. */
public final class UnityMessages extends ExternalResource {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Override
    protected void before() {
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
    }

    @Override
    protected void after() {
        System.setOut(stdout);
    }

    public String text() {
        return out.toString();
    }

    /** BillingPlugin's Unity replies to callbackId, once there are at least count of them. */
    public List<JSONObject> replies(String callbackId, int count) {
        return TestSdk.await(() -> {
            List<JSONObject> replies = new ArrayList<>();
            for (String line : text().split("\n")) {
                if (line.startsWith("UnitySendMessage PlatformPluginReciver OnPlatformCallback ") && line.contains("\"callback_id\":\"" + callbackId + "\"")) {
                    try {
                        replies.add(new JSONObject(line.substring(line.indexOf('{'))));
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
            return replies.size() >= count ? replies : null;
        });
    }

    public JSONObject reply(String callbackId) {
        return replies(callbackId, 1).get(0);
    }
}
