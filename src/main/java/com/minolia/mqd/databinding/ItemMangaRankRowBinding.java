/*
 * Binds a ranking row with a FlexboxLayout root and six children: a badge text with its background
 * image, a cover image, and three text fields. inflate produces the view and passes it to bind.
 * bind resolves the six IDs in a fixed order and returns a binding only when every one resolves,
 * throwing on the first that does not. Callers get the row itself through getRoot and fill content
 * through the public fields.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.imageview.ShapeableImageView;
import com.minolia.mqd.R;

/** 漫画排行榜行的 ViewBinding，对应 R.layout.item_manga_rank_row */
public final class ItemMangaRankRowBinding implements ViewBinding {
    @NonNull private final FlexboxLayout rootView;

    @NonNull public final TextView rankBadge;

    @NonNull public final ImageView rankBadgeBg;

    @NonNull public final ShapeableImageView rankCover;

    @NonNull public final TextView rankSub;

    @NonNull public final TextView rankTags;

    @NonNull public final TextView rankTitle;

    private ItemMangaRankRowBinding(@NonNull FlexboxLayout rootView,
            @NonNull TextView rankBadge,
            @NonNull ImageView rankBadgeBg,
            @NonNull ShapeableImageView rankCover,
            @NonNull TextView rankSub,
            @NonNull TextView rankTags,
            @NonNull TextView rankTitle) {
        this.rootView = rootView;
        this.rankBadge = rankBadge;
        this.rankBadgeBg = rankBadgeBg;
        this.rankCover = rankCover;
        this.rankSub = rankSub;
        this.rankTags = rankTags;
        this.rankTitle = rankTitle;
    }

    @Override
    @NonNull
    public FlexboxLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMangaRankRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMangaRankRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The row is inflated unattached so that bind always gets the row root. A true
        // attachToParent needs a non-null parent, which then receives the row through addView.
        View root = inflater.inflate(R.layout.item_manga_rank_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMangaRankRowBinding bind(@NonNull View rootView) {
        // id is overwritten before each lookup, so whichever check breaks first leaves its own ID
        // for the error message. With rank_badge present but rank_badge_bg absent, the exception
        // names rank_badge_bg and the remaining four lookups are skipped.
        int id;
        missingId:
        {
            id = R.id.rank_badge;
            TextView rankBadge = ViewBindings.findChildViewById(rootView, id);
            if (rankBadge == null) {
                break missingId;
            }

            id = R.id.rank_badge_bg;
            ImageView rankBadgeBg = ViewBindings.findChildViewById(rootView, id);
            if (rankBadgeBg == null) {
                break missingId;
            }

            id = R.id.rank_cover;
            // The generic lookup result is cast to the local variable's type. A view with this ID
            // that is not a ShapeableImageView therefore fails with ClassCastException rather than
            // the missing-view error.
            ShapeableImageView rankCover =
                    ViewBindings.findChildViewById(rootView, id);
            if (rankCover == null) {
                break missingId;
            }

            id = R.id.rank_sub;
            TextView rankSub = ViewBindings.findChildViewById(rootView, id);
            if (rankSub == null) {
                break missingId;
            }

            id = R.id.rank_tags;
            TextView rankTags = ViewBindings.findChildViewById(rootView, id);
            if (rankTags == null) {
                break missingId;
            }

            id = R.id.rank_title;
            TextView rankTitle = ViewBindings.findChildViewById(rootView, id);
            if (rankTitle == null) {
                break missingId;
            }

            // Reached only after all six lookups succeed. The root cast throws ClassCastException
            // if the layout root is not a FlexboxLayout.
            return new ItemMangaRankRowBinding((FlexboxLayout) rootView, rankBadge, rankBadgeBg,
                    rankCover, rankSub, rankTags, rankTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
