/*
 * Wraps the item_vod_episode layout: a FrameLayout root with two TextViews, the episode text and a
 * VIP marker. inflate creates the views and passes them to bind. bind resolves each child by id in
 * a fixed order and builds the binding only when both are found.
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

import com.minolia.mqd.R;

public final class ItemVodEpisodeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView vodEpisodeItemText;

  @NonNull
  public final TextView vodEpisodeItemVip;

  private ItemVodEpisodeBinding(@NonNull FrameLayout rootView,
      @NonNull TextView vodEpisodeItemText, @NonNull TextView vodEpisodeItemVip) {
    this.rootView = rootView;
    this.vodEpisodeItemText = vodEpisodeItemText;
    this.vodEpisodeItemVip = vodEpisodeItemVip;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVodEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVodEpisodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the parent only shapes the root's layout params; when requested,
    // the explicit addView below does the attaching.
    View root = inflater.inflate(R.layout.item_vod_episode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVodEpisodeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run text first, then VIP; id holds the one being searched, so a break reports
    // exactly that view.
    missingId: {
      id = R.id.vod_episode_item_text;
      TextView vodEpisodeItemText = ViewBindings.findChildViewById(rootView, id);
      if (vodEpisodeItemText == null) {
        break missingId;
      }

      // Reached only after vod_episode_item_text was found; if both views are missing, the error
      // names the text view, not this one.
      id = R.id.vod_episode_item_vip;
      TextView vodEpisodeItemVip = ViewBindings.findChildViewById(rootView, id);
      if (vodEpisodeItemVip == null) {
        break missingId;
      }

      // Casting the root to FrameLayout throws ClassCastException for a different root type.
      return new ItemVodEpisodeBinding((FrameLayout) rootView, vodEpisodeItemText,
          vodEpisodeItemVip);
    }
    // Names the missing view via its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
