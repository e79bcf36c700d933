/*
 * Binds the onboarding comic card, whose root is a MaterialCardView holding a cover image and tag
 * and title texts. inflate creates the card and routes it through bind. bind resolves the three
 * children by ID and returns a binding only when all exist; otherwise it throws with the first
 * missing resource name. The private root is exposed through getRoot for adding the card to a
 * container.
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

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.minolia.mqd.R;

/** 引导页漫画卡片的 ViewBinding，对应 R.layout.item_onboarding_comic */
public final class ItemOnboardingComicBinding implements ViewBinding {
    @NonNull private final MaterialCardView rootView;

    @NonNull public final ShapeableImageView onboardingComicCover;

    @NonNull public final TextView onboardingComicTags;

    @NonNull public final TextView onboardingComicTitle;

    private ItemOnboardingComicBinding(@NonNull MaterialCardView rootView,
            @NonNull ShapeableImageView onboardingComicCover,
            @NonNull TextView onboardingComicTags,
            @NonNull TextView onboardingComicTitle) {
        this.rootView = rootView;
        this.onboardingComicCover = onboardingComicCover;
        this.onboardingComicTags = onboardingComicTags;
        this.onboardingComicTitle = onboardingComicTitle;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemOnboardingComicBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemOnboardingComicBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached makes the returned view the card itself rather than the parent. A
        // true attachToParent then requires a non-null parent for addView.
        View root = inflater.inflate(R.layout.item_onboarding_comic, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemOnboardingComicBinding bind(@NonNull View rootView) {
        // id mirrors the lookup in progress, so the error names the first absent child. If
        // onboarding_comic_tags is missing, the break leaves that ID, and onboarding_comic_title
        // is never searched for.
        int id;
        missingId:
        {
            id = R.id.onboarding_comic_cover;
            ShapeableImageView onboardingComicCover =
                    ViewBindings.findChildViewById(rootView, id);
            if (onboardingComicCover == null) {
                break missingId;
            }

            id = R.id.onboarding_comic_tags;
            TextView onboardingComicTags = ViewBindings.findChildViewById(rootView, id);
            if (onboardingComicTags == null) {
                break missingId;
            }

            id = R.id.onboarding_comic_title;
            TextView onboardingComicTitle = ViewBindings.findChildViewById(rootView, id);
            if (onboardingComicTitle == null) {
                break missingId;
            }

            // Only reached with all three children found. The cast throws ClassCastException if
            // the layout root is not a MaterialCardView.
            return new ItemOnboardingComicBinding((MaterialCardView) rootView,
                    onboardingComicCover, onboardingComicTags, onboardingComicTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
