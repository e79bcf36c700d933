/*
 * Wraps the page_manga_recent_tab layout, whose FrameLayout root holds a back-to-top image, a
 * swipe-refresh layout, a nested scroll view, a list, a banner container and a week strip. All six
 * are exposed as final fields. inflate builds the view tree, and bind resolves each child by id
 * once, so callers read the fields instead of searching the tree again. The object holds view
 * references only and keeps no other state.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.minolia.mqd.R;

/** 「最近」标签页（周栏 + RecyclerView）。 */
public final class PageMangaRecentTabBinding implements ViewBinding {
  /**
   * Root of the inflated tree, as returned by getRoot. The cast in bind means the layout's root
   * must be a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView mangaRecentBackToTop;

  @NonNull
  public final RecyclerView mangaRecentList;

  @NonNull
  public final SwipeRefreshLayout mangaRecentRefresh;

  @NonNull
  public final NestedScrollView mangaRecentScroll;

  @NonNull
  public final FrameLayout mangaRecentTabBannerAdContainer;

  @NonNull
  public final LinearLayout mangaRecentWeekStrip;

  private PageMangaRecentTabBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView mangaRecentBackToTop, @NonNull RecyclerView mangaRecentList,
      @NonNull SwipeRefreshLayout mangaRecentRefresh,
      @NonNull NestedScrollView mangaRecentScroll,
      @NonNull FrameLayout mangaRecentTabBannerAdContainer,
      @NonNull LinearLayout mangaRecentWeekStrip) {
    this.rootView = rootView;
    this.mangaRecentBackToTop = mangaRecentBackToTop;
    this.mangaRecentList = mangaRecentList;
    this.mangaRecentRefresh = mangaRecentRefresh;
    this.mangaRecentScroll = mangaRecentScroll;
    this.mangaRecentTabBannerAdContainer = mangaRecentTabBannerAdContainer;
    this.mangaRecentWeekStrip = mangaRecentWeekStrip;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageMangaRecentTabBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageMangaRecentTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view by hand keeps the inflated root as the return value. With
    // true, the inflater would return the parent instead.
    View root = inflater.inflate(R.layout.page_manga_recent_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageMangaRecentTabBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its id to id before searching, so when a break leaves this block, id
    // names the view that was not found. The six checks run in field order and stop at the first
    // miss.
    missingId: {
      id = R.id.manga_recent_back_to_top;
      ImageView mangaRecentBackToTop = ViewBindings.findChildViewById(rootView, id);
      if (mangaRecentBackToTop == null) {
        break missingId;
      }

      id = R.id.manga_recent_list;
      RecyclerView mangaRecentList = ViewBindings.findChildViewById(rootView, id);
      if (mangaRecentList == null) {
        break missingId;
      }

      id = R.id.manga_recent_refresh;
      SwipeRefreshLayout mangaRecentRefresh = ViewBindings.findChildViewById(rootView, id);
      if (mangaRecentRefresh == null) {
        break missingId;
      }

      id = R.id.manga_recent_scroll;
      NestedScrollView mangaRecentScroll = ViewBindings.findChildViewById(rootView, id);
      if (mangaRecentScroll == null) {
        break missingId;
      }

      id = R.id.manga_recent_tab_banner_ad_container;
      FrameLayout mangaRecentTabBannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (mangaRecentTabBannerAdContainer == null) {
        break missingId;
      }

      id = R.id.manga_recent_week_strip;
      LinearLayout mangaRecentWeekStrip = ViewBindings.findChildViewById(rootView, id);
      if (mangaRecentWeekStrip == null) {
        break missingId;
      }

      // Reached only when all six children were found. A root of another type fails here with
      // ClassCastException.
      return new PageMangaRecentTabBinding((FrameLayout) rootView, mangaRecentBackToTop,
          mangaRecentList, mangaRecentRefresh, mangaRecentScroll, mangaRecentTabBannerAdContainer,
          mangaRecentWeekStrip);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
