/*
 * Gives typed access to R.layout.item_manga_channel_banner_page, a MaterialCardView root holding
 * one ShapeableImageView. The inflate overloads create the tree and bind resolves the single image
 * by id. The binding is built only if that image exists.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.minolia.mqd.R;

/**
 * Binder generato per {@code item_manga_channel_banner_page}.
 */
public final class ItemMangaChannelBannerPageBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ShapeableImageView mangaChannelBannerPageImage;

  /**
   * Private, so a binding exists only after bind has found the image.
   */
  private ItemMangaChannelBannerPageBinding(@NonNull MaterialCardView rootView,
      @NonNull ShapeableImageView mangaChannelBannerPageImage) {
    this.rootView = rootView;
    this.mangaChannelBannerPageImage = mangaChannelBannerPageImage;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMangaChannelBannerPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMangaChannelBannerPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so root is the card itself. Attaching follows only when asked,
    // with a non-null parent required.
    View root = inflater.inflate(R.layout.item_manga_channel_banner_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMangaChannelBannerPageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // With a single lookup, the only id that can reach the error below is
    // manga_channel_banner_page_image.
    missingId: {
      id = R.id.manga_channel_banner_page_image;
      ShapeableImageView mangaChannelBannerPageImage = ViewBindings.findChildViewById(rootView, id);
      if (mangaChannelBannerPageImage == null) {
        break missingId;
      }

      // The cast requires the root to be a MaterialCardView, or it throws ClassCastException.
      return new ItemMangaChannelBannerPageBinding((MaterialCardView) rootView,
          mangaChannelBannerPageImage);
    }
    // Resolves the id to its full resource name, so the message names
    // manga_channel_banner_page_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
