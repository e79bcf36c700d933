/*
 * Binds view_novel_home_category_section, a LinearLayout whose section title TextView and
 * RecyclerView grid are resolved once in bind and exposed as final fields. Both inflate overloads
 * end in bind, so a layout that lacks either child fails when the binding is created rather than
 * on first use.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.minolia.mqd.R;

public final class ViewNovelHomeCategorySectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView novelCategorySectionGrid;

  @NonNull
  public final TextView novelCategorySectionTitle;

  private ViewNovelHomeCategorySectionBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView novelCategorySectionGrid,
      @NonNull TextView novelCategorySectionTitle) {
    this.rootView = rootView;
    this.novelCategorySectionGrid = novelCategorySectionGrid;
    this.novelCategorySectionTitle = novelCategorySectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNovelHomeCategorySectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNovelHomeCategorySectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. Attaching happens below, so the result is
    // always the inflated LinearLayout.
    View root = inflater.inflate(R.layout.view_novel_home_category_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNovelHomeCategorySectionBinding bind(@NonNull View rootView) {
    int id;
    // The grid is looked up before the title, so if both are missing the exception names
    // novel_category_section_grid.
    missingId: {
      id = R.id.novel_category_section_grid;
      RecyclerView novelCategorySectionGrid = ViewBindings.findChildViewById(rootView, id);
      if (novelCategorySectionGrid == null) {
        break missingId;
      }

      id = R.id.novel_category_section_title;
      TextView novelCategorySectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (novelCategorySectionTitle == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout at the top of the layout; any other type throws
      // ClassCastException.
      return new ViewNovelHomeCategorySectionBinding((LinearLayout) rootView, novelCategorySectionGrid,
          novelCategorySectionTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
