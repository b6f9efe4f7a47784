/*
 * Inflates the joyple_survey_dialog layout, or wraps one already inflated, and keeps typed
 * references to its FrameLayout root and seven child views. Both inflate overloads pass the new
 * view to bind, which looks the children up by id in a fixed order. bind builds the instance only
 * when all seven are found. Otherwise it throws a NullPointerException naming the first missing
 * id, so later lookups never run.
 */
package com.galvano.platform.survey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvano.platform.survey.R;

/**
 * Holds the views of the joyple_survey_dialog layout that SurveyAlertDialog uses.
 */
public final class JoypleSurveyDialogBinding implements ViewBinding {
  /**
   * Private and reached through getRoot, as the ViewBinding interface requires.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnLeft;

  @NonNull
  public final Button btnRight;

  @NonNull
  public final Button btnSingle;

  @NonNull
  public final ConstraintLayout clDialog;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final WebView wvPolicy;

  private JoypleSurveyDialogBinding(@NonNull FrameLayout rootView,
      @NonNull Button btnLeft,
      @NonNull Button btnRight,
      @NonNull Button btnSingle,
      @NonNull ConstraintLayout clDialog,
      @NonNull TextView tvContent,
      @NonNull TextView tvTitle,
      @NonNull WebView wvPolicy) {
    this.rootView = rootView;
    this.btnLeft = btnLeft;
    this.btnRight = btnRight;
    this.btnSingle = btnSingle;
    this.clDialog = clDialog;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
    this.wvPolicy = wvPolicy;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JoypleSurveyDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JoypleSurveyDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the layout's root rather than the parent, while
    // still taking layout params from the parent.
    View root = inflater.inflate(R.layout.joyple_survey_dialog, parent, false);
    // The view is added to the parent only when the caller asked for it; the binding that is
    // returned is the same either way.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JoypleSurveyDialogBinding bind(@NonNull View rootView) {
    int id;
    // A lookup that returns null breaks out of this block with id naming that view, which skips
    // the constructor call below.
    missingId: {
      id = R.id.btn_left;
      Button btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.btn_right;
      Button btnRight = ViewBindings.findChildViewById(rootView, id);
      if (btnRight == null) {
        break missingId;
      }

      id = R.id.btn_single;
      Button btnSingle = ViewBindings.findChildViewById(rootView, id);
      if (btnSingle == null) {
        break missingId;
      }

      id = R.id.cl_dialog;
      ConstraintLayout clDialog = ViewBindings.findChildViewById(rootView, id);
      if (clDialog == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.wv_policy;
      WebView wvPolicy = ViewBindings.findChildViewById(rootView, id);
      if (wvPolicy == null) {
        break missingId;
      }

      // Reached only when all seven views were found; the cast throws ClassCastException if the
      // root is not a FrameLayout.
      return new JoypleSurveyDialogBinding((FrameLayout) rootView, btnLeft, btnRight, btnSingle,
          clDialog, tvContent, tvTitle, wvPolicy);
    }
    // If both tv_title and wv_policy are missing, only tv_title is reported, because the lookups
    // stop at the first failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
