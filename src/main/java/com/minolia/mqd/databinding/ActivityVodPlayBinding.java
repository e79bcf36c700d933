/*
 * Wraps the activity_vod_play view tree: a FrameLayout root holding a PlayerView plus fifteen
 * other required children. Among them are two LinearLayout groups, a FrameLayout layer, four image
 * views and eight text views. An inflate overload inflates the layout and passes its root to bind;
 * bind can also be called directly on a root that already exists. bind resolves all sixteen
 * children by id and builds the binding only when every one is present. Otherwise it throws a
 * NullPointerException naming the first missing id, so code holding an instance can use any field
 * without a null check.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.minolia.mqd.R;

public final class ActivityVodPlayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout playBottomInfo;

  @NonNull
  public final ImageView vodBtnFav;

  @NonNull
  public final ImageView vodBtnLike;

  @NonNull
  public final ImageView vodBtnShare;

  @NonNull
  public final TextView vodChooseEpisode;

  @NonNull
  public final TextView vodCountFav;

  @NonNull
  public final TextView vodCountLike;

  @NonNull
  public final TextView vodCountShare;

  @NonNull
  public final TextView vodEpisodeHintCenter;

  /**
   * A second FrameLayout, distinct from the root, found by its own id.
   */
  @NonNull
  public final FrameLayout vodFloatLayer;

  /**
   * Media3 view the player output is shown in; bind needs it like every other child.
   */
  @NonNull
  public final PlayerView vodPlayerView;

  @NonNull
  public final LinearLayout vodRightActions;

  @NonNull
  public final TextView vodSubtitle;

  @NonNull
  public final TextView vodTitle;

  @NonNull
  public final TextView vodToggleIntro;

  @NonNull
  public final ImageView vodVipFloatBtn;

  /**
   * Takes seventeen views in field order; runs of same-typed parameters, such as the three count
   * TextViews, mean a misordered call still compiles.
   */
  private ActivityVodPlayBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout playBottomInfo, @NonNull ImageView vodBtnFav,
      @NonNull ImageView vodBtnLike, @NonNull ImageView vodBtnShare,
      @NonNull TextView vodChooseEpisode, @NonNull TextView vodCountFav,
      @NonNull TextView vodCountLike, @NonNull TextView vodCountShare,
      @NonNull TextView vodEpisodeHintCenter, @NonNull FrameLayout vodFloatLayer,
      @NonNull PlayerView vodPlayerView, @NonNull LinearLayout vodRightActions,
      @NonNull TextView vodSubtitle, @NonNull TextView vodTitle, @NonNull TextView vodToggleIntro,
      @NonNull ImageView vodVipFloatBtn) {
    this.rootView = rootView;
    this.playBottomInfo = playBottomInfo;
    this.vodBtnFav = vodBtnFav;
    this.vodBtnLike = vodBtnLike;
    this.vodBtnShare = vodBtnShare;
    this.vodChooseEpisode = vodChooseEpisode;
    this.vodCountFav = vodCountFav;
    this.vodCountLike = vodCountLike;
    this.vodCountShare = vodCountShare;
    this.vodEpisodeHintCenter = vodEpisodeHintCenter;
    this.vodFloatLayer = vodFloatLayer;
    this.vodPlayerView = vodPlayerView;
    this.vodRightActions = vodRightActions;
    this.vodSubtitle = vodSubtitle;
    this.vodTitle = vodTitle;
    this.vodToggleIntro = vodToggleIntro;
    this.vodVipFloatBtn = vodVipFloatBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVodPlayBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate: no parent, so no layout params from one; the caller adds the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVodPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attaching, because the explicit addView below does that
    // step; a true attachToParent with a null parent throws there.
    View root = inflater.inflate(R.layout.activity_vod_play, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVodPlayBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, leaves the block with its id.
    int id;
    // The sixteen lookups follow alphabetical order of the id names, from play_bottom_info to
    // vod_vip_float_btn, and that order decides which id an error reports.
    missingId: {
      id = R.id.play_bottom_info;
      LinearLayout playBottomInfo = ViewBindings.findChildViewById(rootView, id);
      if (playBottomInfo == null) {
        break missingId;
      }

      id = R.id.vod_btn_fav;
      ImageView vodBtnFav = ViewBindings.findChildViewById(rootView, id);
      if (vodBtnFav == null) {
        break missingId;
      }

      id = R.id.vod_btn_like;
      ImageView vodBtnLike = ViewBindings.findChildViewById(rootView, id);
      if (vodBtnLike == null) {
        break missingId;
      }

      id = R.id.vod_btn_share;
      ImageView vodBtnShare = ViewBindings.findChildViewById(rootView, id);
      if (vodBtnShare == null) {
        break missingId;
      }

      id = R.id.vod_choose_episode;
      TextView vodChooseEpisode = ViewBindings.findChildViewById(rootView, id);
      if (vodChooseEpisode == null) {
        break missingId;
      }

      id = R.id.vod_count_fav;
      TextView vodCountFav = ViewBindings.findChildViewById(rootView, id);
      if (vodCountFav == null) {
        break missingId;
      }

      id = R.id.vod_count_like;
      TextView vodCountLike = ViewBindings.findChildViewById(rootView, id);
      if (vodCountLike == null) {
        break missingId;
      }

      id = R.id.vod_count_share;
      TextView vodCountShare = ViewBindings.findChildViewById(rootView, id);
      if (vodCountShare == null) {
        break missingId;
      }

      id = R.id.vod_episode_hint_center;
      TextView vodEpisodeHintCenter = ViewBindings.findChildViewById(rootView, id);
      if (vodEpisodeHintCenter == null) {
        break missingId;
      }

      id = R.id.vod_float_layer;
      FrameLayout vodFloatLayer = ViewBindings.findChildViewById(rootView, id);
      if (vodFloatLayer == null) {
        break missingId;
      }

      id = R.id.vod_player_view;
      // The lookup's return type is taken from this assignment, so a view with this id that is not
      // a PlayerView throws ClassCastException here rather than a missing-view error.
      PlayerView vodPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (vodPlayerView == null) {
        break missingId;
      }

      id = R.id.vod_right_actions;
      LinearLayout vodRightActions = ViewBindings.findChildViewById(rootView, id);
      if (vodRightActions == null) {
        break missingId;
      }

      id = R.id.vod_subtitle;
      TextView vodSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (vodSubtitle == null) {
        break missingId;
      }

      id = R.id.vod_title;
      TextView vodTitle = ViewBindings.findChildViewById(rootView, id);
      if (vodTitle == null) {
        break missingId;
      }

      id = R.id.vod_toggle_intro;
      TextView vodToggleIntro = ViewBindings.findChildViewById(rootView, id);
      if (vodToggleIntro == null) {
        break missingId;
      }

      id = R.id.vod_vip_float_btn;
      ImageView vodVipFloatBtn = ViewBindings.findChildViewById(rootView, id);
      if (vodVipFloatBtn == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups returned views; a non-FrameLayout root fails the
      // cast.
      return new ActivityVodPlayBinding((FrameLayout) rootView, playBottomInfo, vodBtnFav,
          vodBtnLike, vodBtnShare, vodChooseEpisode, vodCountFav, vodCountLike, vodCountShare,
          vodEpisodeHintCenter, vodFloatLayer, vodPlayerView, vodRightActions, vodSubtitle,
          vodTitle, vodToggleIntro, vodVipFloatBtn);
    }
    // id is left at the failing lookup; with the like and share buttons both missing, the name is
    // vod_btn_like, since it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
