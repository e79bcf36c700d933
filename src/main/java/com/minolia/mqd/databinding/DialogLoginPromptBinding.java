/*
 * Binds the dialog_login_prompt layout: a FrameLayout root holding cancel, confirm, message and
 * title views. inflate builds the tree and delegates to bind, which fetches each child by ID in
 * that order. bind fails fast with a NullPointerException naming the first view it cannot find;
 * otherwise it wraps the root and all four views in a new instance.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.minolia.mqd.R;

/**
 * 与 {@code R.layout.dialog_login_prompt} 对应的强类型 {@link ViewBinding}。
 */
public final class DialogLoginPromptBinding implements ViewBinding {

    /**
     * The FrameLayout at the top of the inflated layout, handed back unchanged by getRoot.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView dialogLoginPromptCancel;

    @NonNull
    public final MaterialButton dialogLoginPromptConfirm;

    @NonNull
    public final TextView dialogLoginPromptMessage;

    @NonNull
    public final TextView dialogLoginPromptTitle;

    private DialogLoginPromptBinding(@NonNull FrameLayout rootView, @NonNull TextView dialogLoginPromptCancel, @NonNull MaterialButton dialogLoginPromptConfirm, @NonNull TextView dialogLoginPromptMessage, @NonNull TextView dialogLoginPromptTitle) {
        this.rootView = rootView;
        this.dialogLoginPromptCancel = dialogLoginPromptCancel;
        this.dialogLoginPromptConfirm = dialogLoginPromptConfirm;
        this.dialogLoginPromptMessage = dialogLoginPromptMessage;
        this.dialogLoginPromptTitle = dialogLoginPromptTitle;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Same as calling the three-argument overload with no parent and attachToParent false, so the
     * root has no parent-derived layout params.
     */
    @NonNull
    public static DialogLoginPromptBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogLoginPromptBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching, so it returns the layout root itself;
        // attaching, if asked for, happens on the next lines.
        View root = inflater.inflate(R.layout.dialog_login_prompt, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogLoginPromptBinding bind(@NonNull View rootView) {
        int id;
        // Breaking out of this block skips the return and lands on the exception path, with id
        // left at the failed lookup.
        missingId: {
        id = R.id.dialog_login_prompt_cancel;
        TextView dialogLoginPromptCancel = ViewBindings.findChildViewById(rootView, id);
        if (dialogLoginPromptCancel == null) {
            break missingId;
        }

        id = R.id.dialog_login_prompt_confirm;
        MaterialButton dialogLoginPromptConfirm = ViewBindings.findChildViewById(rootView, id);
        if (dialogLoginPromptConfirm == null) {
            break missingId;
        }

        id = R.id.dialog_login_prompt_message;
        TextView dialogLoginPromptMessage = ViewBindings.findChildViewById(rootView, id);
        if (dialogLoginPromptMessage == null) {
            break missingId;
        }

        id = R.id.dialog_login_prompt_title;
        TextView dialogLoginPromptTitle = ViewBindings.findChildViewById(rootView, id);
        if (dialogLoginPromptTitle == null) {
            break missingId;
        }

        // The cast requires the bound root to be a FrameLayout.
        return new DialogLoginPromptBinding((FrameLayout) rootView, dialogLoginPromptCancel, dialogLoginPromptConfirm, dialogLoginPromptMessage, dialogLoginPromptTitle);
        }

        // Turns the numeric ID into its resource name so the message shows which view is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
