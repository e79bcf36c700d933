/*
 * Wraps the item_reader_manga_chapter_end layout, exposing a label TextView, a tail View and the
 * LinearLayout root under two names. inflate builds the tree and passes it to bind. bind looks up
 * the two children by id and throws a NullPointerException naming the first one it cannot find.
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

import com.minolia.mqd.R;

public final class ItemReaderMangaChapterEndBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mangaChapterEndLabel;

  @NonNull
  public final LinearLayout mangaChapterEndRoot;

  @NonNull
  public final View mangaChapterEndTail;

  private ItemReaderMangaChapterEndBinding(@NonNull LinearLayout rootView,
      @NonNull TextView mangaChapterEndLabel, @NonNull LinearLayout mangaChapterEndRoot,
      @NonNull View mangaChapterEndTail) {
    this.rootView = rootView;
    this.mangaChapterEndLabel = mangaChapterEndLabel;
    this.mangaChapterEndRoot = mangaChapterEndRoot;
    this.mangaChapterEndTail = mangaChapterEndTail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReaderMangaChapterEndBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReaderMangaChapterEndBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params; attaching, when requested,
    // happens in the next step.
    View root = inflater.inflate(R.layout.item_reader_manga_chapter_end, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReaderMangaChapterEndBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so on a break it still holds the id that failed; the label
    // is checked before the tail.
    missingId: {
      id = R.id.manga_chapter_end_label;
      TextView mangaChapterEndLabel = ViewBindings.findChildViewById(rootView, id);
      if (mangaChapterEndLabel == null) {
        break missingId;
      }

      // Needs no lookup and cannot fail, because it is the root itself; getRoot() and
      // mangaChapterEndRoot return the same LinearLayout.
      LinearLayout mangaChapterEndRoot = (LinearLayout) rootView;

      id = R.id.manga_chapter_end_tail;
      // Typed as plain View, so any view type carrying this id is accepted.
      View mangaChapterEndTail = ViewBindings.findChildViewById(rootView, id);
      if (mangaChapterEndTail == null) {
        break missingId;
      }

      return new ItemReaderMangaChapterEndBinding((LinearLayout) rootView, mangaChapterEndLabel,
          mangaChapterEndRoot, mangaChapterEndTail);
    }
    // Reports the missing view by resource name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
