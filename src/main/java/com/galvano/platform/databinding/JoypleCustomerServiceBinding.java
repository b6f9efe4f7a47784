/*
 * Gives typed references to the views of the joyple_customer_service layout so callers need no
 * lookups of their own. Both inflate overloads create the layout's root and pass it to bind. bind
 * finds the twelve required child views in a fixed order and, only when all are found, hands them
 * with the root to the private constructor. The first view not found stops the lookups and raises
 * a NullPointerException naming that view's resource. Each reference is final and set once.
 */
package com.galvano.platform.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvano.platform.R;
import com.galvano.platform.account.ui.custom.LocalTextView;

public final class JoypleCustomerServiceBinding implements ViewBinding {
  /**
   * Holds the view given to bind, cast to RelativeLayout, and getRoot returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout joypldCustomerServiceBtnLy;

  @NonNull
  public final RelativeLayout joypleCustomerServiceBackBtn;

  @NonNull
  public final ImageView joypleCustomerServiceBackIb;

  @NonNull
  public final RelativeLayout joypleCustomerServiceCloseBtn;

  @NonNull
  public final ImageView joypleCustomerServiceCloseIb;

  @NonNull
  public final Button joypleCustomerServiceDebugBt;

  @NonNull
  public final RelativeLayout joypleCustomerServiceDebugLy;

  @NonNull
  public final ScrollView joypleCustomerServiceDebugSv;

  @NonNull
  public final LocalTextView joypleCustomerServiceDebugTv;

  @NonNull
  public final RelativeLayout joypleCustomerServiceTopLy;

  @NonNull
  public final LocalTextView joypleCustomerServiceTopTitleTv;

  @NonNull
  public final WebView joypleCustomerServiceWv;

  /**
   * Private, so instances come only from bind after all twelve views were checked for null; the
   * constructor itself checks nothing.
   */
  private JoypleCustomerServiceBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout joypldCustomerServiceBtnLy,
      @NonNull RelativeLayout joypleCustomerServiceBackBtn,
      @NonNull ImageView joypleCustomerServiceBackIb,
      @NonNull RelativeLayout joypleCustomerServiceCloseBtn,
      @NonNull ImageView joypleCustomerServiceCloseIb, @NonNull Button joypleCustomerServiceDebugBt,
      @NonNull RelativeLayout joypleCustomerServiceDebugLy,
      @NonNull ScrollView joypleCustomerServiceDebugSv,
      @NonNull LocalTextView joypleCustomerServiceDebugTv,
      @NonNull RelativeLayout joypleCustomerServiceTopLy,
      @NonNull LocalTextView joypleCustomerServiceTopTitleTv, @NonNull WebView joypleCustomerServiceWv) {
    this.rootView = rootView;
    this.joypldCustomerServiceBtnLy = joypldCustomerServiceBtnLy;
    this.joypleCustomerServiceBackBtn = joypleCustomerServiceBackBtn;
    this.joypleCustomerServiceBackIb = joypleCustomerServiceBackIb;
    this.joypleCustomerServiceCloseBtn = joypleCustomerServiceCloseBtn;
    this.joypleCustomerServiceCloseIb = joypleCustomerServiceCloseIb;
    this.joypleCustomerServiceDebugBt = joypleCustomerServiceDebugBt;
    this.joypleCustomerServiceDebugLy = joypleCustomerServiceDebugLy;
    this.joypleCustomerServiceDebugSv = joypleCustomerServiceDebugSv;
    this.joypleCustomerServiceDebugTv = joypleCustomerServiceDebugTv;
    this.joypleCustomerServiceTopLy = joypleCustomerServiceTopLy;
    this.joypleCustomerServiceTopTitleTv = joypleCustomerServiceTopTitleTv;
    this.joypleCustomerServiceWv = joypleCustomerServiceWv;
  }

  /**
   * Returns the same root object on every call.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater applies no layout parameters from a container to the root, and
   * the root stays detached until the caller adds getRoot() to a hierarchy.
   */
  @NonNull
  public static JoypleCustomerServiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always given false, so it returns the layout's own root rather than parent;
   * parent only supplies layout parameters. The root is then added by hand, so bind still receives
   * it. With attachToParent true, parent must not be null, or addView throws a
   * NullPointerException.
   */
  @NonNull
  public static JoypleCustomerServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.joyple_customer_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the root of this layout: the lookups search its descendants, while the root
   * itself is only cast, never looked up.
   */
  @NonNull
  public static JoypleCustomerServiceBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps in id the first required view that is missing.
    int id;
    missingId: {
      // The lookups run in declaration order, so when several views are missing the error names
      // the earliest. If both back_ib and wv are absent, the check after back_ib breaks first and
      // id holds joyple_customer_service_back_ib.
      id = R.id.joypld_customer_service_btn_ly;
      RelativeLayout joypldCustomerServiceBtnLy = ViewBindings.findChildViewById(rootView, id);
      if (joypldCustomerServiceBtnLy == null) {
        break missingId;
      }

      id = R.id.joyple_customer_service_back_btn;
      RelativeLayout joypleCustomerServiceBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (joypleCustomerServiceBackBtn == null) {
        break missingId;
      }

      id = R.id.joyple_customer_service_back_ib;
      ImageView joypleCustomerServiceBackIb = ViewBindings.findChildViewById(rootView, id);
      if (joypleCustomerServiceBackIb == null) {
        break missingId;
      }

      id = R.id.joyple_customer_service_close_btn;
      RelativeLayout joypleCustomerServiceCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (joypleCustomerServiceCloseBtn == null) {
        break missingId;
      }

      id = R.id.joyple_customer_service_close_ib;
      ImageView joypleCustomerServiceCloseIb = ViewBindings.findChildViewById(rootView, id);
      if (joypleCustomerServiceCloseIb == null) {
        break missingId;
      }

      id = R.id.joyple_customer_service_debug_bt;
      Button joypleCustomerServiceDebugBt = ViewBindings.findChildViewById(rootView, id);
      if (joypleCustomerServiceDebugBt == null) {
        break missingId;
      }

      id = R.id.joyple_customer_service_debug_ly;
      RelativeLayout joypleCustomerServiceDebugLy = ViewBindings.findChildViewById(rootView, id);
      if (joypleCustomerServiceDebugLy == null) {
        break missingId;
      }

      id = R.id.joyple_customer_service_debug_sv;
      ScrollView joypleCustomerServiceDebugSv = ViewBindings.findChildViewById(rootView, id);
      if (joypleCustomerServiceDebugSv == null) {
        break missingId;
      }

      id = R.id.joyple_customer_service_debug_tv;
      LocalTextView joypleCustomerServiceDebugTv = ViewBindings.findChildViewById(rootView, id);
      if (joypleCustomerServiceDebugTv == null) {
        break missingId;
      }

      id = R.id.joyple_customer_service_top_ly;
      RelativeLayout joypleCustomerServiceTopLy = ViewBindings.findChildViewById(rootView, id);
      if (joypleCustomerServiceTopLy == null) {
        break missingId;
      }

      id = R.id.joyple_customer_service_top_title_tv;
      LocalTextView joypleCustomerServiceTopTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (joypleCustomerServiceTopTitleTv == null) {
        break missingId;
      }

      id = R.id.joyple_customer_service_wv;
      WebView joypleCustomerServiceWv = ViewBindings.findChildViewById(rootView, id);
      if (joypleCustomerServiceWv == null) {
        break missingId;
      }

      // Reached only when all twelve lookups were non-null, which upholds every @NonNull field.
      // The cast happens only here, so a root that is not a RelativeLayout throws
      // ClassCastException after every child was found.
      return new JoypleCustomerServiceBinding((RelativeLayout) rootView, joypldCustomerServiceBtnLy,
          joypleCustomerServiceBackBtn, joypleCustomerServiceBackIb, joypleCustomerServiceCloseBtn,
          joypleCustomerServiceCloseIb, joypleCustomerServiceDebugBt, joypleCustomerServiceDebugLy,
          joypleCustomerServiceDebugSv, joypleCustomerServiceDebugTv, joypleCustomerServiceTopLy,
          joypleCustomerServiceTopTitleTv, joypleCustomerServiceWv);
    }
    // getResourceName turns the int id into a readable name of the form package:id/entry. A
    // missing web view gives a message ending in id/joyple_customer_service_wv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
