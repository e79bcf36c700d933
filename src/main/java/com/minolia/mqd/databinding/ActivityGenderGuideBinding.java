/*
 * Binds the activity_gender_guide layout to eighteen typed view references plus the root. inflate
 * creates the tree from the layout resource and passes the root to bind. bind looks up each
 * required view by id in a fixed order and builds the binding through the private constructor only
 * if all are found. The first missing id stops the search and is reported by name in a
 * NullPointerException. Views are then reached through the public final fields, and the root,
 * which must be a FrameLayout, through getRoot.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.imageview.ShapeableImageView;
import com.minolia.mqd.R;

/**
 * Holds only the view references captured in bind and no other state.
 */
public final class ActivityGenderGuideBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Bound under the same id and class as in the filter-search binding.
   */
  @NonNull
  public final FlexboxLayout functionalImmersiveInsetTop;

  /**
   * Typed as ShapeableImageView, so the layout must declare that class or a subclass for these two
   * ids, not a plain ImageView.
   */
  @NonNull
  public final ShapeableImageView onboardingAvatarFemaleImg;

  @NonNull
  public final ShapeableImageView onboardingAvatarMaleImg;

  /**
   * The two check views are plain ImageView, so any ImageView subclass with these ids binds.
   */
  @NonNull
  public final ImageView onboardingCheckFemale;

  @NonNull
  public final ImageView onboardingCheckMale;

  @NonNull
  public final FlexboxLayout onboardingComicHeader;

  /**
   * bind sets no adapter, so this RecyclerView shows nothing until the caller attaches one.
   */
  @NonNull
  public final RecyclerView onboardingComicRv;

  @NonNull
  public final FlexboxLayout onboardingGenderRow;

  @NonNull
  public final TextView onboardingLabelFemale;

  @NonNull
  public final TextView onboardingLabelMale;

  @NonNull
  public final FlexboxLayout onboardingPickFemale;

  @NonNull
  public final FlexboxLayout onboardingPickMale;

  @NonNull
  public final FlexboxLayout onboardingRefreshRow;

  @NonNull
  public final TextView onboardingSectionComicTitle;

  @NonNull
  public final TextView onboardingSkip;

  /**
   * Typed as AppCompatButton, so the layout's class for this id must be AppCompatButton or a
   * subclass of it.
   */
  @NonNull
  public final AppCompatButton onboardingStartBtn;

  @NonNull
  public final TextView onboardingSubtitle;

  @NonNull
  public final TextView onboardingWelcomeTitle;

  /**
   * Parameters mirror the field order and the argument list in bind. Many share a type, six
   * FlexboxLayout and six TextView among them, so a swap compiles silently and binds the wrong
   * view.
   */
  private ActivityGenderGuideBinding(@NonNull FrameLayout rootView,
      @NonNull FlexboxLayout functionalImmersiveInsetTop,
      @NonNull ShapeableImageView onboardingAvatarFemaleImg,
      @NonNull ShapeableImageView onboardingAvatarMaleImg,
      @NonNull ImageView onboardingCheckFemale, @NonNull ImageView onboardingCheckMale,
      @NonNull FlexboxLayout onboardingComicHeader, @NonNull RecyclerView onboardingComicRv,
      @NonNull FlexboxLayout onboardingGenderRow, @NonNull TextView onboardingLabelFemale,
      @NonNull TextView onboardingLabelMale, @NonNull FlexboxLayout onboardingPickFemale,
      @NonNull FlexboxLayout onboardingPickMale, @NonNull FlexboxLayout onboardingRefreshRow,
      @NonNull TextView onboardingSectionComicTitle, @NonNull TextView onboardingSkip,
      @NonNull AppCompatButton onboardingStartBtn, @NonNull TextView onboardingSubtitle,
      @NonNull TextView onboardingWelcomeTitle) {
    this.rootView = rootView;
    this.functionalImmersiveInsetTop = functionalImmersiveInsetTop;
    this.onboardingAvatarFemaleImg = onboardingAvatarFemaleImg;
    this.onboardingAvatarMaleImg = onboardingAvatarMaleImg;
    this.onboardingCheckFemale = onboardingCheckFemale;
    this.onboardingCheckMale = onboardingCheckMale;
    this.onboardingComicHeader = onboardingComicHeader;
    this.onboardingComicRv = onboardingComicRv;
    this.onboardingGenderRow = onboardingGenderRow;
    this.onboardingLabelFemale = onboardingLabelFemale;
    this.onboardingLabelMale = onboardingLabelMale;
    this.onboardingPickFemale = onboardingPickFemale;
    this.onboardingPickMale = onboardingPickMale;
    this.onboardingRefreshRow = onboardingRefreshRow;
    this.onboardingSectionComicTitle = onboardingSectionComicTitle;
    this.onboardingSkip = onboardingSkip;
    this.onboardingStartBtn = onboardingStartBtn;
    this.onboardingSubtitle = onboardingSubtitle;
    this.onboardingWelcomeTitle = onboardingWelcomeTitle;
  }

  /**
   * Returns the root stored at bind time. The FrameLayout return type relies on the cast in bind.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGenderGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root's layout attributes are not turned into LayoutParams, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGenderGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets parent produce the root's LayoutParams and
    // leaves the adding to the explicit addView. A null parent with attachToParent true throws at
    // that call.
    View root = inflater.inflate(R.layout.activity_gender_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also works on a view inflated elsewhere. The root must be a FrameLayout, and the cast runs
   * only after every lookup succeeds, so a wrong root class fails with ClassCastException, not the
   * missing-view error.
   */
  @NonNull
  public static ActivityGenderGuideBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The fixed lookup order starts here. If the root holds the first three views but not
      // onboarding_check_female, the block is left with id set to that id. The message names it,
      // and the fourteen lookups after it never run.
      id = R.id.functional_immersive_inset_top;
      FlexboxLayout functionalImmersiveInsetTop = ViewBindings.findChildViewById(rootView, id);
      if (functionalImmersiveInsetTop == null) {
        break missingId;
      }

      id = R.id.onboarding_avatar_female_img;
      // The local's declared class is the cast target of the generic lookup. A view found with a
      // different class fails with ClassCastException on this line, not with the missing-view
      // message.
      ShapeableImageView onboardingAvatarFemaleImg = ViewBindings.findChildViewById(rootView, id);
      if (onboardingAvatarFemaleImg == null) {
        break missingId;
      }

      id = R.id.onboarding_avatar_male_img;
      ShapeableImageView onboardingAvatarMaleImg = ViewBindings.findChildViewById(rootView, id);
      if (onboardingAvatarMaleImg == null) {
        break missingId;
      }

      id = R.id.onboarding_check_female;
      ImageView onboardingCheckFemale = ViewBindings.findChildViewById(rootView, id);
      if (onboardingCheckFemale == null) {
        break missingId;
      }

      id = R.id.onboarding_check_male;
      ImageView onboardingCheckMale = ViewBindings.findChildViewById(rootView, id);
      if (onboardingCheckMale == null) {
        break missingId;
      }

      id = R.id.onboarding_comic_header;
      FlexboxLayout onboardingComicHeader = ViewBindings.findChildViewById(rootView, id);
      if (onboardingComicHeader == null) {
        break missingId;
      }

      id = R.id.onboarding_comic_rv;
      RecyclerView onboardingComicRv = ViewBindings.findChildViewById(rootView, id);
      if (onboardingComicRv == null) {
        break missingId;
      }

      id = R.id.onboarding_gender_row;
      FlexboxLayout onboardingGenderRow = ViewBindings.findChildViewById(rootView, id);
      if (onboardingGenderRow == null) {
        break missingId;
      }

      id = R.id.onboarding_label_female;
      TextView onboardingLabelFemale = ViewBindings.findChildViewById(rootView, id);
      if (onboardingLabelFemale == null) {
        break missingId;
      }

      id = R.id.onboarding_label_male;
      TextView onboardingLabelMale = ViewBindings.findChildViewById(rootView, id);
      if (onboardingLabelMale == null) {
        break missingId;
      }

      id = R.id.onboarding_pick_female;
      FlexboxLayout onboardingPickFemale = ViewBindings.findChildViewById(rootView, id);
      if (onboardingPickFemale == null) {
        break missingId;
      }

      id = R.id.onboarding_pick_male;
      FlexboxLayout onboardingPickMale = ViewBindings.findChildViewById(rootView, id);
      if (onboardingPickMale == null) {
        break missingId;
      }

      id = R.id.onboarding_refresh_row;
      FlexboxLayout onboardingRefreshRow = ViewBindings.findChildViewById(rootView, id);
      if (onboardingRefreshRow == null) {
        break missingId;
      }

      id = R.id.onboarding_section_comic_title;
      TextView onboardingSectionComicTitle = ViewBindings.findChildViewById(rootView, id);
      if (onboardingSectionComicTitle == null) {
        break missingId;
      }

      id = R.id.onboarding_skip;
      TextView onboardingSkip = ViewBindings.findChildViewById(rootView, id);
      if (onboardingSkip == null) {
        break missingId;
      }

      id = R.id.onboarding_start_btn;
      AppCompatButton onboardingStartBtn = ViewBindings.findChildViewById(rootView, id);
      if (onboardingStartBtn == null) {
        break missingId;
      }

      id = R.id.onboarding_subtitle;
      TextView onboardingSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (onboardingSubtitle == null) {
        break missingId;
      }

      id = R.id.onboarding_welcome_title;
      TextView onboardingWelcomeTitle = ViewBindings.findChildViewById(rootView, id);
      if (onboardingWelcomeTitle == null) {
        break missingId;
      }

      // Reached only when all eighteen locals are non-null.
      return new ActivityGenderGuideBinding((FrameLayout) rootView, functionalImmersiveInsetTop,
          onboardingAvatarFemaleImg, onboardingAvatarMaleImg, onboardingCheckFemale,
          onboardingCheckMale, onboardingComicHeader, onboardingComicRv, onboardingGenderRow,
          onboardingLabelFemale, onboardingLabelMale, onboardingPickFemale, onboardingPickMale,
          onboardingRefreshRow, onboardingSectionComicTitle, onboardingSkip, onboardingStartBtn,
          onboardingSubtitle, onboardingWelcomeTitle);
    }
    // Converts the integer id of the failed lookup to its resource name so the error identifies
    // the view.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so a caller that catches only other exception types does
    // not intercept a missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
