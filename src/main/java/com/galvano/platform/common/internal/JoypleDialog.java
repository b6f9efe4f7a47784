/*
 * Builds and shows a themed modal dialog with a title, a main text, an optional sub text and
 * either one confirm button or a confirm/cancel pair. Builder collects the settings, and create()
 * constructs the dialog on the UI thread, copying them in through private setters. onCreate then
 * inflates the layout and runs init to fill the texts and pick the button layout, followed by
 * setTheme to colour everything from the current auth info's theme. A single click listener routes
 * all three buttons to the positive or negative callback and decides whether to dismiss. show()
 * also runs on the UI thread and copies the host activity's system UI visibility onto the dialog.
 */
package com.galvano.platform.common.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galvano.platform.account.JoypleThemeType;
import com.galvano.platform.account.ui.common.ThemeColors;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.MutexLock;

/**
 * Instances come only from Builder.create(), since the constructor is private. Every setting must
 * be stored before onCreate, which reads them once to build the views.
 */
public class JoypleDialog extends Dialog {
    private FrameLayout mMainFrameLayout;
    private FrameLayout mContentFrameLayout;
    private RelativeLayout mBtnConfirm1, mBtnConfirm2, mBtnCancel2;
    private RelativeLayout mLayoutBtn1, mLayoutBtn2;
    private LocalTextView mTxtTitle, mTxtMainContent, mTxtSubContent, mTxtConfirm1, mTxtConfirm2, mTxtCancel2;
    private View mViewCancel2, mViewConfirm2;
    /**
     * Passed to the theme lookup and cast to Activity in show(), so it must be an Activity or
     * show() throws ClassCastException.
     */
    private final Context mContext;

    private CharSequence mTitle;
    private CharSequence mMainContent;
    private CharSequence mSubContent;
    /**
     * A value of -1 in these colour fields means no custom colour was given; init applies a colour
     * only when it differs from -1.
     */
    private int mTitleColor;
    private int mMainContentColor;
    private int mSubContentColor;
    private boolean mCancelable;
    /**
     * When false, the confirm button of the two-button layout calls the positive listener but
     * leaves the dialog open.
     */
    private boolean mPositiveCancelable = true;
    private CharSequence mTxtPositive;
    private CharSequence mTxtNegative;
    /**
     * Resource id applied to the cancel background in onCreate; setTheme replaces it only when it
     * is the default cancel drawable.
     */
    private int mViewCancel2BackgroundResource;
    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;
    /**
     * When false, onBackPressed ignores the back key entirely.
     */
    private boolean mAllowBackPress = true;

    private JoypleDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    private void setTitle(int color, CharSequence text) {
        mTitleColor = color;
        mTitle = text;
    }

    private void setMainContent(int color, CharSequence text) {
        mMainContentColor = color;
        mMainContent = text;
    }

    private void setSubContent(int color, CharSequence text) {
        mSubContentColor = color;
        mSubContent = text;
    }

    /**
     * Does not call super, so Dialog's own cancelable state is untouched; this flag only decides
     * whether a button click dismisses the dialog.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    public void setPositiveCancelable(boolean positiveCancelable) {
        this.mPositiveCancelable = positiveCancelable;
    }

    private void setPositiveListener(CharSequence text, DialogInterface.OnClickListener listener) {
        mTxtPositive = text;
        mPositiveListener = listener;
    }

    private void setNegativeListener(CharSequence text, DialogInterface.OnClickListener listener) {
        mTxtNegative = text;
        mNegativeListener = listener;
    }

    private void setNegativeButtonBackGround(int resource) { this.mViewCancel2BackgroundResource = resource; }

    public void setAllowBackPress(boolean allowBackPress) {
        this.mAllowBackPress = allowBackPress;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.setContentView(JR.layout("joyple_dialog"));

        mMainFrameLayout = findViewById(JR.id("joylpe_dialog_main_layout"));
        mContentFrameLayout = findViewById(JR.id("joylpe_dialog_content_frame"));
        mLayoutBtn1 = findViewById(JR.id("joyple_dialog_confirm_1_layout"));
        mLayoutBtn2 = findViewById(JR.id("joyple_dialog_confirm_2_layout"));
        mBtnConfirm1 = findViewById(JR.id("joyple_dialog_confirm_1_btn"));
        mBtnConfirm2 = findViewById(JR.id("joyple_dialog_confirm_2_btn"));
        mBtnCancel2 = findViewById(JR.id("joyple_dialog_cancel_2_btn"));

        mTxtConfirm1 = findViewById(JR.id("joyple_dialog_confirm_1_text"));
        // These localized labels are defaults; init overwrites them when the builder supplied
        // non-empty button texts.
        mTxtConfirm1.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_confirm_btn_title"));
        mTxtConfirm2 = findViewById(JR.id("joyple_dialog_confirm_2_text"));
        mTxtConfirm2.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_confirm_btn_title"));
        mTxtCancel2 = findViewById(JR.id("joyple_dialog_cancel_2_text"));
        mTxtCancel2.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_cancel_btn_title"));
        mViewCancel2 = findViewById(JR.id("joyple_dialog_cancel_2_bg"));
        mViewConfirm2 = findViewById(JR.id("joyple_dialog_confirm_2_bg"));

        mViewCancel2.setBackgroundResource(mViewCancel2BackgroundResource);

        mTxtTitle = findViewById(JR.id("joyple_dialog_title_txt"));
        mTxtMainContent = findViewById(JR.id("joyple_dialog_main_content_txt"));
        mTxtSubContent = findViewById(JR.id("joyple_dialog_sub_content_txt"));

        // init runs before setTheme, so setTheme's colour calls are the last ones applied to the
        // views both touch.
        init();
        setTheme();
    }

    private void setTheme() {
        ThemeColors themeColors;

        // With no auth info available, the dark theme is used.
        if (JoypleGameInfoManager.GetInstance().getJoypleAuthInfo() == null) {
            themeColors = JoypleThemeType.getThemeColors(JoypleThemeType.DARK, mContext);
        } else {
            themeColors = JoypleThemeType.getThemeColors(JoypleGameInfoManager.GetInstance().getJoypleAuthInfo().getTheme(), mContext);
        }

        mMainFrameLayout.setBackgroundResource(themeColors.getDialogBgColor());
        mTxtTitle.setTextColor(themeColors.getTextColor());
        mTxtMainContent.setTextColor(themeColors.getDialogContentColor());
        mTxtSubContent.setTextColor(themeColors.getDialogContentColor());
        mLayoutBtn1.setBackgroundResource(themeColors.getDialogConfirmColor());
        mViewConfirm2.setBackgroundResource(themeColors.getDialogConfirmColor());
        // The theme's cancel background takes the default's place; the light one is kept.
        if (mViewCancel2BackgroundResource == JR.drawable("joyple_dialog_cancel_btn")) {
            mViewCancel2.setBackgroundResource(themeColors.getDialogCancelColor());
        }
        mTxtConfirm1.setTextColor(themeColors.getDialogConfirmButtonColor());
        mTxtConfirm2.setTextColor(themeColors.getDialogConfirmButtonColor());
        mTxtCancel2.setTextColor(themeColors.getDialogButtonColor());
    }

    @Override
    public void show() {
        // The window is made non-focusable before super.show() so that it does not take focus
        // before the activity's system UI visibility flags are copied onto its decor view.
        // Clearing the flag afterwards lets the dialog take focus and key input such as back.
        JoypleUtil.runUIThread(() -> {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();

            getWindow().getDecorView()
                    .setSystemUiVisibility(((Activity) mContext).getWindow().getDecorView().getSystemUiVisibility());

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        });
    }

    private void init() {
        mBtnConfirm1.setOnClickListener(mOnClickListener);
        mBtnConfirm2.setOnClickListener(mOnClickListener);
        mBtnCancel2.setOnClickListener(mOnClickListener);

        // An empty title is made INVISIBLE rather than GONE, so it still reserves its space at the
        // top, while empty content texts below collapse with GONE.
        if (TextUtils.isEmpty(mTitle)) {
            mTxtTitle.setVisibility(View.INVISIBLE);
        } else {
            mTxtTitle.setLocalText(mTitle);
            if (mTitleColor != -1) {
                mTxtTitle.setTextColor(mTitleColor);
            }
        }
        if (TextUtils.isEmpty(mMainContent)) {
            mTxtMainContent.setVisibility(View.GONE);
        } else {
            mTxtMainContent.setLocalText(mMainContent);
            if (mMainContentColor != -1) {
                mTxtMainContent.setTextColor(mMainContentColor);
            }
        }

        // Without sub content, the content frame's bottom margin is halved with integer division,
        // e.g. 40 px becomes 20 and 15 becomes 7. onCreate runs once per dialog, so this halving
        // happens once.
        if (TextUtils.isEmpty(mSubContent)) {
            mTxtSubContent.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentFrameLayout.getLayoutParams();
            params.bottomMargin /= 2;
            mContentFrameLayout.setLayoutParams(params);
        } else {
            mTxtSubContent.setLocalText(mSubContent);
            if (mSubContentColor != -1) {
                mTxtSubContent.setTextColor(mSubContentColor);
            }
        }

        // With no listener at all, only the single confirm button is shown and cancelable is
        // forced on, so tapping it always dismisses the dialog.
        if (mPositiveListener == null && mNegativeListener == null) {
            mCancelable = true;

            mLayoutBtn1.setVisibility(View.VISIBLE);
            mLayoutBtn2.setVisibility(View.GONE);
        } else {
            // The positive text goes to both confirm labels because either layout may be shown; an
            // empty text keeps the localized default.
            if (!TextUtils.isEmpty(mTxtPositive)) {
                mTxtConfirm1.setLocalText(mTxtPositive);
                mTxtConfirm2.setLocalText(mTxtPositive);
            }
            if (!TextUtils.isEmpty(mTxtNegative)) {
                mTxtCancel2.setLocalText(mTxtNegative);
            }
            // A negative listener needs the two-button layout, whose cancel button calls it. With
            // only a positive listener, the single confirm button is shown.
            if (mNegativeListener != null) {
                mLayoutBtn1.setVisibility(View.GONE);
                mLayoutBtn2.setVisibility(View.VISIBLE);
            } else {
                mLayoutBtn1.setVisibility(View.VISIBLE);
                mLayoutBtn2.setVisibility(View.GONE);
            }
        }
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The two-button confirm is the only button that honours mPositiveCancelable. For
            // example, with positive cancelable false, the two-button confirm calls the listener
            // and stays open, while the single confirm still dismisses if mCancelable is true.
            int id = v.getId();
            if (id == mBtnConfirm2.getId() && !mPositiveCancelable) {
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(JoypleDialog.this, 1);
                }
            } else {
                // Dismissal happens before the callback, so a listener sees the dialog already
                // dismissed.
                if (mCancelable) {
                    dismiss();
                }

                // The cancel button calls the negative listener with which 0; both confirm buttons
                // reach the else branch and call the positive listener with which 1.
                if (id == mBtnCancel2.getId()) {
                    if (mNegativeListener != null) {
                        mNegativeListener.onClick(JoypleDialog.this, 0);
                    }
                } else {
                    if (mPositiveListener != null) {
                        mPositiveListener.onClick(JoypleDialog.this, 1);
                    }
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        if (mAllowBackPress) {
            super.onBackPressed();
        }
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMainContent;
        private CharSequence mSubContent;
        /**
         * -1 marks a colour that was not set; the single-argument setters pass it explicitly.
         */
        private int mTitleColor = -1;
        private int mMainContentColor = -1;
        private int mSubContentColor = -1;
        private CharSequence mTxtPositiveBtn, mTxtNegativeBtn;
        private int mPositiveButtonColor;
        private int mNegativeButtonColor;
        private boolean mCancelable = true;
        private boolean mPositiveCancelable = true;
        /**
         * The default negative background, which the theme's cancel background replaces.
         * setNegativeButtonBackGroundToLight swaps it for the confirm drawable, which stays.
         */
        private int mNegativeButtonBackGround = JR.drawable("joyple_dialog_cancel_btn");
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;
        private boolean mAllowBackPress = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String text) {
            return setTitle(-1, text);
        }

        public Builder setTitle(int color, CharSequence text) {
            mTitleColor = color;
            mTitle = text;
            return this;
        }

        public Builder setMainContent(CharSequence text) {
            return setMainContent(-1, text);
        }

        public Builder setMainContent(int color, CharSequence text) {
            mMainContentColor = color;
            mMainContent = text;
            return this;
        }

        public Builder setSubContent(CharSequence text) {
            return setSubContent(-1, text);
        }

        public Builder setSubContent(int color, CharSequence text) {
            mSubContentColor = color;
            mSubContent = text;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setPositiveCancelable(boolean positiveCancelable) {
            mPositiveCancelable = positiveCancelable;
            return this;
        }

        /**
         * A null text leaves the localized confirm label in place, since init skips empty texts.
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            return setPositiveButton(null, listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mTxtPositiveBtn = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            return setNegativeButton(null, listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mTxtNegativeBtn = text;
            mNegativeListener = listener;
            return this;
        }

        /**
         * Replaces the default cancel drawable with the confirm drawable, which setTheme then
         * leaves as it is.
         */
        public Builder setNegativeButtonBackGroundToLight() {
            this.mNegativeButtonBackGround = JR.drawable("joyple_dialog_confirm_btn");
            return this;
        }

        public Builder setAllowBackPress(boolean allowBackPress) {
            this.mAllowBackPress = allowBackPress;
            return this;
        }

        /**
         * The dialog is constructed and configured inside runUIThread. The lambda stores it with
         * setContent before calling unlock, and this thread calls lock before reading it back with
         * getContent, which pairs the two threads around the finished dialog.
         */
        public JoypleDialog create() {
            MutexLock mutex = MutexLock.CreateLock();
            JoypleUtil.runUIThread(() -> {
                JoypleDialog dialog = new JoypleDialog(mContext);
                // Touches outside never close the dialog; only the buttons and, if allowed, the
                // back key can.
                dialog.setCanceledOnTouchOutside(false);

                dialog.setTitle(mTitleColor, mTitle);
                dialog.setMainContent(mMainContentColor, mMainContent);
                dialog.setSubContent(mSubContentColor, mSubContent);
                dialog.setCancelable(mCancelable);
                dialog.setPositiveCancelable(mPositiveCancelable);
                dialog.setPositiveListener(mTxtPositiveBtn, mPositiveListener);
                dialog.setNegativeListener(mTxtNegativeBtn, mNegativeListener);
                // Every builder value is copied into the dialog here, before show() triggers
                // onCreate, which reads them.
                dialog.setNegativeButtonBackGround(mNegativeButtonBackGround);
                dialog.setAllowBackPress(mAllowBackPress);
                mutex.setContent(dialog);
                mutex.unlock();
            });
            mutex.lock();
            return (JoypleDialog) mutex.getContent();
        }
    }
}
