/*
 * Wraps the item_rank_sidebar layout, whose root is itself the single TextView exposed as
 * rankSidebarText. No child lookup takes place, so bind can only fail on a null root or a root
 * that is not a TextView.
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

public final class ItemRankSidebarBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView rankSidebarText;

  private ItemRankSidebarBinding(@NonNull TextView rootView, @NonNull TextView rankSidebarText) {
    this.rootView = rootView;
    this.rankSidebarText = rankSidebarText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRankSidebarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRankSidebarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_rank_sidebar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRankSidebarBinding bind(@NonNull View rootView) {
    // @NonNull is not checked at runtime, so this explicit check gives a clear message instead of
    // a failure further on.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException for any root that is not a TextView; rootView and
    // rankSidebarText then refer to the same object.
    TextView rankSidebarText = (TextView) rootView;

    return new ItemRankSidebarBinding((TextView) rootView, rankSidebarText);
  }
}
