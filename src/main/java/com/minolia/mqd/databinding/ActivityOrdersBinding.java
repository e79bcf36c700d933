/*
 * Binds the four views of the activity_orders layout, whose root is a FrameLayout, to public final
 * fields. The inflate overloads inflate the layout and pass its root to bind. bind checks each
 * required id in turn and either constructs the binding or throws, naming the first missing view.
 * Fields are fixed after construction.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.minolia.mqd.R;

public final class ActivityOrdersBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which returns it typed as FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FlexboxLayout functionalImmersiveInsetTop;

  @NonNull
  public final ImageButton ordersBack;

  @NonNull
  public final FrameLayout ordersBannerAdContainer;

  @NonNull
  public final RecyclerView ordersList;

  /**
   * Private, so an instance exists only after bind has found all four views.
   */
  private ActivityOrdersBinding(@NonNull FrameLayout rootView,
      @NonNull FlexboxLayout functionalImmersiveInsetTop, @NonNull ImageButton ordersBack,
      @NonNull FrameLayout ordersBannerAdContainer, @NonNull RecyclerView ordersList) {
    this.rootView = rootView;
    this.functionalImmersiveInsetTop = functionalImmersiveInsetTop;
    this.ordersBack = ordersBack;
    this.ordersBannerAdContainer = ordersBannerAdContainer;
    this.ordersList = ordersList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOrdersBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOrdersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent passed here only provides layout params, because attachToRoot is always false.
    View root = inflater.inflate(R.layout.activity_orders, parent, false);
    // Attaching is done here instead, which throws if parent is null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOrdersBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each null lookup breaks to the error path with id still naming the view that was not found.
    missingId: {
      id = R.id.functional_immersive_inset_top;
      FlexboxLayout functionalImmersiveInsetTop = ViewBindings.findChildViewById(rootView, id);
      if (functionalImmersiveInsetTop == null) {
        break missingId;
      }

      id = R.id.orders_back;
      ImageButton ordersBack = ViewBindings.findChildViewById(rootView, id);
      if (ordersBack == null) {
        break missingId;
      }

      id = R.id.orders_banner_ad_container;
      FrameLayout ordersBannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (ordersBannerAdContainer == null) {
        break missingId;
      }

      id = R.id.orders_list;
      RecyclerView ordersList = ViewBindings.findChildViewById(rootView, id);
      if (ordersList == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new ActivityOrdersBinding((FrameLayout) rootView, functionalImmersiveInsetTop,
          ordersBack, ordersBannerAdContainer, ordersList);
    }
    // For example, if orders_list is the only absent view, every earlier check passes, and the
    // message ends with the resource name of orders_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
