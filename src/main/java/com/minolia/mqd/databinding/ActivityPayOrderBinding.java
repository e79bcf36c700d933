/*
 * Maps the eleven views of the activity_pay_order layout, rooted in a ConstraintLayout, to typed
 * public fields. The inflate overloads inflate that layout and send its root to bind. bind finds
 * the children by id in a fixed order and stops at the first one it cannot find, reporting that id
 * in an exception. Only a full set of found views reaches the private constructor. All fields are
 * final, so they stay bound to the same views for the instance's lifetime.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.minolia.mqd.R;

public final class ActivityPayOrderBinding implements ViewBinding {
  /**
   * Private, and returned by getRoot typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RadioButton payOrderAlipay;

  @NonNull
  public final TextView payOrderAmountDec;

  @NonNull
  public final TextView payOrderAmountInt;

  @NonNull
  public final ImageButton payOrderBack;

  @NonNull
  public final TextView payOrderCountdown;

  @NonNull
  public final NestedScrollView payOrderScroll;

  @NonNull
  public final TextView payOrderSubmit;

  @NonNull
  public final TextView payOrderTitle;

  @NonNull
  public final RadioButton payOrderWechat;

  @NonNull
  public final LinearLayout payRowAlipay;

  @NonNull
  public final LinearLayout payRowWechat;

  /**
   * Reachable only from bind, so every parameter here has been checked for null.
   */
  private ActivityPayOrderBinding(@NonNull ConstraintLayout rootView,
      @NonNull RadioButton payOrderAlipay, @NonNull TextView payOrderAmountDec,
      @NonNull TextView payOrderAmountInt, @NonNull ImageButton payOrderBack,
      @NonNull TextView payOrderCountdown, @NonNull NestedScrollView payOrderScroll,
      @NonNull TextView payOrderSubmit, @NonNull TextView payOrderTitle,
      @NonNull RadioButton payOrderWechat, @NonNull LinearLayout payRowAlipay,
      @NonNull LinearLayout payRowWechat) {
    // Only references are stored; no view state is read or changed.
    this.rootView = rootView;
    this.payOrderAlipay = payOrderAlipay;
    this.payOrderAmountDec = payOrderAmountDec;
    this.payOrderAmountInt = payOrderAmountInt;
    this.payOrderBack = payOrderBack;
    this.payOrderCountdown = payOrderCountdown;
    this.payOrderScroll = payOrderScroll;
    this.payOrderSubmit = payOrderSubmit;
    this.payOrderTitle = payOrderTitle;
    this.payOrderWechat = payOrderWechat;
    this.payRowAlipay = payRowAlipay;
    this.payRowWechat = payRowWechat;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view passed to bind, so callers get the inflated tree itself rather than a copy.
    return rootView;
  }

  @NonNull
  public static ActivityPayOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the root carries no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPayOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false. This makes inflate return the layout root, which bind needs,
    // while a non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_pay_order, parent, false);
    // With attachToParent true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPayOrderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A failed lookup breaks out of this block, skipping construction, with id holding the id that
    // failed.
    missingId: {
      // The check order matters for error reporting. For example, if pay_order_alipay and
      // pay_row_wechat are both absent, id is R.id.pay_order_alipay at the break, and only that
      // name is reported.
      id = R.id.pay_order_alipay;
      RadioButton payOrderAlipay = ViewBindings.findChildViewById(rootView, id);
      if (payOrderAlipay == null) {
        break missingId;
      }

      id = R.id.pay_order_amount_dec;
      TextView payOrderAmountDec = ViewBindings.findChildViewById(rootView, id);
      if (payOrderAmountDec == null) {
        break missingId;
      }

      id = R.id.pay_order_amount_int;
      TextView payOrderAmountInt = ViewBindings.findChildViewById(rootView, id);
      if (payOrderAmountInt == null) {
        break missingId;
      }

      id = R.id.pay_order_back;
      ImageButton payOrderBack = ViewBindings.findChildViewById(rootView, id);
      if (payOrderBack == null) {
        break missingId;
      }

      id = R.id.pay_order_countdown;
      TextView payOrderCountdown = ViewBindings.findChildViewById(rootView, id);
      if (payOrderCountdown == null) {
        break missingId;
      }

      id = R.id.pay_order_scroll;
      NestedScrollView payOrderScroll = ViewBindings.findChildViewById(rootView, id);
      if (payOrderScroll == null) {
        break missingId;
      }

      id = R.id.pay_order_submit;
      TextView payOrderSubmit = ViewBindings.findChildViewById(rootView, id);
      if (payOrderSubmit == null) {
        break missingId;
      }

      id = R.id.pay_order_title;
      TextView payOrderTitle = ViewBindings.findChildViewById(rootView, id);
      if (payOrderTitle == null) {
        break missingId;
      }

      id = R.id.pay_order_wechat;
      RadioButton payOrderWechat = ViewBindings.findChildViewById(rootView, id);
      if (payOrderWechat == null) {
        break missingId;
      }

      id = R.id.pay_row_alipay;
      LinearLayout payRowAlipay = ViewBindings.findChildViewById(rootView, id);
      if (payRowAlipay == null) {
        break missingId;
      }

      id = R.id.pay_row_wechat;
      LinearLayout payRowWechat = ViewBindings.findChildViewById(rootView, id);
      if (payRowWechat == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless rootView is a ConstraintLayout.
      return new ActivityPayOrderBinding((ConstraintLayout) rootView, payOrderAlipay,
          payOrderAmountDec, payOrderAmountInt, payOrderBack, payOrderCountdown, payOrderScroll,
          payOrderSubmit, payOrderTitle, payOrderWechat, payRowAlipay, payRowWechat);
    }
    // Runs only after a break. getResourceName resolves the failed id to a name of the form
    // package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception names one view; any further missing views are found only after the first one
    // is restored.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
