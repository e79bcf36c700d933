/*
 * Links R.layout.activity_manga_recent to six typed child views and its FrameLayout root. inflate
 * produces the tree and passes the root to bind, which checks each id in turn and calls the
 * private constructor only after all six are found. A binding therefore never carries a null
 * field. The first id not found is named in a NullPointerException, and the ids after it are not
 * checked.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.minolia.mqd.R;

/**
 * Binding for {@link R.layout#activity_manga_recent}.
 */
public final class ActivityMangaRecentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FlexboxLayout functionalImmersiveInsetTop;

  @NonNull
  public final FrameLayout mangaRecentActivityBannerAdContainer;

  @NonNull
  public final ImageButton mangaRecentBack;

  @NonNull
  public final RecyclerView mangaRecentGrid;

  @NonNull
  public final HorizontalScrollView mangaRecentWeek;

  @NonNull
  public final FlexboxLayout mangaRecentWeekRow;

  private ActivityMangaRecentBinding(@NonNull FrameLayout rootView,
      @NonNull FlexboxLayout functionalImmersiveInsetTop,
      @NonNull FrameLayout mangaRecentActivityBannerAdContainer,
      @NonNull ImageButton mangaRecentBack, @NonNull RecyclerView mangaRecentGrid,
      @NonNull HorizontalScrollView mangaRecentWeek, @NonNull FlexboxLayout mangaRecentWeekRow) {
    this.rootView = rootView;
    this.functionalImmersiveInsetTop = functionalImmersiveInsetTop;
    this.mangaRecentActivityBannerAdContainer = mangaRecentActivityBannerAdContainer;
    this.mangaRecentBack = mangaRecentBack;
    this.mangaRecentGrid = mangaRecentGrid;
    this.mangaRecentWeek = mangaRecentWeek;
    this.mangaRecentWeekRow = mangaRecentWeekRow;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMangaRecentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with parent null and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMangaRecentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps root as the inflated layout rather than parent, so bind searches the
    // right tree; parent, when given, only provides layout params until addView attaches root.
    View root = inflater.inflate(R.layout.activity_manga_recent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMangaRecentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // ActivityHistoryBinding searches for this id too, but each binding searches only under its
      // own rootView, so the shared id does not mix views from the two layouts.
      id = R.id.functional_immersive_inset_top;
      FlexboxLayout functionalImmersiveInsetTop = ViewBindings.findChildViewById(rootView, id);
      if (functionalImmersiveInsetTop == null) {
        break missingId;
      }

      id = R.id.manga_recent_activity_banner_ad_container;
      // The declared FrameLayout type becomes a cast here, so a view of another class under this
      // id throws ClassCastException instead of reaching the null check.
      FrameLayout mangaRecentActivityBannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (mangaRecentActivityBannerAdContainer == null) {
        break missingId;
      }

      id = R.id.manga_recent_back;
      ImageButton mangaRecentBack = ViewBindings.findChildViewById(rootView, id);
      if (mangaRecentBack == null) {
        break missingId;
      }

      id = R.id.manga_recent_grid;
      RecyclerView mangaRecentGrid = ViewBindings.findChildViewById(rootView, id);
      if (mangaRecentGrid == null) {
        break missingId;
      }

      id = R.id.manga_recent_week;
      HorizontalScrollView mangaRecentWeek = ViewBindings.findChildViewById(rootView, id);
      if (mangaRecentWeek == null) {
        break missingId;
      }

      id = R.id.manga_recent_week_row;
      FlexboxLayout mangaRecentWeekRow = ViewBindings.findChildViewById(rootView, id);
      if (mangaRecentWeekRow == null) {
        break missingId;
      }

      // Runs only after the sixth check passes; the root cast requires the layout's top element to
      // be a FrameLayout.
      return new ActivityMangaRecentBinding((FrameLayout) rootView, functionalImmersiveInsetTop,
          mangaRecentActivityBannerAdContainer, mangaRecentBack, mangaRecentGrid, mangaRecentWeek,
          mangaRecentWeekRow);
    }
    // Turns the int in id into a package:id/entry name, so a missing grid gives a message ending
    // in id/manga_recent_grid.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
