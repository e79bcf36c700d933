/*
 * Provides typed fields for the eight views of the activity_rankings layout, whose root is a
 * FrameLayout. The inflate overloads inflate that layout and delegate to bind. bind looks up each
 * required child in order and throws, naming the first id it cannot resolve. Instances are created
 * only by bind and hold the same view references for their whole lifetime.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.tabs.TabLayout;
import com.minolia.mqd.R;

public final class ActivityRankingsBinding implements ViewBinding {
  /**
   * Private, and handed out by getRoot typed as FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FlexboxLayout functionalImmersiveInsetTop;

  @NonNull
  public final ImageButton rankBack;

  @NonNull
  public final LinearLayout rankBody;

  @NonNull
  public final RecyclerView rankContent;

  @NonNull
  public final ImageButton rankSearch;

  @NonNull
  public final RecyclerView rankSidebar;

  @NonNull
  public final TextView rankTitle;

  @NonNull
  public final TabLayout rankTopTabs;

  /**
   * Private, so bind, which verifies all eight views first, is the only caller.
   */
  private ActivityRankingsBinding(@NonNull FrameLayout rootView,
      @NonNull FlexboxLayout functionalImmersiveInsetTop, @NonNull ImageButton rankBack,
      @NonNull LinearLayout rankBody, @NonNull RecyclerView rankContent,
      @NonNull ImageButton rankSearch, @NonNull RecyclerView rankSidebar,
      @NonNull TextView rankTitle, @NonNull TabLayout rankTopTabs) {
    this.rootView = rootView;
    this.functionalImmersiveInsetTop = functionalImmersiveInsetTop;
    this.rankBack = rankBack;
    this.rankBody = rankBody;
    this.rankContent = rankContent;
    this.rankSearch = rankSearch;
    this.rankSidebar = rankSidebar;
    this.rankTitle = rankTitle;
    this.rankTopTabs = rankTopTabs;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRankingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false for attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRankingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout root rather than the
    // parent, as bind requires.
    View root = inflater.inflate(R.layout.activity_rankings, parent, false);
    // A true flag with a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRankingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Breaking out of this block leaves id set to the lookup that returned null, and the error
    // path after the block reads it.
    missingId: {
      // Checks run in this order. If rank_sidebar is the only absent view, the first five lookups
      // succeed, and the error names rank_sidebar.
      id = R.id.functional_immersive_inset_top;
      FlexboxLayout functionalImmersiveInsetTop = ViewBindings.findChildViewById(rootView, id);
      if (functionalImmersiveInsetTop == null) {
        break missingId;
      }

      id = R.id.rank_back;
      ImageButton rankBack = ViewBindings.findChildViewById(rootView, id);
      if (rankBack == null) {
        break missingId;
      }

      id = R.id.rank_body;
      LinearLayout rankBody = ViewBindings.findChildViewById(rootView, id);
      if (rankBody == null) {
        break missingId;
      }

      id = R.id.rank_content;
      RecyclerView rankContent = ViewBindings.findChildViewById(rootView, id);
      if (rankContent == null) {
        break missingId;
      }

      id = R.id.rank_search;
      ImageButton rankSearch = ViewBindings.findChildViewById(rootView, id);
      if (rankSearch == null) {
        break missingId;
      }

      id = R.id.rank_sidebar;
      RecyclerView rankSidebar = ViewBindings.findChildViewById(rootView, id);
      if (rankSidebar == null) {
        break missingId;
      }

      id = R.id.rank_title;
      TextView rankTitle = ViewBindings.findChildViewById(rootView, id);
      if (rankTitle == null) {
        break missingId;
      }

      id = R.id.rank_top_tabs;
      TabLayout rankTopTabs = ViewBindings.findChildViewById(rootView, id);
      if (rankTopTabs == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a FrameLayout.
      return new ActivityRankingsBinding((FrameLayout) rootView, functionalImmersiveInsetTop,
          rankBack, rankBody, rankContent, rankSearch, rankSidebar, rankTitle, rankTopTabs);
    }
    // Resolves the numeric id of the failed lookup into a resource name of the form
    // package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
