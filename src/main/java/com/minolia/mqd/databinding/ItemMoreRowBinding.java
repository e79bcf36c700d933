/*
 * Binds a row of the "more" list: a cover image with description, tag and title texts, under a
 * FlexboxLayout root. The inflate overloads create the row and always pass it to bind. bind
 * resolves each child ID before constructing the binding, so every public field of a returned
 * instance refers to a found view. A missing child yields a NullPointerException carrying its
 * resource name.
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

/** 「更多」列表行的 ViewBinding，对应 R.layout.item_more_row */
public final class ItemMoreRowBinding implements ViewBinding {
    @NonNull private final FlexboxLayout rootView;

    @NonNull public final ShapeableImageView moreCover;

    @NonNull public final TextView moreItemDesc;

    @NonNull public final TextView moreItemTags;

    @NonNull public final TextView moreItemTitle;

    private ItemMoreRowBinding(@NonNull FlexboxLayout rootView,
            @NonNull ShapeableImageView moreCover,
            @NonNull TextView moreItemDesc,
            @NonNull TextView moreItemTags,
            @NonNull TextView moreItemTitle) {
        this.rootView = rootView;
        this.moreCover = moreCover;
        this.moreItemDesc = moreItemDesc;
        this.moreItemTags = moreItemTags;
        this.moreItemTitle = moreItemTitle;
    }

    @Override
    @NonNull
    public FlexboxLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMoreRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMoreRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached, so the value passed to bind is the row and not the
        // parent. Attaching happens below only on request, which requires a non-null parent.
        View root = inflater.inflate(R.layout.item_more_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMoreRowBinding bind(@NonNull View rootView) {
        // The labeled block lets each failed check jump straight to the shared error path, with id
        // recording which lookup failed. For example, a missing more_item_tags breaks at the third
        // check, and the message names more_item_tags.
        int id;
        missingId:
        {
            id = R.id.more_cover;
            ShapeableImageView moreCover =
                    ViewBindings.findChildViewById(rootView, id);
            if (moreCover == null) {
                break missingId;
            }

            id = R.id.more_item_desc;
            TextView moreItemDesc = ViewBindings.findChildViewById(rootView, id);
            if (moreItemDesc == null) {
                break missingId;
            }

            id = R.id.more_item_tags;
            TextView moreItemTags = ViewBindings.findChildViewById(rootView, id);
            if (moreItemTags == null) {
                break missingId;
            }

            id = R.id.more_item_title;
            TextView moreItemTitle = ViewBindings.findChildViewById(rootView, id);
            if (moreItemTitle == null) {
                break missingId;
            }

            // A non-FlexboxLayout root makes this cast throw ClassCastException after all lookups
            // have passed.
            return new ItemMoreRowBinding((FlexboxLayout) rootView, moreCover, moreItemDesc,
                    moreItemTags, moreItemTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
