/*
 * Wraps the item_rank_content layout, giving typed references to its LinearLayout root and four
 * child views: author, tags and title TextViews and a ShapeableImageView cover. Both inflate
 * overloads build the view tree and hand it to bind. bind looks up each child once and keeps it in
 * a final field. bind can also be called directly on an existing view, provided its root is a
 * LinearLayout and all four ids are present.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.minolia.mqd.R;

public final class ItemRankContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView rankItemAuthor;

  @NonNull
  public final ShapeableImageView rankItemCover;

  @NonNull
  public final TextView rankItemTags;

  @NonNull
  public final TextView rankItemTitle;

  private ItemRankContentBinding(@NonNull LinearLayout rootView, @NonNull TextView rankItemAuthor,
      @NonNull ShapeableImageView rankItemCover, @NonNull TextView rankItemTags,
      @NonNull TextView rankItemTitle) {
    this.rootView = rootView;
    this.rankItemAuthor = rankItemAuthor;
    this.rankItemCover = rankItemCover;
    this.rankItemTags = rankItemTags;
    this.rankItemTitle = rankItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRankContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRankContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater take the root's layout params from
    // the parent while attaching is done separately below; the one-argument overload passes null,
    // so the root's layout attributes get no parent to apply to.
    View root = inflater.inflate(R.layout.item_rank_content, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRankContentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each id is stored before its lookup, so a break leaves id naming the first absent view; if
    // rank_item_cover is missing, the message names it even when later views are also absent.
    missingId: {
      id = R.id.rank_item_author;
      TextView rankItemAuthor = ViewBindings.findChildViewById(rootView, id);
      if (rankItemAuthor == null) {
        break missingId;
      }

      id = R.id.rank_item_cover;
      ShapeableImageView rankItemCover = ViewBindings.findChildViewById(rootView, id);
      if (rankItemCover == null) {
        break missingId;
      }

      id = R.id.rank_item_tags;
      TextView rankItemTags = ViewBindings.findChildViewById(rootView, id);
      if (rankItemTags == null) {
        break missingId;
      }

      id = R.id.rank_item_title;
      TextView rankItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (rankItemTitle == null) {
        break missingId;
      }

      return new ItemRankContentBinding((LinearLayout) rootView, rankItemAuthor, rankItemCover,
          rankItemTags, rankItemTitle);
    }
    // Turns the numeric id into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
