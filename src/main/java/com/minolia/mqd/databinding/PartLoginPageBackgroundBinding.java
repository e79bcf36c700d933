/*
 * Binds the part_login_page_background layout, whose root is a single ImageView with no child
 * views to look up, so the binding holds only that root.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.minolia.mqd.R;

/** 登录页背景。 */
public final class PartLoginPageBackgroundBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private PartLoginPageBackgroundBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static PartLoginPageBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartLoginPageBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that the ImageView itself is returned. It is added to parent
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.part_login_page_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartLoginPageBackgroundBinding bind(@NonNull View rootView) {
    // Casting null would not throw, and no child lookup runs first, so without this check the
    // binding could hold a null root. A root that is not an ImageView fails at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PartLoginPageBackgroundBinding((ImageView) rootView);
  }
}
