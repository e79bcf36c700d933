/*
 * Wraps the page_manga_generic layout: both inflate overloads build the view tree and pass its
 * root to bind. bind looks up the grid RecyclerView and the section title TextView by id and
 * stores them, with the NestedScrollView root, in one immutable object. Callers can also pass an
 * already-inflated root straight to bind. In either case a missing child ends in a
 * NullPointerException that names its resource.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.minolia.mqd.R;

public final class PageMangaGenericBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final RecyclerView mangaGridGeneric;

  @NonNull
  public final TextView mangaSectionTitle;

  private PageMangaGenericBinding(@NonNull NestedScrollView rootView,
      @NonNull RecyclerView mangaGridGeneric, @NonNull TextView mangaSectionTitle) {
    this.rootView = rootView;
    this.mangaGridGeneric = mangaGridGeneric;
    this.mangaSectionTitle = mangaSectionTitle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PageMangaGenericBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageMangaGenericBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false makes the call return the layout root itself rather than
    // the parent. The parent still supplies layout params, and the view is added to it just below
    // only when asked.
    View root = inflater.inflate(R.layout.page_manga_generic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageMangaGenericBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.manga_grid_generic;
      RecyclerView mangaGridGeneric = ViewBindings.findChildViewById(rootView, id);
      if (mangaGridGeneric == null) {
        break missingId;
      }

      id = R.id.manga_section_title;
      TextView mangaSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (mangaSectionTitle == null) {
        break missingId;
      }

      return new PageMangaGenericBinding((NestedScrollView) rootView, mangaGridGeneric,
          mangaSectionTitle);
    }
    // The message uses the id of the first missing child. The grid is checked before the title, so
    // a layout lacking both reports manga_grid_generic.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
