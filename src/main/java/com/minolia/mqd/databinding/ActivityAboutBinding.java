/*
 * Binds the activity_about layout to typed fields. The inflate methods build the views and pass
 * the root to bind. bind looks up each required child by id and either returns a binding holding
 * all of them or throws, naming the first one it could not find. Callers keep the returned
 * binding, hand getRoot() to the host screen, and reach the card, rows, texts and ad containers
 * through its public final fields. Every field is set once in the private constructor, so a
 * binding always holds a full set of non-null views.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.card.MaterialCardView;
import com.minolia.mqd.R;

public final class ActivityAboutBinding implements ViewBinding {
  /**
   * The layout's top view. bind casts whatever view it receives to FrameLayout, so a root of
   * another type fails there with a ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView aboutAppName;

  @NonNull
  public final ImageButton aboutBack;

  /**
   * bind assigns the looked-up view to this declared type, so the layout must use a FrameLayout
   * (or subclass) for this id. Otherwise the assignment fails at run time.
   */
  @NonNull
  public final FrameLayout aboutBannerAdContainer;

  @NonNull
  public final FrameLayout aboutFeedAdContainer;

  @NonNull
  public final MaterialCardView aboutMenuCard;

  @NonNull
  public final FlexboxLayout aboutRowCopyright;

  @NonNull
  public final FlexboxLayout aboutRowIntro;

  @NonNull
  public final FlexboxLayout aboutRowPrivacy;

  @NonNull
  public final FlexboxLayout aboutRowUserAgreement;

  @NonNull
  public final TextView aboutToolbarTitle;

  @NonNull
  public final TextView aboutVersion;

  @NonNull
  public final FlexboxLayout functionalImmersiveInsetTop;

  /**
   * Private, so a binding can only come from bind, which has already checked every view for null.
   */
  private ActivityAboutBinding(@NonNull FrameLayout rootView, @NonNull TextView aboutAppName,
      @NonNull ImageButton aboutBack, @NonNull FrameLayout aboutBannerAdContainer,
      @NonNull FrameLayout aboutFeedAdContainer, @NonNull MaterialCardView aboutMenuCard,
      @NonNull FlexboxLayout aboutRowCopyright, @NonNull FlexboxLayout aboutRowIntro,
      @NonNull FlexboxLayout aboutRowPrivacy, @NonNull FlexboxLayout aboutRowUserAgreement,
      @NonNull TextView aboutToolbarTitle, @NonNull TextView aboutVersion,
      @NonNull FlexboxLayout functionalImmersiveInsetTop) {
    this.rootView = rootView;
    this.aboutAppName = aboutAppName;
    this.aboutBack = aboutBack;
    this.aboutBannerAdContainer = aboutBannerAdContainer;
    this.aboutFeedAdContainer = aboutFeedAdContainer;
    this.aboutMenuCard = aboutMenuCard;
    this.aboutRowCopyright = aboutRowCopyright;
    this.aboutRowIntro = aboutRowIntro;
    this.aboutRowPrivacy = aboutRowPrivacy;
    this.aboutRowUserAgreement = aboutRowUserAgreement;
    this.aboutToolbarTitle = aboutToolbarTitle;
    this.aboutVersion = aboutVersion;
    this.functionalImmersiveInsetTop = functionalImmersiveInsetTop;
  }

  /**
   * Narrows the ViewBinding return type to FrameLayout, so callers get the root's real type
   * without casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. The inflater then has no container to build layout
   * params from, so the root's own layout_ attributes are not turned into params.
   */
  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is then used directly to add
   * the view.
   */
  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes in with false so the inflater can derive layout params from it without
    // attaching. Attaching is done afterwards by addView, so root is always the layout's own top
    // view and never the parent, which the inflater would return if attaching itself.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the inflated root whether or not it was attached.
    return bind(root);
  }

  /**
   * Accepts any view that holds this layout. Children are searched below rootView, and lookups run
   * in alphabetical order of id name and stop at the first miss, so only one missing id is
   * reported even when several are absent.
   */
  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Each step stores its id before looking it up, so after a break id still holds the failed
    // one. If about_app_name is found but about_back is not, the block exits at the second step
    // with id equal to R.id.about_back.
    missingId: {
      id = R.id.about_app_name;
      TextView aboutAppName = ViewBindings.findChildViewById(rootView, id);
      if (aboutAppName == null) {
        break missingId;
      }

      id = R.id.about_back;
      ImageButton aboutBack = ViewBindings.findChildViewById(rootView, id);
      if (aboutBack == null) {
        break missingId;
      }

      id = R.id.about_banner_ad_container;
      FrameLayout aboutBannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (aboutBannerAdContainer == null) {
        break missingId;
      }

      id = R.id.about_feed_ad_container;
      FrameLayout aboutFeedAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (aboutFeedAdContainer == null) {
        break missingId;
      }

      id = R.id.about_menu_card;
      MaterialCardView aboutMenuCard = ViewBindings.findChildViewById(rootView, id);
      if (aboutMenuCard == null) {
        break missingId;
      }

      id = R.id.about_row_copyright;
      FlexboxLayout aboutRowCopyright = ViewBindings.findChildViewById(rootView, id);
      if (aboutRowCopyright == null) {
        break missingId;
      }

      id = R.id.about_row_intro;
      FlexboxLayout aboutRowIntro = ViewBindings.findChildViewById(rootView, id);
      if (aboutRowIntro == null) {
        break missingId;
      }

      id = R.id.about_row_privacy;
      FlexboxLayout aboutRowPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (aboutRowPrivacy == null) {
        break missingId;
      }

      id = R.id.about_row_user_agreement;
      FlexboxLayout aboutRowUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (aboutRowUserAgreement == null) {
        break missingId;
      }

      id = R.id.about_toolbar_title;
      TextView aboutToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (aboutToolbarTitle == null) {
        break missingId;
      }

      id = R.id.about_version;
      TextView aboutVersion = ViewBindings.findChildViewById(rootView, id);
      if (aboutVersion == null) {
        break missingId;
      }

      id = R.id.functional_immersive_inset_top;
      FlexboxLayout functionalImmersiveInsetTop = ViewBindings.findChildViewById(rootView, id);
      if (functionalImmersiveInsetTop == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned a view.
      return new ActivityAboutBinding((FrameLayout) rootView, aboutAppName, aboutBack,
          aboutBannerAdContainer, aboutFeedAdContainer, aboutMenuCard, aboutRowCopyright,
          aboutRowIntro, aboutRowPrivacy, aboutRowUserAgreement, aboutToolbarTitle, aboutVersion,
          functionalImmersiveInsetTop);
    }
    // Turns the numeric id into its full resource name, such as com.minolia.mqd:id/about_back, so the
    // message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException, not a resource error, so code that
    // handles this failure has to catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
