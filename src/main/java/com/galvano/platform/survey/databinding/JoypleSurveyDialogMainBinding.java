/*
 * Inflates the joyple_survey_dialog_main layout, or wraps one already inflated, and keeps typed
 * references to its FrameLayout root and to 24 views inside it. Both inflate overloads hand the
 * new view to bind, which looks those 24 children up by id in a fixed order and takes topMain from
 * the root itself. The instance is built only when every lookup succeeds. Otherwise bind throws a
 * NullPointerException naming the first missing id. btnExit and ivReward are held as plain View,
 * so their class in the layout is not checked.
 */
package com.galvano.platform.survey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvano.platform.survey.R;

/**
 * Holds the views of the joyple_survey_dialog_main layout that SurveyDialogPortrait uses.
 */
public final class JoypleSurveyDialogMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnBack;

  /**
   * Typed as View, not Button, so the lookup accepts whatever view the layout declares under
   * btn_exit, and only View methods are available without a cast.
   */
  @NonNull
  public final View btnExit;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnStart;

  @NonNull
  public final ConstraintLayout clComplete;

  @NonNull
  public final ConstraintLayout clMain;

  @NonNull
  public final ConstraintLayout clPolicy;

  @NonNull
  public final ConstraintLayout clReward;

  @NonNull
  public final ConstraintLayout clRewardDescriptionToast;

  @NonNull
  public final ConstraintLayout clSurveyBottom;

  @NonNull
  public final ConstraintLayout clSurveyTop;

  /**
   * Also a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View ivReward;

  @NonNull
  public final ImageView ivRewardItem;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView rvContents;

  /**
   * Refers to the same FrameLayout as rootView, because bind passes the root in for both.
   */
  @NonNull
  public final FrameLayout topMain;

  @NonNull
  public final TextView tvCompleteContents;

  @NonNull
  public final TextView tvCompleteTitle;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvPolicyDescription;

  @NonNull
  public final TextView tvPolicyTitle;

  @NonNull
  public final TextView tvRewardDescription;

  @NonNull
  public final TextView tvRewardDescriptionToastText;

  @NonNull
  public final TextView tvRewardName;

  @NonNull
  public final TextView tvSurveyDescription;

  /**
   * Private, so instances come only from bind, which has checked every argument for null before
   * calling it.
   */
  private JoypleSurveyDialogMainBinding(@NonNull FrameLayout rootView,
      @NonNull Button btnBack,
      @NonNull View btnExit,
      @NonNull Button btnNext,
      @NonNull Button btnStart,
      @NonNull ConstraintLayout clComplete,
      @NonNull ConstraintLayout clMain,
      @NonNull ConstraintLayout clPolicy,
      @NonNull ConstraintLayout clReward,
      @NonNull ConstraintLayout clRewardDescriptionToast,
      @NonNull ConstraintLayout clSurveyBottom,
      @NonNull ConstraintLayout clSurveyTop,
      @NonNull View ivReward,
      @NonNull ImageView ivRewardItem,
      @NonNull ProgressBar progress,
      @NonNull RecyclerView rvContents,
      @NonNull FrameLayout topMain,
      @NonNull TextView tvCompleteContents,
      @NonNull TextView tvCompleteTitle,
      @NonNull TextView tvCount,
      @NonNull TextView tvPolicyDescription,
      @NonNull TextView tvPolicyTitle,
      @NonNull TextView tvRewardDescription,
      @NonNull TextView tvRewardDescriptionToastText,
      @NonNull TextView tvRewardName,
      @NonNull TextView tvSurveyDescription) {
    // Stores the views as given; since bind resolved each one first, no field is null.
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnExit = btnExit;
    this.btnNext = btnNext;
    this.btnStart = btnStart;
    this.clComplete = clComplete;
    this.clMain = clMain;
    this.clPolicy = clPolicy;
    this.clReward = clReward;
    this.clRewardDescriptionToast = clRewardDescriptionToast;
    this.clSurveyBottom = clSurveyBottom;
    this.clSurveyTop = clSurveyTop;
    this.ivReward = ivReward;
    this.ivRewardItem = ivRewardItem;
    this.progress = progress;
    this.rvContents = rvContents;
    this.topMain = topMain;
    this.tvCompleteContents = tvCompleteContents;
    this.tvCompleteTitle = tvCompleteTitle;
    this.tvCount = tvCount;
    this.tvPolicyDescription = tvPolicyDescription;
    this.tvPolicyTitle = tvPolicyTitle;
    this.tvRewardDescription = tvRewardDescription;
    this.tvRewardDescriptionToastText = tvRewardDescriptionToastText;
    this.tvRewardName = tvRewardName;
    this.tvSurveyDescription = tvSurveyDescription;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the root that inflate created or that bind was given.
    return rootView;
  }

  @NonNull
  public static JoypleSurveyDialogMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JoypleSurveyDialogMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false gives the root layout params from the parent, yet
    // returns the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.joyple_survey_dialog_main, parent, false);
    // Attaching is left to this branch, so the same root view reaches bind whether or not it was
    // added to the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JoypleSurveyDialogMainBinding bind(@NonNull View rootView) {
    int id;
    // Each of the 24 lookups below sets id before it searches, so a null result breaks out with id
    // naming the view that was not found.
    missingId: {
      // The root is cast, not searched for, because ViewBindings.findChildViewById skips the view
      // it starts from; a root that is not a FrameLayout throws ClassCastException here, before
      // any lookup runs.
      FrameLayout topMain = (FrameLayout) rootView;

      id = R.id.btn_back;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_exit;
      // findChildViewById infers its return type from the target, so a View target takes any view
      // class under btn_exit, while a Button target throws ClassCastException on a mismatch.
      View btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      id = R.id.btn_next;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_start;
      Button btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.cl_complete;
      ConstraintLayout clComplete = ViewBindings.findChildViewById(rootView, id);
      if (clComplete == null) {
        break missingId;
      }

      id = R.id.cl_main;
      ConstraintLayout clMain = ViewBindings.findChildViewById(rootView, id);
      if (clMain == null) {
        break missingId;
      }

      id = R.id.cl_policy;
      ConstraintLayout clPolicy = ViewBindings.findChildViewById(rootView, id);
      if (clPolicy == null) {
        break missingId;
      }

      id = R.id.cl_reward;
      ConstraintLayout clReward = ViewBindings.findChildViewById(rootView, id);
      if (clReward == null) {
        break missingId;
      }

      id = R.id.cl_reward_description_toast;
      ConstraintLayout clRewardDescriptionToast = ViewBindings.findChildViewById(rootView, id);
      if (clRewardDescriptionToast == null) {
        break missingId;
      }

      id = R.id.cl_survey_bottom;
      ConstraintLayout clSurveyBottom = ViewBindings.findChildViewById(rootView, id);
      if (clSurveyBottom == null) {
        break missingId;
      }

      id = R.id.cl_survey_top;
      ConstraintLayout clSurveyTop = ViewBindings.findChildViewById(rootView, id);
      if (clSurveyTop == null) {
        break missingId;
      }

      // Looked up as a plain View, like btn_exit, so its class in the layout is not checked.
      id = R.id.iv_reward;
      View ivReward = ViewBindings.findChildViewById(rootView, id);
      if (ivReward == null) {
        break missingId;
      }

      id = R.id.iv_reward_item;
      ImageView ivRewardItem = ViewBindings.findChildViewById(rootView, id);
      if (ivRewardItem == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rv_contents;
      RecyclerView rvContents = ViewBindings.findChildViewById(rootView, id);
      if (rvContents == null) {
        break missingId;
      }

      id = R.id.tv_complete_contents;
      TextView tvCompleteContents = ViewBindings.findChildViewById(rootView, id);
      if (tvCompleteContents == null) {
        break missingId;
      }

      id = R.id.tv_complete_title;
      TextView tvCompleteTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCompleteTitle == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      // tv_count sits in the middle of the lookup order; a layout without it reports tv_count even
      // if views checked later are also missing.
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tv_policy_description;
      TextView tvPolicyDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvPolicyDescription == null) {
        break missingId;
      }

      id = R.id.tv_policy_title;
      TextView tvPolicyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPolicyTitle == null) {
        break missingId;
      }

      id = R.id.tv_reward_description;
      TextView tvRewardDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvRewardDescription == null) {
        break missingId;
      }

      id = R.id.tv_reward_description_toast_text;
      TextView tvRewardDescriptionToastText = ViewBindings.findChildViewById(rootView, id);
      if (tvRewardDescriptionToastText == null) {
        break missingId;
      }

      id = R.id.tv_reward_name;
      TextView tvRewardName = ViewBindings.findChildViewById(rootView, id);
      if (tvRewardName == null) {
        break missingId;
      }

      // The last lookup; getting past it means all 24 children exist.
      id = R.id.tv_survey_description;
      TextView tvSurveyDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvSurveyDescription == null) {
        break missingId;
      }

      // Many parameters share a type, so two swapped arguments here would still compile but bind
      // the wrong views; the order must follow the constructor's parameters.
      return new JoypleSurveyDialogMainBinding((FrameLayout) rootView, btnBack, btnExit, btnNext,
          btnStart, clComplete, clMain, clPolicy, clReward, clRewardDescriptionToast,
          clSurveyBottom, clSurveyTop, ivReward, ivRewardItem, progress, rvContents, topMain,
          tvCompleteContents, tvCompleteTitle, tvCount, tvPolicyDescription, tvPolicyTitle,
          tvRewardDescription, tvRewardDescriptionToastText, tvRewardName, tvSurveyDescription);
    }
    // If cl_policy is missing, for example, the message ends in id/cl_policy and the lookups after
    // it never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
