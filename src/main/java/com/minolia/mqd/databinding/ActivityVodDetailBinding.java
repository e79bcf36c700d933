/*
 * Wraps the activity_vod_detail view tree, whose CoordinatorLayout root holds six required
 * children: a cover image, three text views, a toolbar and an extended floating action button.
 * Callers get an instance from an inflate overload, which inflates the layout and hands its root
 * to bind, or by calling bind on a root they already have. bind looks up each child by id in a
 * fixed order and passes them all to the private constructor. If any child is absent it throws
 * instead, so every public field of a built instance refers to a live view.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.minolia.mqd.R;

public final class ActivityVodDetailBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView shortDramaDetailCover;

  @NonNull
  public final TextView shortDramaDetailDesc;

  @NonNull
  public final TextView shortDramaDetailTags;

  @NonNull
  public final TextView shortDramaDetailTitle;

  @NonNull
  public final MaterialToolbar shortDramaDetailToolbar;

  @NonNull
  public final ExtendedFloatingActionButton shortDramaPlayFab;

  private ActivityVodDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView shortDramaDetailCover, @NonNull TextView shortDramaDetailDesc,
      @NonNull TextView shortDramaDetailTags, @NonNull TextView shortDramaDetailTitle,
      @NonNull MaterialToolbar shortDramaDetailToolbar,
      @NonNull ExtendedFloatingActionButton shortDramaPlayFab) {
    this.rootView = rootView;
    this.shortDramaDetailCover = shortDramaDetailCover;
    this.shortDramaDetailDesc = shortDramaDetailDesc;
    this.shortDramaDetailTags = shortDramaDetailTags;
    this.shortDramaDetailTitle = shortDramaDetailTitle;
    this.shortDramaDetailToolbar = shortDramaDetailToolbar;
    this.shortDramaPlayFab = shortDramaPlayFab;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVodDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached inflate; the caller attaches the returned root, for example through
    // setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVodDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; with attachToParent true it must be non-null,
    // since addView below is then called on it.
    View root = inflater.inflate(R.layout.activity_vod_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVodDetailBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, leaves the block with its id.
    int id;
    // Lookups run cover, desc, tags, title, toolbar, fab; when several are missing, only the
    // earliest in this order is reported.
    missingId: {
      id = R.id.short_drama_detail_cover;
      ImageView shortDramaDetailCover = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaDetailCover == null) {
        break missingId;
      }

      id = R.id.short_drama_detail_desc;
      TextView shortDramaDetailDesc = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaDetailDesc == null) {
        break missingId;
      }

      id = R.id.short_drama_detail_tags;
      TextView shortDramaDetailTags = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaDetailTags == null) {
        break missingId;
      }

      id = R.id.short_drama_detail_title;
      TextView shortDramaDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaDetailTitle == null) {
        break missingId;
      }

      id = R.id.short_drama_detail_toolbar;
      // The generic lookup is typed by this assignment; a view with this id but another class
      // fails here with ClassCastException.
      MaterialToolbar shortDramaDetailToolbar = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaDetailToolbar == null) {
        break missingId;
      }

      id = R.id.short_drama_play_fab;
      ExtendedFloatingActionButton shortDramaPlayFab = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaPlayFab == null) {
        break missingId;
      }

      // Argument order must match the constructor, where three TextView parameters sit side by
      // side, so swapping two of them would still compile.
      return new ActivityVodDetailBinding((CoordinatorLayout) rootView, shortDramaDetailCover,
          shortDramaDetailDesc, shortDramaDetailTags, shortDramaDetailTitle, shortDramaDetailToolbar,
          shortDramaPlayFab);
    }
    // id is still the value set just before the failing break, e.g. short_drama_detail_title when
    // only the title is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
