/*
 * Gives typed access to R.layout.item_history, whose root is a MaterialCardView, through six final
 * public view fields. One of them, historyCard, is the root itself. The other five are found by id
 * under it. bind casts the root first, then looks up chapter, chevron, cover, meta and title in
 * order. It returns a binding only if none is missing.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.minolia.mqd.R;

/**
 * Binder generato per {@code item_history}.
 */
public final class ItemHistoryBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as historyCard, since bind passes the root for both
   * parameters.
   */
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Filled by casting the root rather than by lookup, so it can never trigger the missing-id
   * error.
   */
  @NonNull
  public final MaterialCardView historyCard;

  @NonNull
  public final TextView historyChapter;

  @NonNull
  public final ImageView historyChevron;

  @NonNull
  public final ShapeableImageView historyCover;

  @NonNull
  public final TextView historyMeta;

  @NonNull
  public final TextView historyTitle;

  /**
   * rootView and historyCard always receive the same view from bind.
   */
  private ItemHistoryBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView historyCard, @NonNull TextView historyChapter,
      @NonNull ImageView historyChevron, @NonNull ShapeableImageView historyCover,
      @NonNull TextView historyMeta, @NonNull TextView historyTitle) {
    this.rootView = rootView;
    this.historyCard = historyCard;
    this.historyChapter = historyChapter;
    this.historyChevron = historyChevron;
    this.historyCover = historyCover;
    this.historyMeta = historyMeta;
    this.historyTitle = historyTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Runs before any id is assigned. A root that is not a MaterialCardView fails with
      // ClassCastException before any child is searched.
      MaterialCardView historyCard = (MaterialCardView) rootView;

      // The first real lookup. Only from here on can a break occur, and each break is preceded by
      // an assignment to id.
      id = R.id.history_chapter;
      TextView historyChapter = ViewBindings.findChildViewById(rootView, id);
      if (historyChapter == null) {
        break missingId;
      }

      id = R.id.history_chevron;
      ImageView historyChevron = ViewBindings.findChildViewById(rootView, id);
      if (historyChevron == null) {
        break missingId;
      }

      id = R.id.history_cover;
      ShapeableImageView historyCover = ViewBindings.findChildViewById(rootView, id);
      if (historyCover == null) {
        break missingId;
      }

      id = R.id.history_meta;
      TextView historyMeta = ViewBindings.findChildViewById(rootView, id);
      if (historyMeta == null) {
        break missingId;
      }

      id = R.id.history_title;
      TextView historyTitle = ViewBindings.findChildViewById(rootView, id);
      if (historyTitle == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView parameter, giving the same reference
      // already held in historyCard.
      return new ItemHistoryBinding((MaterialCardView) rootView, historyCard, historyChapter,
          historyChevron, historyCover, historyMeta, historyTitle);
    }
    // Example: if history_chevron is missing, history_chapter is found, the second lookup breaks,
    // and the message names history_chevron.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
