/*
 * Wraps the view tree of the activity_vip_paywall layout and exposes its four required children as
 * final fields, with a NestedScrollView as root. Both inflate overloads end in bind, and callers
 * may also call bind with a root they inflated themselves. bind resolves every child by id before
 * the private constructor stores them, so an instance exists only when all four views were found.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.minolia.mqd.R;

public final class ActivityVipPaywallBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton vipPaywallAd;

  @NonNull
  public final ImageButton vipPaywallBack;

  @NonNull
  public final ImageView vipPaywallHero;

  @NonNull
  public final MaterialButton vipPaywallPrimary;

  private ActivityVipPaywallBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton vipPaywallAd, @NonNull ImageButton vipPaywallBack,
      @NonNull ImageView vipPaywallHero, @NonNull MaterialButton vipPaywallPrimary) {
    this.rootView = rootView;
    this.vipPaywallAd = vipPaywallAd;
    this.vipPaywallBack = vipPaywallBack;
    this.vipPaywallHero = vipPaywallHero;
    this.vipPaywallPrimary = vipPaywallPrimary;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVipPaywallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVipPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the parent only supplies layout params here;
    // attaching happens below through addView, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_vip_paywall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVipPaywallBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, leaves the block with its id.
    int id;
    missingId: {
      id = R.id.vip_paywall_ad;
      MaterialButton vipPaywallAd = ViewBindings.findChildViewById(rootView, id);
      if (vipPaywallAd == null) {
        break missingId;
      }

      id = R.id.vip_paywall_back;
      ImageButton vipPaywallBack = ViewBindings.findChildViewById(rootView, id);
      if (vipPaywallBack == null) {
        break missingId;
      }

      id = R.id.vip_paywall_hero;
      ImageView vipPaywallHero = ViewBindings.findChildViewById(rootView, id);
      if (vipPaywallHero == null) {
        break missingId;
      }

      id = R.id.vip_paywall_primary;
      MaterialButton vipPaywallPrimary = ViewBindings.findChildViewById(rootView, id);
      if (vipPaywallPrimary == null) {
        break missingId;
      }

      // Runs only after all four lookups succeed; a root that is not a NestedScrollView makes this
      // cast throw ClassCastException.
      return new ActivityVipPaywallBinding((NestedScrollView) rootView, vipPaywallAd,
          vipPaywallBack, vipPaywallHero, vipPaywallPrimary);
    }
    // Reached only through a break, so id holds the first unfound id in lookup order; with the ad
    // button present but no back button, the message names vip_paywall_back.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
