/*
 * Connects the layout R.layout.activity_history to typed references. inflate builds the view tree
 * and passes its root to bind. bind finds six views by id under that root and hands them, with the
 * root cast to FrameLayout, to the private constructor. Since bind is the only caller of that
 * constructor, every instance holds all six views, and a missing one raises a NullPointerException
 * instead.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.tabs.TabLayout;
import com.minolia.mqd.R;

/**
 * Binding for {@link R.layout#activity_history}.
 */
public final class ActivityHistoryBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; its type is fixed by the cast made in bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FlexboxLayout functionalImmersiveInsetTop;

  @NonNull
  public final ImageButton historyBack;

  @NonNull
  public final FrameLayout historyBannerAdContainer;

  @NonNull
  public final RecyclerView historyList;

  @NonNull
  public final TabLayout historyTabs;

  @NonNull
  public final TextView historyToolbarTitle;

  private ActivityHistoryBinding(@NonNull FrameLayout rootView,
      @NonNull FlexboxLayout functionalImmersiveInsetTop, @NonNull ImageButton historyBack,
      @NonNull FrameLayout historyBannerAdContainer, @NonNull RecyclerView historyList,
      @NonNull TabLayout historyTabs, @NonNull TextView historyToolbarTitle) {
    this.rootView = rootView;
    this.functionalImmersiveInsetTop = functionalImmersiveInsetTop;
    this.historyBack = historyBack;
    this.historyBannerAdContainer = historyBannerAdContainer;
    this.historyList = historyList;
    this.historyTabs = historyTabs;
    this.historyToolbarTitle = historyToolbarTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the attach flag set to false keeps the returned view as the layout root; with
    // true, inflate would return parent and bind would search from it. parent still supplies
    // layout params, and attaching is done by hand below, so a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHistoryBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each search, so when a break leaves this block it still holds the id
    // that failed; the searches run in field order and only the first absent view is reported.
    missingId: {
      id = R.id.functional_immersive_inset_top;
      FlexboxLayout functionalImmersiveInsetTop = ViewBindings.findChildViewById(rootView, id);
      if (functionalImmersiveInsetTop == null) {
        break missingId;
      }

      id = R.id.history_back;
      ImageButton historyBack = ViewBindings.findChildViewById(rootView, id);
      if (historyBack == null) {
        break missingId;
      }

      id = R.id.history_banner_ad_container;
      FrameLayout historyBannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (historyBannerAdContainer == null) {
        break missingId;
      }

      id = R.id.history_list;
      RecyclerView historyList = ViewBindings.findChildViewById(rootView, id);
      if (historyList == null) {
        break missingId;
      }

      id = R.id.history_tabs;
      TabLayout historyTabs = ViewBindings.findChildViewById(rootView, id);
      if (historyTabs == null) {
        break missingId;
      }

      id = R.id.history_toolbar_title;
      TextView historyToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (historyToolbarTitle == null) {
        break missingId;
      }

      return new ActivityHistoryBinding((FrameLayout) rootView, functionalImmersiveInsetTop,
          historyBack, historyBannerAdContainer, historyList, historyTabs, historyToolbarTitle);
    }
    // getResourceName turns the int into a package:id/entry name, so a missing history list yields
    // a message ending in id/history_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
