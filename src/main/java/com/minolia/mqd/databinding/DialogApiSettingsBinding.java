/*
 * Wraps the dialog_api_settings view tree, a FrameLayout root holding six required children: title
 * and label text views, a radio group, a URL edit text, a reset text view and a save button.
 * Callers obtain an instance from an inflate overload or call bind on a root they already have.
 * bind finds each child by id and constructs the binding only when all six exist; otherwise it
 * throws a NullPointerException naming the first absent id. Because the fields are final and set
 * once, the binding keeps pointing at the same views for its whole life.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.minolia.mqd.R;

public final class DialogApiSettingsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView dialogApiLabel;

  @NonNull
  public final RadioGroup dialogApiRadioGroup;

  @NonNull
  public final TextView dialogApiReset;

  @NonNull
  public final MaterialButton dialogApiSave;

  @NonNull
  public final TextView dialogApiTitle;

  @NonNull
  public final EditText dialogApiUrl;

  /**
   * Six child parameters follow the root; three are TextView, so their relative order has to match
   * the field list exactly.
   */
  private DialogApiSettingsBinding(@NonNull FrameLayout rootView, @NonNull TextView dialogApiLabel,
      @NonNull RadioGroup dialogApiRadioGroup, @NonNull TextView dialogApiReset,
      @NonNull MaterialButton dialogApiSave, @NonNull TextView dialogApiTitle,
      @NonNull EditText dialogApiUrl) {
    this.rootView = rootView;
    this.dialogApiLabel = dialogApiLabel;
    this.dialogApiRadioGroup = dialogApiRadioGroup;
    this.dialogApiReset = dialogApiReset;
    this.dialogApiSave = dialogApiSave;
    this.dialogApiTitle = dialogApiTitle;
    this.dialogApiUrl = dialogApiUrl;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogApiSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload: no parent and no attaching, suited to a view that becomes dialog
    // content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogApiSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and then attaches with addView if asked, which needs a non-null parent in
    // that case.
    View root = inflater.inflate(R.layout.dialog_api_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogApiSettingsBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, leaves the block with its id.
    int id;
    // Checks label, radio group, reset, save, title, url in that order; a layout lacking both save
    // and url reports dialog_api_save.
    missingId: {
      id = R.id.dialog_api_label;
      TextView dialogApiLabel = ViewBindings.findChildViewById(rootView, id);
      if (dialogApiLabel == null) {
        break missingId;
      }

      id = R.id.dialog_api_radio_group;
      RadioGroup dialogApiRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (dialogApiRadioGroup == null) {
        break missingId;
      }

      id = R.id.dialog_api_reset;
      TextView dialogApiReset = ViewBindings.findChildViewById(rootView, id);
      if (dialogApiReset == null) {
        break missingId;
      }

      id = R.id.dialog_api_save;
      MaterialButton dialogApiSave = ViewBindings.findChildViewById(rootView, id);
      if (dialogApiSave == null) {
        break missingId;
      }

      id = R.id.dialog_api_title;
      TextView dialogApiTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogApiTitle == null) {
        break missingId;
      }

      id = R.id.dialog_api_url;
      EditText dialogApiUrl = ViewBindings.findChildViewById(rootView, id);
      if (dialogApiUrl == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast even though every child was found.
      return new DialogApiSettingsBinding((FrameLayout) rootView, dialogApiLabel,
          dialogApiRadioGroup, dialogApiReset, dialogApiSave, dialogApiTitle, dialogApiUrl);
    }
    // id survives the break, so getResourceName receives the id of the failed lookup, not the last
    // one in the list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
