/*
 * Binds the editor-pick novel card: author, tags and title texts plus a cover image under a
 * FlexboxLayout root. inflate builds the card and always finishes through bind. bind looks up the
 * four children in a set order, aborting at the first absent one with an exception that names its
 * ID. Only when all four are found does it cast the root and create the binding.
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

/** 小说「编辑推荐」卡片的 ViewBinding，对应 R.layout.item_novel_editor */
public final class ItemNovelEditorBinding implements ViewBinding {
    @NonNull private final FlexboxLayout rootView;

    @NonNull public final TextView novelAuthor;

    @NonNull public final ShapeableImageView novelCover;

    @NonNull public final TextView novelTags;

    @NonNull public final TextView novelTitle;

    private ItemNovelEditorBinding(@NonNull FlexboxLayout rootView,
            @NonNull TextView novelAuthor,
            @NonNull ShapeableImageView novelCover,
            @NonNull TextView novelTags,
            @NonNull TextView novelTitle) {
        this.rootView = rootView;
        this.novelAuthor = novelAuthor;
        this.novelCover = novelCover;
        this.novelTags = novelTags;
        this.novelTitle = novelTitle;
    }

    @Override
    @NonNull
    public FlexboxLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemNovelEditorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemNovelEditorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params during inflation, so the returned view is the
        // card root. Attaching is explicit and needs a non-null parent.
        View root = inflater.inflate(R.layout.item_novel_editor, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemNovelEditorBinding bind(@NonNull View rootView) {
        // Lookup order is author, cover, tags, title, and id follows it. If the cover is missing,
        // id holds novel_cover at the break and novel_tags is never looked up.
        int id;
        missingId:
        {
            id = R.id.novel_author;
            TextView novelAuthor = ViewBindings.findChildViewById(rootView, id);
            if (novelAuthor == null) {
                break missingId;
            }

            id = R.id.novel_cover;
            // A view found under novel_cover that is not a ShapeableImageView fails with
            // ClassCastException at this assignment instead of the missing-view message.
            ShapeableImageView novelCover =
                    ViewBindings.findChildViewById(rootView, id);
            if (novelCover == null) {
                break missingId;
            }

            id = R.id.novel_tags;
            TextView novelTags = ViewBindings.findChildViewById(rootView, id);
            if (novelTags == null) {
                break missingId;
            }

            id = R.id.novel_title;
            TextView novelTitle = ViewBindings.findChildViewById(rootView, id);
            if (novelTitle == null) {
                break missingId;
            }

            // The root cast assumes a FlexboxLayout top element; any other root throws
            // ClassCastException.
            return new ItemNovelEditorBinding((FlexboxLayout) rootView, novelAuthor, novelCover,
                    novelTags, novelTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
