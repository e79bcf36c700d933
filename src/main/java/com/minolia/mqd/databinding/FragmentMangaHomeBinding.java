/*
 * Binds the manga home layout, whose root is a FlexboxLayout, to four typed fields: a pager, a
 * search field, a horizontal scroll container and a tab strip. Either inflate overload builds
 * fragment_manga_home and forwards to bind, which looks up each child by id and throws, naming the
 * first one not found, if any is absent.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.tabs.TabLayout;
import com.minolia.mqd.R;

public final class FragmentMangaHomeBinding implements ViewBinding {
  @NonNull
  private final FlexboxLayout rootView;

  @NonNull
  public final ViewPager2 mangaPager;

  @NonNull
  public final EditText mangaSearch;

  @NonNull
  public final HorizontalScrollView mangaTabScroll;

  @NonNull
  public final TabLayout mangaTabs;

  private FragmentMangaHomeBinding(@NonNull FlexboxLayout rootView, @NonNull ViewPager2 mangaPager,
      @NonNull EditText mangaSearch, @NonNull HorizontalScrollView mangaTabScroll,
      @NonNull TabLayout mangaTabs) {
    this.rootView = rootView;
    this.mangaPager = mangaPager;
    this.mangaSearch = mangaSearch;
    this.mangaTabScroll = mangaTabScroll;
    this.mangaTabs = mangaTabs;
  }

  @Override
  @NonNull
  public FlexboxLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMangaHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMangaHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind receives the layout's root and not the parent; the
    // parent, when given, only supplies layout params, and a true attachToParent needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_manga_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMangaHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Setting id before each lookup lets a null result break out with id naming the missing child,
    // which the code after this block turns into the error message.
    missingId: {
      id = R.id.manga_pager;
      ViewPager2 mangaPager = ViewBindings.findChildViewById(rootView, id);
      if (mangaPager == null) {
        break missingId;
      }

      id = R.id.manga_search;
      EditText mangaSearch = ViewBindings.findChildViewById(rootView, id);
      if (mangaSearch == null) {
        break missingId;
      }

      id = R.id.manga_tab_scroll;
      HorizontalScrollView mangaTabScroll = ViewBindings.findChildViewById(rootView, id);
      if (mangaTabScroll == null) {
        break missingId;
      }

      id = R.id.manga_tabs;
      TabLayout mangaTabs = ViewBindings.findChildViewById(rootView, id);
      if (mangaTabs == null) {
        break missingId;
      }

      // The root is not one of the four fields, so it is only cast here; a root that is not a
      // FlexboxLayout throws ClassCastException.
      return new FragmentMangaHomeBinding((FlexboxLayout) rootView, mangaPager, mangaSearch,
          mangaTabScroll, mangaTabs);
    }
    // The int id becomes its full resource name, so the message states which of the four children
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
