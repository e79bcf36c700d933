/*
 * Shows a grid of drama cards and mixes full-width feed-ad rows into it, loading each ad only when
 * its row nears the viewport of an outer NestedScrollView. The rows list holds drama items plus a
 * shared FeedSlot marker, and each ad row is keyed by its ordinal among the markers. Binding an ad
 * row without a cached ad collapses the row and posts a visibility check. That check picks visible
 * FeedHolders and starts at most one ad load at a time, then caches and attaches the rendered
 * view. Callers call attachScrollHost before lazy loading can run, forward scroll events to
 * onParentScrollChanged, and install attachSpanSizeLookup so ad rows span every column.
 */
package com.minolia.mqd.ui.main.vod;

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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.config.SysConfig;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.databinding.ItemVodGridBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * 短剧网格：在卡片列中穿插信息流广告行；{@link #onParentScrollChanged()} 在父级 NestedScrollView 滚动时调用，以懒加载进入视口的广告。
 */
public final class VodGridWithFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_DRAMA = 0;
    private static final int VIEW_TYPE_FEED = 1;
    /** 预加载阈值（dp）。 */
    private static final int FEED_PRELOAD_DP = 160;
    /** 加载失败后该槽位暂停重试的时长。 */
    private static final long FEED_LOAD_FAIL_COOLDOWN_MS = 45_000L;
    /** 本 Adapter 同一时刻最多一路 Feed 在拉取/渲染。 */
    private static final int MAX_ADAPTER_FEED_LOADS = 1;

    /**
     * Used only to build AppPreferences; density is read once here and turns dp values into
     * pixels.
     */
    private final Context appCtx;
    private final float density;
    /**
     * Source data in display order; rows is derived from it and must be rebuilt or extended
     * whenever it changes.
     */
    private final List<VodGridAdapter.Item> dramas = new ArrayList<>();
    /**
     * Each entry is either a VodGridAdapter.Item or FeedSlot.INSTANCE, and adapter positions index
     * into this list.
     */
    private final List<Object> rows = new ArrayList<>();
    private VodGridAdapter.OnItemClickListener itemClickListener;

    /**
     * Keyed by slot ordinal (see feedSlotIndexAt), not adapter position, so a scrolled-away ad is
     * reattached without reloading.
     */
    private final SparseArray<CachedFeed> feedCache = new SparseArray<>();
    private final SparseBooleanArray feedSlotLoading = new SparseBooleanArray();
    /** 槽位下次允许重试的时间戳（ms）。 */
    private final SparseLongArray feedSlotFailUntil = new SparseLongArray();
    /**
     * Loads started and not yet finished, capped by MAX_ADAPTER_FEED_LOADS; clearFeedCache resets
     * it to zero even if a load is still pending.
     */
    private int adapterFeedLoadsInFlight;
    /**
     * Both hosts stay null until attachScrollHost, and while either is null no ad is ever
     * requested.
     */
    private androidx.core.widget.NestedScrollView scrollHost;
    private androidx.recyclerview.widget.RecyclerView listHost;

    /** 插入广告位标记（静态单例，不与 {@link VodGridAdapter.Item} 混淆）。 */
    private static final class FeedSlot {
        /**
         * One shared instance is enough because rows are told apart with instanceof and slots are
         * identified by ordinal.
         */
        static final FeedSlot INSTANCE = new FeedSlot();
    }

    private static final class CachedFeed {
        final View adView;

        CachedFeed(View adView) {
            this.adView = adView;
        }
    }

    public VodGridWithFeedAdapter(Context context) {
        this.appCtx = context.getApplicationContext();
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /** 与外层 NestedScrollView 绑定，用于计算视口以触发懒加载。 */
    public void attachScrollHost(androidx.core.widget.NestedScrollView scroll, androidx.recyclerview.widget.RecyclerView list) {
        this.scrollHost = scroll;
        this.listHost = list;
    }

    public void setOnItemClickListener(VodGridAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Replaces all data, and the cache is cleared because slot ordinals from the old layout would
     * point at different rows.
     */
    public void setItems(List<VodGridAdapter.Item> newItems) {
        dramas.clear();
        if (newItems != null) {
            dramas.addAll(newItems);
        }
        clearFeedCache();
        rebuildRows();
        notifyDataSetChanged();
        scheduleFeedVisibilityCheck();
    }

    public void addItems(List<VodGridAdapter.Item> more) {
        if (more == null || more.isEmpty()) {
            return;
        }
        int oldRows = rows.size();
        int oldDramas = dramas.size();
        dramas.addAll(more);
        // Only new dramas are appended and no leading slot is added, so existing slot ordinals and
        // cached ads stay valid and a range insert is enough.
        appendRowsForNewDramas(oldDramas);
        int inserted = rows.size() - oldRows;
        if (inserted > 0) {
            notifyItemRangeInserted(oldRows, inserted);
        }
        scheduleFeedVisibilityCheck();
    }

    private void appendRowsForNewDramas(int firstNewDramaIndex) {
        final boolean insertAds = shouldInsertFeedAds();
        // A configured interval of zero or less becomes 1, which also avoids modulo by zero; with
        // 1 a slot follows every drama.
        final int interval = Math.max(1, SysConfig.shortDramaFeedAdInterval);
        for (int i = firstNewDramaIndex; i < dramas.size(); i++) {
            rows.add(dramas.get(i));
            // Uses the drama index i, not the row index, so appended rows match what rebuildRows
            // would give for the same list.
            if (insertAds && ((i + 1) % interval == 0)) {
                rows.add(FeedSlot.INSTANCE);
            }
        }
    }

    /**
     * Ads are placed only when the SDK has started and the VIP flag is off; this is re-read on
     * each rebuild or append.
     */
    private boolean shouldInsertFeedAds() {
        return GroMoreAds.isSdkStarted() && !new AppPreferences(appCtx).isVipVodActive();
    }

    public int getDataCount() {
        return dramas.size();
    }

    /**
     * Returns a copy, so changes to the result do not touch the adapter.
     */
    public List<VodGridAdapter.Item> snapshotDramaItems() {
        return new ArrayList<>(dramas);
    }

    /**
     * Rows are always rebuilt, but cache reset and notification happen only when the row count
     * changed, as when ads turn on after the SDK starts.
     */
    public void refreshFeedSlotsIfSdkReady() {
        int oldSize = rows.size();
        rebuildRows();
        if (oldSize != rows.size()) {
            clearFeedCache();
            notifyDataSetChanged();
            scheduleFeedVisibilityCheck();
        }
    }

    public void onParentScrollChanged() {
        maybeLoadVisibleFeeds();
    }

    /**
     * Posting runs the check after the pending layout, when new children have real positions and
     * sizes.
     */
    private void scheduleFeedVisibilityCheck() {
        if (listHost != null) {
            listHost.post(this::onParentScrollChanged);
        }
    }

    private void clearFeedCache() {
        feedCache.clear();
        feedSlotLoading.clear();
        feedSlotFailUntil.clear();
        adapterFeedLoadsInFlight = 0;
    }

    /**
     * Example with interval 3 and 7 dramas, ads on: F,d0,d1,d2,F,d3,d4,d5,F,d6, ten rows, where
     * the leading F appears only when dramas is non-empty.
     */
    private void rebuildRows() {
        rows.clear();
        boolean insertAds = shouldInsertFeedAds();
        int interval = Math.max(1, SysConfig.shortDramaFeedAdInterval);
        if (insertAds && !dramas.isEmpty()) {
            rows.add(FeedSlot.INSTANCE);
        }
        for (int i = 0; i < dramas.size(); i++) {
            rows.add(dramas.get(i));
            if (insertAds && ((i + 1) % interval == 0)) {
                rows.add(FeedSlot.INSTANCE);
            }
        }
    }

    /**
     * Counts FeedSlot rows before adapterPos, in linear time; in the ten-row example position 4
     * gives slot 1. Returns -1 for non-ad rows or positions out of range.
     */
    private int feedSlotIndexAt(int adapterPos) {
        if (adapterPos < 0 || adapterPos >= rows.size()) {
            return -1;
        }
        if (!(rows.get(adapterPos) instanceof FeedSlot)) {
            return -1;
        }
        int slot = 0;
        for (int i = 0; i < adapterPos; i++) {
            if (rows.get(i) instanceof FeedSlot) {
                slot++;
            }
        }
        return slot;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof FeedSlot ? VIEW_TYPE_FEED : VIEW_TYPE_DRAMA;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Layout params are set before collapseFeedContainer, which changes height only when
        // params exist, so a new ad row starts at zero height.
        if (viewType == VIEW_TYPE_FEED) {
            FrameLayout container = new FrameLayout(parent.getContext());
            GridLayoutManager.LayoutParams rlp = new GridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(rlp);
            container.setMinimumHeight(0);
            container.setPadding(0, 0, 0, 0);
            collapseFeedContainer(container);
            return new FeedHolder(container);
        }
        ItemVodGridBinding binding = ItemVodGridBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new DramaHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DramaHolder) {
            VodGridAdapter.Item item = (VodGridAdapter.Item) rows.get(position);
            DramaHolder dh = (DramaHolder) holder;
            dh.binding.shortDramaTitle.setText(item.title);
            // An empty actor string shows a fixed placeholder text instead.
            dh.binding.shortDramaActor.setText(item.actor.isEmpty() ? "暂无更新信息" : item.actor);
            Glide.with(dh.binding.shortDramaCover.getContext())
                    .load(item.coverUrl)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .centerCrop()
                    .into(dh.binding.shortDramaCover);
            // The listener field is read at click time, so a listener set after binding still
            // receives clicks.
            dh.itemView.setOnClickListener(v -> {
                VodGridAdapter.OnItemClickListener l = itemClickListener;
                if (l != null) {
                    l.onItemClick(item);
                }
            });
        } else if (holder instanceof FeedHolder) {
            FeedHolder fh = (FeedHolder) holder;
            // Uses the holder's current binding position rather than the position argument.
            bindFeedSlot(fh, holder.getBindingAdapterPosition());
        }
    }

    private void bindFeedSlot(FeedHolder fh, int adapterPos) {
        FrameLayout c = fh.container;
        // Clears first so a reused container never shows another slot's ad, even on the early
        // returns below.
        c.removeAllViews();
        if (adapterPos == RecyclerView.NO_POSITION) {
            return;
        }
        int slot = feedSlotIndexAt(adapterPos);
        if (slot < 0) {
            return;
        }
        // Recorded for tryLoadFeedForHolder, which reads the slot and position from the holder
        // instead of looking them up again.
        fh.boundFeedSlot = slot;
        fh.boundAdapterPosition = adapterPos;

        CachedFeed cached = feedCache.get(slot);
        if (cached != null) {
            expandFeedContainer(c);
            attachFeedView(c, cached.adView);
            return;
        }

        // No cached ad yet: the row stays at zero height and a posted check decides whether to
        // load it.
        collapseFeedContainer(c);
        scheduleFeedVisibilityCheck();
    }

    /**
     * Scans the list's laid-out children and stops after MAX_ADAPTER_FEED_LOADS requests have
     * started in this pass; a zero-height scroll view means it has not been laid out, so nothing
     * loads.
     */
    private void maybeLoadVisibleFeeds() {
        androidx.core.widget.NestedScrollView sc = scrollHost;
        androidx.recyclerview.widget.RecyclerView content = listHost;
        if (sc == null || content == null || !GroMoreAds.isSdkStarted()) {
            return;
        }
        int scrollY = sc.getScrollY();
        int portH = sc.getHeight();
        if (portH <= 0) {
            return;
        }
        // For example at density 3.0, 160 dp gives a 480 px margin above and below the viewport.
        int preload = Math.round(FEED_PRELOAD_DP * density);
        int started = 0;
        for (int i = 0; i < content.getChildCount() && started < MAX_ADAPTER_FEED_LOADS; i++) {
            View child = content.getChildAt(i);
            if (!isChildVisibleInScroll(child, scrollY, portH, preload)) {
                continue;
            }
            androidx.recyclerview.widget.RecyclerView.ViewHolder vh = content.getChildViewHolder(child);
            if (vh instanceof FeedHolder && tryLoadFeedForHolder((FeedHolder) vh)) {
                started++;
            }
        }
    }

    /**
     * Takes listHost.getTop() plus child.getTop() as the child's offset in scroll content. With
     * scrollY 1000, height 2000 and preload 480, a child counts when its bottom is above 520 and
     * its top below 3480.
     */
    private boolean isChildVisibleInScroll(View child, int scrollY, int portH, int preload) {
        if (scrollHost == null || listHost == null) {
            return false;
        }
        View inner = scrollHost.getChildCount() > 0 ? scrollHost.getChildAt(0) : null;
        if (inner == null) {
            return false;
        }
        int top = listHost.getTop() + child.getTop();
        int bottom = top + child.getHeight();
        return bottom > scrollY - preload && top < scrollY + portH + preload;
    }

    /**
     * Returns true only when a request actually started. Holders that are unbound, cached, cooling
     * down after a failure, already loading or over the cap are skipped.
     */
    private boolean tryLoadFeedForHolder(@NonNull FeedHolder fh) {
        final int slot = fh.boundFeedSlot;
        final int bindPos = fh.boundAdapterPosition;
        if (slot < 0 || bindPos == RecyclerView.NO_POSITION) {
            return false;
        }
        if (feedCache.get(slot) != null) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (feedSlotFailUntil.get(slot, 0L) > now) {
            return false;
        }
        if (feedSlotLoading.get(slot, false)) {
            return false;
        }
        if (adapterFeedLoadsInFlight >= MAX_ADAPTER_FEED_LOADS) {
            return false;
        }
        // A zero-width container is not measured yet, so the check is posted again for after
        // layout.
        if (fh.container.getWidth() <= 0) {
            fh.container.post(this::maybeLoadVisibleFeeds);
            return false;
        }
        // The load call takes an Activity, so a container whose context has no reachable Activity,
        // or one that is finishing, gets no ad.
        Activity act = activityFrom(fh.container);
        if (act == null || act.isFinishing()) {
            return false;
        }
        // Marked before the call so a re-entrant visibility check cannot start a second load for
        // the same slot.
        feedSlotLoading.put(slot, true);
        adapterFeedLoadsInFlight++;
        // Each start bumps the holder's sequence, so a result from an earlier load on this holder
        // is detected as stale on success.
        fh.bindSeq++;
        final long seq = fh.bindSeq;
        final FrameLayout c = fh.container;
        GroMoreAds.loadFeedAd(act, new GroMoreAds.FeedBinderCallback() {
            @Override
            public void onError(int code, String message) {
                finishFeedSlotLoad(slot);
                // The cooldown is written right after finishFeedSlotLoad, and that method's retry
                // runs 800 ms later, so the retry already sees this slot as blocked for 45 s.
                feedSlotFailUntil.put(slot, System.currentTimeMillis() + FEED_LOAD_FAIL_COOLDOWN_MS);
            }

            @Override
            public void onFeedRenderSuccess(TTFeedAd ad, View adView) {
                finishFeedSlotLoad(slot);
                // The view work is posted onto the container's message queue.
                c.post(() -> {
                    // Dropped if the holder started a newer load or now sits at another position
                    // or none; the slot stays uncached and can be requested again later.
                    if (seq != fh.bindSeq || fh.getBindingAdapterPosition() != bindPos) {
                        return;
                    }
                    feedCache.put(slot, new CachedFeed(adView));
                    c.removeAllViews();
                    expandFeedContainer(c);
                    attachFeedView(c, adView);
                    // Layout is requested because the row grows from zero height to the ad's
                    // height.
                    if (listHost != null) {
                        listHost.requestLayout();
                    }
                });
            }

            @Override
            public void onFeedRenderFail(String message) {
                finishFeedSlotLoad(slot);
                feedSlotFailUntil.put(slot, System.currentTimeMillis() + FEED_LOAD_FAIL_COOLDOWN_MS);
            }
        });
        return true;
    }

    /**
     * Every load outcome passes here, which releases the slot flag and one unit of the in-flight
     * count.
     */
    private void finishFeedSlotLoad(int slot) {
        feedSlotLoading.put(slot, false);
        // Clamped at zero because clearFeedCache may already have reset the counter while this
        // load was pending.
        adapterFeedLoadsInFlight = Math.max(0, adapterFeedLoadsInFlight - 1);
        androidx.recyclerview.widget.RecyclerView host = listHost;
        if (host != null) {
            // With only one load allowed at a time, this delayed rescan is what starts the next
            // visible slot after each load ends.
            host.postDelayed(this::maybeLoadVisibleFeeds, 800);
        }
    }

    /**
     * Height 0 with no padding hides an ad row without an ad while it stays in the adapter.
     */
    private void collapseFeedContainer(@NonNull FrameLayout c) {
        c.setMinimumHeight(0);
        c.setPadding(0, 0, 0, 0);
        ViewGroup.LayoutParams lp = c.getLayoutParams();
        if (lp != null) {
            lp.height = 0;
            c.setLayoutParams(lp);
        }
    }

    private void expandFeedContainer(@NonNull FrameLayout c) {
        // A 4 dp inset on every side; for example density 2.5 gives 10 px.
        int pad = Math.round(4 * density);
        c.setPadding(pad, pad, pad, pad);
        c.setMinimumHeight(0);
        ViewGroup.LayoutParams lp = c.getLayoutParams();
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            c.setLayoutParams(lp);
        }
    }

    private static void attachFeedView(@NonNull FrameLayout c, @NonNull View adView) {
        int cardRadius = GroMoreAds.contentGridCardRadiusPx(c.getContext());
        GroMoreAds.attachAdViewInPageCard(c, adView, cardRadius);
    }

    /**
     * Looks through one ContextWrapper level only; deeper wrapping returns null and no ad loads.
     */
    private static Activity activityFrom(@NonNull View v) {
        Context ctx = v.getContext();
        if (ctx instanceof Activity) {
            return (Activity) ctx;
        }
        if (ctx instanceof android.content.ContextWrapper) {
            Context base = ((android.content.ContextWrapper) ctx).getBaseContext();
            if (base instanceof Activity) {
                return (Activity) base;
            }
        }
        return null;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof FeedHolder) {
            FeedHolder fh = (FeedHolder) holder;
            fh.container.removeAllViews();
            collapseFeedContainer(fh.container);
            // Resetting the bound slot and position makes tryLoadFeedForHolder ignore this holder
            // until it is bound again; the ad view itself stays in feedCache.
            fh.boundFeedSlot = -1;
            fh.boundAdapterPosition = RecyclerView.NO_POSITION;
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * 广告行横跨全列，避免 {@link GridLayoutManager} 只占一列时右侧留白。
     */
    public void attachSpanSizeLookup(@NonNull GridLayoutManager gridLayoutManager, int spanCount) {
        // Ad rows span spanCount columns and drama rows take one, using the current rows through
        // getItemViewType.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getItemViewType(position) == VIEW_TYPE_FEED ? spanCount : 1;
            }
        });
    }

    static final class DramaHolder extends RecyclerView.ViewHolder {
        final ItemVodGridBinding binding;

        DramaHolder(@NonNull ItemVodGridBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Holds the container for an ad row and the slot, position and load sequence that tie a load
     * result to this holder; boundFeedSlot of -1 means not bound to an ad row.
     */
    static final class FeedHolder extends RecyclerView.ViewHolder {
        final FrameLayout container;
        int boundFeedSlot = -1;
        int boundAdapterPosition = RecyclerView.NO_POSITION;
        long bindSeq;

        FeedHolder(@NonNull FrameLayout c) {
            super(c);
            this.container = c;
        }
    }
}
