/*
 * Gives typed access to the four child views of the dialog_collection_delete_confirm layout, whose
 * root is a FrameLayout. The inflate overloads create the tree from that layout and pass its root
 * to bind. bind resolves the cancel, confirm, message and title views by ID in that order, and
 * calls the private constructor only when all four are found. A missing view aborts binding with a
 * NullPointerException that names the first absent ID.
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
 * 与 {@code R.layout.dialog_collection_delete_confirm} 对应的强类型 {@link ViewBinding}。
 */
public final class DialogCollectionDeleteConfirmBinding implements ViewBinding {

    /**
     * Top-level view of the layout; the cast in bind requires it to be a FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView dialogCollectionDeleteCancel;

    /**
     * Typed as MaterialButton while cancel is a TextView; a view of another class under this ID
     * fails with ClassCastException at the assignment in bind, not with the missing-view error.
     */
    @NonNull
    public final MaterialButton dialogCollectionDeleteConfirm;

    @NonNull
    public final TextView dialogCollectionDeleteMessage;

    @NonNull
    public final TextView dialogCollectionDeleteTitle;

    private DialogCollectionDeleteConfirmBinding(@NonNull FrameLayout rootView, @NonNull TextView dialogCollectionDeleteCancel, @NonNull MaterialButton dialogCollectionDeleteConfirm, @NonNull TextView dialogCollectionDeleteMessage, @NonNull TextView dialogCollectionDeleteTitle) {
        this.rootView = rootView;
        this.dialogCollectionDeleteCancel = dialogCollectionDeleteCancel;
        this.dialogCollectionDeleteConfirm = dialogCollectionDeleteConfirm;
        this.dialogCollectionDeleteMessage = dialogCollectionDeleteMessage;
        this.dialogCollectionDeleteTitle = dialogCollectionDeleteTitle;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogCollectionDeleteConfirmBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent only supplies layout params during inflation; attaching is done separately by
     * addView, which needs a non-null parent when attachToParent is true.
     */
    @NonNull
    public static DialogCollectionDeleteConfirmBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_collection_delete_confirm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogCollectionDeleteConfirmBinding bind(@NonNull View rootView) {
        // Holds the ID of the lookup in progress, which is what the error message reports after a
        // break.
        int id;
        missingId: {
        id = R.id.dialog_collection_delete_cancel;
        TextView dialogCollectionDeleteCancel = ViewBindings.findChildViewById(rootView, id);
        if (dialogCollectionDeleteCancel == null) {
            break missingId;
        }

        id = R.id.dialog_collection_delete_confirm;
        MaterialButton dialogCollectionDeleteConfirm = ViewBindings.findChildViewById(rootView, id);
        if (dialogCollectionDeleteConfirm == null) {
            break missingId;
        }

        id = R.id.dialog_collection_delete_message;
        TextView dialogCollectionDeleteMessage = ViewBindings.findChildViewById(rootView, id);
        if (dialogCollectionDeleteMessage == null) {
            break missingId;
        }

        id = R.id.dialog_collection_delete_title;
        TextView dialogCollectionDeleteTitle = ViewBindings.findChildViewById(rootView, id);
        if (dialogCollectionDeleteTitle == null) {
            break missingId;
        }

        // Reached only when all four lookups returned views.
        return new DialogCollectionDeleteConfirmBinding((FrameLayout) rootView, dialogCollectionDeleteCancel, dialogCollectionDeleteConfirm, dialogCollectionDeleteMessage, dialogCollectionDeleteTitle);
        }

        // For example, with cancel and confirm present but the message view missing, the break
        // happens with id = R.id.dialog_collection_delete_message, and that resource name ends up
        // in the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
