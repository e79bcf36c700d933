/*
 * Feeds a RecyclerView-based pager with a banner list that seems endless. getItemCount reports
 * many virtual pages, and toRealPosition folds each virtual position back onto the real list by
 * modulo. getStartPosition gives a virtual index in the middle that maps to the first slide, so
 * the user can page either way from it. Each bound page loads its slide image with Glide, using
 * the crossfade time given at construction. Clicks pass the slide and its real index to whichever
 * listener is set when the tap happens.
 */
package com.minolia.mqd.ui.main.manga;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.imageview.ShapeableImageView;
import com.minolia.mqd.databinding.ItemNovelBannerBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部 Banner 无限轮播：大量虚拟条目循环。
 */
public final class BannerLoopPagerAdapter extends RecyclerView.Adapter<BannerLoopPagerAdapter.Holder> {

    public interface OnBannerSlideClickListener {
        void onClick(BannerSlide slide, int pageIndex);
    }

    /**
     * Multiplier for the virtual page count; with 5 slides the adapter reports 5 * 2000 * 2 =
     * 20000 pages.
     */
    private static final int LOOP_FACTOR = 2000;

    private final List<BannerSlide> items = new ArrayList<>();
    private final int imageCrossfadeMs;
    @Nullable
    private OnBannerSlideClickListener slideClickListener;

    public BannerLoopPagerAdapter(int imageCrossfadeMs) {
        this.imageCrossfadeMs = imageCrossfadeMs;
    }

    public void setOnSlideClickListener(@Nullable OnBannerSlideClickListener listener) {
        this.slideClickListener = listener;
    }

    public void setItems(@Nullable List<BannerSlide> slides) {
        items.clear();
        if (slides != null) {
            items.addAll(slides);
        }
        notifyDataSetChanged();
    }

    public int getRealCount() {
        return items.size();
    }

    /**
     * Maps a virtual position to a slide index, e.g. 12 with 5 slides gives 2. A negative input
     * wraps into range (-1 gives 4), and an empty list yields 0.
     */
    public int toRealPosition(int adapterPosition) {
        int size = items.size();
        if (size <= 0) {
            return 0;
        }
        int m = adapterPosition % size;
        return m < 0 ? m + size : m;
    }

    /**
     * Returns a middle page, rounded to a multiple of size, that maps to slide 0: with 5 slides it
     * is 10000 of 20000 pages. With zero or one slide there is no looping, so it starts at 0.
     */
    public int getStartPosition() {
        int size = items.size();
        if (size <= 1) {
            return 0;
        }
        int base = size * LOOP_FACTOR;
        int off = base % size;
        if (off != 0) {
            base += (size - off);
        }
        return base;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemNovelBannerBinding b = ItemNovelBannerBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new Holder(b.getRoot(), b.novelBannerImage);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // With no slides there is nothing to load; this also keeps items.get from running on an
        // empty list.
        if (items.isEmpty()) {
            return;
        }
        int real = toRealPosition(position);
        final BannerSlide slide = items.get(real);
        Glide.with(holder.imageView.getContext())
                .load(slide.imageUrl)
                .transition(DrawableTransitionOptions.withCrossFade(imageCrossfadeMs))
                .centerCrop()
                .into(holder.imageView);
        // The listener is read on each click rather than at bind time, so a later
        // setOnSlideClickListener also reaches views that are already bound. The index passed is
        // the real slide index, not the virtual position.
        holder.itemView.setOnClickListener(v -> {
            OnBannerSlideClickListener l = slideClickListener;
            if (l != null) {
                l.onClick(slide, real);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero or one slide turns looping off: the count equals the real size, so a single banner
        // cannot be swiped.
        int s = items.size();
        if (s <= 1) {
            return s;
        }
        return s * LOOP_FACTOR * 2;
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ShapeableImageView imageView;

        Holder(@NonNull View itemView, ShapeableImageView iv) {
            super(itemView);
            imageView = iv;
        }
    }
}
