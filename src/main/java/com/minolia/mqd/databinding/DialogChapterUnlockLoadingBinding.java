/*
 * Wraps the dialog_chapter_unlock_loading view tree, a LinearLayout root with three required text
 * views for countdown, description and title. An inflate overload inflates the layout and calls
 * bind; bind can also be used on a root that already exists. bind finds all three children by id
 * or throws a NullPointerException naming the first one absent.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.minolia.mqd.R;

public final class DialogChapterUnlockLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView unlockLoadingCountdown;

  @NonNull
  public final TextView unlockLoadingDesc;

  @NonNull
  public final TextView unlockLoadingTitle;

  private DialogChapterUnlockLoadingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView unlockLoadingCountdown, @NonNull TextView unlockLoadingDesc,
      @NonNull TextView unlockLoadingTitle) {
    this.rootView = rootView;
    this.unlockLoadingCountdown = unlockLoadingCountdown;
    this.unlockLoadingDesc = unlockLoadingDesc;
    this.unlockLoadingTitle = unlockLoadingTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChapterUnlockLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, leaving placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChapterUnlockLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes the parent only for layout params; a true attachToParent then needs a non-null parent
    // for addView.
    View root = inflater.inflate(R.layout.dialog_chapter_unlock_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChapterUnlockLoadingBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, leaves the block with its id.
    int id;
    // Order is countdown, desc, title, so a layout missing both desc and title reports
    // unlock_loading_desc.
    missingId: {
      id = R.id.unlock_loading_countdown;
      TextView unlockLoadingCountdown = ViewBindings.findChildViewById(rootView, id);
      if (unlockLoadingCountdown == null) {
        break missingId;
      }

      id = R.id.unlock_loading_desc;
      TextView unlockLoadingDesc = ViewBindings.findChildViewById(rootView, id);
      if (unlockLoadingDesc == null) {
        break missingId;
      }

      id = R.id.unlock_loading_title;
      TextView unlockLoadingTitle = ViewBindings.findChildViewById(rootView, id);
      if (unlockLoadingTitle == null) {
        break missingId;
      }

      // All three TextView arguments share one type, so their order must match the constructor's
      // or the fields get swapped views.
      return new DialogChapterUnlockLoadingBinding((LinearLayout) rootView, unlockLoadingCountdown,
          unlockLoadingDesc, unlockLoadingTitle);
    }
    // id names the lookup that failed; it is resolved to a resource name only on this error path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
