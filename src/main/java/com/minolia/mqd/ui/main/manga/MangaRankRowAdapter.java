/*
 * Shows ranking rows in a RecyclerView, drawn from an adapter-owned list of immutable Item values.
 * setItems replaces the whole list and forces a full rebind. Each bind writes the badge text and
 * background, the title, the sub line and the tags, and loads the cover through Glide with center
 * crop. It also installs a click handler that passes the row's Item to the current Listener only
 * when its workId is positive.
 */
package com.minolia.mqd.ui.main.manga;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.minolia.mqd.databinding.ItemMangaRankRowBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜行：序号胶囊 + 封面 + 标题/副行/标签。
 */
public class MangaRankRowAdapter extends RecyclerView.Adapter<MangaRankRowAdapter.Holder> {

    public interface Listener {
        void onItemClick(@NonNull Item item);
    }

    /**
     * Immutable row data; only comicId is guaranteed non-null, and the other strings go to the
     * views as given.
     */
    public static final class Item {
        public final long workId;
        @NonNull
        public final String comicId;
        public final String rankLabel;
        public final String title;
        public final String authorLine;
        public final String tagsLine;
        public final String coverUrl;
        /**
         * Drawable resource id set as the image of the badge background view.
         */
        @DrawableRes
        public final int badgeBg;

        public Item(
                long workId,
                String comicId,
                String rankLabel,
                String title,
                String authorLine,
                String tagsLine,
                String coverUrl,
                @DrawableRes int badgeBg) {
            this.workId = workId;
            // A null comicId is stored as an empty string so the @NonNull contract holds.
            this.comicId = comicId != null ? comicId : "";
            this.rankLabel = rankLabel;
            this.title = title;
            this.authorLine = authorLine;
            this.tagsLine = tagsLine;
            this.coverUrl = coverUrl;
            this.badgeBg = badgeBg;
        }
    }

    private final List<Item> items = new ArrayList<>();
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * reach the adapter; a null argument just empties it.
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
        ItemMangaRankRowBinding b = ItemMangaRankRowBinding.inflate(
                LayoutInflater.from(parent.getContext()),
                parent,
                false);
        return new Holder(b);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Item item = items.get(position);
        holder.binding.rankBadge.setText(item.rankLabel);
        holder.binding.rankBadgeBg.setImageResource(item.badgeBg);
        holder.binding.rankTitle.setText(item.title);
        holder.binding.rankSub.setText(item.authorLine);
        holder.binding.rankTags.setText(item.tagsLine);
        Glide.with(holder.itemView.getContext())
                .load(item.coverUrl)
                .centerCrop()
                .into(holder.binding.rankCover);
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at click time, so setting it after binding still works; rows
            // with a workId of 0 or below ignore clicks.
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
        final ItemMangaRankRowBinding binding;

        Holder(ItemMangaRankRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
