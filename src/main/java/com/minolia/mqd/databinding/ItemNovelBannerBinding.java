/*
 * Binds the novel banner layout, a FrameLayout holding one ShapeableImageView. inflate creates the
 * view and delegates to bind, which requires that single child and casts the root before returning
 * the binding.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.minolia.mqd.R;

/** 小说横幅图片的 ViewBinding，对应 R.layout.item_novel_banner */
public final class ItemNovelBannerBinding implements ViewBinding {
    @NonNull private final FrameLayout rootView;

    @NonNull public final ShapeableImageView novelBannerImage;

    private ItemNovelBannerBinding(@NonNull FrameLayout rootView,
            @NonNull ShapeableImageView novelBannerImage) {
        this.rootView = rootView;
        this.novelBannerImage = novelBannerImage;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemNovelBannerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemNovelBannerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached so that bind receives the banner root; attachToParent true requires
        // a non-null parent.
        View root = inflater.inflate(R.layout.item_novel_banner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemNovelBannerBinding bind(@NonNull View rootView) {
        // With one required child there is no labeled block: the single null check throws
        // directly, naming novel_banner_image.
        int id = R.id.novel_banner_image;
        ShapeableImageView novelBannerImage = ViewBindings.findChildViewById(rootView, id);
        if (novelBannerImage == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root must be a FrameLayout, or this cast throws ClassCastException.
        return new ItemNovelBannerBinding((FrameLayout) rootView, novelBannerImage);
    }
}
