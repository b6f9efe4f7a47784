/*
 * Static helpers that share no state beyond a Handler bound to the main looper. They build log
 * tags, run work on the UI thread, read a debug switch from a system property, classify URLs by
 * host, check email and password formats, and set immersive-mode flags. They also match a login ID
 * against the cached profile's services, format prices for a currency's locale and sort countries
 * by name. Only formatPrice depends on another member here: it asks getLocaleForCurrency which
 * locale to format with.
 */
package com.galvano.platform.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.account.net.Profile;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.policy.model.JoypleCountry;

import java.lang.reflect.Method;
import java.text.Collator;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JoypleUtil {
    private static final String[] OUTER_SERVICE_DOMAIN = new String[]{"play.google.com"};
    /**
     * Created when the class loads and bound to the main looper, so anything posted through it
     * runs on the UI thread whichever thread posts it.
     */
    private static final Handler sMainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Create Log Class Tag
     */
    public static String GetClassTagName(Class<?> classObject) {
        // For String.class this yields "[String] ", and the trailing space lets a message be
        // appended directly.
        return "[" + classObject.getSimpleName() + "] ";
    }

    /**
     * Runs the runnable on the UI thread.
     *
     * @param runnable runs immediately when called on the main thread, otherwise it is posted to the main thread.
     */
    public static void runUIThread(Runnable runnable) {
        //Prevent non-UI thread, UI thread calling problem
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainThreadHandler.post(runnable);
        }
    }

    public static boolean IsForceDebugLog(Context context) {
        try {
            // SystemProperties is reached by reflection, and any failure in lookup or invocation
            // is caught, so the method then reports false.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class);
            String packagename = "";
            if (context != null) {
                packagename = context.getPackageName();
            }
            // The receiver argument is ignored because get is static. The result is true only when
            // the property debug.log.joyple holds this app's package name, so a value naming
            // another package leaves forced logging off.
            return ObjectUtils.isEquals(packagename, (String) method.invoke(cls, "debug.log.joyple"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isServiceDomain(String url) {
        Pattern p = Pattern.compile("^(https?):\\/\\/([^:\\/\\s]+)(/?)");
        Matcher m = p.matcher(url);
        if (m.find()) {
            String targetDomain = m.group(2);

            for (String compareDomain : OUTER_SERVICE_DOMAIN) {
                // This is a substring test, so any host containing a listed entry, such as a
                // subdomain, is treated as outer.
                if (targetDomain.contains(compareDomain)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Verify Joyple Account Email Address
     */
    public static boolean isValidateEmailAddress(String email) {
        return Pattern.compile("^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$").matcher(email).matches();
    }

    /**
     * Verify Joyple Account Password
     */
    public static boolean isValidatePassword(String password) {
        // The password must be 8 to 20 characters long, with at least one ASCII letter and at
        // least one digit or listed symbol. "abcdefgh" fails and "abcdefg1" passes.
        return Pattern.compile("^(?=.*[a-zA-Z])(?=.*[~!@#$%^&*?<>\\-_=+()\\[\\]{}0-9]).{8,20}$").matcher(password).matches();
    }

    public static void hideSoftHomeKey(View decorView, int uiFlags) {
        // The caller's flags are kept, and the three flags below are OR'd onto them.
        int newUiOptions = uiFlags;
        // Navigation bar hiding
        newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // Status bar hiding
        newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;

        // Immersive mode.
        // Note that this flag doesn't do anything by itself, it only augments the behavior
        // of HIDE_NAVIGATION and FLAG_FULLSCREEN, so all three flags are set together.
        // Sticky immersive mode makes the navigation and status bars
        // semi-transparent, and the UI flag does not get cleared when the user interacts with
        // the screen.
        newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility(newUiOptions);
    }

    public static boolean isMatchingUserId(AuthType authType, String currentLoginUserId) {
        try {
            // The result is true when any service whose type equals the lowercased AuthType name
            // has a third-party ID equal to the given ID. Any exception raised in the loop is
            // swallowed and reported as no match.
            for (JoypleService service : Profile.INSTANCE.getServices()) {
                if (service.getServiceType().equals(authType.name().toLowerCase())) {
                    String profileUserID = service.getThirdUserId();
                    JoypleLogger.d("Profile User ID : " + profileUserID);

                    JoypleLogger.d("Login User ID : " + currentLoginUserId);
                    if (profileUserID.equals(currentLoginUserId)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static String formatPrice(double price, String currencyCode) {
        try {
            Currency targetCurrency = Currency.getInstance(currencyCode);
            // The number instance adds locale grouping but no currency symbol. An unknown code
            // makes Currency.getInstance throw, and the catch falls back to plain String.valueOf,
            // such as "1200.5".
            NumberFormat numberFormat = NumberFormat.getNumberInstance(getLocaleForCurrency(targetCurrency));
            return numberFormat.format(price);
        } catch (Exception e) {

        }

        return String.valueOf(price);
    }

    public static Locale getLocaleForCurrency(final Currency currency) {
        // Locales are scanned in order and the first whose country currency equals the target
        // wins. Locales for which getInstance throws are skipped, and the default locale is used
        // when none match.
        for (Locale locale : NumberFormat.getAvailableLocales()) {
            try {
                if (currency.equals(Currency.getInstance(locale))) {
                    return locale;
                }
            } catch (IllegalArgumentException e) {
                // Do nothing
            }
        }

        return Locale.getDefault();
    }

    public static List<JoypleCountry> ascendingSort(List<JoypleCountry> countryList) {
        final Collator collator = Collator.getInstance();
        // At SECONDARY strength, accents count and case does not, so "canada" and "Canada" compare
        // equal and keep their order under the stable Collections.sort. The list passed in is
        // sorted in place and returned.
        collator.setStrength(Collator.SECONDARY);
        Collections.sort(countryList, new Comparator<JoypleCountry>() {
            @Override
            public int compare(JoypleCountry o1, JoypleCountry o2) {

                return collator.compare(o1.getName(), o2.getName());
            }
        });

        return countryList;
    }
}
