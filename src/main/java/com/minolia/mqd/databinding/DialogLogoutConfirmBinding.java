/*
 * Wraps the dialog_logout_confirm layout, whose root is a FrameLayout, and exposes its cancel,
 * confirm, message and title views as final fields. Both inflate overloads end in bind. bind
 * resolves those four IDs in order and either constructs the binding or throws a
 * NullPointerException carrying the name of the first ID with no matching view.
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

/** 与 {@code R.layout.dialog_logout_confirm} 对应的强类型 {@link ViewBinding}。 */
public final class DialogLogoutConfirmBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView dialogLogoutCancel;

    /**
     * Typed as MaterialButton, unlike the other three TextView fields; a view of a different class
     * under this ID makes bind fail with ClassCastException rather than the missing-view error.
     */
    @NonNull
    public final MaterialButton dialogLogoutConfirm;

    @NonNull
    public final TextView dialogLogoutMessage;

    @NonNull
    public final TextView dialogLogoutTitle;

    /**
     * Private: only bind constructs instances, after checking each argument for null.
     */
    private DialogLogoutConfirmBinding(@NonNull FrameLayout rootView, @NonNull TextView dialogLogoutCancel, @NonNull MaterialButton dialogLogoutConfirm, @NonNull TextView dialogLogoutMessage, @NonNull TextView dialogLogoutTitle) {
        this.rootView = rootView;
        this.dialogLogoutCancel = dialogLogoutCancel;
        this.dialogLogoutConfirm = dialogLogoutConfirm;
        this.dialogLogoutMessage = dialogLogoutMessage;
        this.dialogLogoutTitle = dialogLogoutTitle;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogLogoutConfirmBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogLogoutConfirmBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_logout_confirm, parent, false);
        if (attachToParent) {
            // Done by hand because the inflate call above never attaches; parent must be non-null
            // when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any already inflated view tree, provided its root is a FrameLayout and the four IDs
     * exist beneath it.
     */
    @NonNull
    public static DialogLogoutConfirmBinding bind(@NonNull View rootView) {
        int id;
        // Example: if only dialog_logout_title is absent, the first three lookups succeed, then
        // the fourth sets id to R.id.dialog_logout_title and breaks, and the message reports that
        // ID.
        missingId: {
        id = R.id.dialog_logout_cancel;
        TextView dialogLogoutCancel = ViewBindings.findChildViewById(rootView, id);
        if (dialogLogoutCancel == null) {
            break missingId;
        }

        id = R.id.dialog_logout_confirm;
        MaterialButton dialogLogoutConfirm = ViewBindings.findChildViewById(rootView, id);
        if (dialogLogoutConfirm == null) {
            break missingId;
        }

        id = R.id.dialog_logout_message;
        TextView dialogLogoutMessage = ViewBindings.findChildViewById(rootView, id);
        if (dialogLogoutMessage == null) {
            break missingId;
        }

        id = R.id.dialog_logout_title;
        TextView dialogLogoutTitle = ViewBindings.findChildViewById(rootView, id);
        if (dialogLogoutTitle == null) {
            break missingId;
        }

        return new DialogLogoutConfirmBinding(
                (FrameLayout) rootView,
                dialogLogoutCancel,
                dialogLogoutConfirm,
                dialogLogoutMessage,
                dialogLogoutTitle);
        }

        // Only reachable by a break out of the block above.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
