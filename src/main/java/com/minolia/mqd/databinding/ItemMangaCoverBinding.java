/*
 * Gives typed access to the cover image, tag text and title text of the item_manga_cover layout.
 * Both inflate overloads build the layout and route it through bind. bind looks up each child by
 * ID, fails fast if one is absent, and casts the root to ConstraintLayout, so a binding only
 * exists when all three views were found.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.minolia.mqd.R;

/** 漫画封面 + 标签 + 标题的 ViewBinding，对应 R.layout.item_manga_cover */
public final class ItemMangaCoverBinding implements ViewBinding {
    @NonNull private final ConstraintLayout rootView;

    @NonNull public final ShapeableImageView itemCover;

    @NonNull public final TextView itemTags;

    @NonNull public final TextView itemTitle;

    private ItemMangaCoverBinding(@NonNull ConstraintLayout rootView,
            @NonNull ShapeableImageView itemCover,
            @NonNull TextView itemTags,
            @NonNull TextView itemTitle) {
        this.rootView = rootView;
        this.itemCover = itemCover;
        this.itemTags = itemTags;
        this.itemTitle = itemTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMangaCoverBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMangaCoverBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is the layout root rather than the parent.
        // The parent still provides layout params, and attaching is done separately below.
        View root = inflater.inflate(R.layout.item_manga_cover, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMangaCoverBinding bind(@NonNull View rootView) {
        // id is reassigned before every lookup, so after a break it holds the ID of the first
        // missing view. For example, a layout lacking item_tags stops at the second lookup and
        // reports item_tags, and item_title is never searched for.
        int id;
        missingId:
        {
            id = R.id.item_cover;
            ShapeableImageView itemCover =
                    ViewBindings.findChildViewById(rootView, id);
            if (itemCover == null) {
                break missingId;
            }

            id = R.id.item_tags;
            TextView itemTags = ViewBindings.findChildViewById(rootView, id);
            if (itemTags == null) {
                break missingId;
            }

            id = R.id.item_title;
            TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
            if (itemTitle == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout makes this cast throw ClassCastException, even
            // when all children were found.
            return new ItemMangaCoverBinding((ConstraintLayout) rootView, itemCover, itemTags,
                    itemTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
