/*
 * Binds the activity_forgot_password layout. inflate builds the tree and passes its root to bind.
 * bind resolves eleven required child views by id and hands them, with the root cast to
 * FrameLayout, to the private constructor. The first id not found ends the lookups and is reported
 * in a NullPointerException, so a binding exists only with every field filled.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.button.MaterialButton;
import com.minolia.mqd.R;

public final class ActivityForgotPasswordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton fpBack;

  @NonNull
  public final EditText fpCode;

  /**
   * The two dividers are typed as plain View, so any view class with these ids binds; only the id
   * has to be present.
   */
  @NonNull
  public final View fpCodeDivider;

  @NonNull
  public final FlexboxLayout fpCodeRow;

  @NonNull
  public final FlexboxLayout fpContentHost;

  @NonNull
  public final TextView fpGetCode;

  @NonNull
  public final EditText fpNewPwd;

  @NonNull
  public final View fpNewPwdDivider;

  @NonNull
  public final ImageButton fpNewPwdToggle;

  @NonNull
  public final EditText fpPhone;

  @NonNull
  public final MaterialButton fpSubmit;

  /**
   * Parameter order must match the call in bind. Several parameters share a type (three EditText,
   * two View, two ImageButton, two FlexboxLayout), so swapping two of the same type would compile
   * and bind the wrong view.
   */
  private ActivityForgotPasswordBinding(@NonNull FrameLayout rootView, @NonNull ImageButton fpBack,
      @NonNull EditText fpCode, @NonNull View fpCodeDivider, @NonNull FlexboxLayout fpCodeRow,
      @NonNull FlexboxLayout fpContentHost, @NonNull TextView fpGetCode, @NonNull EditText fpNewPwd,
      @NonNull View fpNewPwdDivider, @NonNull ImageButton fpNewPwdToggle,
      @NonNull EditText fpPhone, @NonNull MaterialButton fpSubmit) {
    this.rootView = rootView;
    this.fpBack = fpBack;
    this.fpCode = fpCode;
    this.fpCodeDivider = fpCodeDivider;
    this.fpCodeRow = fpCodeRow;
    this.fpContentHost = fpContentHost;
    this.fpGetCode = fpGetCode;
    this.fpNewPwd = fpNewPwd;
    this.fpNewPwdDivider = fpNewPwdDivider;
    this.fpNewPwdToggle = fpNewPwdToggle;
    this.fpPhone = fpPhone;
    this.fpSubmit = fpSubmit;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies LayoutParams here. Attaching happens on the next lines and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_forgot_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityForgotPasswordBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run in the listed order. With fp_back present and fp_code absent, id holds
      // R.id.fp_code when the block is left, and the nine views after it are never searched.
      id = R.id.fp_back;
      ImageButton fpBack = ViewBindings.findChildViewById(rootView, id);
      if (fpBack == null) {
        break missingId;
      }

      id = R.id.fp_code;
      EditText fpCode = ViewBindings.findChildViewById(rootView, id);
      if (fpCode == null) {
        break missingId;
      }

      id = R.id.fp_code_divider;
      View fpCodeDivider = ViewBindings.findChildViewById(rootView, id);
      if (fpCodeDivider == null) {
        break missingId;
      }

      id = R.id.fp_code_row;
      FlexboxLayout fpCodeRow = ViewBindings.findChildViewById(rootView, id);
      if (fpCodeRow == null) {
        break missingId;
      }

      id = R.id.fp_content_host;
      FlexboxLayout fpContentHost = ViewBindings.findChildViewById(rootView, id);
      if (fpContentHost == null) {
        break missingId;
      }

      id = R.id.fp_get_code;
      TextView fpGetCode = ViewBindings.findChildViewById(rootView, id);
      if (fpGetCode == null) {
        break missingId;
      }

      id = R.id.fp_new_pwd;
      EditText fpNewPwd = ViewBindings.findChildViewById(rootView, id);
      if (fpNewPwd == null) {
        break missingId;
      }

      id = R.id.fp_new_pwd_divider;
      View fpNewPwdDivider = ViewBindings.findChildViewById(rootView, id);
      if (fpNewPwdDivider == null) {
        break missingId;
      }

      id = R.id.fp_new_pwd_toggle;
      ImageButton fpNewPwdToggle = ViewBindings.findChildViewById(rootView, id);
      if (fpNewPwdToggle == null) {
        break missingId;
      }

      id = R.id.fp_phone;
      EditText fpPhone = ViewBindings.findChildViewById(rootView, id);
      if (fpPhone == null) {
        break missingId;
      }

      id = R.id.fp_submit;
      // MaterialButton is the cast target, so a plain Button with this id fails with
      // ClassCastException instead of being reported as missing.
      MaterialButton fpSubmit = ViewBindings.findChildViewById(rootView, id);
      if (fpSubmit == null) {
        break missingId;
      }

      // Reached only after all eleven lookups returned non-null; the root cast here throws
      // ClassCastException if the root is not a FrameLayout.
      return new ActivityForgotPasswordBinding((FrameLayout) rootView, fpBack, fpCode,
          fpCodeDivider, fpCodeRow, fpContentHost, fpGetCode, fpNewPwd, fpNewPwdDivider,
          fpNewPwdToggle, fpPhone, fpSubmit);
    }
    // Resolves the id of the failed lookup to its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
