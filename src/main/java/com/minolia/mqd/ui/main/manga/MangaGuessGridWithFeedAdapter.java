/*
 * Backs a "guess you like" grid whose adapter positions come from a flat rows list that mixes
 * manga items with two marker objects, one for the action row and one for the feed ad slot.
 * rebuildRows regenerates rows from the manga list whenever the items, the embedded listeners or
 * the SDK state change, and it places markers after every sixth manga. View type, holder and span
 * size all come from the row at a position, so markers span the full width while each manga takes
 * one cell. Feed slots request an ad when bound, and a per-holder sequence number drops results
 * that arrive after the holder was rebound.
 */
package com.minolia.mqd.ui.main.manga;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.databinding.ItemMangaCoverBinding;
import com.minolia.mqd.databinding.ItemMangaGridEmbeddedActionsBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * 猜你喜欢网格：每 {@link #MANGA_PER_FEED_SLOT} 部漫画后插入一个 GroMore 信息流广告占位（SDK 已启动时）。
 */
public final class MangaGuessGridWithFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** 每满此数量的漫画后插入一条信息流占位。 */
    static final int MANGA_PER_FEED_SLOT = 6;

    public interface OnMangaClickListener {
        void onMangaClick(@NonNull MangaCoverAdapter.Item item);
    }

    /**
     * One view type per row kind; the object in rows at a position decides which one is returned.
     */
    private static final int VIEW_TYPE_MANGA = 0;
    private static final int VIEW_TYPE_FEED = 1;
    private static final int VIEW_TYPE_ACTIONS = 2;

    /**
     * Read at click time rather than at bind time, so a newly set listener takes effect without
     * rebinding.
     */
    private OnMangaClickListener mangaClickListener;
    @Nullable
    private View.OnClickListener embeddedMoreClick;
    @Nullable
    private View.OnClickListener embeddedShuffleClick;

    private final List<MangaCoverAdapter.Item> mangas = new ArrayList<>();
    /**
     * Adapter positions index this list, not mangas; it holds Item objects plus the ActionSlot and
     * FeedSlot singletons.
     */
    private final List<Object> rows = new ArrayList<>();

    public void setOnMangaClickListener(@Nullable OnMangaClickListener l) {
        this.mangaClickListener = l;
    }

    /**
     * 两个监听都非空时，在网格内每 {@link #MANGA_PER_FEED_SLOT} 部漫画后插入操作行（更多 / 换一批），
     * 末尾不足一组时也追加一行；信息流占位按 SDK 状态追加在操作行之后。
     */
    public void setEmbeddedGridActions(@Nullable View.OnClickListener moreClick,
                                       @Nullable View.OnClickListener shuffleClick) {
        this.embeddedMoreClick = moreClick;
        this.embeddedShuffleClick = shuffleClick;
        rebuildRows();
        // Uses a full refresh because row positions shift when action rows appear or disappear.
        notifyDataSetChanged();
    }

    /**
     * Action rows are embedded only when both listeners are set; one listener alone embeds
     * nothing.
     */
    private boolean embedActions() {
        return embeddedMoreClick != null && embeddedShuffleClick != null;
    }

    /** 漫画数量（不含内嵌操作行与信息流占位）。 */
    public int getMangaCount() {
        return mangas.size();
    }

    public void setItems(@Nullable List<MangaCoverAdapter.Item> items) {
        mangas.clear();
        if (items != null) {
            mangas.addAll(items);
        }
        rebuildRows();
        notifyDataSetChanged();
    }

    public void appendItems(@Nullable List<MangaCoverAdapter.Item> more) {
        // Null or empty input returns without a refresh.
        if (more == null || more.isEmpty()) {
            return;
        }
        mangas.addAll(more);
        rebuildRows();
        notifyDataSetChanged();
    }

    /**
     * 按 {@link GroMoreAds#isSdkStarted()} 的当前状态重建行，行数变化时刷新列表。
     */
    public void refreshFeedSlotsIfSdkReady() {
        // Compares row counts before and after, so a refresh happens only when a change in SDK
        // state alters the number of feed slots.
        int beforeN = rows.size();
        rebuildRows();
        if (beforeN != rows.size()) {
            notifyDataSetChanged();
        }
    }

    private void rebuildRows() {
        rows.clear();
        // SDK state is read once per rebuild; if the SDK starts later, feed slots appear only
        // after another rebuild.
        boolean addFeed = GroMoreAds.isSdkStarted();
        boolean embed = embedActions();
        // With no mangas, no action or feed rows are emitted either.
        if (mangas.isEmpty()) {
            return;
        }
        for (int i = 0; i < mangas.size(); i++) {
            rows.add(mangas.get(i));
            // Example with both markers on and 13 mangas: six mangas, action, feed, six mangas,
            // action, feed, one manga, then a trailing action, 18 rows in all.
            if ((i + 1) % MANGA_PER_FEED_SLOT == 0) {
                if (embed) {
                    rows.add(ActionSlot.INSTANCE);
                }
                if (addFeed) {
                    rows.add(FeedSlot.INSTANCE);
                }
            }
        }
        // The trailing action row is added only for a partial last group; with 12 mangas, the
        // action row after manga 12 already closes the grid.
        if (embed && (mangas.size() % MANGA_PER_FEED_SLOT != 0)) {
            rows.add(ActionSlot.INSTANCE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object o = rows.get(position);
        if (o instanceof FeedSlot) {
            return VIEW_TYPE_FEED;
        }
        if (o instanceof ActionSlot) {
            return VIEW_TYPE_ACTIONS;
        }
        return VIEW_TYPE_MANGA;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ACTIONS) {
            ItemMangaGridEmbeddedActionsBinding b = ItemMangaGridEmbeddedActionsBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            // Full-width layout params, so the row fills the width once the span lookup gives it
            // all the columns.
            androidx.recyclerview.widget.GridLayoutManager.LayoutParams lp =
                    new androidx.recyclerview.widget.GridLayoutManager.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            b.getRoot().setLayoutParams(lp);
            return new ActionsHolder(b);
        }
        if (viewType == VIEW_TYPE_FEED) {
            // Feed slots start as bare padded containers, and the ad view is attached into them
            // later.
            FrameLayout fl = new FrameLayout(parent.getContext());
            fl.setLayoutParams(new androidx.recyclerview.widget.GridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Converts 4dp of padding to pixels, for example 12px at density 3.0.
            int pad = Math.round(4f * parent.getResources().getDisplayMetrics().density);
            fl.setPadding(pad, pad, pad, pad);
            return new FeedHolder(fl);
        }
        ItemMangaCoverBinding b = ItemMangaCoverBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new MangaHolder(b);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MangaHolder) {
            MangaCoverAdapter.Item item = (MangaCoverAdapter.Item) rows.get(position);
            MangaHolder h = (MangaHolder) holder;
            ItemMangaCoverBinding b = h.binding;
            // Title and tags hide only when both are null or empty, so a cover-only item shows no
            // text rows.
            boolean empty = (item.title == null || item.title.isEmpty())
                    && (item.tags == null || item.tags.isEmpty());
            b.itemTitle.setVisibility(empty ? View.GONE : View.VISIBLE);
            b.itemTags.setVisibility(empty ? View.GONE : View.VISIBLE);
            b.itemTitle.setText(item.title);
            b.itemTags.setText(item.tags);
            // A nonzero local resource id takes precedence over the image URL.
            if (item.coverResId != 0) {
                Glide.with(b.itemCover.getContext())
                        .load(item.coverResId)
                        .centerCrop()
                        .into(b.itemCover);
            } else {
                Glide.with(b.itemCover.getContext())
                        .load(item.imageUrl)
                        .centerCrop()
                        .into(b.itemCover);
            }
            h.itemView.setOnClickListener(v -> {
                // Clicks are dropped while no listener is set or the work id is negative; an id of
                // 0 still passes.
                if (mangaClickListener != null && item.workId >= 0) {
                    mangaClickListener.onMangaClick(item);
                }
            });
            return;
        }
        if (holder instanceof ActionsHolder) {
            ActionsHolder h = (ActionsHolder) holder;
            h.binding.mangaGridEmbedMore.setOnClickListener(embeddedMoreClick);
            h.binding.mangaGridEmbedShuffle.setOnClickListener(embeddedShuffleClick);
            return;
        }
        if (holder instanceof FeedHolder) {
            // Passes the current adapter position so that a late ad can check the holder still
            // sits there.
            bindFeedSlot((FeedHolder) holder, holder.getBindingAdapterPosition());
        }
    }

    private void bindFeedSlot(@NonNull FeedHolder holder, final int expectPos) {
        FrameLayout wrap = holder.container;
        // Clears any earlier ad first, so a rebound holder never shows the ad from its previous
        // position.
        wrap.removeAllViews();
        // A holder with no position, no Activity or an unstarted SDK stays empty.
        if (expectPos == RecyclerView.NO_POSITION) {
            return;
        }
        Activity act = activityFrom(wrap);
        if (act == null || !GroMoreAds.isSdkStarted()) {
            return;
        }
        // Each bind bumps the sequence, and the callback keeps its own copy so it can recognize
        // stale results.
        holder.bindSeq++;
        final long seq = holder.bindSeq;
        GroMoreAds.loadFeedAd(act, new GroMoreAds.FeedBinderCallback() {
            // Load errors and render failures leave the slot empty.
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onFeedRenderSuccess(TTFeedAd ad, View adView) {
                // Posted to the container's view queue so the attach runs on the UI thread.
                wrap.post(() -> {
                    // Drop stale results if the holder was rebound or moved meanwhile.
                    if (seq != holder.bindSeq) {
                        return;
                    }
                    if (holder.getBindingAdapterPosition() != expectPos) {
                        return;
                    }
                    // The ad is wrapped in a card whose corner radius matches the content grid.
                    int radius = GroMoreAds.contentGridCardRadiusPx(wrap.getContext());
                    GroMoreAds.attachAdViewInPageCard(wrap, adView, radius);
                });
            }

            @Override
            public void onFeedRenderFail(String msg) {
            }
        });
    }

    @androidx.annotation.Nullable
    private static Activity activityFrom(@NonNull View v) {
        // Unwraps at most one ContextWrapper level; deeper wrapping returns null, and the slot
        // then gets no ad.
        Context c = v.getContext();
        if (c instanceof Activity) {
            return (Activity) c;
        }
        if (c instanceof android.content.ContextWrapper) {
            Context base = ((android.content.ContextWrapper) c).getBaseContext();
            if (base instanceof Activity) {
                return (Activity) base;
            }
        }
        return null;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Removes the ad view on recycle so that a reused holder starts empty.
        if (holder instanceof FeedHolder) {
            ((FeedHolder) holder).container.removeAllViews();
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * 信息流、内嵌操作条各占整行；每部漫画占一格。
     */
    public void attachSpanSizeLookup(@NonNull GridLayoutManager grid, int spanCount) {
        // Feed and action rows take all spanCount columns while each manga takes one; with 3
        // columns, six mangas fill two rows before a full-width action row.
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = getItemViewType(position);
                return type == VIEW_TYPE_FEED || type == VIEW_TYPE_ACTIONS ? spanCount : 1;
            }
        });
    }

    /**
     * Singleton marker; only its type matters to getItemViewType.
     */
    private static final class FeedSlot {
        static final FeedSlot INSTANCE = new FeedSlot();

        private FeedSlot() {
        }
    }

    /**
     * Singleton marker for the embedded action row, matched by type in the same way.
     */
    private static final class ActionSlot {
        static final ActionSlot INSTANCE = new ActionSlot();

        private ActionSlot() {
        }
    }

    static final class ActionsHolder extends RecyclerView.ViewHolder {
        final ItemMangaGridEmbeddedActionsBinding binding;

        ActionsHolder(@NonNull ItemMangaGridEmbeddedActionsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    static final class MangaHolder extends RecyclerView.ViewHolder {
        final ItemMangaCoverBinding binding;

        MangaHolder(@NonNull ItemMangaCoverBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    static final class FeedHolder extends RecyclerView.ViewHolder {
        final FrameLayout container;

        /**
         * Incremented on every feed bind and compared again inside the posted ad callback.
         */
        long bindSeq;

        FeedHolder(@NonNull FrameLayout container) {
            super(container);
            this.container = container;
        }
    }
}
