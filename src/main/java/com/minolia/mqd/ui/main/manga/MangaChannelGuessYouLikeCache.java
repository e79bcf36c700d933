/*
 * Keeps the channel's "guess you like" list in static fields so it outlives any single screen,
 * together with the paging cursor, the has-more flag and one in-flight request flag. A caller
 * claims the flag with tryBeginRequest and ends it with commitSuccess, commitFailure or
 * cancelLoadingFlag. Each of those three then runs the callbacks queued by runWhenIdle. A
 * full-load epoch lets a caller tag a request and drop its result if a newer full load has started
 * since.
 */
package com.minolia.mqd.ui.main.manga;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 频道页「猜你喜欢」列表进程内缓存。
 */
public final class MangaChannelGuessYouLikeCache {

    /**
     * LOCK guards every field below, including whenIdle, which is queued and drained under the
     * lock.
     */
    private static final Object LOCK = new Object();
    /**
     * Readers never get this list itself; copySnapshotItemsTo hands them a copy made under the
     * lock.
     */
    private static final List<MangaCoverAdapter.Item> items = new ArrayList<>();
    private static int nextOffset;
    private static boolean hasMore = true;
    private static boolean loading;
    /** 全量加载代次，与请求发起时的 epoch 对比以识别过期请求。 */
    private static int fullLoadEpoch;

    private static final CopyOnWriteArrayList<Runnable> whenIdle = new CopyOnWriteArrayList<>();

    private MangaChannelGuessYouLikeCache() {}

    /**
     * 递增并返回全量加载代次；若回调时代次已变化，调用方应丢弃结果。
     */
    static int nextFullLoadEpoch() {
        synchronized (LOCK) {
            return ++fullLoadEpoch;
        }
    }

    /**
     * Example: request A starts with epoch 3, a refresh then moves it to 4, and A's callback sees
     * 3 != 4 and drops its result.
     */
    static boolean isFullLoadEpochCurrent(int epochWhenRequestStarted) {
        synchronized (LOCK) {
            return epochWhenRequestStarted == fullLoadEpoch;
        }
    }

    static boolean isLoading() {
        synchronized (LOCK) {
            return loading;
        }
    }

    static boolean hasSnapshot() {
        synchronized (LOCK) {
            return !items.isEmpty();
        }
    }

    static int getSnapshotSize() {
        synchronized (LOCK) {
            return items.size();
        }
    }

    static int getNextOffset() {
        synchronized (LOCK) {
            return nextOffset;
        }
    }

    static boolean getHasMore() {
        synchronized (LOCK) {
            return hasMore;
        }
    }

    /** @return 是否允许发起网络请求（false 表示已有请求进行中）。 */
    static boolean tryBeginRequest() {
        // The check and the set happen under one lock, so when two callers race, only one of them
        // gets true.
        synchronized (LOCK) {
            if (loading) {
                return false;
            }
            loading = true;
            return true;
        }
    }

    static void cancelLoadingFlag() {
        synchronized (LOCK) {
            loading = false;
        }
        flushWhenIdle();
    }

    /**
     * Clears the list and the cursor before a reload; the loading flag and the epoch are left as
     * they are.
     */
    static void resetForNetworkRefresh() {
        synchronized (LOCK) {
            items.clear();
            nextOffset = 0;
            hasMore = true;
        }
    }

    /** 将一页数据写入缓存；{@code append=false} 表示用新列表整表替换。 */
    static void commitSuccess(boolean append, List<MangaCoverAdapter.Item> pageItems, boolean pageHasMore,
            int pageNextOffset) {
        synchronized (LOCK) {
            // append=false means the page replaces the list, e.g. a page of 20 items after a
            // refresh leaves exactly 20.
            if (!append) {
                items.clear();
            }
            items.addAll(pageItems);
            hasMore = pageHasMore;
            nextOffset = pageNextOffset;
            loading = false;
        }
        // Queued callbacks run only after the lock is released, on the thread that committed.
        flushWhenIdle();
    }

    /**
     * 请求失败时结束加载态。{@code clearListIfMergeMode} 为 true 时一并清空缓存与游标，并标记无更多数据。
     */
    static void commitFailure(boolean clearListIfMergeMode) {
        synchronized (LOCK) {
            loading = false;
            if (clearListIfMergeMode) {
                items.clear();
                nextOffset = 0;
                hasMore = false;
            }
        }
        flushWhenIdle();
    }

    /**
     * If no request is running, r runs at once on the caller's thread. Otherwise it waits for the
     * next end of loading. The check and the enqueue share one lock, so a request that finishes
     * between them cannot leave r queued with no flush to come.
     */
    static void runWhenIdle(Runnable r) {
        boolean idle;
        synchronized (LOCK) {
            idle = !loading;
            if (!idle) {
                whenIdle.add(r);
            }
        }
        if (idle) {
            r.run();
        }
    }

    private static void flushWhenIdle() {
        List<Runnable> list;
        synchronized (LOCK) {
            // The copy and the clear happen under the lock, so each queued runnable runs once. A
            // runnable queued while this loop runs waits for the next flush.
            list = new ArrayList<>(whenIdle);
            whenIdle.clear();
        }
        for (Runnable r : list) {
            r.run();
        }
    }

    /**
     * Replaces the contents of out with the cached items in one locked step, so the copy never
     * mixes two commits.
     */
    static void copySnapshotItemsTo(List<MangaCoverAdapter.Item> out) {
        synchronized (LOCK) {
            out.clear();
            out.addAll(items);
        }
    }
}
