/*
 * Shows a RecyclerView list of novel entries, each with a cover, title, tags and one byline line.
 * Callers replace the whole list through setItems, which copies the given items and redraws every
 * row. onBindViewHolder loads a drawable cover when one is set and otherwise passes the URL to
 * CoverImageLoader. Clicks reach the registered listener only for items whose workId is
 * non-negative.
 */
package com.minolia.mqd.ui.main.novel;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.minolia.mqd.databinding.ItemNovelEditorBinding;
import com.minolia.mqd.util.CoverImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 小说编辑部列表：每条含封面、标题、标签与作者（无作者时显示简介）。
 */
public class NovelEditorAdapter extends RecyclerView.Adapter<NovelEditorAdapter.Holder> {

    public static final class Item {
        public final long workId;
        public final String title;
        public final String tags;
        public final String author;
        public final String desc;
        public final String coverUrl;
        @DrawableRes
        public final int coverResId;

        /**
         * Entry backed by a drawable cover: workId is -1, so its row ignores clicks, and coverUrl
         * stays null.
         */
        public Item(String title, String tags, String author, String desc, @DrawableRes int coverResId) {
            this.workId = -1;
            this.title = title;
            this.tags = tags;
            this.author = author;
            this.desc = desc;
            this.coverUrl = null;
            this.coverResId = coverResId;
        }

        /** 服务端列表项（无作者字段） */
        public Item(long workId, String title, String tags, String desc, String coverUrl) {
            // Passes an empty author, so the byline falls back to desc.
            this(workId, title, tags, "", desc, coverUrl);
        }

        public Item(long workId, String title, String tags, String author, String desc, String coverUrl) {
            this.workId = workId;
            this.title = title;
            this.tags = tags;
            // Null author and desc become empty strings here, so only the drawable constructor can
            // leave desc null.
            this.author = author == null ? "" : author;
            this.desc = desc == null ? "" : desc;
            this.coverUrl = coverUrl;
            // A coverResId of 0 makes onBindViewHolder load coverUrl instead of a drawable.
            this.coverResId = 0;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Item item);
    }

    private final List<Item> items = new ArrayList<>();
    @Nullable
    private OnItemClickListener itemClickListener;

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen until the next call. A null list empties the adapter, and every row is redrawn.
     */
    public void setItems(List<Item> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemNovelEditorBinding binding = ItemNovelEditorBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new Holder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Item item = items.get(position);
        holder.binding.novelTitle.setText(item.title);
        holder.binding.novelTags.setText(item.tags);
        String byline;
        // The byline is the trimmed author when it is not blank, otherwise the trimmed desc. For
        // example, author "  " with desc " abc " shows "abc".
        if (item.author != null && !item.author.trim().isEmpty()) {
            byline = item.author.trim();
        } else if (item.desc != null) {
            byline = item.desc.trim();
        } else {
            byline = "";
        }
        holder.binding.novelAuthor.setText(byline);
        // A non-zero resource id takes priority over coverUrl.
        if (item.coverResId != 0) {
            Glide.with(holder.itemView.getContext()).load(item.coverResId).centerCrop().into(holder.binding.novelCover);
        } else {
            CoverImageLoader.loadGridCover(holder.binding.novelCover, item.coverUrl);
        }
        // The listener field is read at click time, so a listener set after binding still applies.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null && item.workId >= 0) {
                itemClickListener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ItemNovelEditorBinding binding;

        Holder(@NonNull ItemNovelEditorBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
