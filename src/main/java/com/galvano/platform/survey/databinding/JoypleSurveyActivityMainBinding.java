/*
 * Inflates the joyple_survey_activity_main layout, or wraps one already inflated, and keeps typed
 * references to its root and to six views inside it. Both inflate overloads end in bind, which
 * looks up each child by id in a fixed order. The root is stored twice, as rootView and as
 * topMain. bind builds the instance only when every lookup succeeds, and otherwise throws a
 * NullPointerException naming the first id that was not found.
 */
package com.galvano.platform.survey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvano.platform.survey.R;

/**
 * Holds the views of the joyple_survey_activity_main layout that SurveyActivity uses.
 */
public final class JoypleSurveyActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnExit;

  @NonNull
  public final Button btnStart;

  @NonNull
  public final ConstraintLayout clTitleBar;

  @NonNull
  public final RecyclerView rvContents;

  /**
   * Refers to the same view as rootView, because bind passes the root in for both.
   */
  @NonNull
  public final ConstraintLayout topMain;

  @NonNull
  public final TextView topTitle;

  private JoypleSurveyActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnBack,
      @NonNull ImageView btnExit,
      @NonNull Button btnStart,
      @NonNull ConstraintLayout clTitleBar,
      @NonNull RecyclerView rvContents,
      @NonNull ConstraintLayout topMain,
      @NonNull TextView topTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnExit = btnExit;
    this.btnStart = btnStart;
    this.clTitleBar = clTitleBar;
    this.rvContents = rvContents;
    this.topMain = topMain;
    this.topTitle = topTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JoypleSurveyActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JoypleSurveyActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching returns the layout's own root, sized with
    // the parent's layout params, which is the view bind needs.
    View root = inflater.inflate(R.layout.joyple_survey_activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JoypleSurveyActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup jumps past the return with id set to the view it was looking for.
    missingId: {
      // topMain is taken from the root itself, because ViewBindings.findChildViewById searches
      // only below the view it is given and would never match the root.
      ConstraintLayout topMain = (ConstraintLayout) rootView;

      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_exit;
      ImageView btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      id = R.id.btn_start;
      Button btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.cl_title_bar;
      ConstraintLayout clTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (clTitleBar == null) {
        break missingId;
      }

      id = R.id.rv_contents;
      RecyclerView rvContents = ViewBindings.findChildViewById(rootView, id);
      if (rvContents == null) {
        break missingId;
      }

      id = R.id.top_title;
      TextView topTitle = ViewBindings.findChildViewById(rootView, id);
      if (topTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups found a view; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new JoypleSurveyActivityMainBinding((ConstraintLayout) rootView, btnBack, btnExit,
          btnStart, clTitleBar, rvContents, topMain, topTitle);
    }
    // Turns the failing id into its resource name, so the exception says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
