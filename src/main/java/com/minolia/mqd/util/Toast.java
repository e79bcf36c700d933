/*
 * Builds platform toasts with a custom bottom-centered layout. The class reuses the platform
 * class's name and copies its duration constants, so call sites can switch imports and keep
 * calling makeText followed by show. The resource-id overload resolves the string and delegates.
 */
package com.minolia.mqd.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.minolia.mqd.R;

/**
 * 与 {@link android.widget.Toast} 同名，使用底部居中的自定义布局样式。
 */
public final class Toast {

    public static final int LENGTH_SHORT = android.widget.Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = android.widget.Toast.LENGTH_LONG;

    private Toast() {
    }

    public static android.widget.Toast makeText(Context context, CharSequence text, int duration) {
        // Inflated without a parent because the toast window hosts the view.
        View v = LayoutInflater.from(context).inflate(R.layout.view_toast_bottom_hint, null, false);
        ((TextView) v.findViewById(R.id.toast_text)).setText(text);
        android.widget.Toast toast = new android.widget.Toast(context);
        toast.setDuration(duration);
        toast.setView(v);
        // 96 is a pixel offset up from the bottom edge and is not scaled by density.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 96);
        return toast;
    }

    public static android.widget.Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getString(resId), duration);
    }
}
