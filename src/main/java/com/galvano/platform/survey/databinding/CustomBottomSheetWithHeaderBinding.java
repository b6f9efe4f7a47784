/*
 * Inflates the custom_bottom_sheet_with_header layout, or wraps one already inflated, and keeps
 * typed references to its root and four child views. Both inflate overloads end in bind, which
 * looks each child up by id in a fixed order. The instance is built only when all four are found.
 * Otherwise bind throws a NullPointerException naming the first missing id, so the layout and this
 * class must keep the same ids.
 */
package com.galvano.platform.survey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvano.platform.survey.R;

/**
 * Holds the views of the custom_bottom_sheet_with_header layout that the survey sheets use.
 */
public final class CustomBottomSheetWithHeaderBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot, which the ViewBinding interface requires.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bottomSheetContainer;

  @NonNull
  public final ConstraintLayout clDontShow;

  @NonNull
  public final ConstraintLayout clHeaderMain;

  @NonNull
  public final ImageView ivClose;

  private CustomBottomSheetWithHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout bottomSheetContainer,
      @NonNull ConstraintLayout clDontShow,
      @NonNull ConstraintLayout clHeaderMain,
      @NonNull ImageView ivClose) {
    this.rootView = rootView;
    this.bottomSheetContainer = bottomSheetContainer;
    this.clDontShow = clDontShow;
    this.clHeaderMain = clHeaderMain;
    this.ivClose = ivClose;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomBottomSheetWithHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomBottomSheetWithHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching returns the layout's own root, with layout
    // params taken from the parent; attaching happens below only when asked.
    View root = inflater.inflate(R.layout.custom_bottom_sheet_with_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomBottomSheetWithHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still holding the view it looked for, so
    // the code after the block reports that id.
    missingId: {
      id = R.id.bottom_sheet_container;
      FrameLayout bottomSheetContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetContainer == null) {
        break missingId;
      }

      id = R.id.cl_dont_show;
      ConstraintLayout clDontShow = ViewBindings.findChildViewById(rootView, id);
      if (clDontShow == null) {
        break missingId;
      }

      id = R.id.cl_header_main;
      ConstraintLayout clHeaderMain = ViewBindings.findChildViewById(rootView, id);
      if (clHeaderMain == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a LinearLayout.
      return new CustomBottomSheetWithHeaderBinding((LinearLayout) rootView, bottomSheetContainer,
          clDontShow, clHeaderMain, ivClose);
    }
    // getResourceName gives the package-qualified name of the id, in the form package:id/entry,
    // for the message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
