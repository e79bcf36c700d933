/*
 * Binds the activity_account_password layout to typed fields in the same shape. inflate builds the
 * views, and bind resolves eleven required children by id in alphabetical order of id name. It
 * returns a binding only if all eleven exist, and otherwise throws with the resource name of the
 * first absent one. The fields are final and set once, so a binding never holds a null view.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.button.MaterialButton;
import com.minolia.mqd.R;

public final class ActivityAccountPasswordBinding implements ViewBinding {
  /**
   * Top view of the layout. bind casts its argument to FrameLayout, so a different root type fails
   * with a ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText apAccount;

  @NonNull
  public final AppCompatCheckBox apAgreementCheck;

  @NonNull
  public final FlexboxLayout apAgreementRow;

  @NonNull
  public final TextView apAgreementText;

  @NonNull
  public final ImageButton apBack;

  @NonNull
  public final FlexboxLayout apContentHost;

  @NonNull
  public final TextView apForgot;

  @NonNull
  public final EditText apPassword;

  /**
   * Kept as a plain View, so bind accepts any view type for this id, and callers get only View
   * methods unless they cast.
   */
  @NonNull
  public final View apPasswordDivider;

  @NonNull
  public final ImageButton apPasswordToggle;

  @NonNull
  public final MaterialButton apSubmit;

  /**
   * Private, so instances only come from bind after every lookup succeeded.
   */
  private ActivityAccountPasswordBinding(@NonNull FrameLayout rootView,
      @NonNull EditText apAccount, @NonNull AppCompatCheckBox apAgreementCheck,
      @NonNull FlexboxLayout apAgreementRow, @NonNull TextView apAgreementText,
      @NonNull ImageButton apBack, @NonNull FlexboxLayout apContentHost, @NonNull TextView apForgot,
      @NonNull EditText apPassword, @NonNull View apPasswordDivider,
      @NonNull ImageButton apPasswordToggle, @NonNull MaterialButton apSubmit) {
    this.rootView = rootView;
    this.apAccount = apAccount;
    this.apAgreementCheck = apAgreementCheck;
    this.apAgreementRow = apAgreementRow;
    this.apAgreementText = apAgreementText;
    this.apBack = apBack;
    this.apContentHost = apContentHost;
    this.apForgot = apForgot;
    this.apPassword = apPassword;
    this.apPasswordDivider = apPasswordDivider;
    this.apPasswordToggle = apPasswordToggle;
    this.apSubmit = apSubmit;
  }

  /**
   * Narrows the return type to FrameLayout for callers that need the root's real class.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params derived from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given with attach false so its layout params are used but the inflater returns
    // the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.activity_account_password, parent, false);
    // A true attachToParent needs a non-null parent, because the parent is then used directly to
    // add the view.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountPasswordBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Lookups run in alphabetical order of id name, and each stores its id first. If the first six
    // succeed and ap_forgot is missing, the block exits with id equal to R.id.ap_forgot, and the
    // message ends with com.minolia.mqd:id/ap_forgot.
    missingId: {
      id = R.id.ap_account;
      EditText apAccount = ViewBindings.findChildViewById(rootView, id);
      if (apAccount == null) {
        break missingId;
      }

      id = R.id.ap_agreement_check;
      AppCompatCheckBox apAgreementCheck = ViewBindings.findChildViewById(rootView, id);
      if (apAgreementCheck == null) {
        break missingId;
      }

      id = R.id.ap_agreement_row;
      FlexboxLayout apAgreementRow = ViewBindings.findChildViewById(rootView, id);
      if (apAgreementRow == null) {
        break missingId;
      }

      id = R.id.ap_agreement_text;
      TextView apAgreementText = ViewBindings.findChildViewById(rootView, id);
      if (apAgreementText == null) {
        break missingId;
      }

      id = R.id.ap_back;
      ImageButton apBack = ViewBindings.findChildViewById(rootView, id);
      if (apBack == null) {
        break missingId;
      }

      id = R.id.ap_content_host;
      FlexboxLayout apContentHost = ViewBindings.findChildViewById(rootView, id);
      if (apContentHost == null) {
        break missingId;
      }

      id = R.id.ap_forgot;
      TextView apForgot = ViewBindings.findChildViewById(rootView, id);
      if (apForgot == null) {
        break missingId;
      }

      id = R.id.ap_password;
      EditText apPassword = ViewBindings.findChildViewById(rootView, id);
      if (apPassword == null) {
        break missingId;
      }

      id = R.id.ap_password_divider;
      View apPasswordDivider = ViewBindings.findChildViewById(rootView, id);
      if (apPasswordDivider == null) {
        break missingId;
      }

      id = R.id.ap_password_toggle;
      ImageButton apPasswordToggle = ViewBindings.findChildViewById(rootView, id);
      if (apPasswordToggle == null) {
        break missingId;
      }

      id = R.id.ap_submit;
      MaterialButton apSubmit = ViewBindings.findChildViewById(rootView, id);
      if (apSubmit == null) {
        break missingId;
      }

      // Reached only when all eleven lookups found a view of the declared type.
      return new ActivityAccountPasswordBinding((FrameLayout) rootView, apAccount, apAgreementCheck,
          apAgreementRow, apAgreementText, apBack, apContentHost, apForgot, apPassword,
          apPasswordDivider, apPasswordToggle, apSubmit);
    }
    // The resource name is looked up only on the failure path, so a successful bind does no name
    // resolution.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
