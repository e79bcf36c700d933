/*
 * Binds a list of cover Items into cells that show the cover image, title and tags. An Item is
 * either a placeholder with a local drawable and workId -1, or a network entry with an id and an
 * image URL. Binding uses Glide for the drawable and CoverImageLoader for the URL. setItems
 * replaces the whole list, while appendItems adds a page with a ranged insert notice. Taps reach
 * the listener only for items with a non-negative workId.
 */
package com.minolia.mqd.ui.main.manga;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.minolia.mqd.databinding.ItemMangaCoverBinding;
import com.minolia.mqd.util.CoverImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 封面列表：封面 → 标题 → 标签。
 */
public class MangaCoverAdapter extends RecyclerView.Adapter<MangaCoverAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(Item item);
    }

    public static final class Item {
        /** {@link #workId} 为 {@code < 0} 时视为占位项，不触发点击。 */
        public final long workId;
        /** 字符串 id。 */
        public final String comicId;
        public final String title;
        public final String tags;
        public final String imageUrl;
        /** 传 0 则用网络图；非 0 则用本地资源。 */
        public final int coverResId;

        /**
         * Placeholder constructor: workId -1 makes taps do nothing, imageUrl is null, and
         * coverResId picks the local drawable.
         */
        public Item(String title, String tags, int coverResId) {
            this.workId = -1L;
            this.comicId = "";
            this.title = title;
            this.tags = tags;
            this.imageUrl = null;
            this.coverResId = coverResId;
        }

        /**
         * Delegates to the full constructor with an empty comicId.
         */
        public Item(long workId, String title, String tags, String imageUrl) {
            this(workId, "", title, tags, imageUrl);
        }

        public Item(long workId, String comicId, String title, String tags, String imageUrl) {
            this.workId = workId;
            // A null comicId is stored as an empty string, so callers can test isEmpty without
            // checking for null.
            this.comicId = comicId != null ? comicId : "";
            this.title = title;
            this.tags = tags;
            this.imageUrl = imageUrl;
            // A coverResId of 0 sends binding to the URL loader, even when imageUrl is null.
            this.coverResId = 0;
        }
    }
    private final List<Item> items = new ArrayList<>();
    @Nullable
    private OnItemClickListener itemClickListener;

    public void setItems(List<Item> list) {
        items.clear();
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    /** 在现有列表后追加。 */
    public void appendItems(List<Item> list) {
        // An empty or null page sends no notification.
        if (list == null || list.isEmpty()) {
            return;
        }
        // start is read before addAll so the notice covers only the new rows, e.g. 20 existing
        // rows plus 10 gives positions 20 to 29.
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemMangaCoverBinding b = ItemMangaCoverBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new Holder(b);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        final Item item = items.get(position);
        // Title and tags are hidden only when both are null or empty; if either has text, both
        // stay visible and the empty one shows blank.
        boolean hideMeta = (item.title == null || item.title.isEmpty())
                && (item.tags == null || item.tags.isEmpty());
        h.binding.itemTitle.setVisibility(hideMeta ? View.GONE : View.VISIBLE);
        h.binding.itemTags.setVisibility(hideMeta ? View.GONE : View.VISIBLE);
        h.binding.itemTitle.setText(item.title);
        h.binding.itemTags.setText(item.tags);
        // A non-zero drawable takes precedence over imageUrl.
        if (item.coverResId != 0) {
            Glide.with(h.itemView.getContext())
                    .load(item.coverResId)
                    .centerCrop()
                    .into(h.binding.itemCover);
        } else {
            CoverImageLoader.loadGridCover(h.binding.itemCover, item.imageUrl);
        }
        // The listener is read at click time, and placeholders with workId below 0 are ignored
        // even when a listener is set.
        h.itemView.setOnClickListener(v -> {
            OnItemClickListener l = itemClickListener;
            if (l != null && item.workId >= 0) {
                l.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ItemMangaCoverBinding binding;

        Holder(ItemMangaCoverBinding b) {
            super(b.getRoot());
            binding = b;
        }
    }
}
