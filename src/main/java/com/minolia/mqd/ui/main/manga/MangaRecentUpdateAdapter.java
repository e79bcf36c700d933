/*
 * Shows recent-update rows in a RecyclerView, drawn from an adapter-owned list of immutable Item
 * values. setItems replaces the list and rebinds everything. Each bind fills in the title, the
 * meta line and the description, and loads the cover through Glide with center crop. Clicks reach
 * the Listener only for items with a positive workId.
 */
package com.minolia.mqd.ui.main.manga;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.minolia.mqd.databinding.ItemMangaRecentUpdateBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近更新列表项：封面 + 标题/更新信息/简介。
 */
public class MangaRecentUpdateAdapter extends RecyclerView.Adapter<MangaRecentUpdateAdapter.Holder> {

    public interface Listener {

        void onItemClick(@NonNull Item item);
    }

    public static final class Item {

        public final long workId;

        @NonNull
        public final String comicId;
        public final String title;
        public final String meta;
        /** 作品简介。 */
        public final String desc;
        public final String coverUrl;
        /** 漫画更新周：0=周一 … 6=周日；无法解析时为 -1。 */
        public final int updateWeekdayMon0;

        public Item(
                long workId,
                String comicId,
                String title,
                String meta,
                String desc,
                String coverUrl,
                int updateWeekdayMon0) {
            this.workId = workId;
            // A null comicId becomes an empty string so the @NonNull field holds.
            this.comicId = comicId != null ? comicId : "";
            this.title = title;
            this.meta = meta;
            this.desc = desc;
            this.coverUrl = coverUrl;
            // The weekday is kept on the item but not shown by this adapter.
            this.updateWeekdayMon0 = updateWeekdayMon0;
        }
    }

    private final List<Item> items = new ArrayList<>();

    private Listener listener;

    public void setListener(Listener l) {
        this.listener = l;
    }

    /**
     * Copies the entries into the adapter's list, and a null argument clears it; every call
     * triggers a full notifyDataSetChanged with no per-row diff.
     */
    public void setItems(List<Item> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemMangaRecentUpdateBinding b = ItemMangaRecentUpdateBinding.inflate(
                LayoutInflater.from(parent.getContext()),
                parent,
                false);
        return new Holder(b);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Item item = items.get(position);
        holder.binding.recentTitle.setText(item.title);
        holder.binding.recentMeta.setText(item.meta);
        holder.binding.recentDesc.setText(item.desc);
        Glide.with(holder.itemView.getContext())
                .load(item.coverUrl)
                .centerCrop()
                .into(holder.binding.recentCover);
        holder.itemView.setOnClickListener(v -> {
            // The listener is looked up at click time; items with a workId of 0 or below, such as
            // entries parsed without an id, do nothing.
            if (listener != null && item.workId > 0) {
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {

        final ItemMangaRecentUpdateBinding binding;

        Holder(ItemMangaRecentUpdateBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
