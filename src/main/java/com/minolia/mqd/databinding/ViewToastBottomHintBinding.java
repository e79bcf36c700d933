/*
 * Binds view_toast_bottom_hint, whose root is itself the TextView, so no child lookup happens and
 * the same view is stored in two fields.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.minolia.mqd.R;

/**
 * 底部提示条 view_toast_bottom_hint。根节点就是 TextView。
 */
public final class ViewToastBottomHintBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Same object as rootView, so setting text through toastText changes the root view.
   */
  @NonNull
  public final TextView toastText;

  private ViewToastBottomHintBinding(@NonNull TextView rootView, @NonNull TextView toastText) {
    this.rootView = rootView;
    this.toastText = toastText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewToastBottomHintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewToastBottomHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_toast_bottom_hint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewToastBottomHintBinding bind(@NonNull View rootView) {
    // Casting null would not throw, so without this check both fields could end up null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView toastText = (TextView) rootView;

    return new ViewToastBottomHintBinding((TextView) rootView, toastText);
  }
}
