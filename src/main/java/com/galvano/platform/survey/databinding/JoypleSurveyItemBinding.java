/*
 * Gives typed access to the views of one survey question row, built from the joyple_survey_item
 * layout. inflate builds the tree and hands its root to bind. bind looks up each required child by
 * id in order and passes them to the private constructor. The first id not found ends the lookup
 * with a NullPointerException naming it. The root is a LinearLayout and, unlike the dialog
 * binding, is not also exposed as a public field.
 */
package com.galvano.platform.survey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvano.platform.survey.R;
import com.galvano.platform.survey.custom.DoneMultiLineEditText;

/**
 * Holds the views of the joyple_survey_item layout, one question of SurveyRecyclerAdapter.
 */
public final class JoypleSurveyItemBinding implements ViewBinding {
  /**
   * Only reachable through getRoot; no public field holds the root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout clBtnEtc;

  @NonNull
  public final ConstraintLayout clCheckBtnEtc;

  @NonNull
  public final ConstraintLayout clCheckbox;

  @NonNull
  public final ConstraintLayout clEditText;

  @NonNull
  public final ConstraintLayout clRadio;

  /**
   * et, etCheckbox and etRadio are three separate DoneMultiLineEditText views found under
   * different ids, so text typed in one does not appear in the others.
   */
  @NonNull
  public final DoneMultiLineEditText et;

  @NonNull
  public final DoneMultiLineEditText etCheckbox;

  @NonNull
  public final DoneMultiLineEditText etRadio;

  @NonNull
  public final LinearLayout llCheckboxs;

  @NonNull
  public final RadioGroup rb;

  @NonNull
  public final TextView tvCheckRequired;

  @NonNull
  public final TextView tvChoiceCount;

  @NonNull
  public final TextView tvItemTitle;

  @NonNull
  public final TextView tvRadioRequired;

  /**
   * Called only from bind, after every lookup has succeeded, so no field is null.
   */
  private JoypleSurveyItemBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout clBtnEtc,
      @NonNull ConstraintLayout clCheckBtnEtc,
      @NonNull ConstraintLayout clCheckbox,
      @NonNull ConstraintLayout clEditText,
      @NonNull ConstraintLayout clRadio,
      @NonNull DoneMultiLineEditText et,
      @NonNull DoneMultiLineEditText etCheckbox,
      @NonNull DoneMultiLineEditText etRadio,
      @NonNull LinearLayout llCheckboxs,
      @NonNull RadioGroup rb,
      @NonNull TextView tvCheckRequired,
      @NonNull TextView tvChoiceCount,
      @NonNull TextView tvItemTitle,
      @NonNull TextView tvRadioRequired) {
    this.rootView = rootView;
    this.clBtnEtc = clBtnEtc;
    this.clCheckBtnEtc = clCheckBtnEtc;
    this.clCheckbox = clCheckbox;
    this.clEditText = clEditText;
    this.clRadio = clRadio;
    this.et = et;
    this.etCheckbox = etCheckbox;
    this.etRadio = etRadio;
    this.llCheckboxs = llCheckboxs;
    this.rb = rb;
    this.tvCheckRequired = tvCheckRequired;
    this.tvChoiceCount = tvChoiceCount;
    this.tvItemTitle = tvItemTitle;
    this.tvRadioRequired = tvRadioRequired;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout params from the layout file are not applied.
   */
  @NonNull
  public static JoypleSurveyItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, as the root is added through parent.addView.
   */
  @NonNull
  public static JoypleSurveyItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching and makes it return the layout's own root instead of
    // parent, while parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.joyple_survey_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must hold every id looked up below; its LinearLayout type is only checked by the cast
   * at the constructor call, after all lookups.
   */
  @NonNull
  public static JoypleSurveyItemBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, after an early break, it names the view that was
    // missing.
    int id;
    // Each break leaves the block at once, skipping the remaining lookups and the return.
    missingId: {
      id = R.id.cl_btn_etc;
      ConstraintLayout clBtnEtc = ViewBindings.findChildViewById(rootView, id);
      if (clBtnEtc == null) {
        break missingId;
      }

      id = R.id.cl_check_btn_etc;
      ConstraintLayout clCheckBtnEtc = ViewBindings.findChildViewById(rootView, id);
      if (clCheckBtnEtc == null) {
        break missingId;
      }

      id = R.id.cl_checkbox;
      ConstraintLayout clCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (clCheckbox == null) {
        break missingId;
      }

      id = R.id.cl_edit_text;
      ConstraintLayout clEditText = ViewBindings.findChildViewById(rootView, id);
      if (clEditText == null) {
        break missingId;
      }

      id = R.id.cl_radio;
      ConstraintLayout clRadio = ViewBindings.findChildViewById(rootView, id);
      if (clRadio == null) {
        break missingId;
      }

      // A child of the wrong class under this id throws ClassCastException on assignment rather
      // than counting as missing.
      id = R.id.et;
      DoneMultiLineEditText et = ViewBindings.findChildViewById(rootView, id);
      if (et == null) {
        break missingId;
      }

      id = R.id.et_checkbox;
      DoneMultiLineEditText etCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (etCheckbox == null) {
        break missingId;
      }

      id = R.id.et_radio;
      DoneMultiLineEditText etRadio = ViewBindings.findChildViewById(rootView, id);
      if (etRadio == null) {
        break missingId;
      }

      id = R.id.ll_checkboxs;
      LinearLayout llCheckboxs = ViewBindings.findChildViewById(rootView, id);
      if (llCheckboxs == null) {
        break missingId;
      }

      id = R.id.rb;
      RadioGroup rb = ViewBindings.findChildViewById(rootView, id);
      if (rb == null) {
        break missingId;
      }

      id = R.id.tv_check_required;
      TextView tvCheckRequired = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckRequired == null) {
        break missingId;
      }

      id = R.id.tv_choice_count;
      TextView tvChoiceCount = ViewBindings.findChildViewById(rootView, id);
      if (tvChoiceCount == null) {
        break missingId;
      }

      id = R.id.tv_item_title;
      TextView tvItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvItemTitle == null) {
        break missingId;
      }

      id = R.id.tv_radio_required;
      TextView tvRadioRequired = ViewBindings.findChildViewById(rootView, id);
      if (tvRadioRequired == null) {
        break missingId;
      }

      // The root cast happens here, so a root that is not a LinearLayout throws ClassCastException
      // only after every child was found.
      return new JoypleSurveyItemBinding((LinearLayout) rootView, clBtnEtc, clCheckBtnEtc,
          clCheckbox, clEditText, clRadio, et, etCheckbox, etRadio, llCheckboxs, rb,
          tvCheckRequired, tvChoiceCount, tvItemTitle, tvRadioRequired);
    }
    // Reached only through a break; getResourceName gives the full resource name of the missing
    // id, such as that of tv_choice_count when the row lacks it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
