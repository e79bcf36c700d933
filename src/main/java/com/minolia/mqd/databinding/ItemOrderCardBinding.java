/*
 * Binds an order card whose FlexboxLayout root holds five TextViews: amount, number, status, time
 * and title. inflate builds the card and always delegates to bind. bind checks the five IDs in
 * order and constructs the binding only when each resolves, so callers can set text on every field
 * without null checks. A missing child produces a NullPointerException naming its resource.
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
import com.minolia.mqd.R;

/** 订单卡片的 ViewBinding，对应 R.layout.item_order_card */
public final class ItemOrderCardBinding implements ViewBinding {
    @NonNull private final FlexboxLayout rootView;

    @NonNull public final TextView orderAmount;

    @NonNull public final TextView orderNo;

    @NonNull public final TextView orderStatus;

    @NonNull public final TextView orderTime;

    @NonNull public final TextView orderTitle;

    private ItemOrderCardBinding(@NonNull FlexboxLayout rootView,
            @NonNull TextView orderAmount,
            @NonNull TextView orderNo,
            @NonNull TextView orderStatus,
            @NonNull TextView orderTime,
            @NonNull TextView orderTitle) {
        this.rootView = rootView;
        this.orderAmount = orderAmount;
        this.orderNo = orderNo;
        this.orderStatus = orderStatus;
        this.orderTime = orderTime;
        this.orderTitle = orderTitle;
    }

    @Override
    @NonNull
    public FlexboxLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemOrderCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemOrderCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The card is inflated unattached so that bind gets its root, and it is then added to the
        // parent only on request. That case requires a non-null parent.
        View root = inflater.inflate(R.layout.item_order_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemOrderCardBinding bind(@NonNull View rootView) {
        // Every lookup first stores its ID in id, so the error path always names the lookup that
        // failed. With order_amount and order_no present but order_status absent, the third check
        // breaks and the message names order_status.
        int id;
        missingId:
        {
            id = R.id.order_amount;
            TextView orderAmount = ViewBindings.findChildViewById(rootView, id);
            if (orderAmount == null) {
                break missingId;
            }

            id = R.id.order_no;
            TextView orderNo = ViewBindings.findChildViewById(rootView, id);
            if (orderNo == null) {
                break missingId;
            }

            id = R.id.order_status;
            TextView orderStatus = ViewBindings.findChildViewById(rootView, id);
            if (orderStatus == null) {
                break missingId;
            }

            id = R.id.order_time;
            TextView orderTime = ViewBindings.findChildViewById(rootView, id);
            if (orderTime == null) {
                break missingId;
            }

            id = R.id.order_title;
            TextView orderTitle = ViewBindings.findChildViewById(rootView, id);
            if (orderTitle == null) {
                break missingId;
            }

            // Runs after all five lookups succeed. The root cast throws ClassCastException if the
            // layout root is not a FlexboxLayout.
            return new ItemOrderCardBinding((FlexboxLayout) rootView, orderAmount, orderNo,
                    orderStatus, orderTime, orderTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
