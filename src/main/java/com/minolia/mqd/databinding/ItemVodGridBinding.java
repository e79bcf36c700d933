/*
 * Wraps the item_vod_grid layout, whose root is a MaterialCardView holding actor and title
 * TextViews and a ShapeableImageView cover. Each inflate overload builds the tree and calls bind.
 * bind finds the three children by id in the order actor, cover, title, casts the root, and stores
 * everything in final fields.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.minolia.mqd.R;

public final class ItemVodGridBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView shortDramaActor;

  @NonNull
  public final ShapeableImageView shortDramaCover;

  @NonNull
  public final TextView shortDramaTitle;

  private ItemVodGridBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView shortDramaActor, @NonNull ShapeableImageView shortDramaCover,
      @NonNull TextView shortDramaTitle) {
    this.rootView = rootView;
    this.shortDramaActor = shortDramaActor;
    this.shortDramaCover = shortDramaCover;
    this.shortDramaTitle = shortDramaTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVodGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVodGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false keeps the card's layout params from the parent
    // without adding it; adding only happens when attachToParent is true.
    View root = inflater.inflate(R.layout.item_vod_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVodGridBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Because each id is assigned before its lookup, the id left in id at a break identifies the
    // missing view; with short_drama_actor present and short_drama_cover absent, the message names
    // short_drama_cover.
    missingId: {
      id = R.id.short_drama_actor;
      TextView shortDramaActor = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaActor == null) {
        break missingId;
      }

      // Found by id under the root; a view with this id but a different class would not match the
      // ShapeableImageView type.
      id = R.id.short_drama_cover;
      ShapeableImageView shortDramaCover = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaCover == null) {
        break missingId;
      }

      id = R.id.short_drama_title;
      TextView shortDramaTitle = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaTitle == null) {
        break missingId;
      }

      // The root must be a MaterialCardView, otherwise this cast throws ClassCastException.
      return new ItemVodGridBinding((MaterialCardView) rootView, shortDramaActor, shortDramaCover,
          shortDramaTitle);
    }
    // Resolves the failing id to its resource name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
