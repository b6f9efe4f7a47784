/*
 * Builds a bottom bar from the sb__template layout, filled by chained setters, and attaches it to
 * the Activity's content view when SnackbarManager calls show. show fills the text and optional
 * action, fires onShow, adds the view with the sb__in animation, fires onShown, then posts a timed
 * dismiss. dismiss is the single exit for the timer, the action tap and replacement by a newer
 * snackbar. It clears mView first so a repeated call does nothing, cancels the pending timer, and
 * fires onDismiss and onDismissed around removing the view.
 */
package com.galvano.platform.common.permission.snackbar;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvano.platform.R;
import com.galvano.platform.common.permission.snackbar.enums.SnackbarType;
import com.galvano.platform.common.permission.snackbar.listeners.ActionClickListener;
import com.galvano.platform.common.permission.snackbar.listeners.EventListener;

/**
 * A bar at the bottom of the Activity with a text and an action; it leaves after its duration
 * (not by itself when LENGTH_INDEFINITE) or when its action is tapped. Show it with SnackbarManager.
 */
public class Snackbar {
    /**
     * Milliseconds before automatic dismissal; LENGTH_INDEFINITE's -1 means show posts no timer.
     */
    public enum SnackbarDuration {
        LENGTH_SHORT(2000),
        LENGTH_LONG(3500),
        LENGTH_INDEFINITE(-1);

        private final long duration;

        SnackbarDuration(long duration) {
            this.duration = duration;
        }

        public long getDuration() {
            return duration;
        }
    }

    private final Activity mActivity;
    private CharSequence mText = "";
    private CharSequence mActionLabel;
    /**
     * -1 means the action keeps the layout's own text colour.
     */
    private int mActionColor = -1;
    private SnackbarType mType = SnackbarType.SINGLE_LINE;
    private SnackbarDuration mDuration = SnackbarDuration.LENGTH_LONG;
    /**
     * Wins over mDuration only when above zero; -1 or 0 falls back to mDuration.
     */
    private long mCustomDuration = -1;
    private EventListener mEventListener;
    private ActionClickListener mActionListener;
    private View mView;
    /**
     * A single Runnable instance, so dismiss can cancel exactly the callback that show posted.
     */
    private final Runnable mDismissRunnable = this::dismiss;

    private Snackbar(Activity activity) {
        mActivity = activity;
    }

    public static Snackbar with(Activity activity) {
        return new Snackbar(activity);
    }

    public Snackbar text(CharSequence text) {
        mText = text;
        return this;
    }

    public Snackbar type(SnackbarType type) {
        mType = type;
        return this;
    }

    public Snackbar actionLabel(CharSequence label) {
        mActionLabel = label;
        return this;
    }

    public Snackbar actionColor(int color) {
        mActionColor = color;
        return this;
    }

    public Snackbar eventListener(EventListener listener) {
        mEventListener = listener;
        return this;
    }

    public Snackbar actionListener(ActionClickListener listener) {
        mActionListener = listener;
        return this;
    }

    /** A duration in milliseconds; -1 leaves the SnackbarDuration in force. */
    public Snackbar duration(long duration) {
        mCustomDuration = duration;
        return this;
    }

    public Snackbar duration(SnackbarDuration duration) {
        mDuration = duration;
        mCustomDuration = -1;
        return this;
    }

    /**
     * Package-private, so outside this package a snackbar is shown only through SnackbarManager.
     */
    void show() {
        ViewGroup root = mActivity.findViewById(android.R.id.content);
        // Inflated against the content root without attaching, then added later with explicit
        // bottom-aligned params.
        mView = LayoutInflater.from(mActivity).inflate(R.layout.sb__template, root, false);
        TextView text = mView.findViewById(R.id.sb__text);
        text.setText(mText);
        text.setMaxLines(mType.getMaxLines());
        TextView action = mView.findViewById(R.id.sb__action);
        if (mActionLabel != null) {
            action.setText(mActionLabel);
            // Example: actionColor was never called, so mActionColor is still -1 and the layout
            // colour stays.
            if (mActionColor != -1) action.setTextColor(mActionColor);
            action.setOnClickListener(v -> {
                if (mActionListener != null) mActionListener.onActionClicked(this);
                // The listener runs first, then the bar always leaves, even without a listener.
                dismiss();
            });
        } else {
            action.setVisibility(View.GONE);
        }
        if (mEventListener != null) mEventListener.onShow(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        root.addView(mView, params);
        mView.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.sb__in));
        if (mEventListener != null) mEventListener.onShown(this);
        // Example: duration(5000) gives 5000 ms. LENGTH_INDEFINITE with no custom value gives -1,
        // so no dismiss is scheduled.
        long duration = mCustomDuration > 0 ? mCustomDuration : mDuration.getDuration();
        if (duration > 0) mView.postDelayed(mDismissRunnable, duration);
    }

    public void dismiss() {
        View view = mView;
        if (view == null) return;
        // Cleared before any callback so a dismiss triggered from onDismiss or onDismissed returns
        // at once.
        mView = null;
        // Stops the timer from firing after an early dismiss by tap or replacement.
        view.removeCallbacks(mDismissRunnable);
        if (mEventListener != null) mEventListener.onDismiss(this);
        ((ViewGroup) view.getParent()).removeView(view);
        if (mEventListener != null) mEventListener.onDismissed(this);
    }
}
