/*
 * Gives typed access to the five views of the activity_novel_detail layout under a
 * NestedScrollView root. The inflate overloads inflate that layout and delegate to bind, which
 * finds each child by id. bind fails with an exception naming the first id it cannot find.
 * Instances come only from bind, and their fields never change after construction.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.minolia.mqd.R;

public final class ActivityNovelDetailBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot, typed as NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageButton novelBack;

  @NonNull
  public final ShapeableImageView novelCoverBig;

  @NonNull
  public final TextView novelDetailTitle;

  @NonNull
  public final MaterialButton novelOpenCatalog;

  @NonNull
  public final MaterialButton novelStartRead;

  /**
   * Only bind calls this, after confirming that all five views exist.
   */
  private ActivityNovelDetailBinding(@NonNull NestedScrollView rootView,
      @NonNull ImageButton novelBack, @NonNull ShapeableImageView novelCoverBig,
      @NonNull TextView novelDetailTitle, @NonNull MaterialButton novelOpenCatalog,
      @NonNull MaterialButton novelStartRead) {
    this.rootView = rootView;
    this.novelBack = novelBack;
    this.novelCoverBig = novelCoverBig;
    this.novelDetailTitle = novelDetailTitle;
    this.novelOpenCatalog = novelOpenCatalog;
    this.novelStartRead = novelStartRead;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNovelDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNovelDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent,
    // which is what bind expects to receive.
    View root = inflater.inflate(R.layout.activity_novel_detail, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNovelDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Breaking out of this block skips the constructor call and leaves id set to the lookup that
    // returned null.
    missingId: {
      // novel_back is checked first, so if the layout lacks it the error names novel_back even
      // when other views are also absent.
      id = R.id.novel_back;
      ImageButton novelBack = ViewBindings.findChildViewById(rootView, id);
      if (novelBack == null) {
        break missingId;
      }

      id = R.id.novel_cover_big;
      ShapeableImageView novelCoverBig = ViewBindings.findChildViewById(rootView, id);
      if (novelCoverBig == null) {
        break missingId;
      }

      id = R.id.novel_detail_title;
      TextView novelDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (novelDetailTitle == null) {
        break missingId;
      }

      id = R.id.novel_open_catalog;
      MaterialButton novelOpenCatalog = ViewBindings.findChildViewById(rootView, id);
      if (novelOpenCatalog == null) {
        break missingId;
      }

      id = R.id.novel_start_read;
      MaterialButton novelStartRead = ViewBindings.findChildViewById(rootView, id);
      if (novelStartRead == null) {
        break missingId;
      }

      // The cast requires the root to be a NestedScrollView and throws ClassCastException
      // otherwise.
      return new ActivityNovelDetailBinding((NestedScrollView) rootView, novelBack, novelCoverBig,
          novelDetailTitle, novelOpenCatalog, novelStartRead);
    }
    // Converts the numeric id left by the failed lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
