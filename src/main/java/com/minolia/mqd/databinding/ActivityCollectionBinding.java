/*
 * Wraps the activity_collection layout in an object whose eleven public final fields hold its
 * named child views, so callers can use each view without looking it up themselves. Both inflate
 * overloads build the view tree and pass it to bind. bind resolves every id, fails on the first
 * one it cannot find, and otherwise creates the instance through the private constructor. bind can
 * also be called directly on a tree that was inflated elsewhere. getRoot returns the top
 * FrameLayout of that tree.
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

public final class ActivityCollectionBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot; it is typed FrameLayout because bind casts the
   * root view to that class.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton collectionBack;

  @NonNull
  public final FrameLayout collectionBannerAdContainer;

  @NonNull
  public final FlexboxLayout collectionBottomBar;

  @NonNull
  public final TextView collectionDelete;

  @NonNull
  public final TextView collectionEdit;

  @NonNull
  public final TextView collectionEmpty;

  @NonNull
  public final RecyclerView collectionList;

  @NonNull
  public final TextView collectionSelectAll;

  @NonNull
  public final TabLayout collectionTabs;

  @NonNull
  public final TextView collectionTitle;

  @NonNull
  public final FlexboxLayout functionalImmersiveInsetTop;

  /**
   * The constructor is private, so instances come only from bind, which passes each view only
   * after checking it is non-null.
   */
  private ActivityCollectionBinding(@NonNull FrameLayout rootView, @NonNull ImageButton collectionBack,
      @NonNull FrameLayout collectionBannerAdContainer, @NonNull FlexboxLayout collectionBottomBar,
      @NonNull TextView collectionDelete, @NonNull TextView collectionEdit,
      @NonNull TextView collectionEmpty, @NonNull RecyclerView collectionList,
      @NonNull TextView collectionSelectAll, @NonNull TabLayout collectionTabs,
      @NonNull TextView collectionTitle, @NonNull FlexboxLayout functionalImmersiveInsetTop) {
    this.rootView = rootView;
    this.collectionBack = collectionBack;
    this.collectionBannerAdContainer = collectionBannerAdContainer;
    this.collectionBottomBar = collectionBottomBar;
    this.collectionDelete = collectionDelete;
    this.collectionEdit = collectionEdit;
    this.collectionEmpty = collectionEmpty;
    this.collectionList = collectionList;
    this.collectionSelectAll = collectionSelectAll;
    this.collectionTabs = collectionTabs;
    this.collectionTitle = collectionTitle;
    this.functionalImmersiveInsetTop = functionalImmersiveInsetTop;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root gets no layout params from a container and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. It can still use parent to build the root's
    // layout params, and it returns the inflated root itself rather than the parent, which is what
    // bind needs.
    View root = inflater.inflate(R.layout.activity_collection, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCollectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before searching, so a break leaves id pointing at the view that was
    // absent. Lookups run in this fixed order, and only the first missing view is reported; later
    // ones are never checked.
    missingId: {
      id = R.id.collection_back;
      ImageButton collectionBack = ViewBindings.findChildViewById(rootView, id);
      if (collectionBack == null) {
        break missingId;
      }

      id = R.id.collection_banner_ad_container;
      FrameLayout collectionBannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (collectionBannerAdContainer == null) {
        break missingId;
      }

      id = R.id.collection_bottom_bar;
      FlexboxLayout collectionBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (collectionBottomBar == null) {
        break missingId;
      }

      id = R.id.collection_delete;
      TextView collectionDelete = ViewBindings.findChildViewById(rootView, id);
      if (collectionDelete == null) {
        break missingId;
      }

      id = R.id.collection_edit;
      TextView collectionEdit = ViewBindings.findChildViewById(rootView, id);
      if (collectionEdit == null) {
        break missingId;
      }

      id = R.id.collection_empty;
      TextView collectionEmpty = ViewBindings.findChildViewById(rootView, id);
      if (collectionEmpty == null) {
        break missingId;
      }

      id = R.id.collection_list;
      RecyclerView collectionList = ViewBindings.findChildViewById(rootView, id);
      if (collectionList == null) {
        break missingId;
      }

      id = R.id.collection_select_all;
      TextView collectionSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (collectionSelectAll == null) {
        break missingId;
      }

      id = R.id.collection_tabs;
      TabLayout collectionTabs = ViewBindings.findChildViewById(rootView, id);
      if (collectionTabs == null) {
        break missingId;
      }

      id = R.id.collection_title;
      TextView collectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (collectionTitle == null) {
        break missingId;
      }

      id = R.id.functional_immersive_inset_top;
      FlexboxLayout functionalImmersiveInsetTop = ViewBindings.findChildViewById(rootView, id);
      if (functionalImmersiveInsetTop == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a FrameLayout; a root of another class would throw
      // ClassCastException here.
      return new ActivityCollectionBinding((FrameLayout) rootView, collectionBack,
          collectionBannerAdContainer, collectionBottomBar, collectionDelete, collectionEdit,
          collectionEmpty, collectionList, collectionSelectAll, collectionTabs, collectionTitle,
          functionalImmersiveInsetTop);
    }
    // This is reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name, so a missing collection_tabs gives a message ending in
    // com.minolia.mqd:id/collection_tabs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
