/*
 * Loads cover images with Glide at fixed decode sizes, so bitmaps match the on-screen slot rather
 * than the source size. Each public loader clears the target when the URL is null or blank.
 * Otherwise it applies shared options (size override, center crop, a preference for RGB_565,
 * automatic disk caching) plus a cross-fade whose length depends on the slot. Sizes are given in
 * dp and converted with the display density.
 */
package com.minolia.mqd.util;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * 为封面加载设置解码尺寸上限（RGB_565），减少网格与轮播滑动时的内存压力。
 */
public final class CoverImageLoader {

    private static final int GRID_CROSSFADE_MS = 150;
    private static final int BANNER_CARD_CROSSFADE_MS = 220;
    private static final int BANNER_BG_CROSSFADE_MS = 280;

    private CoverImageLoader() {}

    public static void loadGridCover(@NonNull ImageView target, @Nullable String url) {
        // Clearing cancels any pending request and drops the old image, so a recycled cell does
        // not keep showing the previous item's cover.
        if (isBlank(url)) {
            Glide.with(target).clear(target);
            return;
        }
        // Grid covers decode at 128x171 dp.
        Glide.with(target)
                .load(url)
                .apply(gridCoverOptions(target.getContext()))
                .transition(DrawableTransitionOptions.withCrossFade(GRID_CROSSFADE_MS))
                .into(target);
    }

    /**
     * 书城顶栏卡片封面：按 140x186dp 解码。
     */
    public static void loadNovelBannerCard(@NonNull ImageView target, @Nullable String url) {
        if (isBlank(url)) {
            Glide.with(target).clear(target);
            return;
        }
        Context ctx = target.getContext();
        int w = dp(ctx, 140);
        int h = dp(ctx, 186);
        Glide.with(target)
                .load(url)
                .apply(baseOptions(w, h))
                .transition(DrawableTransitionOptions.withCrossFade(BANNER_CARD_CROSSFADE_MS))
                .into(target);
    }

    /**
     * 书城顶栏底图：按屏幕宽度与 240dp 横幅高度解码。
     */
    public static void loadNovelBannerBackground(@NonNull ImageView target, @Nullable String url) {
        if (isBlank(url)) {
            Glide.with(target).clear(target);
            return;
        }
        Context ctx = target.getContext();
        // Screen width is already in pixels and is not converted.
        int w = ctx.getResources().getDisplayMetrics().widthPixels;
        int h = dp(ctx, 240);
        Glide.with(target)
                .load(url)
                .apply(baseOptions(w, h))
                .transition(DrawableTransitionOptions.withCrossFade(BANNER_BG_CROSSFADE_MS))
                .into(target);
    }

    private static RequestOptions gridCoverOptions(Context ctx) {
        return baseOptions(dp(ctx, 128), dp(ctx, 171));
    }

    private static RequestOptions baseOptions(int width, int height) {
        // The override fixes the decode size. RGB_565 uses 2 bytes per pixel instead of 4 and is
        // only a preference Glide may decline.
        return new RequestOptions()
                .override(width, height)
                .centerCrop()
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    }

    private static int dp(Context ctx, int dp) {
        float d = ctx.getResources().getDisplayMetrics().density;
        // Example: at density 2.75, 140 dp becomes 385 px and 171 dp becomes round(470.25) = 470
        // px.
        return Math.round(dp * d);
    }

    private static boolean isBlank(@Nullable String url) {
        // Whitespace-only strings count as blank.
        return url == null || url.trim().isEmpty();
    }
}
