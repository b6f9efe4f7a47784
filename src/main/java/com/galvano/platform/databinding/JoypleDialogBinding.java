/*
 * Gives typed references to the views of the joyple_dialog layout: title, main and sub content
 * text, content containers, and the confirm and cancel views. inflate creates the root and calls
 * bind. bind looks up eighteen required views in a fixed order plus one optional scroll view, then
 * builds the binding through the private constructor. The first required view not found ends the
 * lookups and is reported by resource name in a NullPointerException. The scroll view is the only
 * field that may be null, so code that uses it must check it each time; all other references are
 * non-null once bind returns.
 */
package com.galvano.platform.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvano.platform.R;
import com.galvano.platform.account.ui.custom.LocalTextView;

public final class JoypleDialogBinding implements ViewBinding {
  /**
   * The view given to bind, cast to RelativeLayout, and the object getRoot returns.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout joylpeDialogContentFrame;

  @NonNull
  public final LinearLayout joylpeDialogContentLayout;

  @NonNull
  public final FrameLayout joylpeDialogMainLayout;

  @NonNull
  public final RelativeLayout joypleDialogBtnLayout;

  @NonNull
  public final RelativeLayout joypleDialogCancel2Bg;

  @NonNull
  public final RelativeLayout joypleDialogCancel2Btn;

  @NonNull
  public final LocalTextView joypleDialogCancel2Text;

  @NonNull
  public final RelativeLayout joypleDialogConfirm1Btn;

  @NonNull
  public final RelativeLayout joypleDialogConfirm1Layout;

  @NonNull
  public final LocalTextView joypleDialogConfirm1Text;

  @NonNull
  public final RelativeLayout joypleDialogConfirm2Bg;

  @NonNull
  public final RelativeLayout joypleDialogConfirm2Btn;

  @NonNull
  public final RelativeLayout joypleDialogConfirm2Layout;

  @NonNull
  public final LocalTextView joypleDialogConfirm2Text;

  /**
   * Unlike every other view field, this holds whatever the lookup returned, including null, so
   * callers must test it before touching it.
   */
  @Nullable
  public final ScrollView joypleDialogMainContentScroll;

  @NonNull
  public final LocalTextView joypleDialogMainContentTxt;

  @NonNull
  public final LinearLayout joypleDialogSubContentLayout;

  @NonNull
  public final LocalTextView joypleDialogSubContentTxt;

  @NonNull
  public final LocalTextView joypleDialogTitleTxt;

  /**
   * Private, so only bind creates instances. The argument order must match bind's return statement
   * exactly. Many parameters share a type (six are LocalTextView, eight besides the root are
   * RelativeLayout), so swapping two of them would still compile but would wire the wrong views to
   * the fields.
   */
  private JoypleDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout joylpeDialogContentFrame,
      @NonNull LinearLayout joylpeDialogContentLayout,
      @NonNull FrameLayout joylpeDialogMainLayout,
      @NonNull RelativeLayout joypleDialogBtnLayout,
      @NonNull RelativeLayout joypleDialogCancel2Bg,
      @NonNull RelativeLayout joypleDialogCancel2Btn,
      @NonNull LocalTextView joypleDialogCancel2Text,
      @NonNull RelativeLayout joypleDialogConfirm1Btn,
      @NonNull RelativeLayout joypleDialogConfirm1Layout,
      @NonNull LocalTextView joypleDialogConfirm1Text,
      @NonNull RelativeLayout joypleDialogConfirm2Bg,
      @NonNull RelativeLayout joypleDialogConfirm2Btn,
      @NonNull RelativeLayout joypleDialogConfirm2Layout,
      @NonNull LocalTextView joypleDialogConfirm2Text,
      @Nullable ScrollView joypleDialogMainContentScroll,
      @NonNull LocalTextView joypleDialogMainContentTxt,
      @NonNull LinearLayout joypleDialogSubContentLayout,
      @NonNull LocalTextView joypleDialogSubContentTxt,
      @NonNull LocalTextView joypleDialogTitleTxt) {
    this.rootView = rootView;
    this.joylpeDialogContentFrame = joylpeDialogContentFrame;
    this.joylpeDialogContentLayout = joylpeDialogContentLayout;
    this.joylpeDialogMainLayout = joylpeDialogMainLayout;
    this.joypleDialogBtnLayout = joypleDialogBtnLayout;
    this.joypleDialogCancel2Bg = joypleDialogCancel2Bg;
    this.joypleDialogCancel2Btn = joypleDialogCancel2Btn;
    this.joypleDialogCancel2Text = joypleDialogCancel2Text;
    this.joypleDialogConfirm1Btn = joypleDialogConfirm1Btn;
    this.joypleDialogConfirm1Layout = joypleDialogConfirm1Layout;
    this.joypleDialogConfirm1Text = joypleDialogConfirm1Text;
    this.joypleDialogConfirm2Bg = joypleDialogConfirm2Bg;
    this.joypleDialogConfirm2Btn = joypleDialogConfirm2Btn;
    this.joypleDialogConfirm2Layout = joypleDialogConfirm2Layout;
    this.joypleDialogConfirm2Text = joypleDialogConfirm2Text;
    this.joypleDialogMainContentScroll = joypleDialogMainContentScroll;
    this.joypleDialogMainContentTxt = joypleDialogMainContentTxt;
    this.joypleDialogSubContentLayout = joypleDialogSubContentLayout;
    this.joypleDialogSubContentTxt = joypleDialogSubContentTxt;
    this.joypleDialogTitleTxt = joypleDialogTitleTxt;
  }

  /**
   * Returns the same root object on every call; the dialog's other views all lie beneath it.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the root gets no layout parameters from a container and stays detached. The
   * caller must add getRoot() to a hierarchy, for example as a dialog's content view.
   */
  @NonNull
  public static JoypleDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing false keeps the inflater's return value as the layout root instead of parent, while
   * parent still supplies layout parameters. The explicit addView then attaches it, so bind always
   * receives the layout root. attachToParent true needs a non-null parent, or addView throws a
   * NullPointerException.
   */
  @NonNull
  public static JoypleDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.joyple_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be this layout's root. Lookups search only its descendants, and the cast to
   * RelativeLayout happens only after all required views are found.
   */
  @NonNull
  public static JoypleDialogBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps in id the first required view that is missing.
    int id;
    missingId: {
      // The checks run in declaration order, which fixes which id is reported when several views
      // are missing. If cancel_2_btn and title_txt are both absent, the break after cancel_2_btn
      // fires first, so the message names joyple_dialog_cancel_2_btn.
      id = R.id.joylpe_dialog_content_frame;
      FrameLayout joylpeDialogContentFrame = ViewBindings.findChildViewById(rootView, id);
      if (joylpeDialogContentFrame == null) {
        break missingId;
      }

      id = R.id.joylpe_dialog_content_layout;
      LinearLayout joylpeDialogContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (joylpeDialogContentLayout == null) {
        break missingId;
      }

      id = R.id.joylpe_dialog_main_layout;
      FrameLayout joylpeDialogMainLayout = ViewBindings.findChildViewById(rootView, id);
      if (joylpeDialogMainLayout == null) {
        break missingId;
      }

      id = R.id.joyple_dialog_btn_layout;
      RelativeLayout joypleDialogBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (joypleDialogBtnLayout == null) {
        break missingId;
      }

      id = R.id.joyple_dialog_cancel_2_bg;
      RelativeLayout joypleDialogCancel2Bg = ViewBindings.findChildViewById(rootView, id);
      if (joypleDialogCancel2Bg == null) {
        break missingId;
      }

      id = R.id.joyple_dialog_cancel_2_btn;
      RelativeLayout joypleDialogCancel2Btn = ViewBindings.findChildViewById(rootView, id);
      if (joypleDialogCancel2Btn == null) {
        break missingId;
      }

      id = R.id.joyple_dialog_cancel_2_text;
      LocalTextView joypleDialogCancel2Text = ViewBindings.findChildViewById(rootView, id);
      if (joypleDialogCancel2Text == null) {
        break missingId;
      }

      id = R.id.joyple_dialog_confirm_1_btn;
      RelativeLayout joypleDialogConfirm1Btn = ViewBindings.findChildViewById(rootView, id);
      if (joypleDialogConfirm1Btn == null) {
        break missingId;
      }

      id = R.id.joyple_dialog_confirm_1_layout;
      RelativeLayout joypleDialogConfirm1Layout = ViewBindings.findChildViewById(rootView, id);
      if (joypleDialogConfirm1Layout == null) {
        break missingId;
      }

      id = R.id.joyple_dialog_confirm_1_text;
      LocalTextView joypleDialogConfirm1Text = ViewBindings.findChildViewById(rootView, id);
      if (joypleDialogConfirm1Text == null) {
        break missingId;
      }

      id = R.id.joyple_dialog_confirm_2_bg;
      RelativeLayout joypleDialogConfirm2Bg = ViewBindings.findChildViewById(rootView, id);
      if (joypleDialogConfirm2Bg == null) {
        break missingId;
      }

      id = R.id.joyple_dialog_confirm_2_btn;
      RelativeLayout joypleDialogConfirm2Btn = ViewBindings.findChildViewById(rootView, id);
      if (joypleDialogConfirm2Btn == null) {
        break missingId;
      }

      id = R.id.joyple_dialog_confirm_2_layout;
      RelativeLayout joypleDialogConfirm2Layout = ViewBindings.findChildViewById(rootView, id);
      if (joypleDialogConfirm2Layout == null) {
        break missingId;
      }

      id = R.id.joyple_dialog_confirm_2_text;
      LocalTextView joypleDialogConfirm2Text = ViewBindings.findChildViewById(rootView, id);
      if (joypleDialogConfirm2Text == null) {
        break missingId;
      }

      // Optional: not present in every layout variant.
      ScrollView joypleDialogMainContentScroll = ViewBindings.findChildViewById(rootView,
          R.id.joyple_dialog_main_content_scroll);

      // id was not reassigned for the scroll lookup, so it tracks only required views. A missing
      // main content text is reported as joyple_dialog_main_content_txt, and a missing scroll view
      // never ends the block.
      id = R.id.joyple_dialog_main_content_txt;
      LocalTextView joypleDialogMainContentTxt = ViewBindings.findChildViewById(rootView, id);
      if (joypleDialogMainContentTxt == null) {
        break missingId;
      }

      id = R.id.joyple_dialog_sub_content_layout;
      LinearLayout joypleDialogSubContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (joypleDialogSubContentLayout == null) {
        break missingId;
      }

      id = R.id.joyple_dialog_sub_content_txt;
      LocalTextView joypleDialogSubContentTxt = ViewBindings.findChildViewById(rootView, id);
      if (joypleDialogSubContentTxt == null) {
        break missingId;
      }

      id = R.id.joyple_dialog_title_txt;
      LocalTextView joypleDialogTitleTxt = ViewBindings.findChildViewById(rootView, id);
      if (joypleDialogTitleTxt == null) {
        break missingId;
      }

      // Reached only after all eighteen required lookups succeeded. A root of a type other than
      // RelativeLayout still throws ClassCastException here, even with every child present. The
      // scroll view is passed through as found, possibly null.
      return new JoypleDialogBinding((RelativeLayout) rootView, joylpeDialogContentFrame,
          joylpeDialogContentLayout, joylpeDialogMainLayout, joypleDialogBtnLayout,
          joypleDialogCancel2Bg, joypleDialogCancel2Btn, joypleDialogCancel2Text,
          joypleDialogConfirm1Btn, joypleDialogConfirm1Layout, joypleDialogConfirm1Text,
          joypleDialogConfirm2Bg, joypleDialogConfirm2Btn, joypleDialogConfirm2Layout,
          joypleDialogConfirm2Text, joypleDialogMainContentScroll, joypleDialogMainContentTxt,
          joypleDialogSubContentLayout, joypleDialogSubContentTxt, joypleDialogTitleTxt);
    }
    // Resolves the last id assigned, which is the first required view that was missing, into a
    // readable name of the form package:id/entry. A missing title text gives a message ending in
    // id/joyple_dialog_title_txt.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
