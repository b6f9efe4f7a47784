/*
 * Shows modal alert dialogs and a stack of custom toasts placed at the top of the activity's
 * content view. toast runs on the UI thread, refuses to show a message when it would not fit on
 * screen or three toasts are already up, and queues such messages in pendingMessages. Otherwise it
 * inflates a view, registers it in the static collections, lays the stack out with reArrangeToast
 * and schedules removeToast after 2000 ms. removeToast fades the view out, unregisters it, closes
 * the gap, shows one queued message and then fires the callback. The collections are static and
 * shared by every activity until clear empties them.
 */
package com.galvano.platform.common.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvano.platform.R;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONObject;

public class MessageUtils {
    /**
     * Holds the visible toasts with the newest at index 0, which reArrangeToast places topmost.
     */
    private static final List<View> snackbarStack = new ArrayList<>();
    /**
     * Holds deferred message texts, first in, first out. Only the text is kept, so the original
     * callback and duplicate flag are not carried along.
     */
    private static final Queue<String> pendingMessages = new LinkedList<>();
    /**
     * Maps message text to its current toast view; a later view for the same text replaces the
     * entry.
     */
    private static final Map<String, View> messageToToastView = new HashMap<>();
    /**
     * Stores each view's scheduled removal so that an extension can cancel it with
     * removeCallbacks.
     */
    private static final Map<View, Runnable> toastViewToRunnable = new HashMap<>();
    /**
     * Stores the callback that removeToast passes for each view; an extension replaces it with a
     * chained one.
     */
    private static final Map<View, IJoypleResultCallback<Void>> toastViewToCallback = new HashMap<>();

    public static void alert(final Activity activity, final int resId) {
        // Concatenating with "" shows a null message as "null". Because the dialog is not
        // cancelable, only OK closes it, and the null listener just dismisses it.
        new AlertDialog.Builder(activity).setMessage("" + activity.getString(resId))
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false)
                .create()
                .show();
    }

    public static void alert(final Activity activity, final String content) {
        new AlertDialog.Builder(activity).setMessage("" + content)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false)
                .create()
                .show();
    }

    public static void alert(final Activity activity, final JSONObject msg) {
        new AlertDialog.Builder(activity).setMessage("" + msg.toString())
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * The OK click is delegated to the caller's listener; back and outside taps cannot close this
     * dialog.
     */
    public static void alert(final Activity activity, final int resId, final DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setMessage("" + activity.getString(resId))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(dialog, which);
                    }
                })
                .create()
                .show();
    }

    public static void alert(final Activity activity, String content, final DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setMessage("" + content)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(dialog, which);
                    }
                })
                .create()
                .show();
    }

    /**
     * Cancel only dismisses the dialog; the caller's listener hears about OK alone.
     */
    public static void alertAvailableCancel(final Activity activity, final int resId, final DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setMessage("" + activity.getString(resId))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(dialog, which);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Nothing to do
                    }
                }).create().show();
    }

    public static void alertBadResponse(Activity activity) {
        alert(activity, LanguageDataAdapter.GetInstance().getLocalizeString("joyple_alert_server_status"));
    }

    public static void showErrorToastDefault(Activity activity, int error) {
        showErrorToast(activity, LanguageDataAdapter.GetInstance().getLocalizeString("ui_main_default_error"), error);
    }

    public static void showErrorToast(Activity activity, String content, int error) {
        // Content "Error" with code -400 shows as "Error(-400)".
        toast(activity, content + "(" + error + ")");
    }

    public static void showErrorToast(Activity activity, int error) {
        // 다국어처리 필요
        String errorMsg;
        // Codes -151, -127, -222 and -221 return without any toast. Codes -528 to -531 use fixed
        // English text instead of a localized string, and unknown codes fall back to the default
        // error string. For example, -101 becomes the localized wrong-password text followed by
        // "(-101)".
        switch (error) {
            case -151:
            case -127:
            case -222:
            case -221:
                // No toast for these codes
                return;
            case -101:
                errorMsg = LanguageDataAdapter.GetInstance().getLocalizeString("alert_wrong_password");
                break;
            case -122:
            case -121:
                //Joyple Account Already Connected
                //The email provided by social network is already used. Please create sign-up with another email.
                errorMsg = LanguageDataAdapter.GetInstance().getLocalizeString("errorui_account_connected_label_title");
                break;
            case -105:
                errorMsg = LanguageDataAdapter.GetInstance().getLocalizeString("errorui_login_block_label_title");
                break;
            case -100:
                errorMsg = LanguageDataAdapter.GetInstance().getLocalizeString("errorui_findpw_notexist_label_title");
                break;
            case -104:
                errorMsg = LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_withdraw_label_title");
                break;
            case -531:
            case -530:
            case -529:
            case -528:
                errorMsg = "Third parth authentication failed.";
                break;
            case -400:
                errorMsg = LanguageDataAdapter.GetInstance().getLocalizeString("joyple_alert_network_status");
                break;
            default:
                errorMsg = LanguageDataAdapter.GetInstance().getLocalizeString("ui_main_default_error");
                break;
        }

        showErrorToast(activity, errorMsg, error);
    }

    public static void toast(Activity activity, String content, IJoypleResultCallback<Void> callback){
        toast(activity, content, false, callback);
    }

    public static void toast(Activity activity, String content) {
        toast(activity, content, false, null);
    }

    public static void toast(Activity activity, String content, boolean isDuplicateAllowed) {
        toast(activity, content, isDuplicateAllowed, null);
    }

    public static void toast(Activity activity, String content, boolean isDuplicateAllowed, IJoypleResultCallback<Void> callback) {
        // Everything runs on the UI thread, which keeps the static collections confined to one
        // thread. An exception inside is swallowed, so nothing shows and the callback is never
        // called.
        JoypleUtil.runUIThread(() -> {
            try {
                ViewGroup rootView = activity.findViewById(android.R.id.content);

                //화면 공간 체크
                if (checkScreenHeight(activity, content, rootView, snackbarStack, R.layout.joyple_custom_toast, 8)) {
                    pendingMessages.add(content);
                    return;
                }

                //토스트 3개 제한
                if (snackbarStack.size() >= 3) {
                    pendingMessages.add(content);
                    return;
                }

                //중복 허용 시 같은 메시지의 기존 토스트 표시 시간 연장
                if (isDuplicateAllowed) {
                    // Only reached when duplicates are allowed and the same text is on screen. The
                    // pending removal is cancelled and rescheduled 2000 ms from now, with no new
                    // view and no animation. For example, text shown at t=0 and repeated at t=1500
                    // is removed at t=3500, and both callbacks then get one success.
                    View existingToast = messageToToastView.get(content);
                    if (existingToast != null) {
                        Runnable oldRunnable = toastViewToRunnable.get(existingToast);
                        if (oldRunnable != null) {
                            existingToast.removeCallbacks(oldRunnable);
                        }

                        // The removal answers the shown toast's caller and then this one.
                        IJoypleResultCallback<Void> first = toastViewToCallback.get(existingToast);
                        IJoypleResultCallback<Void> both = result -> {
                            if (first != null) first.onResult(result);
                            if (callback != null) callback.onResult(result);
                        };
                        toastViewToCallback.put(existingToast, both);
                        Runnable runnable = () -> removeToast(activity, existingToast, content, isDuplicateAllowed, both);
                        toastViewToRunnable.put(existingToast, runnable);
                        existingToast.postDelayed(runnable, 2000);
                        return;
                    }
                }

                //새 토스트 생성
                View toastView = LayoutInflater.from(activity).inflate(R.layout.joyple_custom_toast, rootView, false);
                TextView toastText = toastView.findViewById(R.id.toast_text);
                toastText.setText(content);

                // The line count is known only after layout, so the gravity is set in a posted
                // step: a single line is centered and wrapped text starts at the left edge.
                toastText.post(() -> {
                    int lineCount = toastText.getLineCount();

                    if (lineCount == 1) {
                        toastText.setGravity(Gravity.CENTER);
                    } else {
                        toastText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    }
                });

                // The toast is 90% of the display width, pinned at the top center; reArrangeToast
                // controls its vertical place through topMargin.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getDeviceWidth(activity), FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

                //임시로 숨김
                toastView.setVisibility(View.INVISIBLE);

                //추가
                rootView.addView(toastView, params);

                //등록
                snackbarStack.add(0, toastView);
                messageToToastView.put(content, toastView);
                toastViewToCallback.put(toastView, callback);

                // Posted so it runs after the view has been added. Older toasts are pushed down
                // first, then this one slides in and becomes visible. Its 2000 ms removal timer
                // starts only at that point, so the time counts from when the toast appears.
                toastView.post(() -> {
                    reArrangeToast(activity);

                    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.sb__new_down);
                    toastView.startAnimation(anim);
                    toastView.setVisibility(View.VISIBLE);

                    Runnable runnable = () -> {
                        removeToast(activity, toastView, content, isDuplicateAllowed, callback);
                    };

                    toastViewToRunnable.put(toastView, runnable);
                    toastView.postDelayed(runnable, 2000);
                });
            } catch (Exception e) {
                //
            }
        });
    }

    private static void reArrangeToast(Activity activity) {

        // The first toast sits 10 dp below the status bar and each next one sits below by its
        // measured height plus 8 dp. At density 3, a 72 px status bar and 150 px toasts give tops
        // of 102 and 276.
        int gap = dpToPx(activity, 8);
        int startTop = getStatusBarHeight(activity) + dpToPx(activity, 10);

        for (int i = 0; i < snackbarStack.size(); i++) {
            View toast = snackbarStack.get(i);

            // The view is measured explicitly because a freshly added view may not have a height
            // yet, and the next toast's offset needs that height.
            toast.measure(
                    View.MeasureSpec.makeMeasureSpec(getDeviceWidth(activity), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toast.getLayoutParams();
            int height = toast.getMeasuredHeight();

            // Only toasts whose margin changes get a 300 ms animation toward the new position; the
            // others stay put.
            if (params.topMargin != startTop) {
                ValueAnimator animator = ValueAnimator.ofInt(params.topMargin, startTop);
                animator.setDuration(300);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addUpdateListener(animation -> {
                    int value = (int) animation.getAnimatedValue();
                    params.topMargin = value;
                    toast.setLayoutParams(params);
                });
                animator.start();
            }

            startTop += height + gap;
        }
    }

    private static void removeToast(Activity activity, View toastView, String content, boolean isDuplicateAllowed, IJoypleResultCallback<Void> callback) {
        ViewGroup rootView = activity.findViewById(android.R.id.content);

        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.sb__new_fade_out);
        // The view stays in place until the fade-out ends; the cleanup below runs in
        // onAnimationEnd.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is unregistered everywhere before reArrangeToast, so the remaining
                // toasts close the gap it leaves.
                rootView.removeView(toastView);
                snackbarStack.remove(toastView);
                messageToToastView.remove(content);
                toastViewToRunnable.remove(toastView);
                toastViewToCallback.remove(toastView);

                reArrangeToast(activity);

                if (!pendingMessages.isEmpty()) {
                    // Each removal releases at most one queued message. That message reuses the
                    // removed toast's duplicate flag and gets no callback.
                    String nextContent = pendingMessages.poll();
                    toast(activity, nextContent, isDuplicateAllowed);
                }

                // The callback fires last, after the view is gone and any queued message has been
                // started.
                if (callback != null) {
                    callback.onResult(JoypleResult.GetSuccessResult());
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        toastView.startAnimation(anim);
    }

    /**
     * Returns true when the message would not fit, the inverse of what the name suggests; toast
     * queues the message in that case. A throwaway view with the same text and gravity is measured
     * at the toast width to get the new height.
     */
    public static boolean checkScreenHeight(Activity activity, String message, ViewGroup rootView, List<View> toastStack, int resId, int gap) {
        View temp = LayoutInflater.from(activity).inflate(resId, rootView, false);
        TextView tempText = temp.findViewById(R.id.toast_text);
        tempText.setText(message);

        tempText.measure(
                View.MeasureSpec.makeMeasureSpec(getDeviceWidth(activity), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );

        if (tempText.getLineCount() == 1) {
            tempText.setGravity(Gravity.CENTER);
        } else {
            tempText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }

        temp.measure(
                View.MeasureSpec.makeMeasureSpec(getDeviceWidth(activity), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );

        int newToastHeight = temp.getMeasuredHeight();

        int totalHeight = 0;
        for (int i = 0; i < toastStack.size(); i++) {
            totalHeight += toastStack.get(i).getMeasuredHeight();
        }

        // All stack heights are summed, the new height is added, and one gap is counted for each
        // toast including the new one. With two 150 px toasts, a new 150 px toast and 8 dp at
        // density 3 (24 px), the total is 450 + 72 = 522 px, which is then checked against
        // heightPixels.
        totalHeight += newToastHeight + (dpToPx(activity, gap) * (toastStack.size() + 1));

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;

        return !(totalHeight <= screenHeight);
    }

    public static void clear() {
        // Only the shared collections are emptied; views already on screen and their scheduled
        // removals are left alone.
        snackbarStack.clear();
        pendingMessages.clear();
        messageToToastView.clear();
        toastViewToRunnable.clear();
        toastViewToCallback.clear();
    }

    private static int dpToPx(Context context, float dp) {
        // The int cast truncates, so 8 dp at density 2.75 (22.0) becomes 22 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private static int getStatusBarHeight(Activity activity) {
        try {
            // When the platform resource is missing or the lookup throws, the height is 0 and the
            // stack starts just 10 dp from the top.
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return activity.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            //Exception
        }
        return 0;
    }

    private static int getDeviceWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        double width = displayMetrics.widthPixels;
        // The result is truncated; a 1080 px wide display gives 972.
        return (int) (width * 0.9);
    }

}
