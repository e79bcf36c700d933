/*
 * Shows search rows as cards in a RecyclerView, each with rank, title, tags and cover. Callers
 * build immutable Item values and pass them to setItems, and each row is bound into an inflated
 * item layout through Holder. A cover frame size given to the constructor is applied to every
 * holder it creates. Clicks go to whichever listener was registered when the row was last bound.
 */
package com.minolia.mqd.ui.search;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.minolia.mqd.databinding.ItemHotSearchBinding;

import java.util.ArrayList;
import java.util.List;

public final class HotSearchAdapter extends RecyclerView.Adapter<HotSearchAdapter.Holder> {

    public static final class Item {
        public final long workId;
        public final String comicId;
        public final String rank;
        public final String title;
        public final String tags;
        public final String coverUrl;

        /**
         * Null strings become empty, so bind can set text and call isEmpty on coverUrl without
         * null checks. workId is stored as given, so a missing id of 0 reaches click handlers
         * unchanged.
         */
        public Item(long workId, String comicId, String rank, String title, String tags, String coverUrl) {
            this.workId = workId;
            this.comicId = comicId != null ? comicId : "";
            this.rank = rank != null ? rank : "";
            this.title = title != null ? title : "";
            this.tags = tags != null ? tags : "";
            this.coverUrl = coverUrl != null ? coverUrl : "";
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Item item);
    }

    private final List<Item> items = new ArrayList<>();
    private OnItemClickListener listener;
    /** 封面框尺寸（px）；任一不大于 0 时保持布局默认尺寸。 */
    private final int coverFrameW;
    private final int coverFrameH;

    public HotSearchAdapter() {
        this(0, 0);
    }

    public HotSearchAdapter(int coverFrameWidthPx, int coverFrameHeightPx) {
        this.coverFrameW = coverFrameWidthPx;
        this.coverFrameH = coverFrameHeightPx;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen. Null simply empties the grid. The full change notification rebinds every visible
     * row.
     */
    public void setItems(List<Item> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemHotSearchBinding b =
                ItemHotSearchBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new Holder(b, coverFrameW, coverFrameH);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.bind(items.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        private final ItemHotSearchBinding binding;

        /**
         * The frame is resized only when both sizes are positive. The no-arg constructor passes 0
         * and 0, so its holders keep the frame size set in the layout.
         */
        Holder(ItemHotSearchBinding b, int coverFrameW, int coverFrameH) {
            super(b.getRoot());
            binding = b;
            if (coverFrameW > 0 && coverFrameH > 0) {
                ViewGroup.LayoutParams lp = binding.hotCoverFrame.getLayoutParams();
                lp.width = coverFrameW;
                lp.height = coverFrameH;
                binding.hotCoverFrame.setLayoutParams(lp);
            }
        }

        void bind(Item item, OnItemClickListener l) {
            binding.hotRank.setText(item.rank);
            binding.hotTitle.setText(item.title);
            binding.hotTags.setText(item.tags);
            // An empty URL clears the image, so a recycled holder does not keep showing the
            // previous row's cover.
            if (!item.coverUrl.isEmpty()) {
                Glide.with(binding.hotCover).load(item.coverUrl).centerCrop().into(binding.hotCover);
            } else {
                binding.hotCover.setImageDrawable(null);
            }
            // The listener is captured at each bind. One registered after rows are bound takes
            // effect only once those rows are rebound, and a null listener makes clicks do
            // nothing.
            binding.getRoot().setOnClickListener(v -> {
                if (l != null) {
                    l.onItemClick(item);
                }
            });
        }
    }
}
