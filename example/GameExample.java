import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import android.provider.Settings;

import com.android.billingclient.api.FakePlay;
import com.galvano.backend.Backend;
import com.galvano.platform.common.core.JoypleResult;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game's part, run under Robolectric: reads calls from the file named by -Dcalls (one a line:
 * class, static method, then the text arguments; 'quoted text' may hold spaces, # starts a comment),
 * invokes each as a Unity game does through AndroidJavaClass.CallStatic, and prints each call, its
 * return value, every callback and every UnitySendMessage. ${backend} stands for the backend
 * stand-in's URL, ${files} for the app's files folder. Started by name only:
 * mvn -B -q test -Dtest=GameExample -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakePlay.Builder.class)
public class GameExample {
    /**
     * QUIET_MS is the output silence that ends a wait, SOON_MS is how near a scheduled task must
     * be to count as pending, and LIMIT_MS caps each wait.
     */
    private static final long QUIET_MS = 1500, SOON_MS = 3000, LIMIT_MS = 30000;
    /**
     * Written from any thread that prints, including callbacks, so rest can tell when output has
     * stopped.
     */
    private long lastOutput = System.currentTimeMillis();

    @Test
    public void run() throws Exception {
        PrintStream out = System.out;
        // The wrapper only timestamps and forwards each write, and autoflush keeps lines appearing
        // as they are printed.
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) { lastOutput = System.currentTimeMillis(); out.write(b); }
            @Override public void write(byte[] b, int off, int len) { lastOutput = System.currentTimeMillis(); out.write(b, off, len); }
        }, true));
        System.out.println("backend stand-in at " + Backend.start());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // the phone: an ANDROID_ID and no SIM ("" for its operator name), where Robolectric leaves both null
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a9d81e04b7c");
        shadowOf((android.telephony.TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("");
        String file = System.getProperty("calls", "example/calls.txt");
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            // Placeholders are replaced before splitting, so a substituted path stays one word
            // only inside quotes.
            List<String> words = split(line.replace("${backend}", Backend.url()).replace("${files}", activity.getFilesDir().getPath()));
            // Blank lines, comment lines and lines holding only a class name are skipped without
            // being echoed.
            if (words.size() < 2) continue;
            System.out.println("> " + line.trim());
            try {
                Object value = call(activity, words.get(0), words.get(1), words.subList(2, words.size()));
                System.out.println("= " + describe(value));
            } catch (java.lang.reflect.InvocationTargetException e) {
                System.out.println("! " + e.getCause());
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            // Resting after each line keeps one call's callbacks printed before the next call's ">
            // " line.
            rest();
        }
        System.setOut(out);
    }

    private Object call(Activity activity, String className, String name, List<String> args) throws Exception {
        // The first static method with a matching name whose count of text-typed parameters equals
        // the word count is used. For example, "LoginWithType GUEST" skips the AuthType overload,
        // which has zero text parameters, and takes the String one, which has one.
        for (Method m : Class.forName(className).getDeclaredMethods()) {
            if (!m.getName().equals(name) || !java.lang.reflect.Modifier.isStatic(m.getModifiers())) continue;
            Class<?>[] types = m.getParameterTypes();
            if (Arrays.stream(types).filter(GameExample::isText).count() != args.size()) continue;
            Object[] values = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                Class<?> t = types[i];
                // Every interface parameter, List included, gets a printing proxy, and a parameter
                // type that fits no branch, such as an enum, is passed as null.
                if (Context.class.isAssignableFrom(t) && t.isAssignableFrom(activity.getClass())) values[i] = activity;
                else if (t.isInterface()) values[i] = printer(t);
                else if (isText(t)) values[i] = convert(t, args.get(next++));
            }
            // This also allows private static methods to be invoked.
            m.setAccessible(true);
            return m.invoke(null, values);
        }
        throw new NoSuchMethodException(className + "." + name + " with " + args.size() + " text arguments");
    }

    /**
     * Only these five types consume words, so boxed types like Integer are not filled from the
     * script.
     */
    private static boolean isText(Class<?> t) {
        return t == String.class || t == int.class || t == long.class || t == float.class || t == boolean.class;
    }

    /**
     * Bad numbers throw NumberFormatException, which run prints with "!", and parseBoolean gives
     * false for any text other than "true" in any case.
     */
    private static Object convert(Class<?> t, String s) {
        if (t == int.class) return Integer.parseInt(s);
        if (t == long.class) return Long.parseLong(s);
        if (t == float.class) return Float.parseFloat(s);
        if (t == boolean.class) return Boolean.parseBoolean(s);
        return s;
    }

    /** an interface argument: prints the method called and its arguments */
    private static Object printer(Class<?> type) {
        // Object's methods are answered here without printing: equals is identity, hashCode is 0
        // and toString is the interface name.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, a) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == a[0] : method.getName().equals("hashCode") ? 0 : type.getName();
            }
            StringBuilder args = new StringBuilder();
            // a is null when the callback method takes no arguments.
            for (Object arg : a == null ? new Object[0] : a) args.append(args.length() == 0 ? "" : ", ").append(describe(arg));
            System.out.println("callback " + type.getSimpleName() + "." + method.getName() + "(" + args + ")");
            Class<?> r = method.getReturnType();
            // The return value is false for boolean, 0 for other primitives and null for void or
            // object types.
            return r == boolean.class ? false : r.isPrimitive() && r != void.class ? 0 : null;
        });
    }

    /** a result shows its status, content and error */
    private static String describe(Object value) {
        // Any other value goes through String.valueOf, so null prints as "null".
        if (!(value instanceof JoypleResult)) return String.valueOf(value);
        JoypleResult<?> result = (JoypleResult<?>) value;
        return result.isSuccess() ? "success " + result.getContent()
                : "error " + result.getErrorCode() + " " + result.getErrorMessage() + (result.getContent() == null ? "" : " " + result.getContent());
    }

    /** runs the main looper, its clock going as a device's, and waits for background work until nothing has happened for a while */
    private void rest() throws Exception {
        // tick is the wall time the looper's clock was last advanced to.
        long start = System.currentTimeMillis(), tick = start;
        // Reset so the quiet period is measured from the start of this wait.
        lastOutput = start;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (System.currentTimeMillis() - start < LIMIT_MS) {
            // a task due soon (a retry, a delayed stop) is work still to come
            Duration next = looper.getNextScheduledTaskTime();
            // Computed before advancing. With a task due 2000 ms ahead of uptime the looper is not
            // idle, since 2000 is within 3000, but with a task 5000 ms ahead it is.
            boolean idle = looper.isIdle() && (next.isZero() || next.toMillis() - SystemClock.uptimeMillis() > SOON_MS);
            long now = System.currentTimeMillis();
            // Advancing by the real elapsed time lets delayed tasks fire at a device's pace.
            looper.idleFor(Duration.ofMillis(now - tick));
            tick = now;
            // the host runs the services the calls start
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                idle = false;
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().startCommand(0, 1);
            }
            // Returns only when the looper was idle, no service started in this pass, and more
            // than 1.5 s passed without output.
            if (idle && System.currentTimeMillis() - lastOutput > QUIET_MS) return;
            Thread.sleep(50);
        }
    }

    /**
     * Only a line starting with # is a comment, and a # later on is an ordinary word. For example,
     * "a 'b c' d" splits into a, "b c" and d, and '' yields an empty word.
     */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        String s = line.trim();
        if (s.startsWith("#")) return words;
        int i = 0;
        while (i < s.length()) {
            if (Character.isWhitespace(s.charAt(i))) { i++; continue; }
            int end;
            if (s.charAt(i) == '\'') {
                end = s.indexOf('\'', i + 1);
                // An unclosed quote takes the rest of the line, and i then passes the end, which
                // stops the loop.
                if (end < 0) end = s.length();
                words.add(s.substring(i + 1, end));
                i = end + 1;
            } else {
                end = i;
                while (end < s.length() && !Character.isWhitespace(s.charAt(end))) end++;
                words.add(s.substring(i, end));
                i = end;
            }
        }
        return words;
    }
}
