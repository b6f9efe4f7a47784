/*
 * Keeps a process-wide flag that marks an SDK screen as showing, and builds loading dialogs.
 * createJoypleLoadingDialog makes a new JoypleLoadingDialog and sets whether it can be cancelled.
 * The dialog picks its spinner image from the theme of the current auth info. The flag is only
 * stored and read here, so callers must set it and clear it themselves.
 */
package com.galvano.platform.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import com.galvano.platform.account.JoypleThemeType;
import com.galvano.platform.account.JoypleAuthInfo;

/**
 * The SDK's loading indicator, and whether an SDK screen is up.
 */
public class JoypleLoadingManager {
    private static final JoypleLoadingManager INSTANCE = new JoypleLoadingManager();
    /**
     * Volatile, so a value written on one thread is seen by readers on other threads without
     * locking.
     */
    private volatile boolean mbRunJoypleUI = false;

    public static JoypleLoadingManager GetInstance() {
        return INSTANCE;
    }

    public void setRunJoypleUI(boolean run) {
        mbRunJoypleUI = run;
    }

    public boolean isRunJoypleUI() {
        return mbRunJoypleUI;
    }

    /**
     * Returns the dialog without showing it; the caller shows and dismisses it. With cancelable
     * true, the back key dismisses it.
     */
    public JoypleLoadingDialog createJoypleLoadingDialog(Activity activity, boolean cancelable) {
        JoypleLoadingDialog dialog = new JoypleLoadingDialog(activity);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** A see-through dialog holding a spinner drawn with the theme's progress image. */
    public static class JoypleLoadingDialog extends Dialog {
        public JoypleLoadingDialog(Activity activity) {
            super(activity);
            // Must run before setContentView, because Android rejects window feature requests once
            // content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            JoypleAuthInfo info = JoypleGameInfoManager.GetInstance().getJoypleAuthInfo();
            // When no auth info is set yet, the spinner uses the DARK theme.
            JoypleThemeType theme = info == null ? JoypleThemeType.DARK : info.getTheme();
            ProgressBar progress = new ProgressBar(activity);
            progress.setIndeterminateDrawable(activity.getDrawable(JoypleThemeType.getThemeColors(theme, activity).getProgressImage()));
            setContentView(progress);
            if (getWindow() != null) {
                // Clears the dialog's default frame so that only the spinner shows.
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }
}
