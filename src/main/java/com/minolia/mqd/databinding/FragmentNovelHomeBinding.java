/*
 * Holds typed references to the views of the fragment_novel_home layout, whose root is a
 * SwipeRefreshLayout. The inflate methods inflate that layout and pass the root to bind. bind
 * looks up nineteen children by id, takes the refresh layout from the root itself, and gives them
 * all to the private constructor; the first missing child ends binding with an exception. As a
 * result, rootView and novelRefresh always refer to the same object, so changes made through one
 * are seen through the other.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.flexbox.FlexboxLayout;
import com.minolia.mqd.R;

public final class FragmentNovelHomeBinding implements ViewBinding {
  /**
   * Same object as novelRefresh; kept private and reached through getRoot.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final ImageView novelBackToTop;

  @NonNull
  public final ImageView novelBannerBg;

  @NonNull
  public final LinearLayout novelBannerDots;

  @NonNull
  public final ViewPager2 novelBannerPager;

  @NonNull
  public final LinearLayout novelCategorySections;

  @NonNull
  public final LinearLayout novelEditorMore;

  @NonNull
  public final FlexboxLayout novelEntryCategory;

  @NonNull
  public final FlexboxLayout novelEntryFavorite;

  @NonNull
  public final FlexboxLayout novelEntryShort;

  @NonNull
  public final RecyclerView novelGridEditor;

  @NonNull
  public final TextView novelGuessFooter;

  @NonNull
  public final RecyclerView novelGuessGrid;

  /**
   * Not a separate child: bind fills this field with the root view, so it equals getRoot().
   */
  @NonNull
  public final SwipeRefreshLayout novelRefresh;

  @NonNull
  public final NestedScrollView novelScroll;

  @NonNull
  public final EditText novelSearch;

  @NonNull
  public final FrameLayout novelSearchHost;

  /**
   * Declared as a plain View, so bind accepts a view of any class under this id.
   */
  @NonNull
  public final View novelSearchSpacer;

  @NonNull
  public final LinearLayout novelTopContent;

  @NonNull
  public final FrameLayout novelTopHero;

  @NonNull
  public final TextView novelVipBtn;

  /**
   * Private so that instances come only from bind, which has checked every argument for null; the
   * rootView and novelRefresh arguments are the same object.
   */
  private FragmentNovelHomeBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull ImageView novelBackToTop, @NonNull ImageView novelBannerBg,
      @NonNull LinearLayout novelBannerDots, @NonNull ViewPager2 novelBannerPager,
      @NonNull LinearLayout novelCategorySections, @NonNull LinearLayout novelEditorMore,
      @NonNull FlexboxLayout novelEntryCategory, @NonNull FlexboxLayout novelEntryFavorite,
      @NonNull FlexboxLayout novelEntryShort, @NonNull RecyclerView novelGridEditor,
      @NonNull TextView novelGuessFooter, @NonNull RecyclerView novelGuessGrid,
      @NonNull SwipeRefreshLayout novelRefresh, @NonNull NestedScrollView novelScroll,
      @NonNull EditText novelSearch, @NonNull FrameLayout novelSearchHost,
      @NonNull View novelSearchSpacer, @NonNull LinearLayout novelTopContent,
      @NonNull FrameLayout novelTopHero, @NonNull TextView novelVipBtn) {
    this.rootView = rootView;
    this.novelBackToTop = novelBackToTop;
    this.novelBannerBg = novelBannerBg;
    this.novelBannerDots = novelBannerDots;
    this.novelBannerPager = novelBannerPager;
    this.novelCategorySections = novelCategorySections;
    this.novelEditorMore = novelEditorMore;
    this.novelEntryCategory = novelEntryCategory;
    this.novelEntryFavorite = novelEntryFavorite;
    this.novelEntryShort = novelEntryShort;
    this.novelGridEditor = novelGridEditor;
    this.novelGuessFooter = novelGuessFooter;
    this.novelGuessGrid = novelGuessGrid;
    this.novelRefresh = novelRefresh;
    this.novelScroll = novelScroll;
    this.novelSearch = novelSearch;
    this.novelSearchHost = novelSearchHost;
    this.novelSearchSpacer = novelSearchSpacer;
    this.novelTopContent = novelTopContent;
    this.novelTopHero = novelTopHero;
    this.novelVipBtn = novelVipBtn;
  }

  /**
   * Narrows the return type to SwipeRefreshLayout, the layout's actual root.
   */
  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the result is detached and has no container layout
   * params.
   */
  @NonNull
  public static FragmentNovelHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is passed as false so that inflate returns the new root rather than the parent,
   * which bind needs; attaching is then done by hand. parent must be non-null when attachToParent
   * is true, or addView throws a NullPointerException.
   */
  @NonNull
  public static FragmentNovelHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_novel_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a SwipeRefreshLayout containing every required id; otherwise bind throws
   * ClassCastException or a NullPointerException naming the first missing view.
   */
  @NonNull
  public static FragmentNovelHomeBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing leaves the block
    // with its id kept for the error message.
    int id;
    // Lookups run in the order below, so if novel_banner_bg and novel_vip_btn were both missing,
    // only novel_banner_bg would be reported.
    missingId: {
      id = R.id.novel_back_to_top;
      // findChildViewById looks only below the root, and its result is cast to the declared type
      // on assignment.
      ImageView novelBackToTop = ViewBindings.findChildViewById(rootView, id);
      if (novelBackToTop == null) {
        break missingId;
      }

      id = R.id.novel_banner_bg;
      ImageView novelBannerBg = ViewBindings.findChildViewById(rootView, id);
      if (novelBannerBg == null) {
        break missingId;
      }

      id = R.id.novel_banner_dots;
      LinearLayout novelBannerDots = ViewBindings.findChildViewById(rootView, id);
      if (novelBannerDots == null) {
        break missingId;
      }

      id = R.id.novel_banner_pager;
      ViewPager2 novelBannerPager = ViewBindings.findChildViewById(rootView, id);
      if (novelBannerPager == null) {
        break missingId;
      }

      id = R.id.novel_category_sections;
      LinearLayout novelCategorySections = ViewBindings.findChildViewById(rootView, id);
      if (novelCategorySections == null) {
        break missingId;
      }

      id = R.id.novel_editor_more;
      LinearLayout novelEditorMore = ViewBindings.findChildViewById(rootView, id);
      if (novelEditorMore == null) {
        break missingId;
      }

      id = R.id.novel_entry_category;
      FlexboxLayout novelEntryCategory = ViewBindings.findChildViewById(rootView, id);
      if (novelEntryCategory == null) {
        break missingId;
      }

      id = R.id.novel_entry_favorite;
      FlexboxLayout novelEntryFavorite = ViewBindings.findChildViewById(rootView, id);
      if (novelEntryFavorite == null) {
        break missingId;
      }

      id = R.id.novel_entry_short;
      FlexboxLayout novelEntryShort = ViewBindings.findChildViewById(rootView, id);
      if (novelEntryShort == null) {
        break missingId;
      }

      id = R.id.novel_grid_editor;
      RecyclerView novelGridEditor = ViewBindings.findChildViewById(rootView, id);
      if (novelGridEditor == null) {
        break missingId;
      }

      id = R.id.novel_guess_footer;
      TextView novelGuessFooter = ViewBindings.findChildViewById(rootView, id);
      if (novelGuessFooter == null) {
        break missingId;
      }

      id = R.id.novel_guess_grid;
      RecyclerView novelGuessGrid = ViewBindings.findChildViewById(rootView, id);
      if (novelGuessGrid == null) {
        break missingId;
      }

      // The refresh layout is the root itself, which findChildViewById would not match, so it is
      // taken by cast with no null check. A root of another type throws ClassCastException here,
      // before the remaining lookups run.
      SwipeRefreshLayout novelRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.novel_scroll;
      NestedScrollView novelScroll = ViewBindings.findChildViewById(rootView, id);
      if (novelScroll == null) {
        break missingId;
      }

      id = R.id.novel_search;
      EditText novelSearch = ViewBindings.findChildViewById(rootView, id);
      if (novelSearch == null) {
        break missingId;
      }

      id = R.id.novel_search_host;
      FrameLayout novelSearchHost = ViewBindings.findChildViewById(rootView, id);
      if (novelSearchHost == null) {
        break missingId;
      }

      id = R.id.novel_search_spacer;
      View novelSearchSpacer = ViewBindings.findChildViewById(rootView, id);
      if (novelSearchSpacer == null) {
        break missingId;
      }

      id = R.id.novel_top_content;
      LinearLayout novelTopContent = ViewBindings.findChildViewById(rootView, id);
      if (novelTopContent == null) {
        break missingId;
      }

      id = R.id.novel_top_hero;
      FrameLayout novelTopHero = ViewBindings.findChildViewById(rootView, id);
      if (novelTopHero == null) {
        break missingId;
      }

      id = R.id.novel_vip_btn;
      TextView novelVipBtn = ViewBindings.findChildViewById(rootView, id);
      if (novelVipBtn == null) {
        break missingId;
      }

      // Reached after all nineteen lookups succeed; rootView is cast again for the private root
      // field, giving the same object already held in novelRefresh.
      return new FragmentNovelHomeBinding((SwipeRefreshLayout) rootView, novelBackToTop,
          novelBannerBg, novelBannerDots, novelBannerPager, novelCategorySections, novelEditorMore,
          novelEntryCategory, novelEntryFavorite, novelEntryShort, novelGridEditor, novelGuessFooter,
          novelGuessGrid, novelRefresh, novelScroll, novelSearch, novelSearchHost, novelSearchSpacer,
          novelTopContent, novelTopHero, novelVipBtn);
    }
    // Converts the failing id to its package:type/name form, so the message names the view, for
    // example novel_search, instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
