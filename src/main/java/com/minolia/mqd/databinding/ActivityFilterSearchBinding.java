/*
 * Binds the activity_filter_search layout to typed, final view references. inflate builds the view
 * tree from the layout resource and hands its root to bind. bind looks up each of eighteen
 * required children by id and passes them all, with the root cast to FrameLayout, to the private
 * constructor. A binding therefore exists only with every field set, because bind throws on the
 * first id it cannot find. Callers then reach the views through the public fields and the root
 * through getRoot.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Holds only the view references captured in bind and keeps no other state; a view swapped into
 * the tree later is not reflected in these fields.
 */
public final class ActivityFilterSearchBinding implements ViewBinding {
  /**
   * The same object that was passed to bind, stored after the cast to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton filterBack;

  @NonNull
  public final FrameLayout filterBannerAdContainer;

  @NonNull
  public final FlexboxLayout filterCategoryRow;

  /**
   * The three sort labels and three status labels are separate TextViews, each found by its own
   * id. Adding a label means adding a field, a constructor parameter and a lookup in bind.
   */
  @NonNull
  public final TextView filterLabelSortHot;

  @NonNull
  public final TextView filterLabelSortLatest;

  @NonNull
  public final TextView filterLabelSortUpdate;

  @NonNull
  public final TextView filterLabelStatusAll;

  @NonNull
  public final TextView filterLabelStatusFinished;

  @NonNull
  public final TextView filterLabelStatusSerial;

  /**
   * bind sets no adapter on this list, so it shows no items until the caller attaches one.
   */
  @NonNull
  public final RecyclerView filterList;

  @NonNull
  public final TextView filterPagingHint;

  @NonNull
  public final LinearLayout filterPagingHintContainer;

  @NonNull
  public final ProgressBar filterPagingLoading;

  @NonNull
  public final FlexboxLayout filterSortRow;

  @NonNull
  public final FlexboxLayout filterStatusRow;

  @NonNull
  public final TextView filterTitle;

  @NonNull
  public final ImageButton filterToolbarSearch;

  /**
   * This field has the same id and class as the one in the gender-guide binding.
   */
  @NonNull
  public final FlexboxLayout functionalImmersiveInsetTop;

  /**
   * Private, so bind is the only way to build an instance. Several parameters share a type, for
   * example six TextView labels in a row. Swapping two of them here or in the call in bind would
   * still compile but would bind the wrong view.
   */
  private ActivityFilterSearchBinding(@NonNull FrameLayout rootView, @NonNull ImageButton filterBack,
      @NonNull FrameLayout filterBannerAdContainer, @NonNull FlexboxLayout filterCategoryRow,
      @NonNull TextView filterLabelSortHot, @NonNull TextView filterLabelSortLatest,
      @NonNull TextView filterLabelSortUpdate, @NonNull TextView filterLabelStatusAll,
      @NonNull TextView filterLabelStatusFinished, @NonNull TextView filterLabelStatusSerial,
      @NonNull RecyclerView filterList, @NonNull TextView filterPagingHint,
      @NonNull LinearLayout filterPagingHintContainer, @NonNull ProgressBar filterPagingLoading,
      @NonNull FlexboxLayout filterSortRow, @NonNull FlexboxLayout filterStatusRow,
      @NonNull TextView filterTitle, @NonNull ImageButton filterToolbarSearch,
      @NonNull FlexboxLayout functionalImmersiveInsetTop) {
    this.rootView = rootView;
    this.filterBack = filterBack;
    this.filterBannerAdContainer = filterBannerAdContainer;
    this.filterCategoryRow = filterCategoryRow;
    this.filterLabelSortHot = filterLabelSortHot;
    this.filterLabelSortLatest = filterLabelSortLatest;
    this.filterLabelSortUpdate = filterLabelSortUpdate;
    this.filterLabelStatusAll = filterLabelStatusAll;
    this.filterLabelStatusFinished = filterLabelStatusFinished;
    this.filterLabelStatusSerial = filterLabelStatusSerial;
    this.filterList = filterList;
    this.filterPagingHint = filterPagingHint;
    this.filterPagingHintContainer = filterPagingHintContainer;
    this.filterPagingLoading = filterPagingLoading;
    this.filterSortRow = filterSortRow;
    this.filterStatusRow = filterStatusRow;
    this.filterTitle = filterTitle;
    this.filterToolbarSearch = filterToolbarSearch;
    this.functionalImmersiveInsetTop = functionalImmersiveInsetTop;
  }

  /**
   * Narrows the ViewBinding return type to FrameLayout, which holds because bind casts the root
   * before storing it.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFilterSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout attributes are not turned into LayoutParams, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFilterSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach. parent is passed only so that the root's layout
    // attributes become LayoutParams of the parent's type.
    View root = inflater.inflate(R.layout.activity_filter_search, parent, false);
    // Attaching is done by hand after inflation. parent must be non-null when attachToParent is
    // true, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // The fresh root goes through the same lookups and failure rules as any view passed to bind
    // directly.
    return bind(root);
  }

  /**
   * Accepts any already inflated view, which must be a FrameLayout. The cast comes only after
   * every lookup has succeeded, so a wrong root class with all children present fails with
   * ClassCastException rather than the missing-view error.
   */
  @NonNull
  public static ActivityFilterSearchBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // Each lookup sets id before searching, so id names the view that failed. Ids are checked in a
    // fixed order. If filter_back exists but filter_banner_ad_container does not, the error names
    // filter_banner_ad_container and the remaining sixteen ids are never looked up.
    missingId: {
      id = R.id.filter_back;
      // The declared type of each local is the cast target of the generic lookup. A view with this
      // id but a different class fails with ClassCastException on assignment instead of being
      // reported as missing.
      ImageButton filterBack = ViewBindings.findChildViewById(rootView, id);
      if (filterBack == null) {
        break missingId;
      }

      id = R.id.filter_banner_ad_container;
      FrameLayout filterBannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (filterBannerAdContainer == null) {
        break missingId;
      }

      id = R.id.filter_category_row;
      FlexboxLayout filterCategoryRow = ViewBindings.findChildViewById(rootView, id);
      if (filterCategoryRow == null) {
        break missingId;
      }

      id = R.id.filter_label_sort_hot;
      TextView filterLabelSortHot = ViewBindings.findChildViewById(rootView, id);
      if (filterLabelSortHot == null) {
        break missingId;
      }

      id = R.id.filter_label_sort_latest;
      TextView filterLabelSortLatest = ViewBindings.findChildViewById(rootView, id);
      if (filterLabelSortLatest == null) {
        break missingId;
      }

      id = R.id.filter_label_sort_update;
      TextView filterLabelSortUpdate = ViewBindings.findChildViewById(rootView, id);
      if (filterLabelSortUpdate == null) {
        break missingId;
      }

      id = R.id.filter_label_status_all;
      TextView filterLabelStatusAll = ViewBindings.findChildViewById(rootView, id);
      if (filterLabelStatusAll == null) {
        break missingId;
      }

      id = R.id.filter_label_status_finished;
      TextView filterLabelStatusFinished = ViewBindings.findChildViewById(rootView, id);
      if (filterLabelStatusFinished == null) {
        break missingId;
      }

      id = R.id.filter_label_status_serial;
      TextView filterLabelStatusSerial = ViewBindings.findChildViewById(rootView, id);
      if (filterLabelStatusSerial == null) {
        break missingId;
      }

      id = R.id.filter_list;
      RecyclerView filterList = ViewBindings.findChildViewById(rootView, id);
      if (filterList == null) {
        break missingId;
      }

      id = R.id.filter_paging_hint;
      TextView filterPagingHint = ViewBindings.findChildViewById(rootView, id);
      if (filterPagingHint == null) {
        break missingId;
      }

      id = R.id.filter_paging_hint_container;
      LinearLayout filterPagingHintContainer = ViewBindings.findChildViewById(rootView, id);
      if (filterPagingHintContainer == null) {
        break missingId;
      }

      id = R.id.filter_paging_loading;
      ProgressBar filterPagingLoading = ViewBindings.findChildViewById(rootView, id);
      if (filterPagingLoading == null) {
        break missingId;
      }

      id = R.id.filter_sort_row;
      FlexboxLayout filterSortRow = ViewBindings.findChildViewById(rootView, id);
      if (filterSortRow == null) {
        break missingId;
      }

      id = R.id.filter_status_row;
      FlexboxLayout filterStatusRow = ViewBindings.findChildViewById(rootView, id);
      if (filterStatusRow == null) {
        break missingId;
      }

      id = R.id.filter_title;
      TextView filterTitle = ViewBindings.findChildViewById(rootView, id);
      if (filterTitle == null) {
        break missingId;
      }

      id = R.id.filter_toolbar_search;
      ImageButton filterToolbarSearch = ViewBindings.findChildViewById(rootView, id);
      if (filterToolbarSearch == null) {
        break missingId;
      }

      id = R.id.functional_immersive_inset_top;
      FlexboxLayout functionalImmersiveInsetTop = ViewBindings.findChildViewById(rootView, id);
      if (functionalImmersiveInsetTop == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups returned non-null, so every field matches its
      // @NonNull annotation.
      return new ActivityFilterSearchBinding((FrameLayout) rootView, filterBack,
          filterBannerAdContainer, filterCategoryRow, filterLabelSortHot, filterLabelSortLatest,
          filterLabelSortUpdate, filterLabelStatusAll, filterLabelStatusFinished,
          filterLabelStatusSerial, filterList, filterPagingHint, filterPagingHintContainer,
          filterPagingLoading, filterSortRow, filterStatusRow, filterTitle, filterToolbarSearch,
          functionalImmersiveInsetTop);
    }
    // Turns the numeric id of the failed lookup back into its full resource name, so the message
    // names the view instead of giving a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means callers never hold a partly bound layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
