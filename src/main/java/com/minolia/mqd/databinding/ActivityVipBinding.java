/*
 * Wraps the VIP screen's layout and exposes 26 required views as typed final fields. They cover
 * the user avatar and name; drama, manga and novel status texts; three numbered price groups, each
 * made of a row, a horizontal scroller and a title; three package containers with matching price
 * texts; a confirm text; and toolbar back and orders controls. Both inflate overloads create the
 * tree from R.layout.activity_vip and delegate to bind, which resolves the children one by one in
 * a fixed order. One missing child aborts the whole binding with a NullPointerException that names
 * it, so callers never get a partly filled instance.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.imageview.ShapeableImageView;
import com.minolia.mqd.R;

public final class ActivityVipBinding implements ViewBinding {
  /**
   * The root view returned by getRoot. bind casts its argument to FrameLayout only after all 26
   * lookups succeed, so a root of another type fails there with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found through R.id.functional_immersive_inset_top, the same id the search-result and settings
   * bindings require, so each of those layouts must declare a FlexboxLayout with it.
   */
  @NonNull
  public final FlexboxLayout functionalImmersiveInsetTop;

  /**
   * Typed as ShapeableImageView rather than ImageView, so callers can use its shape settings
   * without a cast.
   */
  @NonNull
  public final ShapeableImageView vipAvatar;

  @NonNull
  public final TextView vipConfirm;

  @NonNull
  public final TextView vipDramaStatus;

  @NonNull
  public final FlexboxLayout vipGroupInfos;

  @NonNull
  public final FlexboxLayout vipGroups;

  /**
   * The three numbered price rows, their horizontal scrollers and their titles are separate
   * fields. Index n of one set pairs with index n of the others only by name. bind checks all rows
   * first, then the scrollers, then the titles.
   */
  @NonNull
  public final FlexboxLayout vipGroupsPrice1;

  @NonNull
  public final FlexboxLayout vipGroupsPrice2;

  @NonNull
  public final FlexboxLayout vipGroupsPrice3;

  @NonNull
  public final HorizontalScrollView vipGroupsPriceScroll1;

  @NonNull
  public final HorizontalScrollView vipGroupsPriceScroll2;

  @NonNull
  public final HorizontalScrollView vipGroupsPriceScroll3;

  @NonNull
  public final TextView vipGroupsPriceTitle1;

  @NonNull
  public final TextView vipGroupsPriceTitle2;

  @NonNull
  public final TextView vipGroupsPriceTitle3;

  @NonNull
  public final TextView vipMangaStatus;

  @NonNull
  public final TextView vipNovelStatus;

  /**
   * The package containers and the vipPrice text fields share the forever, half and year suffixes.
   * The binding keeps no link between a container and its price text; matching them is left to
   * callers.
   */
  @NonNull
  public final FrameLayout vipPkgForever;

  @NonNull
  public final FrameLayout vipPkgHalf;

  @NonNull
  public final FrameLayout vipPkgYear;

  @NonNull
  public final TextView vipPriceForever;

  @NonNull
  public final TextView vipPriceHalf;

  @NonNull
  public final TextView vipPriceYear;

  @NonNull
  public final ImageButton vipToolbarBack;

  @NonNull
  public final TextView vipToolbarOrders;

  @NonNull
  public final TextView vipUserName;

  /**
   * Private and called only from bind, after each of its 26 view arguments has been checked
   * against null. The argument order must match the call in bind. Many parameters share a type,
   * TextView above all, so a swap would compile and silently wire the wrong view to a field.
   */
  private ActivityVipBinding(@NonNull FrameLayout rootView,
      @NonNull FlexboxLayout functionalImmersiveInsetTop, @NonNull ShapeableImageView vipAvatar,
      @NonNull TextView vipConfirm, @NonNull TextView vipDramaStatus,
      @NonNull FlexboxLayout vipGroupInfos, @NonNull FlexboxLayout vipGroups,
      @NonNull FlexboxLayout vipGroupsPrice1, @NonNull FlexboxLayout vipGroupsPrice2,
      @NonNull FlexboxLayout vipGroupsPrice3, @NonNull HorizontalScrollView vipGroupsPriceScroll1,
      @NonNull HorizontalScrollView vipGroupsPriceScroll2,
      @NonNull HorizontalScrollView vipGroupsPriceScroll3, @NonNull TextView vipGroupsPriceTitle1,
      @NonNull TextView vipGroupsPriceTitle2, @NonNull TextView vipGroupsPriceTitle3,
      @NonNull TextView vipMangaStatus, @NonNull TextView vipNovelStatus,
      @NonNull FrameLayout vipPkgForever, @NonNull FrameLayout vipPkgHalf,
      @NonNull FrameLayout vipPkgYear, @NonNull TextView vipPriceForever,
      @NonNull TextView vipPriceHalf, @NonNull TextView vipPriceYear,
      @NonNull ImageButton vipToolbarBack, @NonNull TextView vipToolbarOrders,
      @NonNull TextView vipUserName) {
    this.rootView = rootView;
    this.functionalImmersiveInsetTop = functionalImmersiveInsetTop;
    this.vipAvatar = vipAvatar;
    this.vipConfirm = vipConfirm;
    this.vipDramaStatus = vipDramaStatus;
    this.vipGroupInfos = vipGroupInfos;
    this.vipGroups = vipGroups;
    this.vipGroupsPrice1 = vipGroupsPrice1;
    this.vipGroupsPrice2 = vipGroupsPrice2;
    this.vipGroupsPrice3 = vipGroupsPrice3;
    this.vipGroupsPriceScroll1 = vipGroupsPriceScroll1;
    this.vipGroupsPriceScroll2 = vipGroupsPriceScroll2;
    this.vipGroupsPriceScroll3 = vipGroupsPriceScroll3;
    this.vipGroupsPriceTitle1 = vipGroupsPriceTitle1;
    this.vipGroupsPriceTitle2 = vipGroupsPriceTitle2;
    this.vipGroupsPriceTitle3 = vipGroupsPriceTitle3;
    this.vipMangaStatus = vipMangaStatus;
    this.vipNovelStatus = vipNovelStatus;
    this.vipPkgForever = vipPkgForever;
    this.vipPkgHalf = vipPkgHalf;
    this.vipPkgYear = vipPkgYear;
    this.vipPriceForever = vipPriceForever;
    this.vipPriceHalf = vipPriceHalf;
    this.vipPriceYear = vipPriceYear;
    this.vipToolbarBack = vipToolbarBack;
    this.vipToolbarOrders = vipToolbarOrders;
    this.vipUserName = vipUserName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVipBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the root is built without parent-derived layout params and left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflation returns the inflated root itself instead of
    // parent, and bind searches the right tree. The parent only supplies layout params; attaching
    // follows through addView when requested.
    View root = inflater.inflate(R.layout.activity_vip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVipBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Every lookup sets id first and breaks out on null. After the block, id holds the first view
    // that failed, and none of the remaining lookups have run.
    missingId: {
      id = R.id.functional_immersive_inset_top;
      FlexboxLayout functionalImmersiveInsetTop = ViewBindings.findChildViewById(rootView, id);
      if (functionalImmersiveInsetTop == null) {
        break missingId;
      }

      id = R.id.vip_avatar;
      ShapeableImageView vipAvatar = ViewBindings.findChildViewById(rootView, id);
      if (vipAvatar == null) {
        break missingId;
      }

      id = R.id.vip_confirm;
      TextView vipConfirm = ViewBindings.findChildViewById(rootView, id);
      if (vipConfirm == null) {
        break missingId;
      }

      id = R.id.vip_drama_status;
      TextView vipDramaStatus = ViewBindings.findChildViewById(rootView, id);
      if (vipDramaStatus == null) {
        break missingId;
      }

      id = R.id.vip_group_infos;
      FlexboxLayout vipGroupInfos = ViewBindings.findChildViewById(rootView, id);
      if (vipGroupInfos == null) {
        break missingId;
      }

      id = R.id.vip_groups;
      FlexboxLayout vipGroups = ViewBindings.findChildViewById(rootView, id);
      if (vipGroups == null) {
        break missingId;
      }

      // Order matters for error reports. With vip_groups_price_2 and vip_price_year both absent,
      // the sequence stops at vip_groups_price_2, so the message names only that id. Fixing it
      // then exposes vip_price_year on the next bind.
      id = R.id.vip_groups_price_1;
      FlexboxLayout vipGroupsPrice1 = ViewBindings.findChildViewById(rootView, id);
      if (vipGroupsPrice1 == null) {
        break missingId;
      }

      id = R.id.vip_groups_price_2;
      FlexboxLayout vipGroupsPrice2 = ViewBindings.findChildViewById(rootView, id);
      if (vipGroupsPrice2 == null) {
        break missingId;
      }

      id = R.id.vip_groups_price_3;
      FlexboxLayout vipGroupsPrice3 = ViewBindings.findChildViewById(rootView, id);
      if (vipGroupsPrice3 == null) {
        break missingId;
      }

      id = R.id.vip_groups_price_scroll_1;
      HorizontalScrollView vipGroupsPriceScroll1 = ViewBindings.findChildViewById(rootView, id);
      if (vipGroupsPriceScroll1 == null) {
        break missingId;
      }

      id = R.id.vip_groups_price_scroll_2;
      HorizontalScrollView vipGroupsPriceScroll2 = ViewBindings.findChildViewById(rootView, id);
      if (vipGroupsPriceScroll2 == null) {
        break missingId;
      }

      id = R.id.vip_groups_price_scroll_3;
      HorizontalScrollView vipGroupsPriceScroll3 = ViewBindings.findChildViewById(rootView, id);
      if (vipGroupsPriceScroll3 == null) {
        break missingId;
      }

      id = R.id.vip_groups_price_title_1;
      TextView vipGroupsPriceTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (vipGroupsPriceTitle1 == null) {
        break missingId;
      }

      id = R.id.vip_groups_price_title_2;
      TextView vipGroupsPriceTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (vipGroupsPriceTitle2 == null) {
        break missingId;
      }

      id = R.id.vip_groups_price_title_3;
      TextView vipGroupsPriceTitle3 = ViewBindings.findChildViewById(rootView, id);
      if (vipGroupsPriceTitle3 == null) {
        break missingId;
      }

      id = R.id.vip_manga_status;
      TextView vipMangaStatus = ViewBindings.findChildViewById(rootView, id);
      if (vipMangaStatus == null) {
        break missingId;
      }

      id = R.id.vip_novel_status;
      TextView vipNovelStatus = ViewBindings.findChildViewById(rootView, id);
      if (vipNovelStatus == null) {
        break missingId;
      }

      id = R.id.vip_pkg_forever;
      FrameLayout vipPkgForever = ViewBindings.findChildViewById(rootView, id);
      if (vipPkgForever == null) {
        break missingId;
      }

      id = R.id.vip_pkg_half;
      FrameLayout vipPkgHalf = ViewBindings.findChildViewById(rootView, id);
      if (vipPkgHalf == null) {
        break missingId;
      }

      id = R.id.vip_pkg_year;
      FrameLayout vipPkgYear = ViewBindings.findChildViewById(rootView, id);
      if (vipPkgYear == null) {
        break missingId;
      }

      id = R.id.vip_price_forever;
      TextView vipPriceForever = ViewBindings.findChildViewById(rootView, id);
      if (vipPriceForever == null) {
        break missingId;
      }

      id = R.id.vip_price_half;
      TextView vipPriceHalf = ViewBindings.findChildViewById(rootView, id);
      if (vipPriceHalf == null) {
        break missingId;
      }

      id = R.id.vip_price_year;
      TextView vipPriceYear = ViewBindings.findChildViewById(rootView, id);
      if (vipPriceYear == null) {
        break missingId;
      }

      id = R.id.vip_toolbar_back;
      ImageButton vipToolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (vipToolbarBack == null) {
        break missingId;
      }

      id = R.id.vip_toolbar_orders;
      TextView vipToolbarOrders = ViewBindings.findChildViewById(rootView, id);
      if (vipToolbarOrders == null) {
        break missingId;
      }

      id = R.id.vip_user_name;
      TextView vipUserName = ViewBindings.findChildViewById(rootView, id);
      if (vipUserName == null) {
        break missingId;
      }

      // Reached only when all 26 lookups found their views. The root cast happens here, after the
      // searches.
      return new ActivityVipBinding((FrameLayout) rootView, functionalImmersiveInsetTop, vipAvatar,
          vipConfirm, vipDramaStatus, vipGroupInfos, vipGroups, vipGroupsPrice1, vipGroupsPrice2,
          vipGroupsPrice3, vipGroupsPriceScroll1, vipGroupsPriceScroll2, vipGroupsPriceScroll3,
          vipGroupsPriceTitle1, vipGroupsPriceTitle2, vipGroupsPriceTitle3, vipMangaStatus,
          vipNovelStatus, vipPkgForever, vipPkgHalf, vipPkgYear, vipPriceForever, vipPriceHalf,
          vipPriceYear, vipToolbarBack, vipToolbarOrders, vipUserName);
    }
    // getResourceName turns the failed id into its package:type/entry name for the exception
    // message. It is called only on the failure path, so a successful bind never queries
    // Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
