/*
 * Glide transformation that scales a bitmap until it covers the requested size and anchors it to
 * the top edge. Overflow is cut from the bottom and evenly from both sides. The result is drawn
 * into a pooled bitmap. The cache key, equals and hashCode treat every instance as the same
 * transformation, so Glide can share cached results between them.
 */
package com.minolia.mqd.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 顶部对齐裁剪变换类，按比例缩放裁剪后贴齐输出区域上沿。
 */
public final class TopCropTransformation extends BitmapTransformation {

    /**
     * These bytes feed the disk cache key; changing the string makes earlier cached results
     * unreachable.
     */
    private static final String ID = "com.minolia.mqd.TopCrop";
    private static final byte[] ID_BYTES = ID.getBytes(StandardCharsets.UTF_8);

    @Override
    protected Bitmap transform(
            @NonNull BitmapPool pool,
            @NonNull Bitmap toTransform,
            int outWidth,
            int outHeight
    ) {
        // Degenerate sizes and exact size matches return the input itself, with no pool
        // allocation.
        if (toTransform.getWidth() <= 0 || toTransform.getHeight() <= 0 || outWidth <= 0 || outHeight <= 0) {
            return toTransform;
        }
        if (toTransform.getWidth() == outWidth && toTransform.getHeight() == outHeight) {
            return toTransform;
        }

        // Taking the larger ratio makes the scaled image cover both dimensions. Example: 1000x2000
        // into 500x500 gives max(0.5, 0.25) = 0.5, a 500x1000 image, dx 0 and dy 0, so the bottom
        // 500 px are cut.
        float scale = Math.max(
                outWidth / (float) toTransform.getWidth(),
                outHeight / (float) toTransform.getHeight()
        );
        float scaledWidth = toTransform.getWidth() * scale;
        float scaledHeight = toTransform.getHeight() * scale;
        float dx = (outWidth - scaledWidth) / 2f;
        // Cover scaling makes scaledHeight at least outHeight, so dy comes out 0. Example:
        // 2000x1000 into 500x500 gives scale 0.5, a 1000x500 image, dx -250 and dy 0, which
        // centers it horizontally.
        float dy = scaledHeight > outHeight ? 0f : (outHeight - scaledHeight) / 2f;

        // Falls back to ARGB_8888 when the source reports no config.
        Bitmap result = pool.get(outWidth, outHeight,
                toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        canvas.drawBitmap(toTransform, matrix,
                new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public boolean equals(Object o) {
        // Every instance counts as equal, matching the fixed cache key and hash code.
        return o instanceof TopCropTransformation;
    }

    @Override
    public int hashCode() {
        return 2081759494;
    }
}
