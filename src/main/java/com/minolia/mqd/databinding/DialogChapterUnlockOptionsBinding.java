/*
 * Holds typed references to the views of the dialog_chapter_unlock_options layout, so callers can
 * reach them without repeated ID lookups. Both inflate overloads build the view tree from that
 * layout and hand its root to bind. bind finds each of twelve child views by ID, in a fixed order,
 * and passes them with the root to the private constructor. bind can also be used on its own for a
 * tree that was inflated elsewhere. If any required child is absent, bind stops at the first
 * missing one and throws a NullPointerException naming that ID, so a returned binding has every
 * field set.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.minolia.mqd.R;

/**
 * 与 {@code R.layout.dialog_chapter_unlock_options} 对应的强类型 {@link ViewBinding}。
 */
public final class DialogChapterUnlockOptionsBinding implements ViewBinding {

    /**
     * Root of the inflated layout, returned by getRoot; bind casts the given view to
     * MaterialCardView, so the layout's top-level element must be of that type.
     */
    @NonNull
    private final MaterialCardView rootView;

    /**
     * Each public field below is the view found under the root by the matching R.id; none is null
     * once construction succeeds, because bind throws before reaching the constructor if any
     * lookup fails.
     */
    @NonNull
    public final LinearLayout unlockDialogBody;

    @NonNull
    public final FrameLayout unlockDialogBtnAd;

    @NonNull
    public final TextView unlockDialogBtnAdPrefix;

    @NonNull
    public final TextView unlockDialogBtnAdSuffix;

    @NonNull
    public final TextView unlockDialogBtnVip;

    @NonNull
    public final ImageView unlockDialogBubbleBg;

    @NonNull
    public final ConstraintLayout unlockDialogBubbleHost;

    @NonNull
    public final TextView unlockDialogBubbleText;

    @NonNull
    public final ImageView unlockDialogHeaderHero;

    @NonNull
    public final ImageView unlockDialogMegaphone;

    @NonNull
    public final ConstraintLayout unlockDialogSeamRow;

    @NonNull
    public final FrameLayout unlockHeaderStrip;

    /**
     * Private so that instances come only from bind, which has already checked every view for
     * null.
     */
    private DialogChapterUnlockOptionsBinding(@NonNull MaterialCardView rootView, @NonNull LinearLayout unlockDialogBody, @NonNull FrameLayout unlockDialogBtnAd, @NonNull TextView unlockDialogBtnAdPrefix, @NonNull TextView unlockDialogBtnAdSuffix, @NonNull TextView unlockDialogBtnVip, @NonNull ImageView unlockDialogBubbleBg, @NonNull ConstraintLayout unlockDialogBubbleHost, @NonNull TextView unlockDialogBubbleText, @NonNull ImageView unlockDialogHeaderHero, @NonNull ImageView unlockDialogMegaphone, @NonNull ConstraintLayout unlockDialogSeamRow, @NonNull FrameLayout unlockHeaderStrip) {
        this.rootView = rootView;
        this.unlockDialogBody = unlockDialogBody;
        this.unlockDialogBtnAd = unlockDialogBtnAd;
        this.unlockDialogBtnAdPrefix = unlockDialogBtnAdPrefix;
        this.unlockDialogBtnAdSuffix = unlockDialogBtnAdSuffix;
        this.unlockDialogBtnVip = unlockDialogBtnVip;
        this.unlockDialogBubbleBg = unlockDialogBubbleBg;
        this.unlockDialogBubbleHost = unlockDialogBubbleHost;
        this.unlockDialogBubbleText = unlockDialogBubbleText;
        this.unlockDialogHeaderHero = unlockDialogHeaderHero;
        this.unlockDialogMegaphone = unlockDialogMegaphone;
        this.unlockDialogSeamRow = unlockDialogSeamRow;
        this.unlockHeaderStrip = unlockHeaderStrip;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    /**
     * Shorthand for the three-argument form with a null parent and no attaching, so the root gets
     * no layout params from a parent.
     */
    @NonNull
    public static DialogChapterUnlockOptionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passes parent to the inflater only so the root receives layout params generated from it, and
     * always passes false for attaching. Adding to the parent is done by hand afterwards so that
     * bind receives the layout's own root rather than the parent, which LayoutInflater returns
     * when it attaches.
     */
    @NonNull
    public static DialogChapterUnlockOptionsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_chapter_unlock_options, parent, false);
        // When attachToParent is true, parent must be non-null because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up the twelve children in declaration order and builds the binding; for a tree
     * inflated elsewhere, rootView must be the layout's MaterialCardView root.
     */
    @NonNull
    public static DialogChapterUnlockOptionsBinding bind(@NonNull View rootView) {
        // Set before each lookup so that, after a break, it still holds the ID that failed.
        int id;
        // Labelled block: any failed lookup breaks out to the error path below, while full success
        // returns from inside it. For example, if the body is found but unlock_dialog_btn_ad is
        // not, id equals R.id.unlock_dialog_btn_ad at the break, and that is the name reported.
        missingId: {
        id = R.id.unlock_dialog_body;
        LinearLayout unlockDialogBody = ViewBindings.findChildViewById(rootView, id);
        if (unlockDialogBody == null) {
            break missingId;
        }

        id = R.id.unlock_dialog_btn_ad;
        FrameLayout unlockDialogBtnAd = ViewBindings.findChildViewById(rootView, id);
        if (unlockDialogBtnAd == null) {
            break missingId;
        }

        id = R.id.unlock_dialog_btn_ad_prefix;
        TextView unlockDialogBtnAdPrefix = ViewBindings.findChildViewById(rootView, id);
        if (unlockDialogBtnAdPrefix == null) {
            break missingId;
        }

        id = R.id.unlock_dialog_btn_ad_suffix;
        TextView unlockDialogBtnAdSuffix = ViewBindings.findChildViewById(rootView, id);
        if (unlockDialogBtnAdSuffix == null) {
            break missingId;
        }

        id = R.id.unlock_dialog_btn_vip;
        TextView unlockDialogBtnVip = ViewBindings.findChildViewById(rootView, id);
        if (unlockDialogBtnVip == null) {
            break missingId;
        }

        id = R.id.unlock_dialog_bubble_bg;
        ImageView unlockDialogBubbleBg = ViewBindings.findChildViewById(rootView, id);
        if (unlockDialogBubbleBg == null) {
            break missingId;
        }

        id = R.id.unlock_dialog_bubble_host;
        ConstraintLayout unlockDialogBubbleHost = ViewBindings.findChildViewById(rootView, id);
        if (unlockDialogBubbleHost == null) {
            break missingId;
        }

        id = R.id.unlock_dialog_bubble_text;
        TextView unlockDialogBubbleText = ViewBindings.findChildViewById(rootView, id);
        if (unlockDialogBubbleText == null) {
            break missingId;
        }

        id = R.id.unlock_dialog_header_hero;
        ImageView unlockDialogHeaderHero = ViewBindings.findChildViewById(rootView, id);
        if (unlockDialogHeaderHero == null) {
            break missingId;
        }

        id = R.id.unlock_dialog_megaphone;
        ImageView unlockDialogMegaphone = ViewBindings.findChildViewById(rootView, id);
        if (unlockDialogMegaphone == null) {
            break missingId;
        }

        id = R.id.unlock_dialog_seam_row;
        ConstraintLayout unlockDialogSeamRow = ViewBindings.findChildViewById(rootView, id);
        if (unlockDialogSeamRow == null) {
            break missingId;
        }

        id = R.id.unlock_header_strip;
        FrameLayout unlockHeaderStrip = ViewBindings.findChildViewById(rootView, id);
        if (unlockHeaderStrip == null) {
            break missingId;
        }

        // All lookups passed; the cast throws ClassCastException if rootView is not a
        // MaterialCardView.
        return new DialogChapterUnlockOptionsBinding((MaterialCardView) rootView, unlockDialogBody,
                unlockDialogBtnAd, unlockDialogBtnAdPrefix, unlockDialogBtnAdSuffix,
                unlockDialogBtnVip, unlockDialogBubbleBg, unlockDialogBubbleHost,
                unlockDialogBubbleText, unlockDialogHeaderHero, unlockDialogMegaphone,
                unlockDialogSeamRow, unlockHeaderStrip);
        }

        // Reached only through a break; getResourceName turns the failed ID into a name of the
        // form package:id/entry for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
