/*
 * Gives typed access to the home screen layout R.layout.fragment_vod_home, whose root is a
 * SwipeRefreshLayout, through twenty final public view fields. The inflate overloads build the
 * view tree and pass its root to bind. bind is the only caller of the private constructor. It
 * resolves every view in a fixed order and fails on the first one that is missing, so a returned
 * binding never holds a null field. Fields are set once, so a binding stays tied to the single
 * tree it was built from.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
 * Binder generato per {@code fragment_vod_home}.
 */
public final class FragmentVodHomeBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as shortDramaRefresh, because bind passes rootView
   * for both.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final ImageView shortDramaBackToTop;

  @NonNull
  public final ShapeableImageView shortDramaBanner;

  @NonNull
  public final FrameLayout shortDramaBannerContainer;

  @NonNull
  public final TextView shortDramaBannerLeftArrow;

  @NonNull
  public final ShapeableImageView shortDramaBannerNext;

  @NonNull
  public final TextView shortDramaBannerRightArrow;

  @NonNull
  public final TextView shortDramaBannerTitle;

  @NonNull
  public final TextView shortDramaChipAll;

  @NonNull
  public final TextView shortDramaChipThumbTest;

  @NonNull
  public final LinearLayout shortDramaChipsDynamic;

  @NonNull
  public final LinearLayout shortDramaLoadMore;

  @NonNull
  public final ProgressBar shortDramaLoadMoreProgress;

  @NonNull
  public final TextView shortDramaLoadMoreText;

  @NonNull
  public final TextView shortDramaMore;

  @NonNull
  public final RecyclerView shortDramaRecycler;

  /**
   * Not looked up by id. bind fills it by casting the root, so this field and getRoot() are one
   * view.
   */
  @NonNull
  public final SwipeRefreshLayout shortDramaRefresh;

  @NonNull
  public final NestedScrollView shortDramaScroll;

  @NonNull
  public final EditText shortDramaSearch;

  @NonNull
  public final TextView shortDramaVipBtn;

  @NonNull
  public final MaterialCardView shortDramaVipCard;

  /**
   * Private, so instances only come from bind after every lookup has passed. The constructor only
   * stores references and checks nothing itself.
   */
  private FragmentVodHomeBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull ImageView shortDramaBackToTop, @NonNull ShapeableImageView shortDramaBanner,
      @NonNull FrameLayout shortDramaBannerContainer, @NonNull TextView shortDramaBannerLeftArrow,
      @NonNull ShapeableImageView shortDramaBannerNext,
      @NonNull TextView shortDramaBannerRightArrow, @NonNull TextView shortDramaBannerTitle,
      @NonNull TextView shortDramaChipAll, @NonNull TextView shortDramaChipThumbTest,
      @NonNull LinearLayout shortDramaChipsDynamic, @NonNull LinearLayout shortDramaLoadMore,
      @NonNull ProgressBar shortDramaLoadMoreProgress, @NonNull TextView shortDramaLoadMoreText,
      @NonNull TextView shortDramaMore, @NonNull RecyclerView shortDramaRecycler,
      @NonNull SwipeRefreshLayout shortDramaRefresh, @NonNull NestedScrollView shortDramaScroll,
      @NonNull EditText shortDramaSearch, @NonNull TextView shortDramaVipBtn,
      @NonNull MaterialCardView shortDramaVipCard) {
    this.rootView = rootView;
    this.shortDramaBackToTop = shortDramaBackToTop;
    this.shortDramaBanner = shortDramaBanner;
    this.shortDramaBannerContainer = shortDramaBannerContainer;
    this.shortDramaBannerLeftArrow = shortDramaBannerLeftArrow;
    this.shortDramaBannerNext = shortDramaBannerNext;
    this.shortDramaBannerRightArrow = shortDramaBannerRightArrow;
    this.shortDramaBannerTitle = shortDramaBannerTitle;
    this.shortDramaChipAll = shortDramaChipAll;
    this.shortDramaChipThumbTest = shortDramaChipThumbTest;
    this.shortDramaChipsDynamic = shortDramaChipsDynamic;
    this.shortDramaLoadMore = shortDramaLoadMore;
    this.shortDramaLoadMoreProgress = shortDramaLoadMoreProgress;
    this.shortDramaLoadMoreText = shortDramaLoadMoreText;
    this.shortDramaMore = shortDramaMore;
    this.shortDramaRecycler = shortDramaRecycler;
    this.shortDramaRefresh = shortDramaRefresh;
    this.shortDramaScroll = shortDramaScroll;
    this.shortDramaSearch = shortDramaSearch;
    this.shortDramaVipBtn = shortDramaVipBtn;
    this.shortDramaVipCard = shortDramaVipCard;
  }

  /**
   * Narrows the ViewBinding return type to SwipeRefreshLayout, so callers can use the root's own
   * methods without a cast.
   */
  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument form with a null parent and no attaching. The caller must
   * add the returned root to a container itself.
   */
  @NonNull
  public static FragmentVodHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. With attachToParent true and a null
   * parent, the addView call below throws NullPointerException.
   */
  @NonNull
  public static FragmentVodHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach. Attaching there would make inflate return parent
    // instead of the layout root, and bind needs the layout root. parent is still passed so the
    // root's layout parameters are built for that container.
    View root = inflater.inflate(R.layout.fragment_vod_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a view already inflated from this layout. rootView must be a SwipeRefreshLayout, or
   * the cast inside throws ClassCastException.
   */
  @NonNull
  public static FragmentVodHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set just before each lookup. On a break out of this labelled block it therefore still
    // holds the id that was not found. A full pass returns from inside the block and never reaches
    // the throw below.
    missingId: {
      id = R.id.short_drama_back_to_top;
      // findChildViewById returns null when nothing under rootView carries this id. A view with
      // the right id but another class fails at this assignment with ClassCastException, not with
      // a null.
      ImageView shortDramaBackToTop = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaBackToTop == null) {
        // The first missing view ends the search. When several are absent, only the earliest in
        // this order is named in the error.
        break missingId;
      }

      id = R.id.short_drama_banner;
      ShapeableImageView shortDramaBanner = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaBanner == null) {
        break missingId;
      }

      id = R.id.short_drama_banner_container;
      FrameLayout shortDramaBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaBannerContainer == null) {
        break missingId;
      }

      id = R.id.short_drama_banner_left_arrow;
      TextView shortDramaBannerLeftArrow = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaBannerLeftArrow == null) {
        break missingId;
      }

      id = R.id.short_drama_banner_next;
      ShapeableImageView shortDramaBannerNext = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaBannerNext == null) {
        break missingId;
      }

      id = R.id.short_drama_banner_right_arrow;
      TextView shortDramaBannerRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaBannerRightArrow == null) {
        break missingId;
      }

      id = R.id.short_drama_banner_title;
      TextView shortDramaBannerTitle = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaBannerTitle == null) {
        break missingId;
      }

      id = R.id.short_drama_chip_all;
      TextView shortDramaChipAll = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaChipAll == null) {
        break missingId;
      }

      id = R.id.short_drama_chip_thumb_test;
      TextView shortDramaChipThumbTest = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaChipThumbTest == null) {
        break missingId;
      }

      id = R.id.short_drama_chips_dynamic;
      LinearLayout shortDramaChipsDynamic = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaChipsDynamic == null) {
        break missingId;
      }

      id = R.id.short_drama_load_more;
      LinearLayout shortDramaLoadMore = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaLoadMore == null) {
        break missingId;
      }

      id = R.id.short_drama_load_more_progress;
      ProgressBar shortDramaLoadMoreProgress = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaLoadMoreProgress == null) {
        break missingId;
      }

      id = R.id.short_drama_load_more_text;
      TextView shortDramaLoadMoreText = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaLoadMoreText == null) {
        break missingId;
      }

      id = R.id.short_drama_more;
      TextView shortDramaMore = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaMore == null) {
        break missingId;
      }

      id = R.id.short_drama_recycler;
      RecyclerView shortDramaRecycler = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaRecycler == null) {
        break missingId;
      }

      // This view is the root itself, so it is taken by cast with no null check. The cast runs
      // before short_drama_scroll is searched, so a wrong root type fails here even if later views
      // are also missing.
      SwipeRefreshLayout shortDramaRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.short_drama_scroll;
      NestedScrollView shortDramaScroll = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaScroll == null) {
        break missingId;
      }

      id = R.id.short_drama_search;
      EditText shortDramaSearch = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaSearch == null) {
        break missingId;
      }

      id = R.id.short_drama_vip_btn;
      TextView shortDramaVipBtn = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaVipBtn == null) {
        break missingId;
      }

      id = R.id.short_drama_vip_card;
      MaterialCardView shortDramaVipCard = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaVipCard == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeeded. The root is cast again for the rootView
      // parameter.
      return new FragmentVodHomeBinding((SwipeRefreshLayout) rootView, shortDramaBackToTop,
          shortDramaBanner, shortDramaBannerContainer, shortDramaBannerLeftArrow,
          shortDramaBannerNext, shortDramaBannerRightArrow, shortDramaBannerTitle,
          shortDramaChipAll, shortDramaChipThumbTest, shortDramaChipsDynamic, shortDramaLoadMore,
          shortDramaLoadMoreProgress, shortDramaLoadMoreText, shortDramaMore, shortDramaRecycler,
          shortDramaRefresh, shortDramaScroll, shortDramaSearch, shortDramaVipBtn, shortDramaVipCard);
    }
    // Turns the numeric id into its full resource name for the message. For example, a missing
    // short_drama_banner is reported by a name of the form package:id/short_drama_banner.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here, instead of returning null, means a layout that lacks a view is caught at bind
    // time rather than at first use of the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
