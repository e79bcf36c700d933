/*
 * Binds the activity_edit_profile layout, holding its FrameLayout root and five named child views
 * in fields that are non-null by construction. The inflate overloads create the view tree and send
 * it to bind. bind searches for each required id in a fixed order and builds the instance only
 * when all five are present; otherwise it throws with the name of the first id that was missing.
 * getRoot returns the root passed to bind.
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

public final class ActivityEditProfileBinding implements ViewBinding {
  /**
   * Exposed only via getRoot; typed FrameLayout because bind casts the root to it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText editNickname;

  @NonNull
  public final TextView editNicknameLabel;

  @NonNull
  public final ImageButton editProfileBack;

  @NonNull
  public final MaterialButton editSave;

  @NonNull
  public final FlexboxLayout functionalImmersiveInsetTop;

  /**
   * Reachable only from bind, so the five views are always checked for null before they are
   * stored.
   */
  private ActivityEditProfileBinding(@NonNull FrameLayout rootView,
      @NonNull EditText editNickname, @NonNull TextView editNicknameLabel,
      @NonNull ImageButton editProfileBack, @NonNull MaterialButton editSave,
      @NonNull FlexboxLayout functionalImmersiveInsetTop) {
    this.rootView = rootView;
    this.editNickname = editNickname;
    this.editNicknameLabel = editNicknameLabel;
    this.editProfileBack = editProfileBack;
    this.editSave = editSave;
    this.functionalImmersiveInsetTop = functionalImmersiveInsetTop;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view. That way it returns the layout root instead of parent,
    // and parent can still be used to create layout params.
    View root = inflater.inflate(R.layout.activity_edit_profile, parent, false);
    // This relies on parent being non-null whenever attachToParent is true; a null parent makes
    // addView throw.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id first, so breaking out leaves id on the missing view. If edit_nickname
    // itself is absent, the search stops right away and nothing further is checked.
    missingId: {
      id = R.id.edit_nickname;
      EditText editNickname = ViewBindings.findChildViewById(rootView, id);
      if (editNickname == null) {
        break missingId;
      }

      id = R.id.edit_nickname_label;
      TextView editNicknameLabel = ViewBindings.findChildViewById(rootView, id);
      if (editNicknameLabel == null) {
        break missingId;
      }

      id = R.id.edit_profile_back;
      ImageButton editProfileBack = ViewBindings.findChildViewById(rootView, id);
      if (editProfileBack == null) {
        break missingId;
      }

      id = R.id.edit_save;
      MaterialButton editSave = ViewBindings.findChildViewById(rootView, id);
      if (editSave == null) {
        break missingId;
      }

      id = R.id.functional_immersive_inset_top;
      FlexboxLayout functionalImmersiveInsetTop = ViewBindings.findChildViewById(rootView, id);
      if (functionalImmersiveInsetTop == null) {
        break missingId;
      }

      // ClassCastException is thrown here if the root is not a FrameLayout.
      return new ActivityEditProfileBinding((FrameLayout) rootView, editNickname,
          editNicknameLabel, editProfileBack, editSave, functionalImmersiveInsetTop);
    }
    // The id is converted into its resource name so the message reads, for instance, Missing
    // required view with ID: com.minolia.mqd:id/edit_save.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
