/*
 * Gives typed access to the row layout R.layout.item_chapter_manga_row, whose root is a
 * FlexboxLayout, through six final public view fields. The inflate overloads create the tree and
 * hand its root to bind. bind finds the six views in a fixed order. It then either builds the
 * binding through the private constructor or throws, naming the first missing id.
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

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.imageview.ShapeableImageView;
import com.minolia.mqd.R;

/**
 * Binder generato per {@code item_chapter_manga_row}.
 */
public final class ItemChapterMangaRowBinding implements ViewBinding {
  @NonNull
  private final FlexboxLayout rootView;

  @NonNull
  public final TextView chapterRowDate;

  @NonNull
  public final LinearLayout chapterRowLockChip;

  /**
   * Typed as plain View, so any view class carrying chapter_row_lock_mask is accepted.
   */
  @NonNull
  public final View chapterRowLockMask;

  @NonNull
  public final TextView chapterRowReadState;

  @NonNull
  public final ShapeableImageView chapterRowThumb;

  @NonNull
  public final TextView chapterRowTitle;

  private ItemChapterMangaRowBinding(@NonNull FlexboxLayout rootView,
      @NonNull TextView chapterRowDate, @NonNull LinearLayout chapterRowLockChip,
      @NonNull View chapterRowLockMask, @NonNull TextView chapterRowReadState,
      @NonNull ShapeableImageView chapterRowThumb, @NonNull TextView chapterRowTitle) {
    this.rootView = rootView;
    this.chapterRowDate = chapterRowDate;
    this.chapterRowLockChip = chapterRowLockChip;
    this.chapterRowLockMask = chapterRowLockMask;
    this.chapterRowReadState = chapterRowReadState;
    this.chapterRowThumb = chapterRowThumb;
    this.chapterRowTitle = chapterRowTitle;
  }

  @Override
  @NonNull
  public FlexboxLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChapterMangaRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the row comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChapterMangaRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so root is the row itself and not parent. Attaching happens
    // below only when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.item_chapter_manga_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChapterMangaRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break leaves id holding the missing view's id, which the code after the block turns into a
    // resource name.
    missingId: {
      id = R.id.chapter_row_date;
      TextView chapterRowDate = ViewBindings.findChildViewById(rootView, id);
      if (chapterRowDate == null) {
        break missingId;
      }

      id = R.id.chapter_row_lock_chip;
      LinearLayout chapterRowLockChip = ViewBindings.findChildViewById(rootView, id);
      if (chapterRowLockChip == null) {
        break missingId;
      }

      id = R.id.chapter_row_lock_mask;
      // For this plain View lookup, only a missing id can fail; no narrower type is demanded.
      View chapterRowLockMask = ViewBindings.findChildViewById(rootView, id);
      if (chapterRowLockMask == null) {
        break missingId;
      }

      id = R.id.chapter_row_read_state;
      TextView chapterRowReadState = ViewBindings.findChildViewById(rootView, id);
      if (chapterRowReadState == null) {
        break missingId;
      }

      id = R.id.chapter_row_thumb;
      ShapeableImageView chapterRowThumb = ViewBindings.findChildViewById(rootView, id);
      if (chapterRowThumb == null) {
        break missingId;
      }

      id = R.id.chapter_row_title;
      TextView chapterRowTitle = ViewBindings.findChildViewById(rootView, id);
      if (chapterRowTitle == null) {
        break missingId;
      }

      // The cast requires the row root to be a FlexboxLayout. A different root type fails with
      // ClassCastException, but only after all six lookups have passed.
      return new ItemChapterMangaRowBinding((FlexboxLayout) rootView, chapterRowDate,
          chapterRowLockChip, chapterRowLockMask, chapterRowReadState, chapterRowThumb,
          chapterRowTitle);
    }
    // Example: if chapter_row_thumb is absent, the first four lookups succeed and the fifth
    // breaks. The message then names chapter_row_thumb.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
