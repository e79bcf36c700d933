/*
 * Holds typed references to the views of the fragment_mine layout, so callers can reach them
 * without repeated lookups. Each inflate method inflates the layout and hands the root to bind.
 * bind finds the twenty-one required children by id, stops at the first one that is absent, and
 * passes the children with the root to the private constructor. Every public field is final and
 * set once there, so a binding stays tied to the one view tree it was built from. getRoot returns
 * that tree's top NestedScrollView.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.minolia.mqd.R;

public final class FragmentMineBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the same object passed to bind, cast to
   * NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ShapeableImageView mineAvatar;

  @NonNull
  public final FrameLayout mineFeedAdContainer;

  @NonNull
  public final TextView mineGuestBadge;

  @NonNull
  public final FlexboxLayout mineHeader;

  @NonNull
  public final ImageView mineHeaderChevron;

  @NonNull
  public final TextView mineLoginTitle;

  @NonNull
  public final TextView mineNicknameVipBadge;

  @NonNull
  public final FlexboxLayout mineQuickOrder;

  @NonNull
  public final FlexboxLayout mineQuickService;

  @NonNull
  public final FlexboxLayout mineRootFlex;

  @NonNull
  public final FlexboxLayout mineRowAbout;

  @NonNull
  public final FlexboxLayout mineRowCollection;

  @NonNull
  public final FlexboxLayout mineRowHistory;

  @NonNull
  public final FlexboxLayout mineRowSettings;

  @NonNull
  public final MaterialCardView mineServiceCard;

  @NonNull
  public final TextView mineSubtitle;

  @NonNull
  public final FlexboxLayout mineVipBanner;

  @NonNull
  public final TextView mineVipBannerBtn;

  @NonNull
  public final TextView mineVipBannerSub;

  @NonNull
  public final TextView mineVipBannerTitle;

  @NonNull
  public final TextView mineVipExpire;

  /**
   * Private so that instances come only from bind, which has already checked that every argument
   * is non-null; the constructor itself only stores them.
   */
  private FragmentMineBinding(@NonNull NestedScrollView rootView,
      @NonNull ShapeableImageView mineAvatar, @NonNull FrameLayout mineFeedAdContainer,
      @NonNull TextView mineGuestBadge, @NonNull FlexboxLayout mineHeader,
      @NonNull ImageView mineHeaderChevron, @NonNull TextView mineLoginTitle,
      @NonNull TextView mineNicknameVipBadge, @NonNull FlexboxLayout mineQuickOrder,
      @NonNull FlexboxLayout mineQuickService, @NonNull FlexboxLayout mineRootFlex,
      @NonNull FlexboxLayout mineRowAbout, @NonNull FlexboxLayout mineRowCollection,
      @NonNull FlexboxLayout mineRowHistory, @NonNull FlexboxLayout mineRowSettings,
      @NonNull MaterialCardView mineServiceCard, @NonNull TextView mineSubtitle,
      @NonNull FlexboxLayout mineVipBanner, @NonNull TextView mineVipBannerBtn,
      @NonNull TextView mineVipBannerSub, @NonNull TextView mineVipBannerTitle,
      @NonNull TextView mineVipExpire) {
    this.rootView = rootView;
    this.mineAvatar = mineAvatar;
    this.mineFeedAdContainer = mineFeedAdContainer;
    this.mineGuestBadge = mineGuestBadge;
    this.mineHeader = mineHeader;
    this.mineHeaderChevron = mineHeaderChevron;
    this.mineLoginTitle = mineLoginTitle;
    this.mineNicknameVipBadge = mineNicknameVipBadge;
    this.mineQuickOrder = mineQuickOrder;
    this.mineQuickService = mineQuickService;
    this.mineRootFlex = mineRootFlex;
    this.mineRowAbout = mineRowAbout;
    this.mineRowCollection = mineRowCollection;
    this.mineRowHistory = mineRowHistory;
    this.mineRowSettings = mineRowSettings;
    this.mineServiceCard = mineServiceCard;
    this.mineSubtitle = mineSubtitle;
    this.mineVipBanner = mineVipBanner;
    this.mineVipBannerBtn = mineVipBannerBtn;
    this.mineVipBannerSub = mineVipBannerSub;
    this.mineVipBannerTitle = mineVipBannerTitle;
    this.mineVipExpire = mineVipExpire;
  }

  /**
   * Narrows the ViewBinding return type to NestedScrollView, so callers get the concrete root
   * without a cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent, the root gets no layout params from a
   * container and is left detached.
   */
  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false even when attaching, because LayoutInflater.inflate returns
   * the parent rather than the new view when it attaches itself; adding the view afterwards keeps
   * root pointing at the layout's top view. Passing parent still lets the inflater build layout
   * params for it. When attachToParent is true, parent must be non-null or the addView call throws
   * a NullPointerException.
   */
  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_mine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also works on a view tree inflated elsewhere, as long as its root is a NestedScrollView that
   * holds every required id. A root of any other type throws ClassCastException at the final cast,
   * only after all lookups have succeeded.
   */
  @NonNull
  public static FragmentMineBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing leaves the block
    // with its id kept for the error message.
    int id;
    // Checks run in the fixed order below, so only the first absence is reported: if mine_avatar
    // and mine_vip_expire were both missing, the message would name mine_avatar and the later
    // lookups would never run.
    missingId: {
      id = R.id.mine_avatar;
      // findChildViewById searches below the root, so an id carried by the root view itself does
      // not match. Its generic result is cast on assignment, so a view of the wrong class under
      // this id fails with ClassCastException rather than null.
      ShapeableImageView mineAvatar = ViewBindings.findChildViewById(rootView, id);
      if (mineAvatar == null) {
        break missingId;
      }

      id = R.id.mine_feed_ad_container;
      FrameLayout mineFeedAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (mineFeedAdContainer == null) {
        break missingId;
      }

      id = R.id.mine_guest_badge;
      TextView mineGuestBadge = ViewBindings.findChildViewById(rootView, id);
      if (mineGuestBadge == null) {
        break missingId;
      }

      id = R.id.mine_header;
      FlexboxLayout mineHeader = ViewBindings.findChildViewById(rootView, id);
      if (mineHeader == null) {
        break missingId;
      }

      id = R.id.mine_header_chevron;
      ImageView mineHeaderChevron = ViewBindings.findChildViewById(rootView, id);
      if (mineHeaderChevron == null) {
        break missingId;
      }

      id = R.id.mine_login_title;
      TextView mineLoginTitle = ViewBindings.findChildViewById(rootView, id);
      if (mineLoginTitle == null) {
        break missingId;
      }

      id = R.id.mine_nickname_vip_badge;
      TextView mineNicknameVipBadge = ViewBindings.findChildViewById(rootView, id);
      if (mineNicknameVipBadge == null) {
        break missingId;
      }

      id = R.id.mine_quick_order;
      FlexboxLayout mineQuickOrder = ViewBindings.findChildViewById(rootView, id);
      if (mineQuickOrder == null) {
        break missingId;
      }

      id = R.id.mine_quick_service;
      FlexboxLayout mineQuickService = ViewBindings.findChildViewById(rootView, id);
      if (mineQuickService == null) {
        break missingId;
      }

      id = R.id.mine_root_flex;
      FlexboxLayout mineRootFlex = ViewBindings.findChildViewById(rootView, id);
      if (mineRootFlex == null) {
        break missingId;
      }

      id = R.id.mine_row_about;
      FlexboxLayout mineRowAbout = ViewBindings.findChildViewById(rootView, id);
      if (mineRowAbout == null) {
        break missingId;
      }

      id = R.id.mine_row_collection;
      FlexboxLayout mineRowCollection = ViewBindings.findChildViewById(rootView, id);
      if (mineRowCollection == null) {
        break missingId;
      }

      id = R.id.mine_row_history;
      FlexboxLayout mineRowHistory = ViewBindings.findChildViewById(rootView, id);
      if (mineRowHistory == null) {
        break missingId;
      }

      id = R.id.mine_row_settings;
      FlexboxLayout mineRowSettings = ViewBindings.findChildViewById(rootView, id);
      if (mineRowSettings == null) {
        break missingId;
      }

      id = R.id.mine_service_card;
      MaterialCardView mineServiceCard = ViewBindings.findChildViewById(rootView, id);
      if (mineServiceCard == null) {
        break missingId;
      }

      id = R.id.mine_subtitle;
      TextView mineSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (mineSubtitle == null) {
        break missingId;
      }

      id = R.id.mine_vip_banner;
      FlexboxLayout mineVipBanner = ViewBindings.findChildViewById(rootView, id);
      if (mineVipBanner == null) {
        break missingId;
      }

      id = R.id.mine_vip_banner_btn;
      TextView mineVipBannerBtn = ViewBindings.findChildViewById(rootView, id);
      if (mineVipBannerBtn == null) {
        break missingId;
      }

      id = R.id.mine_vip_banner_sub;
      TextView mineVipBannerSub = ViewBindings.findChildViewById(rootView, id);
      if (mineVipBannerSub == null) {
        break missingId;
      }

      id = R.id.mine_vip_banner_title;
      TextView mineVipBannerTitle = ViewBindings.findChildViewById(rootView, id);
      if (mineVipBannerTitle == null) {
        break missingId;
      }

      id = R.id.mine_vip_expire;
      TextView mineVipExpire = ViewBindings.findChildViewById(rootView, id);
      if (mineVipExpire == null) {
        break missingId;
      }

      // Reached only after all twenty-one lookups returned non-null; the cast assumes the layout's
      // root is a NestedScrollView.
      return new FragmentMineBinding((NestedScrollView) rootView, mineAvatar, mineFeedAdContainer,
          mineGuestBadge, mineHeader, mineHeaderChevron, mineLoginTitle, mineNicknameVipBadge,
          mineQuickOrder, mineQuickService, mineRootFlex, mineRowAbout, mineRowCollection,
          mineRowHistory, mineRowSettings, mineServiceCard, mineSubtitle, mineVipBanner,
          mineVipBannerBtn, mineVipBannerSub, mineVipBannerTitle, mineVipExpire);
    }
    // getResourceName turns the numeric id back into its package:type/name form, so the message
    // names the missing view, for example the mine_subtitle id, instead of showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, instead of returning a partly filled binding, keeps the promise of the
    // @NonNull fields that every view is present.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
