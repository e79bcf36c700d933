/*
 * Wraps the featured-tab layout in an object that holds typed references to its views, so callers
 * reach them without repeated lookups. Callers get an instance from either inflate overload, which
 * builds the layout and forwards to bind, or by calling bind directly on a root that is already
 * inflated. bind resolves each required child by id, casts the root itself for the refresh field,
 * and wraps one child in a nested binding before handing everything to the private constructor.
 * The first required view that is absent aborts bind with an exception naming that id, so no
 * partly filled instance is returned.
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

import com.minolia.mqd.R;

public final class FragmentFeaturedTabBinding implements ViewBinding {
  /**
   * The same object as ganhuoRefresh, since bind passes the cast root for both.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final ImageView ganhuoBackToTop;

  @NonNull
  public final ImageView ganhuoBannerBg;

  @NonNull
  public final LinearLayout ganhuoBannerDots;

  @NonNull
  public final ViewPager2 ganhuoBannerPager;

  /**
   * Holds a nested binding built over the ganhuo_featured_body child rather than the child view
   * itself.
   */
  @NonNull
  public final PageMangaFeaturedInnerBinding ganhuoFeaturedBody;

  @NonNull
  public final TextView ganhuoGuessFooter;

  @NonNull
  public final RecyclerView ganhuoGuessGrid;

  /**
   * Not searched for among the children: bind fills it by casting the root, so it is the same
   * object getRoot returns.
   */
  @NonNull
  public final SwipeRefreshLayout ganhuoRefresh;

  @NonNull
  public final NestedScrollView ganhuoScroll;

  @NonNull
  public final EditText ganhuoSearch;

  @NonNull
  public final LinearLayout ganhuoTopContent;

  @NonNull
  public final FrameLayout ganhuoTopHero;

  private FragmentFeaturedTabBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull ImageView ganhuoBackToTop, @NonNull ImageView ganhuoBannerBg,
      @NonNull LinearLayout ganhuoBannerDots, @NonNull ViewPager2 ganhuoBannerPager,
      @NonNull PageMangaFeaturedInnerBinding ganhuoFeaturedBody,
      @NonNull TextView ganhuoGuessFooter, @NonNull RecyclerView ganhuoGuessGrid,
      @NonNull SwipeRefreshLayout ganhuoRefresh, @NonNull NestedScrollView ganhuoScroll,
      @NonNull EditText ganhuoSearch, @NonNull LinearLayout ganhuoTopContent,
      @NonNull FrameLayout ganhuoTopHero) {
    this.rootView = rootView;
    this.ganhuoBackToTop = ganhuoBackToTop;
    this.ganhuoBannerBg = ganhuoBannerBg;
    this.ganhuoBannerDots = ganhuoBannerDots;
    this.ganhuoBannerPager = ganhuoBannerPager;
    this.ganhuoFeaturedBody = ganhuoFeaturedBody;
    this.ganhuoGuessFooter = ganhuoGuessFooter;
    this.ganhuoGuessGrid = ganhuoGuessGrid;
    this.ganhuoRefresh = ganhuoRefresh;
    this.ganhuoScroll = ganhuoScroll;
    this.ganhuoSearch = ganhuoSearch;
    this.ganhuoTopContent = ganhuoTopContent;
    this.ganhuoTopHero = ganhuoTopHero;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeaturedTabBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater cannot turn layout_ attributes on the layout's root into
    // layout params, so prefer the three-argument form when the container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeaturedTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so the parent only supplies layout params here and
    // the returned view is the layout's own root; LayoutInflater would return the parent instead
    // if it attached, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.fragment_featured_tab, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeaturedTabBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores the id before searching, so when a lookup returns null and breaks out of
    // this block, id still names the view that was not found; lookups run in this fixed order and
    // only the first absent one is reported.
    missingId: {
      id = R.id.ganhuo_back_to_top;
      ImageView ganhuoBackToTop = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoBackToTop == null) {
        break missingId;
      }

      id = R.id.ganhuo_banner_bg;
      ImageView ganhuoBannerBg = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoBannerBg == null) {
        break missingId;
      }

      id = R.id.ganhuo_banner_dots;
      LinearLayout ganhuoBannerDots = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoBannerDots == null) {
        break missingId;
      }

      id = R.id.ganhuo_banner_pager;
      ViewPager2 ganhuoBannerPager = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoBannerPager == null) {
        break missingId;
      }

      id = R.id.ganhuo_featured_body;
      // Found as a plain View because it is only handed to PageMangaFeaturedInnerBinding.bind
      // below, which builds the nested binding over it.
      View ganhuoFeaturedBody = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoFeaturedBody == null) {
        break missingId;
      }
      PageMangaFeaturedInnerBinding binding_ganhuoFeaturedBody = PageMangaFeaturedInnerBinding.bind(ganhuoFeaturedBody);

      id = R.id.ganhuo_guess_footer;
      TextView ganhuoGuessFooter = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoGuessFooter == null) {
        break missingId;
      }

      id = R.id.ganhuo_guess_grid;
      RecyclerView ganhuoGuessGrid = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoGuessGrid == null) {
        break missingId;
      }

      // The refresh layout is the root itself, so it is cast instead of looked up; a root of any
      // other type makes this cast throw ClassCastException before the remaining lookups run.
      SwipeRefreshLayout ganhuoRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.ganhuo_scroll;
      NestedScrollView ganhuoScroll = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoScroll == null) {
        break missingId;
      }

      id = R.id.ganhuo_search;
      EditText ganhuoSearch = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoSearch == null) {
        break missingId;
      }

      id = R.id.ganhuo_top_content;
      LinearLayout ganhuoTopContent = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoTopContent == null) {
        break missingId;
      }

      id = R.id.ganhuo_top_hero;
      FrameLayout ganhuoTopHero = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoTopHero == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded; the root goes in twice, once as rootView
      // and once as ganhuoRefresh.
      return new FragmentFeaturedTabBinding((SwipeRefreshLayout) rootView, ganhuoBackToTop,
          ganhuoBannerBg, ganhuoBannerDots, ganhuoBannerPager, binding_ganhuoFeaturedBody,
          ganhuoGuessFooter, ganhuoGuessGrid, ganhuoRefresh, ganhuoScroll, ganhuoSearch,
          ganhuoTopContent, ganhuoTopHero);
    }
    // getResourceName turns the int id into its full package:id/entry name, so the message names
    // the view the layout lacks, such as one ending in id/ganhuo_scroll.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
