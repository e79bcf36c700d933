/*
 * Gives typed access to R.layout.item_hot_search, whose root is a FlexboxLayout, through five
 * final public view fields. The inflate overloads create the tree and pass its root to bind. bind
 * looks up cover, cover frame, rank, tags and title in that order. It then either builds the
 * binding through the private constructor or throws with the first missing id.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.imageview.ShapeableImageView;
import com.minolia.mqd.R;

/**
 * Binder generato per {@code item_hot_search}.
 */
public final class ItemHotSearchBinding implements ViewBinding {
  /**
   * Returned by getRoot. The cast in bind requires a FlexboxLayout root.
   */
  @NonNull
  private final FlexboxLayout rootView;

  @NonNull
  public final ShapeableImageView hotCover;

  @NonNull
  public final FrameLayout hotCoverFrame;

  @NonNull
  public final TextView hotRank;

  @NonNull
  public final TextView hotTags;

  @NonNull
  public final TextView hotTitle;

  private ItemHotSearchBinding(@NonNull FlexboxLayout rootView,
      @NonNull ShapeableImageView hotCover, @NonNull FrameLayout hotCoverFrame,
      @NonNull TextView hotRank, @NonNull TextView hotTags, @NonNull TextView hotTitle) {
    this.rootView = rootView;
    this.hotCover = hotCover;
    this.hotCoverFrame = hotCoverFrame;
    this.hotRank = hotRank;
    this.hotTags = hotTags;
    this.hotTitle = hotTitle;
  }

  @Override
  @NonNull
  public FlexboxLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHotSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHotSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so root is this item's layout root. parent must be non-null
    // when attachToParent is true, because addView is then called on it.
    View root = inflater.inflate(R.layout.item_hot_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHotSearchBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup assigns id before searching, so a break always leaves the id of the view that
    // was not found.
    missingId: {
      id = R.id.hot_cover;
      // A view with this id that is not a ShapeableImageView fails at this assignment with
      // ClassCastException.
      ShapeableImageView hotCover = ViewBindings.findChildViewById(rootView, id);
      if (hotCover == null) {
        break missingId;
      }

      id = R.id.hot_cover_frame;
      FrameLayout hotCoverFrame = ViewBindings.findChildViewById(rootView, id);
      if (hotCoverFrame == null) {
        break missingId;
      }

      id = R.id.hot_rank;
      TextView hotRank = ViewBindings.findChildViewById(rootView, id);
      if (hotRank == null) {
        break missingId;
      }

      id = R.id.hot_tags;
      TextView hotTags = ViewBindings.findChildViewById(rootView, id);
      if (hotTags == null) {
        break missingId;
      }

      id = R.id.hot_title;
      TextView hotTitle = ViewBindings.findChildViewById(rootView, id);
      if (hotTitle == null) {
        break missingId;
      }

      // Reached only after all five views are found. The root cast comes last, so a wrong root
      // type shows up only when every child exists.
      return new ItemHotSearchBinding((FlexboxLayout) rootView, hotCover, hotCoverFrame, hotRank,
          hotTags, hotTitle);
    }
    // Example: with hot_rank missing, hot_cover and hot_cover_frame are found, the third lookup
    // breaks, and the message names hot_rank.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
