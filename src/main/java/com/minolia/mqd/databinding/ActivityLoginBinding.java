/*
 * Gives typed access to the 24 views of R.layout.activity_login plus its FrameLayout root. inflate
 * creates the tree and forwards its root to bind. bind searches for each view by id in a fixed
 * order and calls the private constructor only when all are found, so every public field is
 * non-null once an instance exists. The first absent id ends the search and becomes the message of
 * a NullPointerException. The binding only caches references and reads no values from the views.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.button.MaterialButton;
import com.minolia.mqd.R;

/**
 * Binding for {@link R.layout#activity_login}.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Held privately so callers reach the root only through getRoot, whose return type matches the
   * cast made in bind.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as AppCompatCheckBox, so the view under login_agreement_check must be that class or a
   * subclass; otherwise the assignment in bind fails with ClassCastException rather than the
   * NullPointerException used for missing views.
   */
  @NonNull
  public final AppCompatCheckBox loginAgreementCheck;

  @NonNull
  public final FlexboxLayout loginAgreementRow;

  @NonNull
  public final TextView loginAgreementText;

  @NonNull
  public final ImageView loginAvatar;

  @NonNull
  public final ImageButton loginBack;

  @NonNull
  public final ImageView loginBackground;

  @NonNull
  public final EditText loginCode;

  /**
   * Declared as plain View, so any widget carrying the id login_code_divider satisfies the lookup,
   * and callers get only View methods without casting.
   */
  @NonNull
  public final View loginCodeDivider;

  @NonNull
  public final FlexboxLayout loginCodeRow;

  @NonNull
  public final FlexboxLayout loginContentHost;

  @NonNull
  public final FlexboxLayout loginFooter;

  @NonNull
  public final TextView loginFooterAccount;

  @NonNull
  public final TextView loginFooterDividerAfterSettings;

  @NonNull
  public final TextView loginFooterDividerBeforeSettings;

  @NonNull
  public final TextView loginFooterRecover;

  @NonNull
  public final TextView loginFooterSettings;

  @NonNull
  public final TextView loginGetCode;

  @NonNull
  public final MaterialButton loginGuestSubmit;

  @NonNull
  public final FlexboxLayout loginHeaderBlock;

  @NonNull
  public final TextView loginHi;

  @NonNull
  public final EditText loginPhone;

  @NonNull
  public final NestedScrollView loginScroll;

  @NonNull
  public final MaterialButton loginSubmit;

  @NonNull
  public final TextView loginWelcome;

  /**
   * Private, so the only path to an instance is bind, which passes arguments in the same order as
   * the fields; reordering parameters here needs the matching change to the constructor call at
   * the end of bind.
   */
  private ActivityLoginBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatCheckBox loginAgreementCheck, @NonNull FlexboxLayout loginAgreementRow,
      @NonNull TextView loginAgreementText, @NonNull ImageView loginAvatar,
      @NonNull ImageButton loginBack, @NonNull ImageView loginBackground,
      @NonNull EditText loginCode, @NonNull View loginCodeDivider,
      @NonNull FlexboxLayout loginCodeRow, @NonNull FlexboxLayout loginContentHost,
      @NonNull FlexboxLayout loginFooter, @NonNull TextView loginFooterAccount,
      @NonNull TextView loginFooterDividerAfterSettings,
      @NonNull TextView loginFooterDividerBeforeSettings, @NonNull TextView loginFooterRecover,
      @NonNull TextView loginFooterSettings, @NonNull TextView loginGetCode,
      @NonNull MaterialButton loginGuestSubmit, @NonNull FlexboxLayout loginHeaderBlock,
      @NonNull TextView loginHi, @NonNull EditText loginPhone, @NonNull NestedScrollView loginScroll,
      @NonNull MaterialButton loginSubmit, @NonNull TextView loginWelcome) {
    this.rootView = rootView;
    this.loginAgreementCheck = loginAgreementCheck;
    this.loginAgreementRow = loginAgreementRow;
    this.loginAgreementText = loginAgreementText;
    this.loginAvatar = loginAvatar;
    this.loginBack = loginBack;
    this.loginBackground = loginBackground;
    this.loginCode = loginCode;
    this.loginCodeDivider = loginCodeDivider;
    this.loginCodeRow = loginCodeRow;
    this.loginContentHost = loginContentHost;
    this.loginFooter = loginFooter;
    this.loginFooterAccount = loginFooterAccount;
    this.loginFooterDividerAfterSettings = loginFooterDividerAfterSettings;
    this.loginFooterDividerBeforeSettings = loginFooterDividerBeforeSettings;
    this.loginFooterRecover = loginFooterRecover;
    this.loginFooterSettings = loginFooterSettings;
    this.loginGetCode = loginGetCode;
    this.loginGuestSubmit = loginGuestSubmit;
    this.loginHeaderBlock = loginHeaderBlock;
    this.loginHi = loginHi;
    this.loginPhone = loginPhone;
    this.loginScroll = loginScroll;
    this.loginSubmit = loginSubmit;
    // Every field is final and assigned once here, so a binding keeps referring to the same view
    // objects for its whole lifetime.
    this.loginWelcome = loginWelcome;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the FrameLayout that bind received as rootView; when reached through inflate, this
    // is the newly inflated layout root.
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the root is created detached and without
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The flag passed to the inflater stays false so the returned view is the layout root, not
    // parent. Attachment is done separately through addView, which requires parent to be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block used as a single exit for every failed lookup: each break jumps past the
    // constructor call to the error code, with id left holding the id of the view that was not
    // found.
    missingId: {
      id = R.id.login_agreement_check;
      // findChildViewById searches the views below rootView and returns null when none has the id;
      // its generic result is cast to the declared type at this assignment.
      AppCompatCheckBox loginAgreementCheck = ViewBindings.findChildViewById(rootView, id);
      if (loginAgreementCheck == null) {
        break missingId;
      }

      id = R.id.login_agreement_row;
      FlexboxLayout loginAgreementRow = ViewBindings.findChildViewById(rootView, id);
      if (loginAgreementRow == null) {
        break missingId;
      }

      id = R.id.login_agreement_text;
      TextView loginAgreementText = ViewBindings.findChildViewById(rootView, id);
      if (loginAgreementText == null) {
        break missingId;
      }

      id = R.id.login_avatar;
      ImageView loginAvatar = ViewBindings.findChildViewById(rootView, id);
      if (loginAvatar == null) {
        break missingId;
      }

      id = R.id.login_back;
      ImageButton loginBack = ViewBindings.findChildViewById(rootView, id);
      if (loginBack == null) {
        break missingId;
      }

      id = R.id.login_background;
      ImageView loginBackground = ViewBindings.findChildViewById(rootView, id);
      if (loginBackground == null) {
        break missingId;
      }

      id = R.id.login_code;
      EditText loginCode = ViewBindings.findChildViewById(rootView, id);
      if (loginCode == null) {
        break missingId;
      }

      id = R.id.login_code_divider;
      View loginCodeDivider = ViewBindings.findChildViewById(rootView, id);
      if (loginCodeDivider == null) {
        break missingId;
      }

      id = R.id.login_code_row;
      FlexboxLayout loginCodeRow = ViewBindings.findChildViewById(rootView, id);
      if (loginCodeRow == null) {
        break missingId;
      }

      id = R.id.login_content_host;
      FlexboxLayout loginContentHost = ViewBindings.findChildViewById(rootView, id);
      if (loginContentHost == null) {
        break missingId;
      }

      id = R.id.login_footer;
      FlexboxLayout loginFooter = ViewBindings.findChildViewById(rootView, id);
      if (loginFooter == null) {
        break missingId;
      }

      id = R.id.login_footer_account;
      TextView loginFooterAccount = ViewBindings.findChildViewById(rootView, id);
      if (loginFooterAccount == null) {
        break missingId;
      }

      id = R.id.login_footer_divider_after_settings;
      TextView loginFooterDividerAfterSettings = ViewBindings.findChildViewById(rootView, id);
      if (loginFooterDividerAfterSettings == null) {
        break missingId;
      }

      id = R.id.login_footer_divider_before_settings;
      TextView loginFooterDividerBeforeSettings = ViewBindings.findChildViewById(rootView, id);
      if (loginFooterDividerBeforeSettings == null) {
        break missingId;
      }

      id = R.id.login_footer_recover;
      TextView loginFooterRecover = ViewBindings.findChildViewById(rootView, id);
      if (loginFooterRecover == null) {
        break missingId;
      }

      id = R.id.login_footer_settings;
      TextView loginFooterSettings = ViewBindings.findChildViewById(rootView, id);
      if (loginFooterSettings == null) {
        break missingId;
      }

      id = R.id.login_get_code;
      TextView loginGetCode = ViewBindings.findChildViewById(rootView, id);
      if (loginGetCode == null) {
        break missingId;
      }

      id = R.id.login_guest_submit;
      MaterialButton loginGuestSubmit = ViewBindings.findChildViewById(rootView, id);
      if (loginGuestSubmit == null) {
        break missingId;
      }

      id = R.id.login_header_block;
      FlexboxLayout loginHeaderBlock = ViewBindings.findChildViewById(rootView, id);
      if (loginHeaderBlock == null) {
        break missingId;
      }

      id = R.id.login_hi;
      TextView loginHi = ViewBindings.findChildViewById(rootView, id);
      if (loginHi == null) {
        break missingId;
      }

      // If every lookup above succeeded and login_phone is absent, this break fires with id equal
      // to R.id.login_phone, after 20 views have already been found and are then discarded.
      id = R.id.login_phone;
      EditText loginPhone = ViewBindings.findChildViewById(rootView, id);
      if (loginPhone == null) {
        break missingId;
      }

      id = R.id.login_scroll;
      NestedScrollView loginScroll = ViewBindings.findChildViewById(rootView, id);
      if (loginScroll == null) {
        break missingId;
      }

      id = R.id.login_submit;
      MaterialButton loginSubmit = ViewBindings.findChildViewById(rootView, id);
      if (loginSubmit == null) {
        break missingId;
      }

      id = R.id.login_welcome;
      TextView loginWelcome = ViewBindings.findChildViewById(rootView, id);
      if (loginWelcome == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter list. The cast assumes the
      // layout's root element is a FrameLayout and throws ClassCastException otherwise, and it
      // runs only after all 24 lookups.
      return new ActivityLoginBinding((FrameLayout) rootView, loginAgreementCheck,
          loginAgreementRow, loginAgreementText, loginAvatar, loginBack, loginBackground,
          loginCode, loginCodeDivider, loginCodeRow, loginContentHost, loginFooter,
          loginFooterAccount, loginFooterDividerAfterSettings, loginFooterDividerBeforeSettings,
          loginFooterRecover, loginFooterSettings, loginGetCode, loginGuestSubmit,
          loginHeaderBlock, loginHi, loginPhone, loginScroll, loginSubmit, loginWelcome);
    }
    // Resolves the failing id to its resource name, of the form package:id/entry; in the
    // login_phone case the message is the fixed prefix followed by a name ending in
    // id/login_phone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
