package com.galvano.platform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvano.backend.Backend;
import com.galvano.backend.CommonApi;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** Test helpers: the backend stand-in, a game registered with it, and waiting for callbacks. */
public final class TestSdk {
    private static final AtomicInteger NEXT_GAME = new AtomicInteger(1000);

    private TestSdk() {
    }

    /**
     * A started Activity on a device with an Android id. The SDK keeps the first context it is
     * given for the process; each test has a new application, so that is dropped first.
     */
    public static Activity activity() throws Exception {
        Field context = JoypleGameInfoManager.class.getDeclaredField("mMainContext");
        context.setAccessible(true);
        context.set(JoypleGameInfoManager.GetInstance(), null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        return activity;
    }

    /** A new game registered with the backend stand-in, which is started if need be. */
    public static CommonApi.Game game() throws Exception {
        Backend.start();
        int code = NEXT_GAME.incrementAndGet();
        return CommonApi.addGame(code, "secret-" + code);
    }

    /** Runs Joyple.Init for the game and returns its result. */
    public static JoypleResult<Void> init(Activity activity, CommonApi.Game game) {
        return run(cb -> Joyple.Init(activity, game.secret, game.code, "GOOGLE", cb));
    }

    /** A call's result, once its callback has it. */
    public static <T> JoypleResult<T> call(Consumer<IJoypleResultCallback<T>> call) {
        AtomicReference<JoypleResult<T>> result = new AtomicReference<>();
        call.accept(result::set);
        return await(result::get);
    }

    /** The result of a call that answers with no content. */
    public static JoypleResult<Void> run(Consumer<IJoypleResultCallback<Void>> call) {
        return call(call);
    }

    /** The texts of the SDK's toasts on the Activity's screen. */
    public static List<String> toasts(Activity activity) {
        List<String> texts = new ArrayList<>();
        ViewGroup root = activity.findViewById(android.R.id.content);
        for (int i = 0; i < root.getChildCount(); i++) {
            View text = root.getChildAt(i).findViewById(R.id.toast_text);
            if (text != null) texts.add(((TextView) text).getText().toString());
        }
        return texts;
    }

    /** Runs the main looper until the value is there (10 s at most). */
    public static <T> T await(Supplier<T> value) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T current = value.get();
            if (current != null && !Boolean.FALSE.equals(current)) return current;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", false);
        return null;
    }
}
