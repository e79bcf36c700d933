/*
 * Wraps the search-result screen's layout so callers get typed references to five views: the top
 * inset bar, the back button, the banner ad container, the keyword text and the result list. Both
 * inflate overloads build the tree from R.layout.activity_search_result and hand its root to bind.
 * bind resolves each required child once and either returns a binding holding all of them or
 * throws. The fields are final, so a binding always points at the tree it was built from.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.minolia.mqd.R;

public final class ActivitySearchResultBinding implements ViewBinding {
  /**
   * The root of the inflated tree, returned by getRoot. bind casts its argument to FlexboxLayout
   * only after every lookup succeeds, so a root of another type fails there with
   * ClassCastException.
   */
  @NonNull
  private final FlexboxLayout rootView;

  /**
   * Looked up by R.id.functional_immersive_inset_top, the same id used by the settings and VIP
   * bindings.
   */
  @NonNull
  public final FlexboxLayout functionalImmersiveInsetTop;

  @NonNull
  public final ImageButton searchResultBack;

  @NonNull
  public final FrameLayout searchResultBannerAdContainer;

  @NonNull
  public final TextView searchResultKeyword;

  @NonNull
  public final RecyclerView searchResultList;

  /**
   * Private, so bind is the only way to get an instance, and it passes only views it has already
   * checked against null.
   */
  private ActivitySearchResultBinding(@NonNull FlexboxLayout rootView,
      @NonNull FlexboxLayout functionalImmersiveInsetTop, @NonNull ImageButton searchResultBack,
      @NonNull FrameLayout searchResultBannerAdContainer, @NonNull TextView searchResultKeyword,
      @NonNull RecyclerView searchResultList) {
    this.rootView = rootView;
    this.functionalImmersiveInsetTop = functionalImmersiveInsetTop;
    this.searchResultBack = searchResultBack;
    this.searchResultBannerAdContainer = searchResultBannerAdContainer;
    this.searchResultKeyword = searchResultKeyword;
    this.searchResultList = searchResultList;
  }

  @Override
  @NonNull
  public FlexboxLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root gets no layout params from a container
    // and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is forced to false so the inflater returns the inflated root itself, not
    // parent, and bind receives the layout's own root. parent only supplies layout params;
    // attaching follows below when the caller asks for it.
    View root = inflater.inflate(R.layout.activity_search_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchResultBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The labeled block lets each failed lookup jump straight to the error path with id still
    // holding the one that failed. Only a full run reaches the return.
    missingId: {
      id = R.id.functional_immersive_inset_top;
      FlexboxLayout functionalImmersiveInsetTop = ViewBindings.findChildViewById(rootView, id);
      if (functionalImmersiveInsetTop == null) {
        break missingId;
      }

      id = R.id.search_result_back;
      ImageButton searchResultBack = ViewBindings.findChildViewById(rootView, id);
      if (searchResultBack == null) {
        break missingId;
      }

      id = R.id.search_result_banner_ad_container;
      FrameLayout searchResultBannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchResultBannerAdContainer == null) {
        break missingId;
      }

      id = R.id.search_result_keyword;
      TextView searchResultKeyword = ViewBindings.findChildViewById(rootView, id);
      if (searchResultKeyword == null) {
        break missingId;
      }

      id = R.id.search_result_list;
      RecyclerView searchResultList = ViewBindings.findChildViewById(rootView, id);
      if (searchResultList == null) {
        break missingId;
      }

      return new ActivitySearchResultBinding((FlexboxLayout) rootView,
          functionalImmersiveInsetTop, searchResultBack, searchResultBannerAdContainer,
          searchResultKeyword, searchResultList);
    }
    // Turns the numeric id into its package:type/entry resource name. For example, if the back
    // button is absent, id still holds R.id.search_result_back and the message names it, because
    // lookups stop at the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
