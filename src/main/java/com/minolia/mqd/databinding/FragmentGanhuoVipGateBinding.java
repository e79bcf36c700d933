/*
 * Wraps the VIP gate layout, a FrameLayout root holding ConstraintLayout containers, images and
 * constraint helpers, in an object that exposes each of them as a typed field. Either inflate
 * overload builds the fragment_ganhuo_vip_gate layout and forwards to bind, and bind can also be
 * called on a root that was inflated elsewhere. bind resolves fourteen children by id, casts the
 * root for the ganhuoGateRoot field, and then either returns a fully filled instance or throws an
 * exception naming the first id it could not find.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.minolia.mqd.R;

public final class FragmentGanhuoVipGateBinding implements ViewBinding {
  /**
   * The same object as ganhuoGateRoot, because bind passes the cast root for both.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Barrier and Guideline are ConstraintLayout helper views; bind requires them like any other
   * child, so removing one from the layout makes bind throw.
   */
  @NonNull
  public final Barrier ganhuoGateBarrierBelowHeader;

  @NonNull
  public final ImageView ganhuoGateBgOuter;

  @NonNull
  public final ImageView ganhuoGateBubble;

  @NonNull
  public final ImageView ganhuoGateCardFrame;

  @NonNull
  public final ConstraintLayout ganhuoGateCardLayer;

  @NonNull
  public final ImageView ganhuoGateCharacter;

  @NonNull
  public final ConstraintLayout ganhuoGateContent;

  @NonNull
  public final ImageView ganhuoGateCta;

  @NonNull
  public final Guideline ganhuoGateGlDashEnd;

  @NonNull
  public final Guideline ganhuoGateGlDashStart;

  @NonNull
  public final Guideline ganhuoGateGlInsetEnd;

  @NonNull
  public final Guideline ganhuoGateGlInsetStart;

  /**
   * Filled by casting the root rather than by a lookup, so it equals what getRoot returns.
   */
  @NonNull
  public final FrameLayout ganhuoGateRoot;

  @NonNull
  public final ImageView ganhuoGateTitle;

  @NonNull
  public final ImageView ganhuoGateTopLine;

  private FragmentGanhuoVipGateBinding(@NonNull FrameLayout rootView,
      @NonNull Barrier ganhuoGateBarrierBelowHeader, @NonNull ImageView ganhuoGateBgOuter,
      @NonNull ImageView ganhuoGateBubble, @NonNull ImageView ganhuoGateCardFrame,
      @NonNull ConstraintLayout ganhuoGateCardLayer, @NonNull ImageView ganhuoGateCharacter,
      @NonNull ConstraintLayout ganhuoGateContent, @NonNull ImageView ganhuoGateCta,
      @NonNull Guideline ganhuoGateGlDashEnd, @NonNull Guideline ganhuoGateGlDashStart,
      @NonNull Guideline ganhuoGateGlInsetEnd, @NonNull Guideline ganhuoGateGlInsetStart,
      @NonNull FrameLayout ganhuoGateRoot, @NonNull ImageView ganhuoGateTitle,
      @NonNull ImageView ganhuoGateTopLine) {
    this.rootView = rootView;
    this.ganhuoGateBarrierBelowHeader = ganhuoGateBarrierBelowHeader;
    this.ganhuoGateBgOuter = ganhuoGateBgOuter;
    this.ganhuoGateBubble = ganhuoGateBubble;
    this.ganhuoGateCardFrame = ganhuoGateCardFrame;
    this.ganhuoGateCardLayer = ganhuoGateCardLayer;
    this.ganhuoGateCharacter = ganhuoGateCharacter;
    this.ganhuoGateContent = ganhuoGateContent;
    this.ganhuoGateCta = ganhuoGateCta;
    this.ganhuoGateGlDashEnd = ganhuoGateGlDashEnd;
    this.ganhuoGateGlDashStart = ganhuoGateGlDashStart;
    this.ganhuoGateGlInsetEnd = ganhuoGateGlInsetEnd;
    this.ganhuoGateGlInsetStart = ganhuoGateGlInsetStart;
    this.ganhuoGateRoot = ganhuoGateRoot;
    this.ganhuoGateTitle = ganhuoGateTitle;
    this.ganhuoGateTopLine = ganhuoGateTopLine;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGanhuoVipGateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with a null parent means layout_ attributes on the root have no container to
    // produce layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGanhuoVipGateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag passed to LayoutInflater stays false so that the returned view is the gate
    // layout's root, which bind needs; attaching, when asked for, happens separately below.
    View root = inflater.inflate(R.layout.fragment_ganhuo_vip_gate, parent, false);
    // A true attachToParent with a null parent fails at addView, so callers asking to attach must
    // pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGanhuoVipGateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is assigned before each search, so a null result that breaks out of this block leaves id
    // holding the missing view's id for the message below; the order of lookups decides which
    // missing view is reported when several are absent.
    missingId: {
      id = R.id.ganhuo_gate_barrier_below_header;
      Barrier ganhuoGateBarrierBelowHeader = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoGateBarrierBelowHeader == null) {
        break missingId;
      }

      id = R.id.ganhuo_gate_bg_outer;
      ImageView ganhuoGateBgOuter = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoGateBgOuter == null) {
        break missingId;
      }

      id = R.id.ganhuo_gate_bubble;
      ImageView ganhuoGateBubble = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoGateBubble == null) {
        break missingId;
      }

      id = R.id.ganhuo_gate_card_frame;
      ImageView ganhuoGateCardFrame = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoGateCardFrame == null) {
        break missingId;
      }

      id = R.id.ganhuo_gate_card_layer;
      ConstraintLayout ganhuoGateCardLayer = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoGateCardLayer == null) {
        break missingId;
      }

      id = R.id.ganhuo_gate_character;
      ImageView ganhuoGateCharacter = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoGateCharacter == null) {
        break missingId;
      }

      id = R.id.ganhuo_gate_content;
      ConstraintLayout ganhuoGateContent = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoGateContent == null) {
        break missingId;
      }

      id = R.id.ganhuo_gate_cta;
      ImageView ganhuoGateCta = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoGateCta == null) {
        break missingId;
      }

      // The four guidelines are found by id like any other child, even though they only position
      // other views inside the constraint layouts.
      id = R.id.ganhuo_gate_gl_dash_end;
      Guideline ganhuoGateGlDashEnd = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoGateGlDashEnd == null) {
        break missingId;
      }

      id = R.id.ganhuo_gate_gl_dash_start;
      Guideline ganhuoGateGlDashStart = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoGateGlDashStart == null) {
        break missingId;
      }

      id = R.id.ganhuo_gate_gl_inset_end;
      Guideline ganhuoGateGlInsetEnd = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoGateGlInsetEnd == null) {
        break missingId;
      }

      id = R.id.ganhuo_gate_gl_inset_start;
      Guideline ganhuoGateGlInsetStart = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoGateGlInsetStart == null) {
        break missingId;
      }

      // The root is the gate's own frame, so it is cast rather than looked up; a root that is not
      // a FrameLayout makes this cast throw ClassCastException.
      FrameLayout ganhuoGateRoot = (FrameLayout) rootView;

      id = R.id.ganhuo_gate_title;
      ImageView ganhuoGateTitle = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoGateTitle == null) {
        break missingId;
      }

      id = R.id.ganhuo_gate_top_line;
      ImageView ganhuoGateTopLine = ViewBindings.findChildViewById(rootView, id);
      if (ganhuoGateTopLine == null) {
        break missingId;
      }

      // Runs only after all fourteen lookups succeed; the root is passed twice, as rootView and as
      // ganhuoGateRoot.
      return new FragmentGanhuoVipGateBinding((FrameLayout) rootView,
          ganhuoGateBarrierBelowHeader, ganhuoGateBgOuter, ganhuoGateBubble, ganhuoGateCardFrame,
          ganhuoGateCardLayer, ganhuoGateCharacter, ganhuoGateContent, ganhuoGateCta,
          ganhuoGateGlDashEnd, ganhuoGateGlDashStart, ganhuoGateGlInsetEnd, ganhuoGateGlInsetStart,
          ganhuoGateRoot, ganhuoGateTitle, ganhuoGateTopLine);
    }
    // getResourceName yields the full package:id/entry name of the id left by the failed step, so
    // the message identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
