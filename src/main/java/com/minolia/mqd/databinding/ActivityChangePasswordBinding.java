/*
 * Binds the activity_change_password layout to typed fields. inflate produces the views and hands
 * the root to bind. bind looks up ten required children in alphabetical order of id name and
 * builds the binding only if every one is present. Otherwise it throws with the name of the first
 * missing id. All fields are final and filled once by the private constructor, so callers can use
 * any of them without null checks.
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

public final class ActivityChangePasswordBinding implements ViewBinding {
  /**
   * The layout's top view. bind casts its argument to FrameLayout, so a root of another type
   * throws ClassCastException before any field is set.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton changePwdBack;

  @NonNull
  public final TextView changePwdHint;

  @NonNull
  public final TextView changePwdLinkForgot;

  @NonNull
  public final TextView changePwdNewLabel;

  @NonNull
  public final TextView changePwdOldLabel;

  @NonNull
  public final TextView changePwdToolbarTitle;

  /**
   * The same id appears in other layouts, where it may be bound to a different type, so each
   * binding's declared type must match its own layout.
   */
  @NonNull
  public final FlexboxLayout functionalImmersiveInsetTop;

  @NonNull
  public final EditText settingsNewPwd;

  @NonNull
  public final EditText settingsOldPwd;

  @NonNull
  public final MaterialButton settingsSave;

  /**
   * Private, so a binding exists only after bind has found every view.
   */
  private ActivityChangePasswordBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton changePwdBack, @NonNull TextView changePwdHint,
      @NonNull TextView changePwdLinkForgot, @NonNull TextView changePwdNewLabel,
      @NonNull TextView changePwdOldLabel, @NonNull TextView changePwdToolbarTitle,
      @NonNull FlexboxLayout functionalImmersiveInsetTop, @NonNull EditText settingsNewPwd,
      @NonNull EditText settingsOldPwd, @NonNull MaterialButton settingsSave) {
    this.rootView = rootView;
    this.changePwdBack = changePwdBack;
    this.changePwdHint = changePwdHint;
    this.changePwdLinkForgot = changePwdLinkForgot;
    this.changePwdNewLabel = changePwdNewLabel;
    this.changePwdOldLabel = changePwdOldLabel;
    this.changePwdToolbarTitle = changePwdToolbarTitle;
    this.functionalImmersiveInsetTop = functionalImmersiveInsetTop;
    this.settingsNewPwd = settingsNewPwd;
    this.settingsOldPwd = settingsOldPwd;
    this.settingsSave = settingsSave;
  }

  /**
   * Narrows the interface's return type to FrameLayout so callers need no cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root receives no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always passed as false, so the inflater returns the layout's own root. The parent,
    // if given, only supplies layout params here.
    View root = inflater.inflate(R.layout.activity_change_password, parent, false);
    // With attachToParent true the parent must be non-null, because it is then used directly to
    // add the view.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is bound whether or not it was added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityChangePasswordBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Each step sets id before its lookup, so a break leaves the failing id in place. With
    // change_pwd_back present but change_pwd_hint absent, the block exits at the second step
    // holding R.id.change_pwd_hint.
    missingId: {
      id = R.id.change_pwd_back;
      ImageButton changePwdBack = ViewBindings.findChildViewById(rootView, id);
      if (changePwdBack == null) {
        break missingId;
      }

      id = R.id.change_pwd_hint;
      TextView changePwdHint = ViewBindings.findChildViewById(rootView, id);
      if (changePwdHint == null) {
        break missingId;
      }

      id = R.id.change_pwd_link_forgot;
      TextView changePwdLinkForgot = ViewBindings.findChildViewById(rootView, id);
      if (changePwdLinkForgot == null) {
        break missingId;
      }

      id = R.id.change_pwd_new_label;
      TextView changePwdNewLabel = ViewBindings.findChildViewById(rootView, id);
      if (changePwdNewLabel == null) {
        break missingId;
      }

      id = R.id.change_pwd_old_label;
      TextView changePwdOldLabel = ViewBindings.findChildViewById(rootView, id);
      if (changePwdOldLabel == null) {
        break missingId;
      }

      id = R.id.change_pwd_toolbar_title;
      TextView changePwdToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (changePwdToolbarTitle == null) {
        break missingId;
      }

      id = R.id.functional_immersive_inset_top;
      FlexboxLayout functionalImmersiveInsetTop = ViewBindings.findChildViewById(rootView, id);
      if (functionalImmersiveInsetTop == null) {
        break missingId;
      }

      id = R.id.settings_new_pwd;
      EditText settingsNewPwd = ViewBindings.findChildViewById(rootView, id);
      if (settingsNewPwd == null) {
        break missingId;
      }

      id = R.id.settings_old_pwd;
      EditText settingsOldPwd = ViewBindings.findChildViewById(rootView, id);
      if (settingsOldPwd == null) {
        break missingId;
      }

      id = R.id.settings_save;
      MaterialButton settingsSave = ViewBindings.findChildViewById(rootView, id);
      if (settingsSave == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded.
      return new ActivityChangePasswordBinding((FrameLayout) rootView, changePwdBack, changePwdHint,
          changePwdLinkForgot, changePwdNewLabel, changePwdOldLabel, changePwdToolbarTitle,
          functionalImmersiveInsetTop, settingsNewPwd, settingsOldPwd, settingsSave);
    }
    // Names the view in package:type/name form, built only on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException, so handlers must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
