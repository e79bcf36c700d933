/*
 * Binds vod_player_controller, a LinearLayout of playback controls: play/pause, position and
 * duration texts, a media3 DefaultTimeBar, and skip-forward, rewind and speed text views. bind
 * resolves all seven by id in one pass, and the private constructor stores them, so every field is
 * non-null once an instance exists. The first four ids come from the media3 ui resource package;
 * the last three come from the app's own resources.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.DefaultTimeBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.minolia.mqd.R;

public final class VodPlayerControllerBinding implements ViewBinding {
  /**
   * The cast in bind requires this LinearLayout to be the layout's top element.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView exoDuration;

  @NonNull
  public final ImageButton exoPlayPause;

  @NonNull
  public final TextView exoPosition;

  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final TextView vodSkipForward;

  @NonNull
  public final TextView vodSkipRewind;

  @NonNull
  public final TextView vodSpeed;

  private VodPlayerControllerBinding(@NonNull LinearLayout rootView, @NonNull TextView exoDuration,
      @NonNull ImageButton exoPlayPause, @NonNull TextView exoPosition,
      @NonNull DefaultTimeBar exoProgress, @NonNull TextView vodSkipForward,
      @NonNull TextView vodSkipRewind, @NonNull TextView vodSpeed) {
    this.rootView = rootView;
    this.exoDuration = exoDuration;
    this.exoPlayPause = exoPlayPause;
    this.exoPosition = exoPosition;
    this.exoProgress = exoProgress;
    this.vodSkipForward = vodSkipForward;
    this.vodSkipRewind = vodSkipRewind;
    this.vodSpeed = vodSpeed;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VodPlayerControllerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VodPlayerControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here, so bind receives the controller root rather than the parent. The parent
    // only shapes the root's layout params.
    View root = inflater.inflate(R.layout.vod_player_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VodPlayerControllerBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so a break exits with the id of the first missing
    // control. For example, a layout that has the first three controls but lacks exo_progress
    // reports exo_progress.
    missingId: {
      // The layout must declare these ids from the media3 ui package. The remaining three lookups
      // use the app's R.
      id = androidx.media3.ui.R.id.exo_duration;
      TextView exoDuration = ViewBindings.findChildViewById(rootView, id);
      if (exoDuration == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_play_pause;
      ImageButton exoPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (exoPlayPause == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_position;
      TextView exoPosition = ViewBindings.findChildViewById(rootView, id);
      if (exoPosition == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_progress;
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      id = R.id.vod_skip_forward;
      TextView vodSkipForward = ViewBindings.findChildViewById(rootView, id);
      if (vodSkipForward == null) {
        break missingId;
      }

      id = R.id.vod_skip_rewind;
      TextView vodSkipRewind = ViewBindings.findChildViewById(rootView, id);
      if (vodSkipRewind == null) {
        break missingId;
      }

      id = R.id.vod_speed;
      TextView vodSpeed = ViewBindings.findChildViewById(rootView, id);
      if (vodSpeed == null) {
        break missingId;
      }

      return new VodPlayerControllerBinding((LinearLayout) rootView, exoDuration, exoPlayPause,
          exoPosition, exoProgress, vodSkipForward, vodSkipRewind, vodSpeed);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
