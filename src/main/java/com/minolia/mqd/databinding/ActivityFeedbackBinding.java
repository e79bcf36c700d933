/*
 * Binds the activity_feedback layout, keeping its FrameLayout root and four named child views as
 * fields. inflate creates the tree and hands it to bind, which can also be used on its own. bind
 * looks up the ids one by one and either returns an instance with all fields non-null or throws
 * naming the first view it could not find. getRoot returns the root that bind received.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.button.MaterialButton;
import com.minolia.mqd.R;

public final class ActivityFeedbackBinding implements ViewBinding {
  /**
   * Available only through getRoot, and typed FrameLayout to match the cast in bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton feedbackBack;

  @NonNull
  public final EditText feedbackContent;

  @NonNull
  public final MaterialButton feedbackSubmit;

  @NonNull
  public final FlexboxLayout functionalImmersiveInsetTop;

  /**
   * Private, so every instance comes from bind, after all four lookups have succeeded.
   */
  private ActivityFeedbackBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton feedbackBack, @NonNull EditText feedbackContent,
      @NonNull MaterialButton feedbackSubmit, @NonNull FlexboxLayout functionalImmersiveInsetTop) {
    this.rootView = rootView;
    this.feedbackBack = feedbackBack;
    this.feedbackContent = feedbackContent;
    this.feedbackSubmit = feedbackSubmit;
    this.functionalImmersiveInsetTop = functionalImmersiveInsetTop;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false so the call returns the layout root for bind, while a non-null parent
    // still supplies layout params.
    View root = inflater.inflate(R.layout.activity_feedback, parent, false);
    // Attaching with a null parent throws a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFeedbackBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The id is assigned before each search, so a break leaves it on the view that was absent. For
    // example, if feedback_content is missing, only feedback_back has been found and
    // feedback_content is the id reported.
    missingId: {
      id = R.id.feedback_back;
      ImageButton feedbackBack = ViewBindings.findChildViewById(rootView, id);
      if (feedbackBack == null) {
        break missingId;
      }

      id = R.id.feedback_content;
      EditText feedbackContent = ViewBindings.findChildViewById(rootView, id);
      if (feedbackContent == null) {
        break missingId;
      }

      id = R.id.feedback_submit;
      MaterialButton feedbackSubmit = ViewBindings.findChildViewById(rootView, id);
      if (feedbackSubmit == null) {
        break missingId;
      }

      id = R.id.functional_immersive_inset_top;
      FlexboxLayout functionalImmersiveInsetTop = ViewBindings.findChildViewById(rootView, id);
      if (functionalImmersiveInsetTop == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout's root is not a FrameLayout.
      return new ActivityFeedbackBinding((FrameLayout) rootView, feedbackBack, feedbackContent,
          feedbackSubmit, functionalImmersiveInsetTop);
    }
    // This runs only after a break. The numeric id becomes a readable package:type/entry name for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
