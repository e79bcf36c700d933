/*
 * Wraps the item_reader_manga_page layout: a FrameLayout root holding one ImageView, pageImg.
 * inflate creates the tree and calls bind. bind finds pageImg by id, casts the root to FrameLayout
 * and fails with a named NullPointerException if the image is absent.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.minolia.mqd.R;

public final class ItemReaderMangaPageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView pageImg;

  private ItemReaderMangaPageBinding(@NonNull FrameLayout rootView, @NonNull ImageView pageImg) {
    this.rootView = rootView;
    this.pageImg = pageImg;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReaderMangaPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReaderMangaPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the optional attach happens separately below.
    View root = inflater.inflate(R.layout.item_reader_manga_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReaderMangaPageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Only one lookup is made, so any break here always means page_img was not found.
    missingId: {
      id = R.id.page_img;
      ImageView pageImg = ViewBindings.findChildViewById(rootView, id);
      if (pageImg == null) {
        break missingId;
      }

      // Throws ClassCastException if the root view is not a FrameLayout.
      return new ItemReaderMangaPageBinding((FrameLayout) rootView, pageImg);
    }
    // The numeric id becomes its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
