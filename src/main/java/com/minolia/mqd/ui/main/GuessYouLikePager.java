/*
 * Fetches paged lists of manga or novel works for a home-page feed, and offers checks on a
 * NestedScrollView that decide when to fetch the next page. Every load method ends in one private
 * loader. It builds a content/works request with type, limit and offset, runs it on the caller's
 * executor, parses data.list with the parser for that type, and posts the result to Callback on
 * the main looper. The scroll checks only read view geometry and share no state with the loader.
 * Callers pass the offset returned in onSuccess into their next load call.
 */
package com.minolia.mqd.ui.main;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.ui.main.manga.MangaCoverAdapter;
import com.minolia.mqd.ui.main.manga.MangaWorkListParser;
import com.minolia.mqd.ui.main.novel.NovelWorkListParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页「猜你喜欢」：通过 {@code GET content/works?type=manga|novel} 按 {@code offset}/{@code limit} 分页拉取。
 */
public final class GuessYouLikePager {

    /** 漫画每页条数 */
    public static final int PAGE_SIZE = 21;

    /** 小说每页条数 */
    public static final int NOVEL_PAGE_SIZE = 24;

    /**
     * Both methods run on the main thread, and each load calls exactly one of them.
     */
    public interface Callback {
        /** 主线程：本页条目、是否还有下一页、下一页应使用的 offset */
        void onSuccess(List<MangaCoverAdapter.Item> items, boolean hasMore, int nextOffset);

        /**
         * Called when the request or parsing throws; no items are delivered then.
         */
        void onFailure();
    }

    private GuessYouLikePager() {}

    /** 不绑定 Fragment 预拉取小说页 */
    public static void prefetchNovel(ExecutorService executor, int offset, Callback cb) {
        // Uses the novel page size of 24 through the six-argument loader.
        loadNovel(null, executor, offset, cb);
    }

    public static void loadManga(@Nullable Fragment fragmentOrNull, ExecutorService executor, int offset, Callback cb) {
        // Manga pages fall back to PAGE_SIZE, 21, through the five-argument overload.
        load(fragmentOrNull, executor, "manga", offset, cb);
    }

    public static void loadNovel(@Nullable Fragment fragmentOrNull, ExecutorService executor, int offset, Callback cb) {
        load(fragmentOrNull, executor, "novel", offset, NOVEL_PAGE_SIZE, cb);
    }

    private static void load(@Nullable Fragment fragmentOrNull, ExecutorService executor, String type, int offset, Callback cb) {
        load(fragmentOrNull, executor, type, offset, PAGE_SIZE, cb);
    }

    private static void load(
        @Nullable Fragment fragmentOrNull,
        ExecutorService executor,
        String type,
        int offset,
        int limit,
        Callback cb
    ) {
        int off = offset;
        // Clamps the limit to at least 1, so a zero or negative page size still asks for one item
        // and the full-page test below keeps meaning.
        int lim = Math.max(1, limit);
        executor.execute(() -> {
            List<MangaCoverAdapter.Item> items = new ArrayList<>();
            boolean hasMore = false;
            int nextOffset = off;
            boolean ok = true;
            try {
                String path = "content/works?type=" + type + "&limit=" + lim + "&offset=" + off;
                JSONObject body = ApiClient.get(path);
                JSONObject data = body.optJSONObject("data");
                // A missing data object leaves list null, and that null is handed to the parser.
                JSONArray list = data != null ? data.optJSONArray("list") : null;
                if ("novel".equals(type)) {
                    items = NovelWorkListParser.parseCoverItems(list);
                } else {
                    items = MangaWorkListParser.parseCoverItems(list);
                }
                if (data != null) {
                    // The server's has_more and next_offset win when present; otherwise a full
                    // page implies more. Example: offset 42, limit 21, 21 items and no fields
                    // gives hasMore true and nextOffset 63, while 15 items gives false and 57.
                    hasMore = data.optBoolean("has_more", items.size() >= lim);
                    nextOffset = data.optInt("next_offset", off + items.size());
                } else {
                    hasMore = items.size() >= lim;
                    nextOffset = off + items.size();
                }
            } catch (Exception e) {
                // Any exception from the request or the parsers lands here, and the whole page is
                // reported as a failure.
                ok = false;
            }
            // Copies into effectively final locals so the posted lambda can capture them.
            boolean finalOk = ok;
            List<MangaCoverAdapter.Item> finalItems = items;
            boolean finalHasMore = hasMore;
            int finalNextOffset = nextOffset;
            // Posting to the main looper lets callbacks touch views directly.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (finalOk) {
                    cb.onSuccess(finalItems, finalHasMore, finalNextOffset);
                } else {
                    cb.onFailure();
                }
            });
        });
    }

    public static boolean nestedScrollAtBottom(@Nullable NestedScrollView sv) {
        if (sv == null) {
            return false;
        }
        // canScrollVertically(1) is false once no downward scroll remains, which includes content
        // shorter than the view.
        if (!sv.canScrollVertically(1)) {
            return true;
        }
        return false;
    }

    /**
     * 锚点 View 的屏幕底边与滚动视口底边的距离在 {@code thresholdPx} 以内时视为近底部。
     */
    public static boolean nestedScrollNearBottomByAnchor(@Nullable NestedScrollView sv, @Nullable View bottomAnchor, int thresholdPx) {
        if (sv == null || bottomAnchor == null || bottomAnchor.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect svRect = new Rect();
        if (!sv.getGlobalVisibleRect(svRect)) {
            return false;
        }
        int[] anchorPos = new int[2];
        bottomAnchor.getLocationOnScreen(anchorPos);
        int anchorBottom = anchorPos[1] + bottomAnchor.getHeight();
        // The gap is positive when the anchor's bottom sits above the viewport's bottom. With
        // threshold 50 and viewport bottom 1920, an anchor bottom at 1900 gives gap 20 and true;
        // at 2000 it gives -80 and false.
        int gap = svRect.bottom - anchorBottom;
        return gap >= -thresholdPx && gap <= thresholdPx;
    }

    public static boolean nestedScrollNearBottom(@Nullable NestedScrollView sv, int thresholdPx) {
        if (sv == null) {
            return false;
        }
        int range = sv.computeVerticalScrollRange();
        int extent = sv.computeVerticalScrollExtent();
        int y = sv.getScrollY();
        int maxScroll = Math.max(0, range - extent);
        // Needs the range to exceed the extent by more than 8, so content barely taller than the
        // view never counts. Example: range 3000, extent 1000, threshold 200 gives maxScroll 2000
        // and true once y reaches 1800.
        boolean byRange = range > extent + 8 && y >= maxScroll - thresholdPx;

        boolean byChild = false;
        View child = sv.getChildAt(0);
        if (child != null) {
            // Takes the larger of measured and laid-out height, so either one alone is enough.
            int ch = Math.max(child.getMeasuredHeight(), child.getHeight());
            int vp = sv.getHeight() - sv.getPaddingTop() - sv.getPaddingBottom();
            if (vp > 0 && ch > vp + 8 && y + vp >= ch - thresholdPx) {
                byChild = true;
            }
        }
        // Either the range test or the child-height test is enough to report near-bottom.
        return byRange || byChild;
    }

    /**
     * 底部哨兵 View 与滚动视口相交，且两者底边之差在 {@code [-3 * threshold, 2 * threshold]} 内时返回 true。
     */
    public static boolean nestedScrollBottomSentinelVisible(
        @Nullable NestedScrollView sv,
        @Nullable View bottomAnchor,
        int thresholdPxDistFromViewportBottom
    ) {
        if (sv == null || bottomAnchor == null || bottomAnchor.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect svRect = new Rect();
        Rect anchorR = new Rect();
        if (!sv.getGlobalVisibleRect(svRect)) {
            return false;
        }
        if (!bottomAnchor.getGlobalVisibleRect(anchorR)) {
            return false;
        }
        if (!Rect.intersects(svRect, anchorR)) {
            return false;
        }
        int gap = svRect.bottom - anchorR.bottom;
        // The window is lopsided: the anchor may sit up to twice the threshold above the viewport
        // bottom, or three times below it. With threshold 40, gaps from -120 to 80 pass.
        return gap <= thresholdPxDistFromViewportBottom * 2 && gap >= -thresholdPxDistFromViewportBottom * 3;
    }

    /**
     * 与 {@code nestedScrollNearBottom} 不同：以 {@code computeVerticalScrollOffset} 判断是否接近最大滚动位置。
     */
    public static boolean nestedScrollNearBottomByOffset(@Nullable NestedScrollView sv, int thresholdPx) {
        if (sv == null) {
            return false;
        }
        int range = sv.computeVerticalScrollRange();
        int extent = sv.computeVerticalScrollExtent();
        int maxScroll = Math.max(0, range - extent);
        // Unlike nestedScrollAtBottom, content with nothing to scroll returns false here.
        if (maxScroll <= 0) {
            return false;
        }
        int y = sv.computeVerticalScrollOffset();
        return y >= maxScroll - thresholdPx;
    }

    /**
     * 频道式 {@link NestedScrollView} 是否已滚过底部续拉阈值。
     * 滚动位置取 {@code getScrollY()} 与 {@link NestedScrollView#computeVerticalScrollOffset()} 中的较大者。
     */
    public static boolean channelScrollPastBottomThreshold(@Nullable NestedScrollView sv, int thresholdPx) {
        if (sv == null) {
            return false;
        }
        View child = sv.getChildAt(0);
        if (child == null) {
            return false;
        }
        int childH = Math.max(child.getMeasuredHeight(), child.getHeight());
        int vp = sv.getHeight() - sv.getPaddingTop() - sv.getPaddingBottom();
        if (vp <= 0) {
            return false;
        }
        if (childH <= vp + 16) {
            // 内容不超过视口加余量时不触发
            return false;
        }
        // Taking the larger of the two positions lets the check pass as soon as either one reports
        // enough scroll. Example: vp 1000, childH 4000, threshold 300 is true once y reaches 2700.
        int y = Math.max(sv.getScrollY(), sv.computeVerticalScrollOffset());
        return y + vp >= childH - thresholdPx;
    }

    /**
     * 子内容高度不超过视口（加 16px 余量）且可滚动范围也不超过视口时，视为内容短于视口。
     */
    public static boolean guessContentShorterThanViewport(@Nullable NestedScrollView footerNsv) {
        if (footerNsv == null) {
            return false;
        }
        View child = footerNsv.getChildAt(0);
        if (child != null) {
            int ch = Math.max(child.getMeasuredHeight(), child.getHeight());
            int vp = footerNsv.getHeight() - footerNsv.getPaddingTop() - footerNsv.getPaddingBottom();
            // A child taller than the viewport plus 16 px settles it as not short.
            if (ch > vp + 16) {
                return false;
            }
        }
        // Without a child, only this range test decides; with one, both tests must pass.
        int range = footerNsv.computeVerticalScrollRange();
        int extent = footerNsv.computeVerticalScrollExtent();
        return (range <= extent + 16);
    }
}
