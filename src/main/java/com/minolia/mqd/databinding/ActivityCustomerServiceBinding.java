/*
 * Binds the activity_customer_service layout and holds its four named child views plus the
 * FrameLayout root. Callers either inflate through the overloads, which pass the new tree to bind,
 * or call bind on an existing tree. bind either returns an instance with every field set or throws
 * naming the first id it cannot find.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.button.MaterialButton;
import com.minolia.mqd.R;

public final class ActivityCustomerServiceBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton csBack;

  @NonNull
  public final TextView csContactText;

  @NonNull
  public final MaterialButton csFeedback;

  @NonNull
  public final FlexboxLayout functionalImmersiveInsetTop;

  /**
   * Private: instances come only from bind, which checks each argument for null first.
   */
  private ActivityCustomerServiceBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton csBack, @NonNull TextView csContactText,
      @NonNull MaterialButton csFeedback, @NonNull FlexboxLayout functionalImmersiveInsetTop) {
    this.rootView = rootView;
    this.csBack = csBack;
    this.csContactText = csContactText;
    this.csFeedback = csFeedback;
    this.functionalImmersiveInsetTop = functionalImmersiveInsetTop;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomerServiceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root has no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomerServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as the layout root, which bind requires,
    // while parent, if given, still shapes its layout params.
    View root = inflater.inflate(R.layout.activity_customer_service, parent, false);
    // When attachToParent is true, parent must not be null, otherwise addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomerServiceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups go in order cs_back, cs_contact_text, cs_feedback,
    // functional_immersive_inset_top. A null result breaks out with id still set to that entry, so
    // only the first missing view is named.
    missingId: {
      id = R.id.cs_back;
      ImageButton csBack = ViewBindings.findChildViewById(rootView, id);
      if (csBack == null) {
        break missingId;
      }

      id = R.id.cs_contact_text;
      TextView csContactText = ViewBindings.findChildViewById(rootView, id);
      if (csContactText == null) {
        break missingId;
      }

      id = R.id.cs_feedback;
      MaterialButton csFeedback = ViewBindings.findChildViewById(rootView, id);
      if (csFeedback == null) {
        break missingId;
      }

      id = R.id.functional_immersive_inset_top;
      FlexboxLayout functionalImmersiveInsetTop = ViewBindings.findChildViewById(rootView, id);
      if (functionalImmersiveInsetTop == null) {
        break missingId;
      }

      // A root that is not a FrameLayout makes this cast throw ClassCastException.
      return new ActivityCustomerServiceBinding((FrameLayout) rootView, csBack, csContactText,
          csFeedback, functionalImmersiveInsetTop);
    }
    // This runs only after a break. The resource name in package:type/entry form is appended to
    // the message, e.g. com.minolia.mqd:id/cs_feedback.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
