/*
 * Process-wide store of loaded "guess you like" novel items and their paging state, guarded by one
 * LOCK. A loader claims the single loading flag with tryBeginRequest and must release it through
 * commitSuccess, commitFailure or cancelLoadingFlag. Each of these also runs the tasks queued
 * through runWhenIdle. nextFullLoadEpoch and isFullLoadEpochCurrent let a caller discard the
 * results of a full load that a newer one has replaced.
 */
package com.minolia.mqd.ui.main.novel;

import com.minolia.mqd.ui.main.manga.MangaCoverAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** 小说「猜你喜欢」已加载列表的全局缓存。 */
public final class NovelGuessYouLikeCache {

    private static final Object LOCK = new Object();

    private NovelGuessYouLikeCache() {
    }

    /**
     * All of these fields are read and written only while holding LOCK. whenIdle is also cleared
     * under it.
     */
    private static int fullLoadEpoch;
    private static boolean loading;
    private static final List<MangaCoverAdapter.Item> items = new ArrayList<>();
    private static boolean hasMore = true;
    private static int nextOffset;
    private static final CopyOnWriteArrayList<Runnable> whenIdle = new CopyOnWriteArrayList<>();

    /** 递增并返回全量加载令牌，配合 {@link #isFullLoadEpochCurrent(int)} 判断回调是否过期。 */
    static int nextFullLoadEpoch() {
        synchronized (LOCK) {
            fullLoadEpoch++;
            return fullLoadEpoch;
        }
    }

    static boolean isFullLoadEpochCurrent(int epoch) {
        synchronized (LOCK) {
            return epoch == fullLoadEpoch;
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

    /**
     * Checks and sets the flag in one step under LOCK. false means a request is already running.
     * After true, the caller must end with one of the commit methods or cancelLoadingFlag, or
     * tasks queued while idle-waiting never run.
     */
    static boolean tryBeginRequest() {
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
     * Resets items and paging only. The loading flag, the epoch and queued tasks are left as they
     * are.
     */
    static void resetForNetworkRefresh() {
        synchronized (LOCK) {
            items.clear();
            nextOffset = 0;
            hasMore = true;
        }
    }

    /** 写入结果并释放 loading，随后执行等待空闲的任务。 */
    static void commitSuccess(boolean append, List<MangaCoverAdapter.Item> newRows,
            boolean newHasMore, int newNextOffset) {
        // A non-append result replaces the items. nextOffset is stored exactly as given, not
        // derived from the row count.
        synchronized (LOCK) {
            if (!append) {
                items.clear();
            }
            items.addAll(newRows);
            hasMore = newHasMore;
            nextOffset = newNextOffset;
            loading = false;
        }
        flushWhenIdle();
    }

    /**
     * With clearItems, hasMore also becomes false, so a caller checking getHasMore stops paging.
     */
    static void commitFailure(boolean clearItems) {
        synchronized (LOCK) {
            loading = false;
            if (clearItems) {
                items.clear();
                nextOffset = 0;
                hasMore = false;
            }
        }
        flushWhenIdle();
    }

    /**
     * Runs r right away on the calling thread when nothing is loading, otherwise queues it for the
     * next release. The task runs outside LOCK in both cases.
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

    /**
     * Copies and clears the queue under LOCK, then runs the tasks outside it. A task queued while
     * this batch runs waits for the next release.
     */
    private static void flushWhenIdle() {
        ArrayList<Runnable> batch;
        synchronized (LOCK) {
            batch = new ArrayList<>(whenIdle);
            whenIdle.clear();
        }
        for (Runnable task : batch) {
            task.run();
        }
    }

    /**
     * Clears out before copying, so out ends up holding exactly the cached items.
     */
    static void copySnapshotItemsTo(List<MangaCoverAdapter.Item> out) {
        synchronized (LOCK) {
            out.clear();
            out.addAll(items);
        }
    }
}
