/*
 * Holds typed references to the views of the featured manga page, gathered once so callers avoid
 * repeated id lookups. Both inflate overloads build the view tree and pass its root to bind. bind
 * looks up each required view by id and hands them all to the private constructor. bind can also
 * be called directly on a tree that was inflated elsewhere. The references are final and set at
 * construction, so a binding stays tied to the one tree it was built from. A missing view ends in
 * an exception, never in a binding with a null field.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.minolia.mqd.R;

/**
 * Typed references to the views of the page_manga_featured layout.
 * <p>Root: a {@code SwipeRefreshLayout} with id manga_featured_refresh; mangaFeaturedRefresh is that
 * same root object. Arranged like page_manga_channel: the refresh layout's first child is the
 * {@code NestedScrollView} manga_featured_scroll, whose single child is a vertical
 * {@code LinearLayout} holding the section rows directly (not through an {@code <include>}, so the
 * ids below are fields here): the same rows and ids as page_manga_featured_inner. The
 * manga_featured_back_to_top {@code ImageView} floats over the scroll view, hidden by default.
 */
public final class PageMangaFeaturedBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  /**
   * Every public field below is non-null once construction finishes, because bind throws before
   * calling the constructor if any lookup fails.
   */
  @NonNull
  public final ImageView mangaFeaturedBackToTop;

  @NonNull
  public final SwipeRefreshLayout mangaFeaturedRefresh;

  @NonNull
  public final NestedScrollView mangaFeaturedScroll;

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
   * Private, so the only way to get a binding is through inflate or bind, which check every view
   * first; the constructor itself only stores its arguments.
   */
  private PageMangaFeaturedBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull ImageView mangaFeaturedBackToTop, @NonNull SwipeRefreshLayout mangaFeaturedRefresh,
      @NonNull NestedScrollView mangaFeaturedScroll,
      @NonNull MaterialCardView mangaFinishedHighlightCard,
      @NonNull ShapeableImageView mangaFinishedHighlightCover,
      @NonNull TextView mangaFinishedHighlightRead, @NonNull TextView mangaFinishedHighlightTags,
      @NonNull TextView mangaFinishedHighlightTitle, @NonNull RecyclerView mangaGridFeatured,
      @NonNull RecyclerView mangaGridHot, @NonNull LinearLayout mangaMoreFinished,
      @NonNull LinearLayout mangaMoreJingpin, @NonNull LinearLayout mangaShuffleFinished,
      @NonNull LinearLayout mangaShuffleHot) {
    this.rootView = rootView;
    this.mangaFeaturedBackToTop = mangaFeaturedBackToTop;
    this.mangaFeaturedRefresh = mangaFeaturedRefresh;
    this.mangaFeaturedScroll = mangaFeaturedScroll;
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
   * The return type is narrowed from View to SwipeRefreshLayout, so callers can use refresh-layout
   * methods on the root without a cast.
   */
  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is passed, so the root gets no LayoutParams from the XML and nothing is attached;
   * the caller must add getRoot() to a container itself.
   */
  @NonNull
  public static PageMangaFeaturedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageMangaFeaturedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the parent only supplies the root's
    // LayoutParams. Attaching is left to addView below, which keeps root the inflated
    // SwipeRefreshLayout rather than the parent that an attaching inflate would return.
    View root = inflater.inflate(R.layout.page_manga_featured, parent, false);
    if (attachToParent) {
      // Passing attachToParent true with a null parent throws NullPointerException here, after the
      // tree has already been inflated.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageMangaFeaturedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is set before each lookup so that, after a break, it still names the view that was
      // missing. Only the first missing view in this order is reported, even if later ones are
      // missing too.
      id = R.id.manga_featured_back_to_top;
      // findChildViewById returns null when no view below the root has this id. A view that has
      // the id but is of another class fails the typed assignment with ClassCastException instead.
      ImageView mangaFeaturedBackToTop = ViewBindings.findChildViewById(rootView, id);
      if (mangaFeaturedBackToTop == null) {
        break missingId;
      }

      // Not looked up: this is the root itself. A root of another type throws
      // ClassCastException here.
      SwipeRefreshLayout mangaFeaturedRefresh = (SwipeRefreshLayout) rootView;

      // The root cast above runs after the back-to-top lookup. A root of the wrong type that also
      // lacks that view therefore reports the missing id, not ClassCastException.
      id = R.id.manga_featured_scroll;
      NestedScrollView mangaFeaturedScroll = ViewBindings.findChildViewById(rootView, id);
      if (mangaFeaturedScroll == null) {
        break missingId;
      }

      id = R.id.manga_finished_highlight_card;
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

      // Reached only when all thirteen lookups succeeded; this cast of rootView cannot fail, since
      // the same cast already passed above.
      return new PageMangaFeaturedBinding((SwipeRefreshLayout) rootView, mangaFeaturedBackToTop,
          mangaFeaturedRefresh, mangaFeaturedScroll, mangaFinishedHighlightCard,
          mangaFinishedHighlightCover, mangaFinishedHighlightRead, mangaFinishedHighlightTags,
          mangaFinishedHighlightTitle, mangaGridFeatured, mangaGridHot, mangaMoreFinished,
          mangaMoreJingpin, mangaShuffleFinished, mangaShuffleHot);
    }
    // Reached only by a break, with id still holding the failed lookup's id. getResourceName turns
    // it into a package:id/name string, for example one ending in id/manga_grid_hot when that grid
    // is absent. The local may share the label's name because Java keeps labels in their own
    // namespace.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing at bind time means a tree without one of these views fails at once, rather than
    // later when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
