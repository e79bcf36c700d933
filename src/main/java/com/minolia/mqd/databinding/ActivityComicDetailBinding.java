/*
 * Binds the activity_comic_detail layout, whose root is a CoordinatorLayout, and exposes its eight
 * named child views as public final fields. The inflate overloads create the tree and delegate to
 * bind. bind looks up each required id in turn and either returns a fully populated instance or
 * throws naming the first view it could not find. getRoot gives back the root that bind received.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.minolia.mqd.R;

public final class ActivityComicDetailBinding implements ViewBinding {
  /**
   * Typed CoordinatorLayout to match the cast in bind, and exposed only through getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton comicBack;

  @NonNull
  public final MaterialButton comicCatalog;

  @NonNull
  public final MaterialButton comicFavorite;

  @NonNull
  public final ShapeableImageView comicHero;

  @NonNull
  public final MaterialButton comicStartRead;

  @NonNull
  public final TextView comicSubmeta;

  @NonNull
  public final TextView comicTitle;

  @NonNull
  public final MaterialButton comicVipGate;

  /**
   * Only bind calls this constructor, after each of the eight views has been found, so every
   * public field is non-null once an instance exists.
   */
  private ActivityComicDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageButton comicBack, @NonNull MaterialButton comicCatalog,
      @NonNull MaterialButton comicFavorite, @NonNull ShapeableImageView comicHero,
      @NonNull MaterialButton comicStartRead, @NonNull TextView comicSubmeta,
      @NonNull TextView comicTitle, @NonNull MaterialButton comicVipGate) {
    this.rootView = rootView;
    this.comicBack = comicBack;
    this.comicCatalog = comicCatalog;
    this.comicFavorite = comicFavorite;
    this.comicHero = comicHero;
    this.comicStartRead = comicStartRead;
    this.comicSubmeta = comicSubmeta;
    this.comicTitle = comicTitle;
    this.comicVipGate = comicVipGate;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityComicDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // A shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityComicDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always left to the code below, so the inflater returns the new root rather than
    // parent, while a non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_comic_detail, parent, false);
    // If attachToParent is true and parent is null, addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityComicDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The id variable is updated before every lookup, so when the block is left by break it holds
    // the id that was not found. For example, if comic_hero is missing, comicBack, comicCatalog
    // and comicFavorite were found, and comic_hero is the id reported.
    missingId: {
      id = R.id.comic_back;
      ImageButton comicBack = ViewBindings.findChildViewById(rootView, id);
      if (comicBack == null) {
        break missingId;
      }

      id = R.id.comic_catalog;
      MaterialButton comicCatalog = ViewBindings.findChildViewById(rootView, id);
      if (comicCatalog == null) {
        break missingId;
      }

      id = R.id.comic_favorite;
      MaterialButton comicFavorite = ViewBindings.findChildViewById(rootView, id);
      if (comicFavorite == null) {
        break missingId;
      }

      id = R.id.comic_hero;
      ShapeableImageView comicHero = ViewBindings.findChildViewById(rootView, id);
      if (comicHero == null) {
        break missingId;
      }

      id = R.id.comic_start_read;
      MaterialButton comicStartRead = ViewBindings.findChildViewById(rootView, id);
      if (comicStartRead == null) {
        break missingId;
      }

      id = R.id.comic_submeta;
      TextView comicSubmeta = ViewBindings.findChildViewById(rootView, id);
      if (comicSubmeta == null) {
        break missingId;
      }

      id = R.id.comic_title;
      TextView comicTitle = ViewBindings.findChildViewById(rootView, id);
      if (comicTitle == null) {
        break missingId;
      }

      id = R.id.comic_vip_gate;
      MaterialButton comicVipGate = ViewBindings.findChildViewById(rootView, id);
      if (comicVipGate == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout, or this cast throws ClassCastException.
      return new ActivityComicDetailBinding((CoordinatorLayout) rootView, comicBack, comicCatalog,
          comicFavorite, comicHero, comicStartRead, comicSubmeta, comicTitle, comicVipGate);
    }
    // The numeric id is converted to its full resource name so the exception message shows which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
