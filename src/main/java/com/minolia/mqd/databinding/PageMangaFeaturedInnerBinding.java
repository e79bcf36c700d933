/*
 * Holds typed references to the eleven section views of the featured manga layout that has no
 * refresh or scroll wrapper, found once and kept in final fields. The inflate overloads build the
 * tree and pass its root to bind, which checks every view by id before calling the private
 * constructor. bind can also take a subtree that another layout included, so the lookups are
 * confined to that subtree. A missing view throws instead of leaving a null field.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.minolia.mqd.R;

/**
 * Typed references to the views of the page_manga_featured_inner layout.
 * <p>Root: a vertical {@code LinearLayout} with no id of its own. fragment_featured_tab
 * {@code <include>}s this layout with {@code android:id="@+id/ganhuo_featured_body"}, which then
 * becomes the root's id, and {@link FragmentFeaturedTabBinding} binds it through {@link #bind}.
 * Its children are the rows of the 精品 section, top to bottom: season header row (title +
 * manga_more_jingpin 查看更多), manga_grid_featured (3-column grid), a row with manga_shuffle_hot
 * 换一批, finished header row (title + manga_more_finished), the manga_finished_highlight_card
 * (cover, title, tags, manga_finished_highlight_read 阅读), manga_grid_hot (3-column grid) and a
 * row with manga_shuffle_finished 换一批. The root is the "vertical ViewGroup" whose first rows
 * MangaFeaturedSection.applyRefreshVisual fades while refreshing.
 */
public final class PageMangaFeaturedInnerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * These fields have the same ids and types as the matching fields of PageMangaFeaturedBinding,
   * but the two classes share no type beyond ViewBinding, so code cannot take either one
   * interchangeably.
   */
  @NonNull
  public final MaterialCardView mangaFinishedHighlightCard;

  @NonNull
  public final ShapeableImageView mangaFinishedHighlightCover;

  @NonNull
  public final TextView mangaFinishedHighlightRead;

  @NonNull
  public final TextView mangaFinishedHighlightTags;

  @NonNull
  public final TextView mangaFinishedHighlightTitle;

  @NonNull
  public final RecyclerView mangaGridFeatured;

  @NonNull
  public final RecyclerView mangaGridHot;

  @NonNull
  public final LinearLayout mangaMoreFinished;

  @NonNull
  public final LinearLayout mangaMoreJingpin;

  @NonNull
  public final LinearLayout mangaShuffleFinished;

  @NonNull
  public final LinearLayout mangaShuffleHot;

  /**
   * Private, so instances come only from inflate or bind after every lookup has succeeded; the
   * constructor only stores its arguments.
   */
  private PageMangaFeaturedInnerBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView mangaFinishedHighlightCard,
      @NonNull ShapeableImageView mangaFinishedHighlightCover,
      @NonNull TextView mangaFinishedHighlightRead, @NonNull TextView mangaFinishedHighlightTags,
      @NonNull TextView mangaFinishedHighlightTitle, @NonNull RecyclerView mangaGridFeatured,
      @NonNull RecyclerView mangaGridHot, @NonNull LinearLayout mangaMoreFinished,
      @NonNull LinearLayout mangaMoreJingpin, @NonNull LinearLayout mangaShuffleFinished,
      @NonNull LinearLayout mangaShuffleHot) {
    this.rootView = rootView;
    this.mangaFinishedHighlightCard = mangaFinishedHighlightCard;
    this.mangaFinishedHighlightCover = mangaFinishedHighlightCover;
    this.mangaFinishedHighlightRead = mangaFinishedHighlightRead;
    this.mangaFinishedHighlightTags = mangaFinishedHighlightTags;
    this.mangaFinishedHighlightTitle = mangaFinishedHighlightTitle;
    this.mangaGridFeatured = mangaGridFeatured;
    this.mangaGridHot = mangaGridHot;
    this.mangaMoreFinished = mangaMoreFinished;
    this.mangaMoreJingpin = mangaMoreJingpin;
    this.mangaShuffleFinished = mangaShuffleFinished;
    this.mangaShuffleHot = mangaShuffleHot;
  }

  /**
   * The return type is narrowed to LinearLayout, so callers can walk its rows with getChildCount
   * and getChildAt without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageMangaFeaturedInnerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no LayoutParams from the XML and stays detached until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageMangaFeaturedInnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the parent only shapes the root's LayoutParams, and root
    // stays the inflated LinearLayout rather than the parent.
    View root = inflater.inflate(R.layout.page_manga_featured_inner, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here, after
      // inflation.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Unlike PageMangaFeaturedBinding.bind, this method does not cast the root until every lookup
   * has succeeded. A root of the wrong type therefore raises ClassCastException only when all
   * eleven views exist; otherwise the missing-id exception comes first.
   */
  @NonNull
  public static PageMangaFeaturedInnerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is set before each lookup so that a break leaves it naming the view that failed.
      // Lookups run in this fixed order, so only the first missing one is reported.
      id = R.id.manga_finished_highlight_card;
      // Returns null when no view below rootView carries the id. A view with the id but of an
      // incompatible class throws ClassCastException on this assignment rather than breaking out.
      MaterialCardView mangaFinishedHighlightCard = ViewBindings.findChildViewById(rootView, id);
      if (mangaFinishedHighlightCard == null) {
        break missingId;
      }

      id = R.id.manga_finished_highlight_cover;
      ShapeableImageView mangaFinishedHighlightCover = ViewBindings.findChildViewById(rootView, id);
      if (mangaFinishedHighlightCover == null) {
        break missingId;
      }

      id = R.id.manga_finished_highlight_read;
      TextView mangaFinishedHighlightRead = ViewBindings.findChildViewById(rootView, id);
      if (mangaFinishedHighlightRead == null) {
        break missingId;
      }

      id = R.id.manga_finished_highlight_tags;
      TextView mangaFinishedHighlightTags = ViewBindings.findChildViewById(rootView, id);
      if (mangaFinishedHighlightTags == null) {
        break missingId;
      }

      id = R.id.manga_finished_highlight_title;
      TextView mangaFinishedHighlightTitle = ViewBindings.findChildViewById(rootView, id);
      if (mangaFinishedHighlightTitle == null) {
        break missingId;
      }

      id = R.id.manga_grid_featured;
      RecyclerView mangaGridFeatured = ViewBindings.findChildViewById(rootView, id);
      if (mangaGridFeatured == null) {
        break missingId;
      }

      id = R.id.manga_grid_hot;
      RecyclerView mangaGridHot = ViewBindings.findChildViewById(rootView, id);
      if (mangaGridHot == null) {
        break missingId;
      }

      id = R.id.manga_more_finished;
      LinearLayout mangaMoreFinished = ViewBindings.findChildViewById(rootView, id);
      if (mangaMoreFinished == null) {
        break missingId;
      }

      id = R.id.manga_more_jingpin;
      LinearLayout mangaMoreJingpin = ViewBindings.findChildViewById(rootView, id);
      if (mangaMoreJingpin == null) {
        break missingId;
      }

      id = R.id.manga_shuffle_finished;
      LinearLayout mangaShuffleFinished = ViewBindings.findChildViewById(rootView, id);
      if (mangaShuffleFinished == null) {
        break missingId;
      }

      id = R.id.manga_shuffle_hot;
      LinearLayout mangaShuffleHot = ViewBindings.findChildViewById(rootView, id);
      if (mangaShuffleHot == null) {
        break missingId;
      }

      // Reached only after all eleven views were found; the one cast of the root happens here.
      return new PageMangaFeaturedInnerBinding((LinearLayout) rootView, mangaFinishedHighlightCard,
          mangaFinishedHighlightCover, mangaFinishedHighlightRead, mangaFinishedHighlightTags,
          mangaFinishedHighlightTitle, mangaGridFeatured, mangaGridHot, mangaMoreFinished,
          mangaMoreJingpin, mangaShuffleFinished, mangaShuffleHot);
    }
    // Reached only through a break. getResourceName turns the numeric id into a package:id/name
    // string, for example one ending in id/manga_shuffle_hot when that row is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception carries the missing view's name, so a tree lacking any required view fails at
    // bind time instead of at first use of the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
