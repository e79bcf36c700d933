/*
 * Binds the activity_chapter_directory layout, whose root is a CoordinatorLayout, to typed fields.
 * The inflate methods build the view tree and pass its root to bind. bind resolves fifteen
 * required children by id in alphabetical order of id name and returns a binding only if every one
 * is present. Otherwise it throws with the resource name of the first absent one. The binding only
 * holds views: list setup, sorting, text and click handling are left to its callers.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.minolia.mqd.R;

public final class ActivityChapterDirectoryBinding implements ViewBinding {
  /**
   * Top view of the layout. bind casts its argument to CoordinatorLayout, so a root of any other
   * type fails with a ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView chapterAllCount;

  @NonNull
  public final ImageButton chapterBack;

  @NonNull
  public final LinearLayout chapterCardHeader;

  @NonNull
  public final MaterialCardView chapterContentCard;

  @NonNull
  public final ImageButton chapterFavorite;

  @NonNull
  public final ShapeableImageView chapterHero;

  /**
   * Only the view is bound here: no adapter or layout manager is set, so the list shows nothing
   * until a caller supplies them.
   */
  @NonNull
  public final RecyclerView chapterList;

  @NonNull
  public final TextView chapterPageTitle;

  @NonNull
  public final TextView chapterSortAsc;

  @NonNull
  public final TextView chapterSortDesc;

  @NonNull
  public final TextView chapterSummary;

  @NonNull
  public final TextView chapterSummaryToggle;

  @NonNull
  public final TextView chapterWorkMeta;

  @NonNull
  public final TextView chapterWorkTitle;

  /**
   * Typed FrameLayout in this layout, while other bindings type the same id as FlexboxLayout. Code
   * shared across screens can rely only on their common ViewGroup type.
   */
  @NonNull
  public final FrameLayout functionalImmersiveInsetTop;

  /**
   * Private, so a binding only exists after bind has found all fifteen views.
   */
  private ActivityChapterDirectoryBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView chapterAllCount, @NonNull ImageButton chapterBack,
      @NonNull LinearLayout chapterCardHeader, @NonNull MaterialCardView chapterContentCard,
      @NonNull ImageButton chapterFavorite, @NonNull ShapeableImageView chapterHero,
      @NonNull RecyclerView chapterList, @NonNull TextView chapterPageTitle,
      @NonNull TextView chapterSortAsc, @NonNull TextView chapterSortDesc,
      @NonNull TextView chapterSummary, @NonNull TextView chapterSummaryToggle,
      @NonNull TextView chapterWorkMeta, @NonNull TextView chapterWorkTitle,
      @NonNull FrameLayout functionalImmersiveInsetTop) {
    this.rootView = rootView;
    this.chapterAllCount = chapterAllCount;
    this.chapterBack = chapterBack;
    this.chapterCardHeader = chapterCardHeader;
    this.chapterContentCard = chapterContentCard;
    this.chapterFavorite = chapterFavorite;
    this.chapterHero = chapterHero;
    this.chapterList = chapterList;
    this.chapterPageTitle = chapterPageTitle;
    this.chapterSortAsc = chapterSortAsc;
    this.chapterSortDesc = chapterSortDesc;
    this.chapterSummary = chapterSummary;
    this.chapterSummaryToggle = chapterSummaryToggle;
    this.chapterWorkMeta = chapterWorkMeta;
    this.chapterWorkTitle = chapterWorkTitle;
    this.functionalImmersiveInsetTop = functionalImmersiveInsetTop;
  }

  /**
   * Narrows the ViewBinding return type to CoordinatorLayout, so callers can use it without a
   * cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChapterDirectoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChapterDirectoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes in with attach false, so it only supplies layout params, and the inflater
    // returns the layout's own root instead of the parent.
    View root = inflater.inflate(R.layout.activity_chapter_directory, parent, false);
    // A true attachToParent needs a non-null parent, because the parent is then used directly to
    // add the view.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the inflated root in both the attached and detached cases.
    return bind(root);
  }

  /**
   * Children are searched below rootView, and lookups stop at the first miss, so only one missing
   * id is reported even when several are absent.
   */
  @NonNull
  public static ActivityChapterDirectoryBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Each step sets id before its lookup, so a break keeps the failing id. If the first eight
    // succeed and chapter_sort_asc is missing, the block exits with R.id.chapter_sort_asc, and the
    // message ends with com.minolia.mqd:id/chapter_sort_asc.
    missingId: {
      id = R.id.chapter_all_count;
      TextView chapterAllCount = ViewBindings.findChildViewById(rootView, id);
      if (chapterAllCount == null) {
        break missingId;
      }

      id = R.id.chapter_back;
      ImageButton chapterBack = ViewBindings.findChildViewById(rootView, id);
      if (chapterBack == null) {
        break missingId;
      }

      id = R.id.chapter_card_header;
      LinearLayout chapterCardHeader = ViewBindings.findChildViewById(rootView, id);
      if (chapterCardHeader == null) {
        break missingId;
      }

      id = R.id.chapter_content_card;
      MaterialCardView chapterContentCard = ViewBindings.findChildViewById(rootView, id);
      if (chapterContentCard == null) {
        break missingId;
      }

      id = R.id.chapter_favorite;
      ImageButton chapterFavorite = ViewBindings.findChildViewById(rootView, id);
      if (chapterFavorite == null) {
        break missingId;
      }

      id = R.id.chapter_hero;
      ShapeableImageView chapterHero = ViewBindings.findChildViewById(rootView, id);
      if (chapterHero == null) {
        break missingId;
      }

      id = R.id.chapter_list;
      RecyclerView chapterList = ViewBindings.findChildViewById(rootView, id);
      if (chapterList == null) {
        break missingId;
      }

      id = R.id.chapter_page_title;
      TextView chapterPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (chapterPageTitle == null) {
        break missingId;
      }

      id = R.id.chapter_sort_asc;
      TextView chapterSortAsc = ViewBindings.findChildViewById(rootView, id);
      if (chapterSortAsc == null) {
        break missingId;
      }

      id = R.id.chapter_sort_desc;
      TextView chapterSortDesc = ViewBindings.findChildViewById(rootView, id);
      if (chapterSortDesc == null) {
        break missingId;
      }

      id = R.id.chapter_summary;
      TextView chapterSummary = ViewBindings.findChildViewById(rootView, id);
      if (chapterSummary == null) {
        break missingId;
      }

      id = R.id.chapter_summary_toggle;
      TextView chapterSummaryToggle = ViewBindings.findChildViewById(rootView, id);
      if (chapterSummaryToggle == null) {
        break missingId;
      }

      id = R.id.chapter_work_meta;
      TextView chapterWorkMeta = ViewBindings.findChildViewById(rootView, id);
      if (chapterWorkMeta == null) {
        break missingId;
      }

      id = R.id.chapter_work_title;
      TextView chapterWorkTitle = ViewBindings.findChildViewById(rootView, id);
      if (chapterWorkTitle == null) {
        break missingId;
      }

      id = R.id.functional_immersive_inset_top;
      FrameLayout functionalImmersiveInsetTop = ViewBindings.findChildViewById(rootView, id);
      if (functionalImmersiveInsetTop == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view of its declared type.
      return new ActivityChapterDirectoryBinding((CoordinatorLayout) rootView, chapterAllCount,
          chapterBack, chapterCardHeader, chapterContentCard, chapterFavorite, chapterHero,
          chapterList, chapterPageTitle, chapterSortAsc, chapterSortDesc, chapterSummary,
          chapterSummaryToggle, chapterWorkMeta, chapterWorkTitle, functionalImmersiveInsetTop);
    }
    // The name is resolved only on the failure path, so a successful bind does no resource-name
    // lookup.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException with the resource name appended, so
    // handlers must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
