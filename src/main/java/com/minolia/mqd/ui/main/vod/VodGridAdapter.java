/*
 * Feeds a RecyclerView grid of short-drama cards from an internal list that setItems replaces and
 * addItems extends page by page. Each bind sets the title, sets the actor text with a placeholder
 * when it is empty, and loads the cover through Glide with center crop. It also sets a click
 * listener that reports the bound Item. The listener field is read at click time, so it can be set
 * after items are bound.
 */
package com.minolia.mqd.ui.main.vod;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.minolia.mqd.databinding.ItemVodGridBinding;

import java.util.ArrayList;
import java.util.List;

/** 短剧网格：封面、标题、主演。 */
public class VodGridAdapter extends RecyclerView.Adapter<VodGridAdapter.Holder> {

    /**
     * The adapter keeps its own list; callers' lists are copied in, not held.
     */
    private final List<Item> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public void setItems(List<Item> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /** 追加一页数据，与现有列表合并 */
    public void addItems(List<Item> more) {
        if (more == null || more.isEmpty()) {
            return;
        }
        int start = items.size();
        items.addAll(more);
        // Only the appended range is announced, so cards already shown are not rebound; for
        // example, 20 existing items plus 10 more announce positions 20–29.
        notifyItemRangeInserted(start, more.size());
    }

    public int getDataCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemVodGridBinding binding = ItemVodGridBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new Holder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Item item = items.get(position);
        holder.binding.shortDramaTitle.setText(item.title);
        // Item turns a null actor into "", so isEmpty cannot throw; an empty actor shows the
        // placeholder text instead.
        String actor = item.actor.isEmpty() ? "暂无更新信息" : item.actor;
        holder.binding.shortDramaActor.setText(actor);
        Glide.with(holder.itemView.getContext())
                .load(item.coverUrl)
                .centerCrop()
                .into(holder.binding.shortDramaCover);
        // The listener captures the Item, not the position, so a click reports the item this card
        // was last bound to.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Item item);
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ItemVodGridBinding binding;

        Holder(ItemVodGridBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public static final class Item {
        public final long workId;
        public final String title;
        public final String actor;
        public final String coverUrl;
        public final String playUrl;

        /**
         * Null strings become "", so binding code can call string methods on every field without
         * null checks.
         */
        public Item(long workId, String title, String actor, String coverUrl, String playUrl) {
            this.workId = workId;
            this.title = title == null ? "" : title;
            this.actor = actor == null ? "" : actor;
            this.coverUrl = coverUrl == null ? "" : coverUrl;
            this.playUrl = playUrl == null ? "" : playUrl;
        }
    }
}
