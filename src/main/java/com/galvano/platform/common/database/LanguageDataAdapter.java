package com.galvano.platform.common.database;

import android.content.Context;

import com.galvano.platform.R;
import com.galvano.platform.common.log.JoypleLogger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The SDK's texts in the SDK language, read from res/raw/joyple_language.json
 * ({"en": {key: text}, "ko": {...}}). A key missing in the language is taken from English.
 */
public class LanguageDataAdapter {
    private static final String FALLBACK_LANGUAGE = "en";
    private static final LanguageDataAdapter INSTANCE = new LanguageDataAdapter();
    private volatile Map<String, String> mTexts = new HashMap<>();

    public static LanguageDataAdapter GetInstance() {
        return INSTANCE;
    }

    /** Loads the texts of a language. */
    public void load(Context context, String language) {
        Map<String, String> texts = new HashMap<>();
        try (InputStream in = context.getResources().openRawResource(R.raw.joyple_language)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            JSONObject all = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            put(texts, all.optJSONObject(FALLBACK_LANGUAGE));
            put(texts, all.optJSONObject(language));
        } catch (Exception e) {
            JoypleLogger.e(e, "language data load failed: %s", language);
        }
        mTexts = texts;
    }

    private static void put(Map<String, String> texts, JSONObject language) {
        if (language == null) return;
        for (Iterator<String> keys = language.keys(); keys.hasNext(); ) {
            String key = keys.next();
            texts.put(key, language.optString(key));
        }
    }

    /** The text, or null when the key has none. */
    public String getString(String key) {
        return mTexts.get(key);
    }

    /** The text, or the given Korean default when the key has none. */
    public String getString(String key, String defaultText) {
        String text = mTexts.get(key);
        return text != null ? text : defaultText;
    }

    /** The text, or "" when the key has none. */
    public String getLocalizeString(String key) {
        String text = mTexts.get(key);
        return text != null ? text : "";
    }
}
