/*
 * Binds the search layout: seven required child views plus its FlexboxLayout root, with the same
 * inflate-then-bind path as the reader binding. bind looks up each id in field order and stops at
 * the first one that is missing. It then throws a NullPointerException that names that id; if all
 * lookups succeed, it builds the binding. The binding only holds references, and getRoot returns
 * the outer FlexboxLayout.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.chip.ChipGroup;
import com.minolia.mqd.R;

public final class ActivitySearchBinding implements ViewBinding {
  /**
   * This is the view that was passed to bind, narrowed to FlexboxLayout. Callers can reach it only
   * through getRoot.
   */
  @NonNull
  private final FlexboxLayout rootView;

  @NonNull
  public final FrameLayout searchBannerAdContainer;

  @NonNull
  public final TextView searchCancel;

  @NonNull
  public final ChipGroup searchHistoryChips;

  @NonNull
  public final ImageButton searchHistoryClear;

  @NonNull
  public final RecyclerView searchHotList;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final FlexboxLayout searchTop;

  /**
   * Private, so only bind creates a binding, and it does so once all seven lookups have returned
   * non-null. The argument order in bind must match this parameter list.
   */
  private ActivitySearchBinding(@NonNull FlexboxLayout rootView,
      @NonNull FrameLayout searchBannerAdContainer, @NonNull TextView searchCancel,
      @NonNull ChipGroup searchHistoryChips, @NonNull ImageButton searchHistoryClear,
      @NonNull RecyclerView searchHotList, @NonNull EditText searchInput,
      @NonNull FlexboxLayout searchTop) {
    this.rootView = rootView;
    this.searchBannerAdContainer = searchBannerAdContainer;
    this.searchCancel = searchCancel;
    this.searchHistoryChips = searchHistoryChips;
    this.searchHistoryClear = searchHistoryClear;
    this.searchHotList = searchHotList;
    this.searchInput = searchInput;
    this.searchTop = searchTop;
  }

  @Override
  @NonNull
  public FlexboxLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent gives the root layout params that suit that container. Forcing attachToRoot
    // to false makes inflate return the layout's own FlexboxLayout root, which bind casts. If
    // attachToParent is true, parent must be non-null, because addView is called on it directly.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    // The first missing view leaves the block with its id set for the error message.
    int id;
    // Lookups run in field order, and each id is set before its lookup, so a break carries out the
    // first id that is missing. For example, if search_input and search_top are both absent, only
    // search_input is reported.
    missingId: {
      id = R.id.search_banner_ad_container;
      FrameLayout searchBannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchBannerAdContainer == null) {
        break missingId;
      }

      id = R.id.search_cancel;
      TextView searchCancel = ViewBindings.findChildViewById(rootView, id);
      if (searchCancel == null) {
        break missingId;
      }

      id = R.id.search_history_chips;
      // The view with this id must be a material ChipGroup. Otherwise the unchecked generic lookup
      // fails with a ClassCastException rather than returning null.
      ChipGroup searchHistoryChips = ViewBindings.findChildViewById(rootView, id);
      if (searchHistoryChips == null) {
        break missingId;
      }

      id = R.id.search_history_clear;
      ImageButton searchHistoryClear = ViewBindings.findChildViewById(rootView, id);
      if (searchHistoryClear == null) {
        break missingId;
      }

      id = R.id.search_hot_list;
      RecyclerView searchHotList = ViewBindings.findChildViewById(rootView, id);
      if (searchHotList == null) {
        break missingId;
      }

      id = R.id.search_input;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.search_top;
      FlexboxLayout searchTop = ViewBindings.findChildViewById(rootView, id);
      if (searchTop == null) {
        break missingId;
      }

      // The root is cast only after every child view was found. A root of another type therefore
      // raises a ClassCastException instead of the missing-view message.
      return new ActivitySearchBinding((FlexboxLayout) rootView, searchBannerAdContainer,
          searchCancel, searchHistoryChips, searchHistoryClear, searchHotList, searchInput, searchTop);
    }
    // Reached only through a break. id turns into a full name in package:type/entry form, such as
    // one ending in id/search_cancel, and that name is added to the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
