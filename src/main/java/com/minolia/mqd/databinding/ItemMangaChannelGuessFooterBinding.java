/*
 * Wraps a layout whose root is itself a TextView in a typed binding. inflate builds the view and
 * hands it to bind, which casts the root and stores that same object in both fields, so getRoot
 * and mangaChannelGuessYouLikeFooter always return one view.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.minolia.mqd.R;

/**
 * 漫画频道「猜你喜欢」底部条的 ViewBinding。
 *
 * <p>仅是对原生 TextView 的强类型包装。</p>
 */
public final class ItemMangaChannelGuessFooterBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView mangaChannelGuessYouLikeFooter;

    private ItemMangaChannelGuessFooterBinding(@NonNull TextView rootView,
            @NonNull TextView mangaChannelGuessYouLikeFooter) {
        this.rootView = rootView;
        this.mangaChannelGuessYouLikeFooter = mangaChannelGuessYouLikeFooter;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMangaChannelGuessFooterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMangaChannelGuessFooterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attachToRoot false lets it supply layout params but returns the
        // inflated root instead of the parent, which is the view bind needs. When attachToParent
        // is true, the parent must be non-null because it is added here explicitly.
        View root = inflater.inflate(R.layout.item_manga_channel_guess_footer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMangaChannelGuessFooterBinding bind(@NonNull View rootView) {
        // @NonNull is not checked at runtime, so a null root is turned into an exception naming
        // the argument here.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // 单视图：根视图即字段本身。
        TextView titleView = (TextView) rootView;
        return new ItemMangaChannelGuessFooterBinding(titleView, titleView);
    }
}
