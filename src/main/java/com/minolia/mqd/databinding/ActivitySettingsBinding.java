/*
 * Wraps the settings screen's layout: a scroll view and its content, a card, the change-password
 * and logout rows, banner and feed ad containers, a toolbar title, a back button and a top inset
 * bar. Callers inflate R.layout.activity_settings through either inflate overload, or pass an
 * existing tree to bind. bind looks up all ten required children in a fixed order. It either
 * returns a binding with each one set or throws, naming the first missing id. Holding the
 * references spares callers repeated id searches after inflation.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.card.MaterialCardView;
import com.minolia.mqd.R;

public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * The root view returned by getRoot. bind casts the supplied view to FrameLayout only after all
   * ten lookups succeed, so a root of another type fails there with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FlexboxLayout functionalImmersiveInsetTop;

  @NonNull
  public final ImageButton settingsBack;

  @NonNull
  public final FrameLayout settingsBannerAdContainer;

  @NonNull
  public final MaterialCardView settingsCard;

  @NonNull
  public final FrameLayout settingsFeedAdContainer;

  @NonNull
  public final FlexboxLayout settingsRowChangePassword;

  @NonNull
  public final FlexboxLayout settingsRowLogout;

  @NonNull
  public final NestedScrollView settingsScroll;

  @NonNull
  public final LinearLayout settingsScrollContent;

  @NonNull
  public final TextView settingsToolbarTitle;

  /**
   * This constructor only copies references. bind is its sole caller and passes only views it has
   * already checked for null. Several parameters share a type, so a swapped argument would still
   * compile.
   */
  private ActivitySettingsBinding(@NonNull FrameLayout rootView,
      @NonNull FlexboxLayout functionalImmersiveInsetTop, @NonNull ImageButton settingsBack,
      @NonNull FrameLayout settingsBannerAdContainer, @NonNull MaterialCardView settingsCard,
      @NonNull FrameLayout settingsFeedAdContainer, @NonNull FlexboxLayout settingsRowChangePassword,
      @NonNull FlexboxLayout settingsRowLogout, @NonNull NestedScrollView settingsScroll,
      @NonNull LinearLayout settingsScrollContent, @NonNull TextView settingsToolbarTitle) {
    this.rootView = rootView;
    this.functionalImmersiveInsetTop = functionalImmersiveInsetTop;
    this.settingsBack = settingsBack;
    this.settingsBannerAdContainer = settingsBannerAdContainer;
    this.settingsCard = settingsCard;
    this.settingsFeedAdContainer = settingsFeedAdContainer;
    this.settingsRowChangePassword = settingsRowChangePassword;
    this.settingsRowLogout = settingsRowLogout;
    this.settingsScroll = settingsScroll;
    this.settingsScrollContent = settingsScrollContent;
    this.settingsToolbarTitle = settingsToolbarTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // The short form uses no parent and no attach, so the root is created without parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root rather than parent,
    // which is what bind needs. parent only supplies layout params, and attaching is left to the
    // explicit addView below.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each lookup overwrites id before searching. When a break leaves the block, id names exactly
    // the view that was not found, and the later lookups are skipped.
    missingId: {
      id = R.id.functional_immersive_inset_top;
      FlexboxLayout functionalImmersiveInsetTop = ViewBindings.findChildViewById(rootView, id);
      if (functionalImmersiveInsetTop == null) {
        break missingId;
      }

      id = R.id.settings_back;
      ImageButton settingsBack = ViewBindings.findChildViewById(rootView, id);
      if (settingsBack == null) {
        break missingId;
      }

      id = R.id.settings_banner_ad_container;
      FrameLayout settingsBannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsBannerAdContainer == null) {
        break missingId;
      }

      id = R.id.settings_card;
      MaterialCardView settingsCard = ViewBindings.findChildViewById(rootView, id);
      if (settingsCard == null) {
        break missingId;
      }

      // Lookup order decides which id is reported. If both the feed ad container and the logout
      // row are missing, the error names settings_feed_ad_container, because it is checked first.
      // The logout row only shows up after that one is fixed.
      id = R.id.settings_feed_ad_container;
      FrameLayout settingsFeedAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsFeedAdContainer == null) {
        break missingId;
      }

      id = R.id.settings_row_change_password;
      FlexboxLayout settingsRowChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (settingsRowChangePassword == null) {
        break missingId;
      }

      id = R.id.settings_row_logout;
      FlexboxLayout settingsRowLogout = ViewBindings.findChildViewById(rootView, id);
      if (settingsRowLogout == null) {
        break missingId;
      }

      id = R.id.settings_scroll;
      NestedScrollView settingsScroll = ViewBindings.findChildViewById(rootView, id);
      if (settingsScroll == null) {
        break missingId;
      }

      id = R.id.settings_scroll_content;
      LinearLayout settingsScrollContent = ViewBindings.findChildViewById(rootView, id);
      if (settingsScrollContent == null) {
        break missingId;
      }

      id = R.id.settings_toolbar_title;
      TextView settingsToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsToolbarTitle == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null views.
      return new ActivitySettingsBinding((FrameLayout) rootView, functionalImmersiveInsetTop,
          settingsBack, settingsBannerAdContainer, settingsCard, settingsFeedAdContainer,
          settingsRowChangePassword, settingsRowLogout, settingsScroll, settingsScrollContent,
          settingsToolbarTitle);
    }
    // getResourceName gives the package:type/entry form of the failed id, which is appended to the
    // message of the thrown NullPointerException. It runs only on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
