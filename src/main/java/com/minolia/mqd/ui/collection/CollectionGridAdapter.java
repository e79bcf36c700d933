/*
 * Backs the favorites grid with a list of Item rows. When that list is non-empty, edit mode is off
 * and the ad SDK has started, it adds one full-width footer at index items.size() that hosts a
 * feed ad. Selection is stored in each Item's mutable selected flag; check boxes, select-all,
 * edit-mode exit and removal change it and then notify the selection listener so the host can
 * update its buttons. Edit mode decides whether a tap toggles the check box or opens the item.
 * Whether the footer shows is worked out on every call, so a change in SDK state appears only
 * after a notify such as refreshFeedFooterIfSdkReady.
 */
package com.minolia.mqd.ui.collection;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.databinding.ItemCollectionCellBinding;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class CollectionGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType: favorite cell or ad footer.
     */
    private static final int VIEW_TYPE_CELL = 0;
    private static final int VIEW_TYPE_FEED = 1;

    @FunctionalInterface
    public interface OnItemOpenListener {
        void onOpen(Item item);
    }

    @FunctionalInterface
    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    /**
     * Null strings become "", so binding never sets null text; selected is the only mutable field
     * and is shared between the adapter and the cell's check box.
     */
    public static final class Item {
        public final long workId;
        public final String title;
        public final String tags;
        public final String coverUrl;
        public boolean selected;

        public Item(long workId, String title, String tags, String coverUrl) {
            this.workId = workId;
            this.title = title != null ? title : "";
            this.tags = tags != null ? tags : "";
            this.coverUrl = coverUrl != null ? coverUrl : "";
        }
    }

    private final List<Item> items = new ArrayList<>();
    private OnItemOpenListener openListener;
    private OnSelectionChangedListener selectionListener;
    private boolean editMode;

    /**
     * Copies the given list into the adapter's own list and resets edit mode; the items' selected
     * flags are kept as given and the selection listener is not called.
     */
    public void setItems(List<Item> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        editMode = false;
        notifyDataSetChanged();
    }

    /**
     * Does nothing if the mode is unchanged; leaving edit mode clears every selection, and the
     * rebind shows or hides every check box and the footer.
     */
    public void setEditMode(boolean enabled) {
        if (editMode == enabled) {
            return;
        }
        editMode = enabled;
        if (!enabled) {
            for (Item it : items) {
                it.selected = false;
            }
        }
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setOnItemOpenListener(OnItemOpenListener listener) {
        this.openListener = listener;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    /** 列表上「条目数」，不含末尾 Feed 占位格。 */
    public int getItemCountForDisplay() {
        return items.size();
    }

    /**
     * The footer can only be the last position: with 5 items, position 5 is the footer and
     * getItemCount returns 6.
     */
    public boolean isFeedPosition(int position) {
        return showFeedFooter() && position == items.size();
    }

    /**
     * Notifies only while the footer should show, so it adds a footer once the SDK has started.
     */
    public void refreshFeedFooterIfSdkReady() {
        if (showFeedFooter()) {
            notifyDataSetChanged();
        }
    }

    private boolean showFeedFooter() {
        return !items.isEmpty() && !editMode && GroMoreAds.isSdkStarted();
    }

    public void selectAll(boolean select) {
        for (Item it : items) {
            it.selected = select;
        }
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
    }

    /**
     * An empty list counts as not all selected, so the host keeps the select-all label.
     */
    public boolean isAllSelected() {
        if (items.isEmpty()) {
            return false;
        }
        for (Item it : items) {
            if (!it.selected) {
                return false;
            }
        }
        return true;
    }

    public int getSelectedCount() {
        int n = 0;
        for (Item it : items) {
            if (it.selected) {
                n++;
            }
        }
        return n;
    }

    /**
     * Ids of 0 or below are left out, so such rows can be selected but are never sent for
     * deletion.
     */
    public List<Long> getSelectedWorkIds() {
        List<Long> ids = new ArrayList<>();
        for (Item it : items) {
            if (it.selected && it.workId > 0) {
                ids.add(it.workId);
            }
        }
        return ids;
    }

    public void removeByWorkIds(List<Long> workIds) {
        if (workIds.isEmpty()) {
            return;
        }
        // A HashSet makes each membership check constant time; the remaining items are then all
        // deselected.
        HashSet<Long> remove = new HashSet<>(workIds);
        items.removeIf(it -> remove.contains(it.workId));
        for (Item it : items) {
            it.selected = false;
        }
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isFeedPosition(position) ? VIEW_TYPE_FEED : VIEW_TYPE_CELL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FEED) {
            FrameLayout fl = new FrameLayout(parent.getContext());
            int pad = Math.round(8f * parent.getResources().getDisplayMetrics().density);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT);
            fl.setLayoutParams(lp);
            fl.setPadding(pad, pad, pad, pad);
            return new FeedHolder(fl);
        }
        ItemCollectionCellBinding b = ItemCollectionCellBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new CellHolder(b);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FeedHolder) {
            bindFeedFooter((FeedHolder) holder, holder.getBindingAdapterPosition());
            return;
        }
        CellHolder cellHolder = (CellHolder) holder;
        // Cell positions map straight to items, because the footer always comes after them.
        Item item = items.get(position);
        cellHolder.binding.collectionCellTitle.setText(item.title);
        cellHolder.binding.collectionCellTags.setText(item.tags);
        Glide.with(cellHolder.itemView.getContext())
                .load(item.coverUrl)
                .centerCrop()
                .into(cellHolder.binding.collectionCellCover);

        cellHolder.binding.collectionCellCheck.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The old listener is removed before setChecked; otherwise a recycled view would fire the
        // previous item's listener and change that item's selected flag.
        cellHolder.binding.collectionCellCheck.setOnCheckedChangeListener(null);
        cellHolder.binding.collectionCellCheck.setChecked(item.selected);
        cellHolder.binding.collectionCellCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Checks that change outside edit mode do not alter the selection.
            if (!editMode) {
                return;
            }
            item.selected = isChecked;
            if (selectionListener != null) {
                selectionListener.onSelectionChanged();
            }
        });
        cellHolder.itemView.setOnClickListener(v -> {
            if (editMode) {
                // In edit mode a tap toggles the check box, which runs the listener above and
                // updates the item.
                cellHolder.binding.collectionCellCheck.toggle();
                return;
            }
            // Items whose workId is 0 or below never open.
            if (openListener != null && item.workId > 0) {
                openListener.onOpen(item);
            }
        });
    }

    /**
     * Each bind first clears the old ad and then raises bindSeq. A late callback from an earlier
     * load is dropped if the holder was rebound or moved in the meantime, so one container never
     * shows a stale ad. The attach is posted to the container's thread.
     */
    private void bindFeedFooter(FeedHolder holder, int bindingAdapterPosition) {
        FrameLayout container = holder.container;
        container.removeAllViews();
        if (bindingAdapterPosition == RecyclerView.NO_POSITION) {
            return;
        }
        Activity host = activityFrom(container);
        if (host == null) {
            return;
        }
        if (!GroMoreAds.isSdkStarted()) {
            return;
        }
        holder.bindSeq++;
        final long seq = holder.bindSeq;
        GroMoreAds.loadFeedAd(host, new GroMoreAds.FeedBinderCallback() {
            @Override
            public void onFeedRenderSuccess(TTFeedAd ad, View adView) {
                container.post(() -> {
                    if (seq != holder.bindSeq
                            || holder.getBindingAdapterPosition() != bindingAdapterPosition) {
                        return;
                    }
                    GroMoreAds.attachAdViewInPageCard(container, adView,
                            GroMoreAds.functionalPageCardRadiusPx(container.getContext()));
                });
            }

            @Override
            public void onError(int code, String message) {
                // 加载失败时不提示用户。
            }

            @Override
            public void onFeedRenderFail(String message) {
                // 渲染失败时不提示用户。
            }
        });
    }

    @Nullable
    private static Activity activityFrom(View v) {
        // Unwraps at most one ContextWrapper layer; deeper wrapping returns null and no ad is
        // loaded.
        Context c = v.getContext();
        if (c instanceof Activity) {
            return (Activity) c;
        }
        if (c instanceof ContextWrapper) {
            Context base = ((ContextWrapper) c).getBaseContext();
            if (base instanceof Activity) {
                return (Activity) base;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Adds 1 for the footer whenever showFeedFooter holds.
        return items.size() + (showFeedFooter() ? 1 : 0);
    }

    static final class FeedHolder extends RecyclerView.ViewHolder {
        final FrameLayout container;
        /**
         * Raised on each footer bind and compared with the value captured for each ad load.
         */
        long bindSeq;

        FeedHolder(FrameLayout container) {
            super(container);
            this.container = container;
        }
    }

    static final class CellHolder extends RecyclerView.ViewHolder {
        final ItemCollectionCellBinding binding;

        CellHolder(ItemCollectionCellBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
