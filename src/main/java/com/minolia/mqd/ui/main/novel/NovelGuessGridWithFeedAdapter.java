/*
 * Shows a "guess you like" novel grid in which feed ads sit in rows that span the full width.
 * novels holds the data, and rows is built from it: a FeedSlot marker follows every
 * SysConfig.novelFeedAdInterval-th novel, and with leadWithFeed one also comes first, but only
 * while the ad SDK has started and the VIP book flag is off. Ads load only when the host has
 * called attachScrollHost and reports scrolling through onParentScrollChanged. Each pass starts at
 * most one request, for a FeedHolder inside the viewport plus a preload margin. Loaded ad views
 * are cached by slot index, and failed slots wait out a cooldown. feedGeneration and each holder's
 * bindSeq make callbacks that arrive after a reset or a rebind do nothing.
 */
package com.minolia.mqd.ui.main.novel;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseLongArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.config.SysConfig;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.databinding.ItemMangaCoverBinding;
import com.minolia.mqd.ui.main.manga.MangaCoverAdapter;
import com.minolia.mqd.util.CoverImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 「猜你喜欢」小说网格；信息流广告单独占满一行（见 {@link #attachSpanSizeLookup}）。
 * 信息流按可见区域限量加载。
 */
public final class NovelGuessGridWithFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** 限制同时发起的信息流请求数量 */
    private static final int MAX_ADAPTER_FEED_LOADS = 1;

    /**
     * Extra distance above and below the viewport in which a feed slot still counts as visible.
     * For example, 160 dp at density 2.0 gives 320 px.
     */
    private static final int FEED_PRELOAD_DP = 160;

    /**
     * After an error or a render failure, the same slot is not requested again for 45 seconds.
     */
    private static final long FEED_LOAD_FAIL_COOLDOWN_MS = 45_000L;

    private static final int VIEW_TYPE_NOVEL = 0;
    private static final int VIEW_TYPE_FEED = 1;

    /**
     * The application context is used only to read preferences, so the adapter never holds the
     * activity through this field.
     */
    private final Context appCtx;
    private final float density;
    /**
     * Every adapter position indexes rows, which are novels with FeedSlot markers mixed in. novels
     * alone is the data returned by getDataCount and snapshotNovelItems.
     */
    private final List<MangaCoverAdapter.Item> novels = new ArrayList<>();
    private final List<Object> rows = new ArrayList<>();

    /**
     * All three maps are keyed by slot index, meaning the number of FeedSlot rows before a slot,
     * not by adapter position.
     */
    private final SparseArray<CachedFeed> feedCache = new SparseArray<>();
    private final SparseBooleanArray feedSlotLoading = new SparseBooleanArray();
    private final SparseLongArray feedSlotFailUntil = new SparseLongArray();

    @Nullable
    private MangaCoverAdapter.OnItemClickListener itemClickListener;

    /**
     * The NestedScrollView's scroll offset and height decide visibility, and listHost supplies the
     * attached children. If either is null, no ad is ever requested.
     */
    @Nullable
    private NestedScrollView scrollHost;
    @Nullable
    private RecyclerView listHost;

    /**
     * Number of requests issued but not yet finished. It is reset to 0 by clearFeedCache.
     */
    private int adapterFeedLoadsInFlight;

    /** Bumped by clearFeedCache; callbacks from an earlier generation are ignored. */
    private int feedGeneration;

    /**
     * Applies only in rebuildRows. Appended pages never add a leading slot.
     */
    private final boolean leadWithFeed;

    public NovelGuessGridWithFeedAdapter(@NonNull Context context) {
        this(context, true);
    }

    /** @param leadWithFeed false 时列表首位不插入信息流广告行 */
    public NovelGuessGridWithFeedAdapter(@NonNull Context context, boolean leadWithFeed) {
        this.appCtx = context.getApplicationContext();
        this.density = context.getResources().getDisplayMetrics().density;
        this.leadWithFeed = leadWithFeed;
    }

    public void attachScrollHost(@Nullable NestedScrollView scrollHost, @Nullable RecyclerView listHost) {
        this.scrollHost = scrollHost;
        this.listHost = listHost;
    }

    public void setOnItemClickListener(@Nullable MangaCoverAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * A full replacement drops cached ads and starts a new generation before the rows are rebuilt,
     * because slot indices may no longer match the same ads.
     */
    public void setItems(@Nullable List<MangaCoverAdapter.Item> data) {
        novels.clear();
        if (data != null) {
            novels.addAll(data);
        }
        clearFeedCache();
        rebuildRows();
        notifyDataSetChanged();
        scheduleFeedVisibilityCheck();
    }

    /** 上拉加载：仅追加新数据，不清空已显示的信息流 */
    public void appendItems(@Nullable List<MangaCoverAdapter.Item> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // New rows only go at the end, so only the inserted range is notified, and existing slot
        // indices and cached ads stay valid.
        int oldRowCount = rows.size();
        int oldNovelCount = novels.size();
        novels.addAll(data);
        appendRowsForNewNovels(oldNovelCount);
        int insertedRows = rows.size() - oldRowCount;
        if (insertedRows > 0) {
            notifyItemRangeInserted(oldRowCount, insertedRows);
        }
        scheduleFeedVisibilityCheck();
    }

    /**
     * Uses absolute novel indices, so the interval carries on across pages. For example, with an
     * interval of 4 and 6 novels already shown, appending 3 adds a slot after the 8th novel only.
     */
    private void appendRowsForNewNovels(int beforeCount) {
        boolean feedReady = shouldInsertFeedAds();
        // Math.max guards against an interval of 0 or below, which would otherwise divide by zero
        // in the modulo.
        int every = Math.max(1, SysConfig.novelFeedAdInterval);
        for (int i = beforeCount; i < novels.size(); i++) {
            rows.add(novels.get(i));
            if (feedReady && (i + 1) % every == 0) {
                rows.add(FeedSlot.INSTANCE);
            }
        }
    }

    /**
     * Checked again on every rebuild or append, so the SDK starting later or the VIP flag changing
     * takes effect on the next one.
     */
    private boolean shouldInsertFeedAds() {
        return GroMoreAds.isSdkStarted() && !new AppPreferences(appCtx).isVipBookActive();
    }

    public int getDataCount() {
        return novels.size();
    }

    /** 返回当前小说列表的副本 */
    @NonNull
    public List<MangaCoverAdapter.Item> snapshotNovelItems() {
        return new ArrayList<>(novels);
    }

    /** 重建行；SDK 就绪后行数变化时刷新列表，使信息流占位出现 */
    public void refreshFeedSlotsIfSdkReady() {
        // When the row count changes, slot indices shift, so the cache is cleared and every row is
        // redrawn. Otherwise only a visibility pass is scheduled.
        int oldSize = rows.size();
        rebuildRows();
        if (oldSize != rows.size()) {
            clearFeedCache();
            notifyDataSetChanged();
            scheduleFeedVisibilityCheck();
        } else {
            scheduleFeedVisibilityCheck();
        }
    }

    /** 外部滚动容器滚动后调用，加载刚进入预加载窗口的信息流 */
    public void onParentScrollChanged() {
        maybeLoadVisibleFeeds();
    }

    /**
     * Posting to the list runs the check after pending layout, once the children reflect the
     * current rows.
     */
    private void scheduleFeedVisibilityCheck() {
        if (listHost != null) {
            listHost.post(this::onParentScrollChanged);
        }
    }

    /**
     * Sets the in-flight count to 0 even while requests are pending. Their callbacks carry the old
     * generation and are ignored, so the counter is not decremented twice.
     */
    private void clearFeedCache() {
        feedCache.clear();
        feedSlotLoading.clear();
        feedSlotFailUntil.clear();
        adapterFeedLoadsInFlight = 0;
        feedGeneration++;
    }

    /**
     * A leading slot is added only when there is at least one novel, so an empty list has no rows
     * at all.
     */
    private void rebuildRows() {
        rows.clear();
        boolean feedReady = shouldInsertFeedAds();
        int every = Math.max(1, SysConfig.novelFeedAdInterval);
        if (leadWithFeed && feedReady && !novels.isEmpty()) {
            rows.add(FeedSlot.INSTANCE);
        }
        for (int i = 0; i < novels.size(); i++) {
            rows.add(novels.get(i));
            if (feedReady && (i + 1) % every == 0) {
                rows.add(FeedSlot.INSTANCE);
            }
        }
    }

    /**
     * Counts FeedSlot rows before the position. For example, with rows [Feed, N, N, N, N, Feed],
     * position 5 gives 1. Returns -1 for a novel row or a position out of range. The cost grows
     * linearly with the position.
     */
    private int feedSlotIndexAt(int adapterPosition) {
        if (adapterPosition < 0 || adapterPosition >= rows.size()) {
            return -1;
        }
        if (!(rows.get(adapterPosition) instanceof FeedSlot)) {
            return -1;
        }
        int idx = 0;
        for (int i = 0; i < adapterPosition; i++) {
            if (rows.get(i) instanceof FeedSlot) {
                idx++;
            }
        }
        return idx;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof FeedSlot ? VIEW_TYPE_FEED : VIEW_TYPE_NOVEL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The feed container is built in code with grid layout params and starts collapsed to zero
        // height, so an empty slot takes no space.
        if (viewType == VIEW_TYPE_FEED) {
            FrameLayout container = new FrameLayout(parent.getContext());
            GridLayoutManager.LayoutParams lp = new GridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(lp);
            container.setMinimumHeight(0);
            container.setPadding(0, 0, 0, 0);
            collapseFeedContainer(container);
            return new FeedHolder(container);
        }
        ItemMangaCoverBinding binding = ItemMangaCoverBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new NovelHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NovelHolder) {
            MangaCoverAdapter.Item item = (MangaCoverAdapter.Item) rows.get(position);
            NovelHolder novelHolder = (NovelHolder) holder;
            // Title and tags are hidden only when both are empty. Either one alone keeps both
            // views visible.
            boolean noMeta = (item.title == null || item.title.isEmpty())
                    && (item.tags == null || item.tags.isEmpty());
            novelHolder.binding.itemTitle.setVisibility(noMeta ? View.GONE : View.VISIBLE);
            novelHolder.binding.itemTags.setVisibility(noMeta ? View.GONE : View.VISIBLE);
            novelHolder.binding.itemTitle.setText(item.title);
            novelHolder.binding.itemTags.setText(item.tags);
            if (item.coverResId != 0) {
                Glide.with(novelHolder.itemView.getContext()).load(item.coverResId).centerCrop()
                        .into(novelHolder.binding.itemCover);
            } else {
                CoverImageLoader.loadGridCover(novelHolder.binding.itemCover, item.imageUrl);
            }
            novelHolder.itemView.setOnClickListener(v -> {
                if (itemClickListener != null && item.workId >= 0) {
                    itemClickListener.onItemClick(item);
                }
            });
        } else if (holder instanceof FeedHolder) {
            bindFeedSlot((FeedHolder) holder, holder.getBindingAdapterPosition());
        }
    }

    /**
     * Removes any ad left from an earlier binding of this reused holder. A cached ad is attached
     * at once. Otherwise the slot stays collapsed and a visibility pass is queued, which may
     * request it.
     */
    private void bindFeedSlot(@NonNull FeedHolder holder, int adapterPosition) {
        FrameLayout container = holder.container;
        container.removeAllViews();
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int slotIdx = feedSlotIndexAt(adapterPosition);
        if (slotIdx < 0) {
            return;
        }
        holder.boundFeedSlot = slotIdx;
        holder.boundAdapterPosition = adapterPosition;

        CachedFeed cached = feedCache.get(slotIdx);
        if (cached != null) {
            expandFeedContainer(container);
            attachFeedView(container, cached.adView);
            return;
        }
        collapseFeedContainer(container);
        scheduleFeedVisibilityCheck();
    }

    /**
     * Walks listHost's attached children in order and stops as soon as one request has started.
     * Nothing happens before the scroll view has a height.
     */
    private void maybeLoadVisibleFeeds() {
        if (scrollHost == null || listHost == null || !GroMoreAds.isSdkStarted()) {
            return;
        }
        int scrollY = scrollHost.getScrollY();
        int scrollH = scrollHost.getHeight();
        if (scrollH <= 0) {
            return;
        }
        int margin = Math.round(FEED_PRELOAD_DP * density);
        int loadsStarted = 0;
        for (int i = 0; i < listHost.getChildCount() && loadsStarted < MAX_ADAPTER_FEED_LOADS; i++) {
            View child = listHost.getChildAt(i);
            if (!isChildVisibleInScroll(child, scrollY, scrollH, margin)) {
                continue;
            }
            RecyclerView.ViewHolder vh = listHost.getChildViewHolder(child);
            if (vh instanceof FeedHolder && tryLoadFeedForHolder((FeedHolder) vh)) {
                loadsStarted++;
            }
        }
    }

    /**
     * Converts the child's top into scroll-content coordinates by adding listHost's top. With
     * scrollY 1000, height 800 and margin 320, a child counts when its bottom is above 680 and its
     * top is below 2120.
     */
    private boolean isChildVisibleInScroll(@NonNull View child, int scrollY, int scrollH, int margin) {
        if (scrollHost == null || listHost == null) {
            return false;
        }
        View content = scrollHost.getChildCount() > 0 ? scrollHost.getChildAt(0) : null;
        if (content == null) {
            return false;
        }
        int contentTop = listHost.getTop() + child.getTop();
        int bottom = contentTop + child.getHeight();
        return bottom > scrollY - margin && contentTop < scrollY + scrollH + margin;
    }

    /**
     * Returns true only when a request is actually issued. The checks run in order: the holder
     * must be bound, not cached, out of cooldown, not already loading, and under the in-flight
     * cap. A container that has not been laid out yet (width 0) retries after its next layout, and
     * the ad load needs a live Activity.
     */
    private boolean tryLoadFeedForHolder(@NonNull FeedHolder holder) {
        int slotIdx = holder.boundFeedSlot;
        int adapterPosition = holder.boundAdapterPosition;
        if (slotIdx < 0 || adapterPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        if (feedCache.get(slotIdx) != null) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (feedSlotFailUntil.get(slotIdx, 0L) > now) {
            return false;
        }
        if (feedSlotLoading.get(slotIdx, false)) {
            return false;
        }
        if (adapterFeedLoadsInFlight >= MAX_ADAPTER_FEED_LOADS) {
            return false;
        }
        if (holder.container.getWidth() <= 0) {
            holder.container.post(this::maybeLoadVisibleFeeds);
            return false;
        }
        Activity activity = activityFrom(holder.container);
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // The slot is marked as loading and counted before the request, so a pass during the
        // request skips it.
        feedSlotLoading.put(slotIdx, true);
        adapterFeedLoadsInFlight++;
        // Captures the holder's new sequence number and the current generation. Only a result for
        // the latest request on this holder, within the same generation, can be attached.
        final long seq = ++holder.bindSeq;
        final int gen = feedGeneration;
        FrameLayout container = holder.container;
        GroMoreAds.loadFeedAd(activity, new GroMoreAds.FeedBinderCallback() {
            @Override
            public void onError(int code, String message) {
                // Counters are left alone for an old generation, since clearFeedCache already
                // reset them.
                if (gen != feedGeneration) {
                    return;
                }
                finishFeedSlotLoad(slotIdx);
                feedSlotFailUntil.put(slotIdx, System.currentTimeMillis() + FEED_LOAD_FAIL_COOLDOWN_MS);
            }

            @Override
            public void onFeedRenderSuccess(TTFeedAd ad, View adView) {
                if (gen != feedGeneration) {
                    return;
                }
                finishFeedSlotLoad(slotIdx);
                // Attaches on the container's thread, but only if the holder has not started
                // another request or moved since. Otherwise the ad view is dropped and not cached,
                // and the slot can be requested again on a later pass.
                container.post(() -> {
                    if (seq != holder.bindSeq || holder.getBindingAdapterPosition() != adapterPosition) {
                        return;
                    }
                    feedCache.put(slotIdx, new CachedFeed(adView));
                    container.removeAllViews();
                    expandFeedContainer(container);
                    attachFeedView(container, adView);
                    if (listHost != null) {
                        // The container's height changed from 0, so the grid must measure it
                        // again.
                        listHost.requestLayout();
                    }
                });
            }

            @Override
            public void onFeedRenderFail(String message) {
                if (gen != feedGeneration) {
                    return;
                }
                finishFeedSlotLoad(slotIdx);
                feedSlotFailUntil.put(slotIdx, System.currentTimeMillis() + FEED_LOAD_FAIL_COOLDOWN_MS);
            }
        });
        return true;
    }

    /**
     * Releases the slot and the in-flight count, then waits 800 ms before the next pass, so
     * requests start one after another rather than back to back.
     */
    private void finishFeedSlotLoad(int slotIdx) {
        feedSlotLoading.put(slotIdx, false);
        // Floored at 0 so the counter never goes negative. The delayed pass then picks up the next
        // visible slot.
        adapterFeedLoadsInFlight = Math.max(0, adapterFeedLoadsInFlight - 1);
        if (listHost != null) {
            listHost.postDelayed(this::maybeLoadVisibleFeeds, 800);
        }
    }

    /**
     * Zero height hides an empty slot. The params may be null before the view is attached, and
     * then only padding and minimum height are reset.
     */
    private void collapseFeedContainer(@NonNull FrameLayout container) {
        container.setMinimumHeight(0);
        container.setPadding(0, 0, 0, 0);
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        if (lp != null) {
            lp.height = 0;
            container.setLayoutParams(lp);
        }
    }

    /**
     * Adds 4 dp of padding on every side around the ad, and lets the height follow the content.
     */
    private void expandFeedContainer(@NonNull FrameLayout container) {
        int pad = Math.round(density * 4);
        container.setPadding(pad, pad, pad, pad);
        container.setMinimumHeight(0);
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            container.setLayoutParams(lp);
        }
    }

    private static void attachFeedView(@NonNull FrameLayout container, @NonNull View adView) {
        GroMoreAds.attachAdViewInPageCard(container, adView,
                GroMoreAds.contentGridCardRadiusPx(container.getContext()));
    }

    /**
     * Unwraps at most one ContextWrapper level. If no Activity is found, the load is skipped.
     */
    @Nullable
    private static Activity activityFrom(@NonNull View view) {
        Context ctx = view.getContext();
        if (ctx instanceof Activity) {
            return (Activity) ctx;
        }
        if (ctx instanceof ContextWrapper) {
            Context base = ((ContextWrapper) ctx).getBaseContext();
            if (base instanceof Activity) {
                return (Activity) base;
            }
        }
        return null;
    }

    /**
     * A recycled feed holder is emptied and unbound, so tryLoadFeedForHolder refuses it until it
     * is bound again.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof FeedHolder) {
            FeedHolder fh = (FeedHolder) holder;
            fh.container.removeAllViews();
            collapseFeedContainer(fh.container);
            fh.boundFeedSlot = -1;
            fh.boundAdapterPosition = RecyclerView.NO_POSITION;
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * 配合外层 GridLayoutManager：信息流占满整行
     */
    public void attachSpanSizeLookup(@NonNull GridLayoutManager layoutManager, int spanCount) {
        // spanCount must match the layout manager's span count, so that feed rows fill exactly one
        // line.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getItemViewType(position) == VIEW_TYPE_FEED ? spanCount : 1;
            }
        });
    }

    /**
     * A single shared marker object in rows. Rows are compared by type, not by identity.
     */
    private static final class FeedSlot {
        static final FeedSlot INSTANCE = new FeedSlot();
    }

    static final class NovelHolder extends RecyclerView.ViewHolder {
        final ItemMangaCoverBinding binding;

        NovelHolder(@NonNull ItemMangaCoverBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    static final class FeedHolder extends RecyclerView.ViewHolder {
        final FrameLayout container;
        /**
         * Increased on each request from this holder, and compared in the render callback to drop
         * results that are no longer current.
         */
        long bindSeq;
        int boundFeedSlot = -1;
        int boundAdapterPosition = RecyclerView.NO_POSITION;

        FeedHolder(@NonNull FrameLayout container) {
            super(container);
            this.container = container;
        }
    }

    private static final class CachedFeed {
        final View adView;

        CachedFeed(@NonNull View adView) {
            this.adView = adView;
        }
    }
}
