/*
 * Gives typed, non-null access to the views of the manga channel header. inflate builds the view
 * tree without attaching it, optionally adds it to the parent, and hands the root to bind. bind
 * resolves every required child by ID, stops at the first one that is absent and throws with that
 * ID's resource name. Only when every lookup succeeds does it call the private constructor, so a
 * constructed binding never holds a null field. No state is kept beyond the final view references
 * set once in the constructor.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.flexbox.FlexboxLayout;
import com.minolia.mqd.R;

/**
 * Typed references to the views of the page_manga_channel_header layout, inflated into
 * page_manga_channel's manga_channel_header_container.
 * <p>Root: a vertical {@code LinearLayout} with no id. Top to bottom: the banner hero (a
 * {@code FrameLayout} with the manga_channel_banner_bg {@code ImageView} behind the
 * manga_channel_banner_pager {@code ViewPager2}), the entry row (manga_channel_entry_category,
 * _favorite, _short_drama, each a {@code FlexboxLayout} icon + label, and the
 * manga_channel_vip_btn {@code TextView}), manga_channel_section_title + manga_channel_grid,
 * manga_channel_section_second_title + manga_channel_grid_second, the rank block (tabs
 * manga_channel_rank_tab_popular / _finished {@code TextView} each over its indicator
 * {@code View} manga_channel_rank_indicator_popular / _finished, manga_channel_rank_all
 * {@code TextView} 全部, manga_channel_rank_list) and manga_channel_guess_grid. Every
 * {@code RecyclerView} is non-scrolling inside the page's scroll view.
 */
public final class PageMangaChannelHeaderBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot; bind supplies it by casting the view it was given,
   * so it is the same object the caller passed in.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView mangaChannelBannerBg;

  @NonNull
  public final ViewPager2 mangaChannelBannerPager;

  @NonNull
  public final FlexboxLayout mangaChannelEntryCategory;

  @NonNull
  public final FlexboxLayout mangaChannelEntryFavorite;

  @NonNull
  public final FlexboxLayout mangaChannelEntryShortDrama;

  @NonNull
  public final RecyclerView mangaChannelGrid;

  @NonNull
  public final RecyclerView mangaChannelGridSecond;

  @NonNull
  public final RecyclerView mangaChannelGuessGrid;

  @NonNull
  public final TextView mangaChannelRankAll;

  /**
   * Typed as a plain View, so any view class with this ID satisfies the lookup.
   */
  @NonNull
  public final View mangaChannelRankIndicatorFinished;

  @NonNull
  public final View mangaChannelRankIndicatorPopular;

  @NonNull
  public final RecyclerView mangaChannelRankList;

  @NonNull
  public final TextView mangaChannelRankTabFinished;

  @NonNull
  public final TextView mangaChannelRankTabPopular;

  @NonNull
  public final TextView mangaChannelSectionSecondTitle;

  @NonNull
  public final TextView mangaChannelSectionTitle;

  @NonNull
  public final TextView mangaChannelVipBtn;

  /**
   * Private, so the only way to get an instance is bind, which reaches this call only after every
   * lookup has returned a view; the argument order follows the field order, not the layout order.
   */
  private PageMangaChannelHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView mangaChannelBannerBg, @NonNull ViewPager2 mangaChannelBannerPager,
      @NonNull FlexboxLayout mangaChannelEntryCategory,
      @NonNull FlexboxLayout mangaChannelEntryFavorite,
      @NonNull FlexboxLayout mangaChannelEntryShortDrama, @NonNull RecyclerView mangaChannelGrid,
      @NonNull RecyclerView mangaChannelGridSecond, @NonNull RecyclerView mangaChannelGuessGrid,
      @NonNull TextView mangaChannelRankAll, @NonNull View mangaChannelRankIndicatorFinished,
      @NonNull View mangaChannelRankIndicatorPopular, @NonNull RecyclerView mangaChannelRankList,
      @NonNull TextView mangaChannelRankTabFinished, @NonNull TextView mangaChannelRankTabPopular,
      @NonNull TextView mangaChannelSectionSecondTitle, @NonNull TextView mangaChannelSectionTitle,
      @NonNull TextView mangaChannelVipBtn) {
    this.rootView = rootView;
    this.mangaChannelBannerBg = mangaChannelBannerBg;
    this.mangaChannelBannerPager = mangaChannelBannerPager;
    this.mangaChannelEntryCategory = mangaChannelEntryCategory;
    this.mangaChannelEntryFavorite = mangaChannelEntryFavorite;
    this.mangaChannelEntryShortDrama = mangaChannelEntryShortDrama;
    this.mangaChannelGrid = mangaChannelGrid;
    this.mangaChannelGridSecond = mangaChannelGridSecond;
    this.mangaChannelGuessGrid = mangaChannelGuessGrid;
    this.mangaChannelRankAll = mangaChannelRankAll;
    this.mangaChannelRankIndicatorFinished = mangaChannelRankIndicatorFinished;
    this.mangaChannelRankIndicatorPopular = mangaChannelRankIndicatorPopular;
    this.mangaChannelRankList = mangaChannelRankList;
    this.mangaChannelRankTabFinished = mangaChannelRankTabFinished;
    this.mangaChannelRankTabPopular = mangaChannelRankTabPopular;
    this.mangaChannelSectionSecondTitle = mangaChannelSectionSecondTitle;
    this.mangaChannelSectionTitle = mangaChannelSectionTitle;
    this.mangaChannelVipBtn = mangaChannelVipBtn;
  }

  /**
   * Returns the LinearLayout root, narrowing the ViewBinding return type so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, LayoutInflater creates no layout params for the root, so the root element's
   * layout_width and layout_height are dropped, and a container that later adds the view supplies
   * its own defaults.
   */
  @NonNull
  public static PageMangaChannelHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so this path never reaches the null-parent throw
    // of the three-argument form.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageMangaChannelHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Attaching is done below so the root is added once,
    // and a null parent with attachToParent true throws.
    View root = inflater.inflate(R.layout.page_manga_channel_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a missing ID throws when the root is already in the parent.
    return bind(root);
  }

  /**
   * ViewBindings.findChildViewById searches the root's descendants, not the root itself, so each
   * ID must belong to a child view. The generic result is assigned to the declared type, so a view
   * of another class with the right ID throws ClassCastException instead of being reported as
   * missing.
   */
  @NonNull
  public static PageMangaChannelHeaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order, and id is set before each one, so the first missing view in that
    // order is the one reported.
    missingId: {
      id = R.id.manga_channel_banner_bg;
      ImageView mangaChannelBannerBg = ViewBindings.findChildViewById(rootView, id);
      if (mangaChannelBannerBg == null) {
        break missingId;
      }

      id = R.id.manga_channel_banner_pager;
      ViewPager2 mangaChannelBannerPager = ViewBindings.findChildViewById(rootView, id);
      if (mangaChannelBannerPager == null) {
        break missingId;
      }

      id = R.id.manga_channel_entry_category;
      FlexboxLayout mangaChannelEntryCategory = ViewBindings.findChildViewById(rootView, id);
      if (mangaChannelEntryCategory == null) {
        break missingId;
      }

      id = R.id.manga_channel_entry_favorite;
      FlexboxLayout mangaChannelEntryFavorite = ViewBindings.findChildViewById(rootView, id);
      if (mangaChannelEntryFavorite == null) {
        break missingId;
      }

      id = R.id.manga_channel_entry_short_drama;
      FlexboxLayout mangaChannelEntryShortDrama = ViewBindings.findChildViewById(rootView, id);
      if (mangaChannelEntryShortDrama == null) {
        break missingId;
      }

      // Example: if both manga_channel_grid and manga_channel_vip_btn were absent, the block
      // breaks here with id set to manga_channel_grid, and the VIP button is never looked up.
      id = R.id.manga_channel_grid;
      RecyclerView mangaChannelGrid = ViewBindings.findChildViewById(rootView, id);
      if (mangaChannelGrid == null) {
        break missingId;
      }

      id = R.id.manga_channel_grid_second;
      RecyclerView mangaChannelGridSecond = ViewBindings.findChildViewById(rootView, id);
      if (mangaChannelGridSecond == null) {
        break missingId;
      }

      id = R.id.manga_channel_guess_grid;
      RecyclerView mangaChannelGuessGrid = ViewBindings.findChildViewById(rootView, id);
      if (mangaChannelGuessGrid == null) {
        break missingId;
      }

      id = R.id.manga_channel_rank_all;
      TextView mangaChannelRankAll = ViewBindings.findChildViewById(rootView, id);
      if (mangaChannelRankAll == null) {
        break missingId;
      }

      // Fields and lookups are sorted by name, so this indicator is checked before the tab it sits
      // under, and the finished items come before the popular ones.
      id = R.id.manga_channel_rank_indicator_finished;
      View mangaChannelRankIndicatorFinished = ViewBindings.findChildViewById(rootView, id);
      if (mangaChannelRankIndicatorFinished == null) {
        break missingId;
      }

      id = R.id.manga_channel_rank_indicator_popular;
      View mangaChannelRankIndicatorPopular = ViewBindings.findChildViewById(rootView, id);
      if (mangaChannelRankIndicatorPopular == null) {
        break missingId;
      }

      id = R.id.manga_channel_rank_list;
      RecyclerView mangaChannelRankList = ViewBindings.findChildViewById(rootView, id);
      if (mangaChannelRankList == null) {
        break missingId;
      }

      id = R.id.manga_channel_rank_tab_finished;
      TextView mangaChannelRankTabFinished = ViewBindings.findChildViewById(rootView, id);
      if (mangaChannelRankTabFinished == null) {
        break missingId;
      }

      id = R.id.manga_channel_rank_tab_popular;
      TextView mangaChannelRankTabPopular = ViewBindings.findChildViewById(rootView, id);
      if (mangaChannelRankTabPopular == null) {
        break missingId;
      }

      id = R.id.manga_channel_section_second_title;
      TextView mangaChannelSectionSecondTitle = ViewBindings.findChildViewById(rootView, id);
      if (mangaChannelSectionSecondTitle == null) {
        break missingId;
      }

      id = R.id.manga_channel_section_title;
      TextView mangaChannelSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (mangaChannelSectionTitle == null) {
        break missingId;
      }

      id = R.id.manga_channel_vip_btn;
      TextView mangaChannelVipBtn = ViewBindings.findChildViewById(rootView, id);
      if (mangaChannelVipBtn == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeed. The cast assumes the root is a
      // LinearLayout and throws ClassCastException otherwise, which never becomes the missing-view
      // error below.
      return new PageMangaChannelHeaderBinding((LinearLayout) rootView, mangaChannelBannerBg,
          mangaChannelBannerPager, mangaChannelEntryCategory, mangaChannelEntryFavorite,
          mangaChannelEntryShortDrama, mangaChannelGrid, mangaChannelGridSecond,
          mangaChannelGuessGrid, mangaChannelRankAll, mangaChannelRankIndicatorFinished,
          mangaChannelRankIndicatorPopular, mangaChannelRankList, mangaChannelRankTabFinished,
          mangaChannelRankTabPopular, mangaChannelSectionSecondTitle, mangaChannelSectionTitle,
          mangaChannelVipBtn);
    }
    // id holds the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, for example
    // com.minolia.mqd:id/manga_channel_vip_btn, taken from id as the break left it; this exception
    // is the only way bind signals a missing view, and it never returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
