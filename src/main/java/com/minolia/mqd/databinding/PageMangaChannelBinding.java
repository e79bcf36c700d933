/*
 * Wraps the page_manga_channel layout, whose SwipeRefreshLayout root contains a NestedScrollView,
 * a header FrameLayout, a guess-list RecyclerView with a footer TextView, and a back-to-top
 * ImageView. inflate builds the tree and passes it to bind. bind resolves five children by id,
 * reuses the root as mangaChannelRefresh, and builds the binding only if every lookup succeeds.
 * Callers reach pull-to-refresh through either getRoot() or mangaChannelRefresh, since both return
 * the same object.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.minolia.mqd.R;

public final class PageMangaChannelBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final ImageView mangaChannelBackToTop;

  @NonNull
  public final TextView mangaChannelGuessFooter;

  @NonNull
  public final RecyclerView mangaChannelGuessList;

  @NonNull
  public final FrameLayout mangaChannelHeaderContainer;

  @NonNull
  public final SwipeRefreshLayout mangaChannelRefresh;

  @NonNull
  public final NestedScrollView mangaChannelScroll;

  private PageMangaChannelBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull ImageView mangaChannelBackToTop, @NonNull TextView mangaChannelGuessFooter,
      @NonNull RecyclerView mangaChannelGuessList,
      @NonNull FrameLayout mangaChannelHeaderContainer,
      @NonNull SwipeRefreshLayout mangaChannelRefresh,
      @NonNull NestedScrollView mangaChannelScroll) {
    this.rootView = rootView;
    this.mangaChannelBackToTop = mangaChannelBackToTop;
    this.mangaChannelGuessFooter = mangaChannelGuessFooter;
    this.mangaChannelGuessList = mangaChannelGuessList;
    this.mangaChannelHeaderContainer = mangaChannelHeaderContainer;
    this.mangaChannelRefresh = mangaChannelRefresh;
    this.mangaChannelScroll = mangaChannelScroll;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageMangaChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageMangaChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; when attachToParent is true, the addView
    // below does the attaching.
    View root = inflater.inflate(R.layout.page_manga_channel, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws a NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageMangaChannelBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run back-to-top, footer, list, header, scroll, and each one sets id first, so a
    // break leaves id naming the first missing view in that order; if both the footer and the
    // scroll view are absent, only the footer is reported.
    missingId: {
      id = R.id.manga_channel_back_to_top;
      ImageView mangaChannelBackToTop = ViewBindings.findChildViewById(rootView, id);
      if (mangaChannelBackToTop == null) {
        break missingId;
      }

      id = R.id.manga_channel_guess_footer;
      TextView mangaChannelGuessFooter = ViewBindings.findChildViewById(rootView, id);
      if (mangaChannelGuessFooter == null) {
        break missingId;
      }

      id = R.id.manga_channel_guess_list;
      RecyclerView mangaChannelGuessList = ViewBindings.findChildViewById(rootView, id);
      if (mangaChannelGuessList == null) {
        break missingId;
      }

      id = R.id.manga_channel_header_container;
      FrameLayout mangaChannelHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (mangaChannelHeaderContainer == null) {
        break missingId;
      }

      // This is the root itself, so no lookup happens and it cannot trigger the break; the cast
      // throws ClassCastException if the root is not a SwipeRefreshLayout.
      SwipeRefreshLayout mangaChannelRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.manga_channel_scroll;
      // Checked last, so a missing scroll view is reported only when the four earlier views were
      // all found.
      NestedScrollView mangaChannelScroll = ViewBindings.findChildViewById(rootView, id);
      if (mangaChannelScroll == null) {
        break missingId;
      }

      // rootView and mangaChannelRefresh are the same view, so changes made through one field show
      // through the other.
      return new PageMangaChannelBinding((SwipeRefreshLayout) rootView, mangaChannelBackToTop,
          mangaChannelGuessFooter, mangaChannelGuessList, mangaChannelHeaderContainer,
          mangaChannelRefresh, mangaChannelScroll);
    }
    // getResourceName converts the failing id into its resource name so the exception message
    // identifies which of the five looked-up views is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
