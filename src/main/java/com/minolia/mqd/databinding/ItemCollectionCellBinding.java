/*
 * Gives typed access to R.layout.item_collection_cell, whose root is a FrameLayout, through five
 * final public view fields. The inflate overloads create the tree and pass its root to bind. bind
 * looks up the check box, cover, inner FlexboxLayout, tags and title in that order. It builds the
 * binding only when all five exist, and otherwise throws with the first missing id.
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
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.imageview.ShapeableImageView;
import com.minolia.mqd.R;

/**
 * Binder generato per {@code item_collection_cell}.
 */
public final class ItemCollectionCellBinding implements ViewBinding {
  /**
   * Returned by getRoot and not exposed as a field. The cast in bind requires the root to be a
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCheckBox collectionCellCheck;

  @NonNull
  public final ShapeableImageView collectionCellCover;

  /**
   * Found by id below the root, so it must be a descendant carrying collection_cell_inner and must
   * be a FlexboxLayout.
   */
  @NonNull
  public final FlexboxLayout collectionCellInner;

  @NonNull
  public final TextView collectionCellTags;

  @NonNull
  public final TextView collectionCellTitle;

  private ItemCollectionCellBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCheckBox collectionCellCheck,
      @NonNull ShapeableImageView collectionCellCover, @NonNull FlexboxLayout collectionCellInner,
      @NonNull TextView collectionCellTags, @NonNull TextView collectionCellTitle) {
    this.rootView = rootView;
    this.collectionCellCheck = collectionCellCheck;
    this.collectionCellCover = collectionCellCover;
    this.collectionCellInner = collectionCellInner;
    this.collectionCellTags = collectionCellTags;
    this.collectionCellTitle = collectionCellTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCollectionCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching. The caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCollectionCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so root is the cell itself. Attaching happens next only when
    // asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.item_collection_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCollectionCellBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the most recent lookup's id, so a break reports exactly the view that was
    // not found.
    missingId: {
      id = R.id.collection_cell_check;
      // A view with this id that is not a MaterialCheckBox fails here with ClassCastException
      // rather than producing a null.
      MaterialCheckBox collectionCellCheck = ViewBindings.findChildViewById(rootView, id);
      if (collectionCellCheck == null) {
        break missingId;
      }

      id = R.id.collection_cell_cover;
      ShapeableImageView collectionCellCover = ViewBindings.findChildViewById(rootView, id);
      if (collectionCellCover == null) {
        break missingId;
      }

      id = R.id.collection_cell_inner;
      FlexboxLayout collectionCellInner = ViewBindings.findChildViewById(rootView, id);
      if (collectionCellInner == null) {
        break missingId;
      }

      id = R.id.collection_cell_tags;
      TextView collectionCellTags = ViewBindings.findChildViewById(rootView, id);
      if (collectionCellTags == null) {
        break missingId;
      }

      id = R.id.collection_cell_title;
      TextView collectionCellTitle = ViewBindings.findChildViewById(rootView, id);
      if (collectionCellTitle == null) {
        break missingId;
      }

      // Reached only after all five lookups return non-null. The FrameLayout cast runs last, so a
      // wrong root type surfaces only when every child exists.
      return new ItemCollectionCellBinding((FrameLayout) rootView, collectionCellCheck,
          collectionCellCover, collectionCellInner, collectionCellTags, collectionCellTitle);
    }
    // Example: with collection_cell_tags missing, the first three lookups pass, the fourth breaks,
    // and the message names collection_cell_tags.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
