/*
 * Binds the recent-update card layout: a cover image plus description, meta and title texts under
 * a FlexboxLayout root. Callers obtain an instance only through inflate or bind, since the
 * constructor is private. bind checks the four children in a fixed order and either builds the
 * binding with all of them or throws, naming the first absent ID.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.imageview.ShapeableImageView;
import com.minolia.mqd.R;

/** 漫画「最近更新」卡片的 ViewBinding，对应 R.layout.item_manga_recent_update */
public final class ItemMangaRecentUpdateBinding implements ViewBinding {
    @NonNull private final FlexboxLayout rootView;

    @NonNull public final ShapeableImageView recentCover;

    @NonNull public final TextView recentDesc;

    @NonNull public final TextView recentMeta;

    @NonNull public final TextView recentTitle;

    private ItemMangaRecentUpdateBinding(@NonNull FlexboxLayout rootView,
            @NonNull ShapeableImageView recentCover,
            @NonNull TextView recentDesc,
            @NonNull TextView recentMeta,
            @NonNull TextView recentTitle) {
        this.rootView = rootView;
        this.recentCover = recentCover;
        this.recentDesc = recentDesc;
        this.recentMeta = recentMeta;
        this.recentTitle = recentTitle;
    }

    @Override
    @NonNull
    public FlexboxLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMangaRecentUpdateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMangaRecentUpdateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but without attaching gives correct layout params and returns
        // the card root itself. attachToParent true then adds it, so a null parent is not allowed
        // in that case.
        View root = inflater.inflate(R.layout.item_manga_recent_update, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMangaRecentUpdateBinding bind(@NonNull View rootView) {
        // Lookups run cover, desc, meta, title. If recent_cover and recent_desc exist but
        // recent_meta does not, id still holds recent_meta when the block is left, and that name
        // appears in the exception.
        int id;
        missingId:
        {
            id = R.id.recent_cover;
            ShapeableImageView recentCover =
                    ViewBindings.findChildViewById(rootView, id);
            if (recentCover == null) {
                break missingId;
            }

            id = R.id.recent_desc;
            // Each null check relies on findChildViewById returning null when no view with the ID
            // is found.
            TextView recentDesc = ViewBindings.findChildViewById(rootView, id);
            if (recentDesc == null) {
                break missingId;
            }

            id = R.id.recent_meta;
            TextView recentMeta = ViewBindings.findChildViewById(rootView, id);
            if (recentMeta == null) {
                break missingId;
            }

            id = R.id.recent_title;
            TextView recentTitle = ViewBindings.findChildViewById(rootView, id);
            if (recentTitle == null) {
                break missingId;
            }

            // Casting the root to FlexboxLayout assumes the layout's top element has that type;
            // any other root throws ClassCastException here.
            return new ItemMangaRecentUpdateBinding((FlexboxLayout) rootView, recentCover,
                    recentDesc, recentMeta, recentTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
