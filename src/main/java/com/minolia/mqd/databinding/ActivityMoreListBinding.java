/*
 * Maps the views of the activity_more_list layout to typed fields, so callers avoid repeated id
 * lookups. Both inflate overloads inflate the layout and pass its root to bind, and callers
 * holding an already inflated root can call bind directly. bind resolves nine child views in a
 * fixed order. It then either builds the object through the private constructor or throws on the
 * first view it cannot find. Every field is final and assigned once, so an instance keeps
 * referring to the same views for its whole life.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.minolia.mqd.R;

public final class ActivityMoreListBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed only through getRoot with its concrete
   * FrameLayout type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FlexboxLayout functionalImmersiveInsetTop;

  @NonNull
  public final ImageButton moreBack;

  @NonNull
  public final FrameLayout moreBannerAdContainer;

  @NonNull
  public final RecyclerView moreList;

  @NonNull
  public final TextView morePagingHint;

  @NonNull
  public final LinearLayout morePagingHintContainer;

  @NonNull
  public final ProgressBar morePagingLoading;

  @NonNull
  public final EditText moreSearch;

  @NonNull
  public final TextView moreTitle;

  /**
   * Private, so bind is the only way to build an instance, and every argument has already passed
   * its null check there.
   */
  private ActivityMoreListBinding(@NonNull FrameLayout rootView,
      @NonNull FlexboxLayout functionalImmersiveInsetTop, @NonNull ImageButton moreBack,
      @NonNull FrameLayout moreBannerAdContainer, @NonNull RecyclerView moreList,
      @NonNull TextView morePagingHint, @NonNull LinearLayout morePagingHintContainer,
      @NonNull ProgressBar morePagingLoading, @NonNull EditText moreSearch,
      @NonNull TextView moreTitle) {
    this.rootView = rootView;
    this.functionalImmersiveInsetTop = functionalImmersiveInsetTop;
    this.moreBack = moreBack;
    this.moreBannerAdContainer = moreBannerAdContainer;
    this.moreList = moreList;
    this.morePagingHint = morePagingHint;
    this.morePagingHintContainer = morePagingHintContainer;
    this.morePagingLoading = morePagingLoading;
    this.moreSearch = moreSearch;
    this.moreTitle = moreTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the exact view that bind received, already narrowed to FrameLayout by the cast in
    // bind.
    return rootView;
  }

  @NonNull
  public static ActivityMoreListBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMoreListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false. A non-null parent only supplies layout params for the root,
    // and attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_more_list, parent, false);
    // attachToParent set to true requires a non-null parent, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMoreListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labelled block lets each failed lookup break straight to the error path after it, with
    // id still holding the id that failed.
    missingId: {
      id = R.id.functional_immersive_inset_top;
      FlexboxLayout functionalImmersiveInsetTop = ViewBindings.findChildViewById(rootView, id);
      if (functionalImmersiveInsetTop == null) {
        break missingId;
      }

      // Lookups run in this fixed order, and the first null ends the search. For example, if both
      // moreList and moreTitle are absent, id is R.id.more_list at the break, so only more_list is
      // reported.
      id = R.id.more_back;
      ImageButton moreBack = ViewBindings.findChildViewById(rootView, id);
      if (moreBack == null) {
        break missingId;
      }

      id = R.id.more_banner_ad_container;
      FrameLayout moreBannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (moreBannerAdContainer == null) {
        break missingId;
      }

      id = R.id.more_list;
      RecyclerView moreList = ViewBindings.findChildViewById(rootView, id);
      if (moreList == null) {
        break missingId;
      }

      id = R.id.more_paging_hint;
      TextView morePagingHint = ViewBindings.findChildViewById(rootView, id);
      if (morePagingHint == null) {
        break missingId;
      }

      id = R.id.more_paging_hint_container;
      LinearLayout morePagingHintContainer = ViewBindings.findChildViewById(rootView, id);
      if (morePagingHintContainer == null) {
        break missingId;
      }

      id = R.id.more_paging_loading;
      ProgressBar morePagingLoading = ViewBindings.findChildViewById(rootView, id);
      if (morePagingLoading == null) {
        break missingId;
      }

      id = R.id.more_search;
      EditText moreSearch = ViewBindings.findChildViewById(rootView, id);
      if (moreSearch == null) {
        break missingId;
      }

      id = R.id.more_title;
      TextView moreTitle = ViewBindings.findChildViewById(rootView, id);
      if (moreTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a FrameLayout, for example when bind
      // is handed the root of a different layout.
      return new ActivityMoreListBinding((FrameLayout) rootView, functionalImmersiveInsetTop,
          moreBack, moreBannerAdContainer, moreList, morePagingHint, morePagingHintContainer,
          morePagingLoading, moreSearch, moreTitle);
    }
    // Reached only through a break. getResourceName turns the failing id into a name of the form
    // package:id/entry, such as package:id/more_search when moreSearch was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
