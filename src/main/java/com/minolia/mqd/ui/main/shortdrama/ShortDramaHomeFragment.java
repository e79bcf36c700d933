/*
 * Shows a short-drama home screen: a cover banner that rotates on its own, above a three-column
 * grid with category chips, a search box and an optional cover-thumbnail test filter. Network
 * calls run one at a time on a single-thread executor, and their results are applied on the main
 * thread. There, the sequence numbers refreshRequestSeq and prefetchRequestSeq let responses that
 * are no longer current be dropped. The grid pages by offset: the first page asks for 48 rows and
 * later pages for 18, and the page after the current one is prefetched so that reaching the bottom
 * can append it without waiting. Banner, list, paging state and scroll position are copied into a
 * static, process-wide cache on pause and after a list replacement, so a recreated view can
 * restore itself without a request.
 */
package com.minolia.mqd.ui.main.shortdrama;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.minolia.mqd.R;
import com.minolia.mqd.ads.ContentVipAdGate;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.config.SysConfig;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.databinding.FragmentVodHomeBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.net.SessionHelper;
import com.minolia.mqd.ui.common.VodListActivity;
import com.minolia.mqd.ui.main.vod.VodGridAdapter;
import com.minolia.mqd.ui.main.vod.VodGridWithFeedAdapter;
import com.minolia.mqd.ui.main.vod.VodPlayActivity;
import com.minolia.mqd.util.ShortDramaCoverUrls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/** 短剧：顶部图片轮播（封面联播）+ 全部短剧 项目风格网格（3列）。 */
public class ShortDramaHomeFragment extends Fragment {

    private static final String TAG = "ShortDramaHome";

    /** 首页分页：每页条数；接近页尾时加载下一页（常规 48 条）。 */
    private static final int PAGE_SIZE = 48;
    /**
     * View binding; it is null between onDestroyView and the next onCreateView, so every posted or
     * asynchronous callback checks it before touching views.
     */
    private FragmentVodHomeBinding binding;
    /**
     * Grid adapter; created in onViewCreated and set to null in onDestroyView together with
     * binding.
     */
    private VodGridWithFeedAdapter gridAdapter;
    /**
     * One worker thread, so category, banner, list and prefetch requests run one after another in
     * the order they are submitted; it is shut down in onDestroy.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    /**
     * Number of refresh tasks still outstanding before the refresh spinner is hidden; it is set to
     * 2 only when a refresh shows the global loading state.
     */
    private int refreshPendingTasks = 0;
    /**
     * Empty string means the "all" chip is selected; this class never stores null here.
     */
    private String selectedCategory = "";
    /**
     * Trimmed search text; when non-empty, buildDramaListPath sends it instead of the category.
     */
    private String searchKeyword = "";
    /** true=只看有封面缩略图的源（has_cover_thumb=1）。 */
    private boolean filterOnlyWithThumb = false;
    /** 短剧测试专用只在进入首页后“首次可用”时默认开启一次；手动关闭后不再强制开启。 */
    private boolean thumbFilterDefaultApplied = false;
    /**
     * Set while a list request or a deferred prefetched append is pending; loadDramaListAsync
     * returns at once while it is true, so list requests never overlap.
     */
    private boolean dramaListLoading = false;
    /**
     * Cleared only when a successful page says there is no more data; failures set it back to true
     * so scrolling can retry.
     */
    private boolean dramaListHasMore = true;
    /** 下一页请求的 offset。 */
    private int dramaListNextOffset = 0;
    /** 最近一次已发起加载更多请求的 offset，防止滚动触发重复请求。 */
    private int lastLoadMoreRequestedOffset = -1;
    /**
     * Uptime when lastLoadMoreRequestedOffset was requested; together they stop the same offset
     * being requested again within 12 seconds.
     */
    private long lastLoadMoreRequestAtMs = 0L;
    /**
     * Limit for appended pages, and the row count a page must reach to imply more data when the
     * server omits has_more.
     */
    private static final int LOAD_MORE_PAGE_SIZE = 18;
    /**
     * Distance in dp from the bottom of the scroll content within which the list counts as near
     * its end.
     */
    private static final int SCROLL_LOAD_MORE_REMAIN_DP = 200;
    /**
     * A load-more check runs this long after the last downward scroll, and never sooner than this
     * after an append.
     */
    private static final int SCROLL_LOAD_DEBOUNCE_MS = 400;
    /**
     * Minimum gap between the end of one append's layout and the next load-more request.
     */
    private static final long LOAD_MORE_MIN_INTERVAL_MS = 700L;
    /**
     * Minimum delay for scheduled load-more checks once the grid holds more than
     * LOAD_MORE_SLOWDOWN_AFTER_ITEMS items.
     */
    private static final long LOAD_MORE_SLOW_INTERVAL_MS = 1_200L;
    private static final int LOAD_MORE_SLOWDOWN_AFTER_ITEMS = 360;
    /** 预拉下一页缓存。 */
    private List<VodGridAdapter.Item> prefetchedRows;
    /**
     * Offset the prefetched page was requested for; -1 means no page is cached. A load-more for a
     * matching offset uses the cache.
     */
    private int prefetchedForOffset = -1;
    /**
     * next_offset reported with the prefetched page; 0 makes applyPrefetchedPage advance by the
     * row count instead.
     */
    private int prefetchedNextOffset = 0;
    private boolean prefetchedHasMore = true;
    /**
     * True while a prefetch request is outstanding; schedulePrefetchNextPage starts no second one.
     */
    private volatile boolean prefetchInFlight = false;
    /**
     * Bumped by cancelPrefetchInFlight; a prefetch response whose captured value differs is
     * discarded.
     */
    private int prefetchRequestSeq = 0;
    /**
     * Last footer state applied; setLoadMoreUiState compares against these to skip redundant view
     * updates.
     */
    private boolean loadMoreUiVisible = false;
    private boolean loadMoreUiNoMore = false;
    /**
     * Main-thread handler for the debounced load-more check; its pending runnable is removed on
     * every scroll, reset and view destruction.
     */
    private final Handler scrollHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared runnable instance, so removeCallbacks cancels any pending check and at most one
     * is queued at a time.
     */
    private final Runnable debouncedLoadMoreRunnable = this::onDebouncedLoadMoreCheck;
    /** 刚完成一次追加渲染的时间，节流下一次加载避免连续轰炸。 */
    private long lastAppendFinishedAtMs = 0L;
    /** RecyclerView 主线程正在追加，跳过滚动检测直到下一帧布局完成。 */
    private boolean pendingAppendLayout = false;
    /**
     * onViewCreated already loads data, so the first onResume after it only sets this flag and
     * skips all list work.
     */
    private boolean firstResumeHandled = false;
    /**
     * Incremented by each triggerRefresh; banner and list results carrying an older id are
     * ignored. Id 0 marks list loads that are not part of a refresh.
     */
    private int refreshRequestSeq = 0;
    /**
     * With SysConfig.homeSingleFlight, a refresh started while this is true is only queued.
     */
    private boolean refreshInFlight = false;
    /**
     * A queued refresh runs once, with no global loading, when markRefreshTaskDone clears
     * refreshInFlight.
     */
    private boolean refreshQueued = false;

    /**
     * Banners shown now; replaced wholesale by loadBannerAsync or by a cache restore, and cleared
     * in onDestroyView.
     */
    private final List<BannerItem> bannerItems = new ArrayList<>();
    /**
     * Index of the banner shown; animateBannerToIndex updates it only when the slide ends.
     */
    private int bannerIndex = 0;
    /**
     * Touch-down position, used to measure drag distance and direction in the banner touch
     * listener.
     */
    private float bannerDownX = 0f;
    private float bannerDownY = 0f;
    /**
     * System touch slop in pixels, read in onViewCreated; movement below it is not treated as a
     * drag.
     */
    private int bannerTouchSlop = 0;
    /**
     * Set once a gesture is claimed as a horizontal swipe, so later moves skip the direction test.
     */
    private boolean bannerDraggingHorizontal = false;
    /**
     * True during a slide animation; switchBannerByStep ignores requests until it clears.
     */
    private boolean bannerAnimating = false;
    private static final long BANNER_SWITCH_MS = 10_000L;
    private static final long BANNER_SLIDE_ANIM_MS = 460L;
    private static final DecelerateInterpolator BANNER_INTERPOLATOR = new DecelerateInterpolator(1.6f);
    /**
     * Every read and write of sHomeCache in this class happens while holding this lock.
     */
    private static final Object HOME_CACHE_LOCK = new Object();
    /**
     * Static, so it outlives the fragment and its view and is shared by every instance in the
     * process; null until the first category, banner or list result is stored.
     */
    private static ShortDramaHomeCache sHomeCache = null;
    private final Handler bannerHandler = new Handler(Looper.getMainLooper());
    /**
     * Autoplay loop: each run advances one banner and posts itself again after BANNER_SWITCH_MS.
     */
    private final Runnable bannerSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the loop when the view is gone or there is at most one banner;
            // scheduleBannerSwitch starts it again.
            if (binding == null || bannerItems.size() <= 1) return;
            switchBannerByStep(1);
            bannerHandler.postDelayed(this, BANNER_SWITCH_MS);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned root.
        binding = FragmentVodHomeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The IME search or done action applies the typed keyword, and returning true consumes the
        // action.
        binding.shortDramaSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                applySearchFromInput();
                return true;
            }
            return false;
        });
        // Losing focus applies it too; applySearchFromInput returns early when the keyword is
        // unchanged, so a search followed by focus loss reloads only once.
        binding.shortDramaSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) applySearchFromInput();
        });
        // The static "all" chip selects the empty category through the same ad-gated path as the
        // dynamic chips.
        binding.shortDramaChipAll.setOnClickListener(v -> selectCategory(""));
        // Runs before the first load so that request already carries has_cover_thumb=1;
        // setupThumbTestFilterChip then finds the default applied and does not reload.
        applyThumbFilterDefaultBeforeFirstLoad();
        setupThumbTestFilterChip();

        binding.shortDramaVipBtn.setOnClickListener(v -> openVipOrLogin());
        binding.shortDramaMore.setOnClickListener(v -> startActivity(VodListActivity.intentShortDrama(requireContext())));
        binding.shortDramaBanner.setOnClickListener(v -> openCurrentBanner());
        binding.shortDramaBannerLeftArrow.setOnClickListener(v -> switchBannerByStep(-1));
        binding.shortDramaBannerRightArrow.setOnClickListener(v -> switchBannerByStep(1));
        // Touch slop scaled for this display, used as the minimum drag distance below.
        bannerTouchSlop = ViewConfiguration.get(requireContext()).getScaledTouchSlop();
        // The touch listener handles swipes, edge taps and centre taps itself; returning true on
        // down keeps the rest of the gesture coming here.
        binding.shortDramaBanner.setOnTouchListener((v, event) -> {
            if (event == null) return false;
            switch (event.getActionMasked()) {
                // Records the start point and pauses autoplay so the banner does not switch under
                // the finger; every up or cancel reschedules it.
                case MotionEvent.ACTION_DOWN:
                    bannerDownX = event.getX();
                    bannerDownY = event.getY();
                    bannerDraggingHorizontal = false;
                    stopBannerSwitch();
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    float dx = event.getX() - bannerDownX;
                    float dy = event.getY() - bannerDownY;
                    // Claims a horizontal swipe once dx passes the slop and is at least 0.6 of dy;
                    // for example dx 30 and dy 40 gives 30 ≥ 24, so it is claimed.
                    if (!bannerDraggingHorizontal
                            && Math.abs(dx) > bannerTouchSlop
                            && Math.abs(dx) >= Math.abs(dy) * 0.6f) {
                        bannerDraggingHorizontal = true;
                        // Keeps the parent from intercepting, so a vertical scroll container does
                        // not take over the claimed swipe.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    } else if (!bannerDraggingHorizontal
                            && Math.abs(dy) > bannerTouchSlop
                            && Math.abs(dy) > Math.abs(dx) * 1.8f) {
                        return false;
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    float dx = event.getX() - bannerDownX;
                    // Swipe threshold is the larger of 18 dp and 1.2 times the slop; at density 2
                    // with slop 16 that is max(36, 19.2) = 36 px.
                    float trigger = Math.max(dp(18), bannerTouchSlop * 1.2f);
                    if (Math.abs(dx) >= trigger) {
                        // A rightward swipe (dx > 0) shows the previous banner and a leftward
                        // swipe shows the next one.
                        switchBannerByStep(dx > 0 ? -1 : 1);
                    } else {
                        // A short tap acts by position: on a 1000 px wide banner, x ≤ 200 goes
                        // back, x ≥ 800 goes forward and anything between opens the current item.
                        float x = event.getX();
                        int w = v.getWidth();
                        if (w > 0 && x <= w * 0.2f) {
                            switchBannerByStep(-1);
                        } else if (w > 0 && x >= w * 0.8f) {
                            switchBannerByStep(1);
                        } else {
                            openCurrentBanner();
                        }
                    }
                    // Autoplay was stopped on down, so it is restarted after every finished
                    // gesture.
                    scheduleBannerSwitch();
                    return true;
                }
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture drops the drag state and resumes autoplay without
                    // switching or opening.
                    bannerDraggingHorizontal = false;
                    scheduleBannerSwitch();
                    return false;
                default:
                    return true;
            }
        });

        // Each scroll cancels the pending load-more check, and only a downward scroll (y > oldY)
        // posts it again, so the check runs 400 ms after the last downward movement.
        binding.shortDramaScroll.setOnScrollChangeListener((View.OnScrollChangeListener) (v, x, y, oldX, oldY) -> {
            if (binding == null) return;
            updateBackToTopVisibility(y);
            if (gridAdapter != null) gridAdapter.onParentScrollChanged();
            scrollHandler.removeCallbacks(debouncedLoadMoreRunnable);
            if (y > oldY) {
                scrollHandler.postDelayed(debouncedLoadMoreRunnable, SCROLL_LOAD_DEBOUNCE_MS);
            }
        });
        // Hides the button at once instead of waiting for scroll callbacks to reach the two-screen
        // threshold.
        binding.shortDramaBackToTop.setOnClickListener(v -> {
            if (binding == null) return;
            binding.shortDramaScroll.smoothScrollTo(0, 0);
            binding.shortDramaBackToTop.setVisibility(View.GONE);
        });

        // Done before the grid is set up so the VIP card state is right on first layout.
        updateVipCardVisibility();

        // Three columns; attachSpanSizeLookup gets the same span count as the layout manager.
        gridAdapter = new VodGridWithFeedAdapter(requireContext());
        GridLayoutManager grid = new GridLayoutManager(requireContext(), 3);
        gridAdapter.attachSpanSizeLookup(grid, 3);
        binding.shortDramaRecycler.setLayoutManager(grid);
        // The grid sits inside the outer scroll view, which does the scrolling, so the recycler's
        // own nested scrolling is turned off.
        binding.shortDramaRecycler.setNestedScrollingEnabled(false);
        binding.shortDramaRecycler.setHasFixedSize(false);
        binding.shortDramaRecycler.setItemViewCacheSize(18);
        binding.shortDramaRecycler.setAdapter(gridAdapter);
        // Gives the adapter the outer scroll view and the recycler; onParentScrollChanged is
        // called on it on every outer scroll.
        gridAdapter.attachScrollHost(binding.shortDramaScroll, binding.shortDramaRecycler);
        // A grid tap goes through the ad gate first; only its completion callback opens the player
        // with the item's id, title, actor and play URL.
        gridAdapter.setOnItemClickListener(item -> ContentVipAdGate.runAfterFullScreenUnlessShortDramaVip(
                requireActivity(),
                false,
                () -> startActivity(VodPlayActivity.intent(
                        requireContext(), item.workId, item.title, item.actor, item.playUrl))));

        // 禁用下拉刷新
        binding.shortDramaRefresh.setEnabled(false);

        // Chips are styled first, then the cache is tried; a restore refreshes only the
        // categories, while a miss runs a full refresh of categories, banner and list.
        applyChipStyles();
        if (!restoreHomeFromCache()) {
            triggerRefresh(false);
        } else {
            loadCategoriesAsync();
        }
    }

    /**
     * Returns false, restoring nothing, when the view is missing or the cache has no list rows.
     * Otherwise it restores filter state, chips, banner, list, paging cursor and scroll position,
     * so the next load-more continues where the cache stopped.
     */
    private boolean restoreHomeFromCache() {
        if (binding == null || gridAdapter == null) return false;
        ShortDramaHomeCache cache;
        synchronized (HOME_CACHE_LOCK) {
            cache = sHomeCache;
        }
        // 有列表缓存时直接恢复，不等待网络请求。
        if (cache == null || cache.listItems == null || cache.listItems.isEmpty()) return false;

        // Cached strings may be null when a cache was built elsewhere; they are normalised to the
        // empty "all" and "no search" states.
        selectedCategory = cache.selectedCategory == null ? "" : cache.selectedCategory;
        searchKeyword = cache.searchKeyword == null ? "" : cache.searchKeyword;
        filterOnlyWithThumb = cache.filterOnlyWithThumb;
        binding.shortDramaSearch.setText(searchKeyword);
        // A copy of the cached categories is passed so rebuilding chips never shares the cached
        // list.
        rebuildCategoryChips(new ArrayList<>(cache.categories));
        applyChipStyles();

        bannerItems.clear();
        bannerItems.addAll(copyBannerItems(cache.banners));
        // Clamps the cached index into range: index 5 with 3 banners gives min(5, 2) = 2, and an
        // empty banner list gives 0.
        bannerIndex = Math.max(0, Math.min(cache.bannerIndex, Math.max(0, bannerItems.size() - 1)));
        renderCurrentBanner();
        scheduleBannerSwitch();

        // Copies rows so later appends to the adapter do not change the cached list.
        gridAdapter.setItems(copyVodItems(cache.listItems));
        dramaListHasMore = cache.hasMore;
        // A stored offset of 0 falls back to the cached row count; 48 cached rows make the next
        // page start at offset 48.
        dramaListNextOffset = cache.listNextOffset > 0 ? cache.listNextOffset : cache.listItems.size();
        // Clears load-more guards so the first scroll to the bottom after a restore can request a
        // page.
        lastLoadMoreRequestedOffset = -1;
        pendingAppendLayout = false;

        restoreScrollPosition(cache.scrollY);
        return true;
    }

    /**
     * Does nothing for y ≤ 0. Otherwise the scroll is posted so it runs after layout has measured
     * the restored content, then the back-to-top button and adapter are updated for the new
     * position.
     */
    private void restoreScrollPosition(int y) {
        if (binding == null || binding.shortDramaScroll == null) return;
        if (y <= 0) return;
        binding.shortDramaScroll.post(() -> {
            if (binding == null || binding.shortDramaScroll == null) return;
            binding.shortDramaScroll.scrollTo(0, y);
            updateBackToTopVisibility(y);
            if (gridAdapter != null) gridAdapter.onParentScrollChanged();
        });
    }

    /**
     * Stores a freshly loaded first page. Scroll is recorded as 0 because a replace scrolls to the
     * top, and an existing cache keeps its banners and categories. Empty pages are not stored, so
     * the last non-empty list survives.
     */
    private void persistHomeCacheAfterListReplace(List<VodGridAdapter.Item> rows) {
        if (rows == null || rows.isEmpty()) return;
        synchronized (HOME_CACHE_LOCK) {
            ShortDramaHomeCache cache = sHomeCache;
            if (cache == null) {
                sHomeCache = new ShortDramaHomeCache(
                        new ArrayList<>(),
                        copyBannerItems(bannerItems),
                        copyVodItems(rows),
                        bannerIndex,
                        dramaListHasMore,
                        dramaListNextOffset,
                        0,
                        selectedCategory,
                        searchKeyword,
                        filterOnlyWithThumb);
                return;
            }
            cache.listItems = copyVodItems(rows);
            cache.hasMore = dramaListHasMore;
            cache.listNextOffset = dramaListNextOffset;
            cache.bannerIndex = bannerIndex;
            cache.scrollY = 0;
            cache.selectedCategory = selectedCategory;
            cache.searchKeyword = searchKeyword;
            cache.filterOnlyWithThumb = filterOnlyWithThumb;
        }
    }

    /**
     * Saves the adapter's current rows, scroll offset and paging cursor; it does nothing with an
     * empty grid. The row copy is made before taking the lock, so the lock is held only for the
     * field writes.
     */
    private void persistHomeCache() {
        if (binding == null || gridAdapter == null || gridAdapter.getDataCount() <= 0) return;
        int scrollY = binding.shortDramaScroll != null ? binding.shortDramaScroll.getScrollY() : 0;
        List<VodGridAdapter.Item> rows = copyVodItems(gridAdapter.snapshotDramaItems());
        synchronized (HOME_CACHE_LOCK) {
            ShortDramaHomeCache cache = sHomeCache;
            if (cache == null) {
                sHomeCache = new ShortDramaHomeCache(
                        new ArrayList<>(),
                        copyBannerItems(bannerItems),
                        rows,
                        bannerIndex,
                        dramaListHasMore,
                        dramaListNextOffset,
                        scrollY,
                        selectedCategory,
                        searchKeyword,
                        filterOnlyWithThumb);
                return;
            }
            cache.listItems = rows;
            cache.banners = copyBannerItems(bannerItems);
            cache.bannerIndex = bannerIndex;
            cache.hasMore = dramaListHasMore;
            cache.listNextOffset = dramaListNextOffset;
            cache.scrollY = scrollY;
            cache.selectedCategory = selectedCategory;
            cache.searchKeyword = searchKeyword;
            cache.filterOnlyWithThumb = filterOnlyWithThumb;
        }
    }

    /**
     * The first resume after onViewCreated only sets the flag. Later resumes with data restore the
     * cached scroll if the view is at the top. With no data they refresh or, failing that, restore
     * from cache or load the first page. Every branch reschedules banner autoplay.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Re-run on each resume so the test chip's visibility and default follow the current
        // SysConfig flags.
        setupThumbTestFilterChip();
        updateVipCardVisibility();
        if (gridAdapter != null) {
            // Passed on to the adapter on every resume.
            gridAdapter.refreshFeedSlotsIfSdkReady();
        }
        if (binding != null) {
            if (!firstResumeHandled) {
                firstResumeHandled = true;
            } else if (gridAdapter != null && gridAdapter.getDataCount() > 0) {
                // 已有数据：只恢复滚动位置，不重新请求列表和 banner。
                if (binding.shortDramaScroll.getScrollY() <= 0) {
                    ShortDramaHomeCache cache;
                    synchronized (HOME_CACHE_LOCK) {
                        cache = sHomeCache;
                    }
                    if (cache != null && cache.scrollY > 0) {
                        restoreScrollPosition(cache.scrollY);
                    }
                }
                gridAdapter.onParentScrollChanged();
                updateBackToTopVisibility(binding.shortDramaScroll.getScrollY());
            } else if (SysConfig.homeResumeAutoRefresh && SysConfig.refreshDramaOnResume) {
                triggerRefresh(false);
            } else {
                if (!restoreHomeFromCache()) {
                    resetDramaPaging();
                    loadDramaListAsync(false, 0, false, 0);
                }
            }
            scheduleBannerSwitch();
        }
    }

    /**
     * Stops autoplay while hidden and saves state so a later view of this screen can restore
     * without a request.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopBannerSwitch();
        persistHomeCache();
    }

    /**
     * VIP users do not see the VIP card; the card is found by id and skipped if absent.
     */
    private void updateVipCardVisibility() {
        if (binding == null || !isAdded()) return;
        boolean vip = new AppPreferences(requireContext()).isVip();
        View v = binding.getRoot().findViewById(R.id.short_drama_vip_card);
        if (v != null) {
            v.setVisibility(vip ? View.GONE : View.VISIBLE);
        }
    }

    private void openVipOrLogin() {
        SessionHelper.openVip(requireContext(), "short");
    }

    /** 切换分类前先尝试展示全屏广告，再应用分类。 */
    private void selectCategory(String category) {
        FragmentActivity act = getActivity();
        if (act == null || !isAdded()) return;
        // applyCategorySelection runs either after the full-screen interstitial or immediately, as
        // decided by the ad helper.
        GroMoreAds.runAfterFullScreenInterstitialOrNow(act, () -> applyCategorySelection(category));
    }

    /**
     * Checks the view again because the ad callback can arrive after the view was destroyed.
     */
    private void applyCategorySelection(String category) {
        if (binding == null || !isAdded()) return;
        selectedCategory = category == null ? "" : category;
        applyChipStyles();
        // Paging is reset before the request so the first page loads from offset 0 and any
        // prefetched page of the old category is dropped.
        resetDramaPaging();
        loadDramaListAsync(false, 0, false, 0);
    }

    /**
     * Reads and trims the input; an unchanged keyword returns without a request, so repeated
     * triggers do not reload.
     */
    private void applySearchFromInput() {
        if (binding == null) return;
        String kw = binding.shortDramaSearch.getText() != null
                ? binding.shortDramaSearch.getText().toString().trim()
                : "";
        if (kw.equals(searchKeyword)) return;
        searchKeyword = kw;
        resetDramaPaging();
        loadDramaListAsync(false, 0, false, 0);
    }

    /** 「测试」胶囊（{@code has_cover_thumb=1}）仅在调试包且配置开启时可用。 */
    private boolean isThumbTestFilterFeatureEnabled() {
        return SysConfig.shortDramaThumbTestFilterEnabled && SysConfig.isDebug;
    }

    /**
     * One-time default: the first call with the feature on switches the filter on, and the applied
     * flag stops later calls from forcing it again.
     */
    private void applyThumbFilterDefaultBeforeFirstLoad() {
        if (!isThumbTestFilterFeatureEnabled()) return;
        if (thumbFilterDefaultApplied) return;
        thumbFilterDefaultApplied = true;
        filterOnlyWithThumb = true;
    }

    /**
     * Called from onViewCreated and every onResume. With the feature off, the chip is hidden, the
     * one-time default is re-armed, and an active filter is turned off with a reload. With it on,
     * the filter is forced on once, and the chip toggles it with a reload from offset 0.
     */
    private void setupThumbTestFilterChip() {
        if (binding == null) return;
        boolean featureEnabled = isThumbTestFilterFeatureEnabled();
        binding.shortDramaChipThumbTest.setVisibility(featureEnabled ? View.VISIBLE : View.GONE);
        if (!featureEnabled) {
            // Clearing the flag lets the default apply again if the feature is switched back on
            // later.
            thumbFilterDefaultApplied = false;
            if (filterOnlyWithThumb) {
                filterOnlyWithThumb = false;
                resetDramaPaging();
                loadDramaListAsync(false, 0, false, 0);
            }
            return;
        }

        // 测试开关开启时：进入首页首次默认“测试”选中并强制 has_cover_thumb=1。
        if (!thumbFilterDefaultApplied) {
            thumbFilterDefaultApplied = true;
            if (!filterOnlyWithThumb) {
                filterOnlyWithThumb = true;
                resetDramaPaging();
                loadDramaListAsync(false, 0, false, 0);
            }
        }
        updateThumbTestChipStyle();
        // A new listener replaces the previous one each time this runs, so repeated calls do not
        // stack handlers.
        binding.shortDramaChipThumbTest.setOnClickListener(v -> {
            filterOnlyWithThumb = !filterOnlyWithThumb;
            updateThumbTestChipStyle();
            resetDramaPaging();
            loadDramaListAsync(false, 0, false, 0);
        });
    }

    private boolean shouldFilterListByCoverThumb() {
        return filterOnlyWithThumb;
    }

    /**
     * Does nothing while the chip is hidden; selected and unselected states use the same
     * backgrounds and colours as the category chips.
     */
    private void updateThumbTestChipStyle() {
        if (binding == null || binding.shortDramaChipThumbTest.getVisibility() != View.VISIBLE) return;
        boolean on = filterOnlyWithThumb;
        binding.shortDramaChipThumbTest.setBackgroundResource(on
                ? R.drawable.bg_weekday_selected
                : R.drawable.bg_weekday_normal);
        binding.shortDramaChipThumbTest.setTextColor(ContextCompat.getColor(requireContext(),
                on ? R.color.manqu_green_accent : R.color.manqu_text_secondary));
    }

    /**
     * The "all" chip is selected when selectedCategory is empty. Dynamic chips match by their
     * String tag, set in rebuildCategoryChips. With an empty category no dynamic chip is selected,
     * even one whose tag is empty.
     */
    private void applyChipStyles() {
        if (binding == null) return;
        final boolean allSel = selectedCategory.isEmpty();
        binding.shortDramaChipAll.setBackgroundResource(allSel ? R.drawable.bg_weekday_selected : R.drawable.bg_weekday_normal);
        binding.shortDramaChipAll.setTextColor(ContextCompat.getColor(requireContext(),
                allSel ? R.color.manqu_green_accent : R.color.manqu_text_secondary));
        updateThumbTestChipStyle();

        android.widget.LinearLayout dyn = binding.shortDramaChipsDynamic;
        for (int i = 0; i < dyn.getChildCount(); i++) {
            View c = dyn.getChildAt(i);
            if (!(c instanceof TextView)) continue;
            TextView tv = (TextView) c;
            Object tag = tv.getTag();
            String cat = (tag instanceof String) ? (String) tag : "";
            boolean sel = !selectedCategory.isEmpty() && selectedCategory.equals(cat);
            tv.setBackgroundResource(sel ? R.drawable.bg_weekday_selected : R.drawable.bg_weekday_normal);
            tv.setTextColor(ContextCompat.getColor(requireContext(),
                    sel ? R.color.manqu_green_accent : R.color.manqu_text_secondary));
        }
    }

    /**
     * Fetches the category names and drops blank entries. A non-zero code or any exception leaves
     * the current chips as they are. On the main thread it rebuilds chips, falls back to "all"
     * when the selected category is no longer listed, and stores the names in the cache.
     */
    private void loadCategoriesAsync() {
        io.execute(() -> {
            try {
                JSONObject root = ApiClient.get("content/drama_categories");
                if (root.optInt("code", -1) != 0) {
                    return;
                }
                JSONObject data = root.optJSONObject("data");
                JSONArray list = data != null ? data.optJSONArray("list") : null;
                List<String> nextCats = new ArrayList<>();
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        String c = list.optString(i, "").trim();
                        if (!c.isEmpty()) {
                            nextCats.add(c);
                        }
                    }
                }
                // Checked before posting because requireActivity throws once the fragment is
                // detached.
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    if (binding == null) return;
                    rebuildCategoryChips(nextCats);
                    if (!selectedCategory.isEmpty() && !nextCats.contains(selectedCategory)) {
                        selectedCategory = "";
                    }
                    applyChipStyles();
                    // A cache created here has empty banner and list data; restoreHomeFromCache
                    // still rejects it until a list page is stored.
                    synchronized (HOME_CACHE_LOCK) {
                        ShortDramaHomeCache cache = sHomeCache;
                        if (cache == null) {
                            sHomeCache = new ShortDramaHomeCache(
                                    new ArrayList<>(nextCats),
                                    new ArrayList<>(),
                                    new ArrayList<>(),
                                    0,
                                    true,
                                    0,
                                    0,
                                    "",
                                    "",
                                    false);
                        } else {
                            cache.categories = new ArrayList<>(nextCats);
                        }
                    }
                });
            } catch (Exception ignored) {
                // 静默失败：保持现有分类
            }
        });
    }

    /**
     * Removes all dynamic chips first so repeated calls do not duplicate them; each chip's tag
     * holds its category for applyChipStyles.
     */
    private void rebuildCategoryChips(List<String> categories) {
        binding.shortDramaChipsDynamic.removeAllViews();
        if (categories == null || categories.isEmpty()) return;
        for (String category : categories) {
            TextView chip = createCategoryChipTextView();
            chip.setText(category);
            chip.setTag(category);
            chip.setOnClickListener(v -> selectCategory(category));
            binding.shortDramaChipsDynamic.addView(chip);
        }
    }

    /**
     * Chips are 32 dp high with an 8 dp end margin, a 64 dp minimum width and 12 dp side padding;
     * text size is read in pixels from a dimension resource.
     */
    private TextView createCategoryChipTextView() {
        TextView tv = new TextView(requireContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                dp(32));
        lp.setMarginEnd(dp(8));
        tv.setLayoutParams(lp);
        tv.setMinWidth(dp(64));
        tv.setPadding(dp(12), 0, dp(12), 0);
        tv.setGravity(android.view.Gravity.CENTER);
        tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.manqu_type_caption_2));
        return tv;
    }

    /**
     * Rounds to the nearest pixel: 18 dp at density 2.75 is 49.5, which becomes 50.
     */
    private int dp(int value) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(value * density);
    }

    /** 两屏阈值：滚到约两倍可视高度时显示返回顶部 */
    private void updateBackToTopVisibility(int scrollY) {
        if (binding == null) {
            return;
        }
        // Before layout the height is 0, so the threshold is 0 and the button stays hidden; with
        // an 800 px viewport it shows from scrollY 1600.
        int threshold = binding.shortDramaScroll.getHeight() * 2;
        boolean show = threshold > 0 && scrollY >= threshold;
        if (show && binding.shortDramaBackToTop.getVisibility() != View.VISIBLE) {
            binding.shortDramaBackToTop.setVisibility(View.VISIBLE);
        } else if (!show && binding.shortDramaBackToTop.getVisibility() != View.GONE) {
            binding.shortDramaBackToTop.setVisibility(View.GONE);
        }
    }

    /**
     * With single-flight on, a call during a running refresh only sets refreshQueued. Otherwise
     * categories load, then the banner, and the banner's onDone resets paging and loads the first
     * list page with the same reqId. That way a newer refresh makes both the banner and list
     * results of older ones stale.
     */
    private void triggerRefresh(boolean showGlobalLoading) {
        if (binding == null) return;
        if (SysConfig.homeSingleFlight && refreshInFlight) {
            refreshQueued = true;
            return;
        }
        final int reqId = ++refreshRequestSeq;
        refreshInFlight = true;
        refreshQueued = false;
        if (showGlobalLoading) {
            // banner 与列表两个任务都完成后才结束刷新动画。
            refreshPendingTasks = 2;
            binding.shortDramaRefresh.setRefreshing(true);
        }
        loadCategoriesAsync();
        loadBannerAsync(showGlobalLoading, reqId, () -> {
            resetDramaPaging();
            loadDramaListAsync(showGlobalLoading, 0, false, reqId);
        });
    }

    /**
     * Ignores calls for an older reqId. Without global loading the counter is 0, so the first call
     * for the current reqId ends the refresh. With it, each call counts down from 2 and the
     * spinner stops at 0. When the refresh ends, a queued refresh starts.
     */
    private void markRefreshTaskDone(boolean showGlobalLoading, int reqId) {
        if (reqId != refreshRequestSeq) return;
        if (!showGlobalLoading || !isAdded() || binding == null) {
            if (refreshPendingTasks == 0) {
                refreshInFlight = false;
                if (SysConfig.homeSingleFlight && refreshQueued) {
                    refreshQueued = false;
                    triggerRefresh(false);
                }
            }
            return;
        }
        // Math.max keeps the counter at zero if more completion calls arrive than were counted.
        refreshPendingTasks = Math.max(0, refreshPendingTasks - 1);
        if (refreshPendingTasks == 0) {
            binding.shortDramaRefresh.setRefreshing(false);
            refreshInFlight = false;
            if (SysConfig.homeSingleFlight && refreshQueued) {
                refreshQueued = false;
                triggerRefresh(false);
            }
        }
    }

    /**
     * Requests up to 8 cover-banner works. On error code, empty result, exception or success,
     * banners are cleared or replaced and onDone then runs, so the list load follows the banner
     * every time. The finally block posts markRefreshTaskDone after the result runnable, so both
     * run on the main thread in that order.
     */
    private void loadBannerAsync(boolean showGlobalLoading, int reqId, @Nullable Runnable onDone) {
        io.execute(() -> {
            try {
                JSONObject root = ApiClient.get("content/works?type=shortdrama&is_cover_banner=1&limit=8&order=default");
                if (root.optInt("code", -1) != 0) {
                    if (isAdded()) requireActivity().runOnUiThread(() -> {
                        if (binding != null) {
                            bannerItems.clear();
                            bannerIndex = 0;
                            stopBannerSwitch();
                            renderCurrentBanner();
                        }
                        if (onDone != null) onDone.run();
                    });
                    return;
                }
                JSONObject data = root.optJSONObject("data");
                JSONArray list = data != null ? data.optJSONArray("list") : null;
                List<BannerItem> next = new ArrayList<>();
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject o = list.optJSONObject(i);
                        if (o == null) continue;
                        String cover = ShortDramaCoverUrls.listCover(o);
                        long id = o.optLong("id", 0);
                        // Works without a cover URL or a positive id are skipped, so every banner
                        // has an image and a playable id.
                        if (!cover.isEmpty() && id > 0) {
                            next.add(new BannerItem(
                                    id,
                                    o.optString("title", ""),
                                    o.optString("tags", ""),
                                    o.optString("m3u8_url", ""),
                                    cover));
                        }
                    }
                }
                if (next.isEmpty()) {
                    if (isAdded()) requireActivity().runOnUiThread(() -> {
                        if (reqId != refreshRequestSeq) return;
                        if (binding != null) {
                            bannerItems.clear();
                            bannerIndex = 0;
                            stopBannerSwitch();
                            renderCurrentBanner();
                        }
                        if (onDone != null) onDone.run();
                    });
                    return;
                }
                // On success the banner list is replaced, the index reset to 0 and autoplay
                // restarted before onDone starts the list load; the cache then takes a copy of the
                // new banners.
                if (isAdded()) requireActivity().runOnUiThread(() -> {
                    if (reqId != refreshRequestSeq) return;
                    if (binding == null) return;
                    bannerItems.clear();
                    bannerItems.addAll(next);
                    bannerIndex = 0;
                    renderCurrentBanner();
                    scheduleBannerSwitch();
                    if (onDone != null) onDone.run();
                    // A new cache holds only banners here; the list and the filter fields get
                    // defaults until a list page is stored.
                    synchronized (HOME_CACHE_LOCK) {
                        ShortDramaHomeCache cache = sHomeCache;
                        if (cache == null) {
                            sHomeCache = new ShortDramaHomeCache(
                                    new ArrayList<>(),
                                    copyBannerItems(next),
                                    new ArrayList<>(),
                                    0,
                                    true,
                                    0,
                                    0,
                                    "",
                                    "",
                                    false);
                        } else {
                            cache.banners = copyBannerItems(next);
                            cache.bannerIndex = 0;
                        }
                    }
                });
            } catch (Exception ignored) {
                // 失败时清空轮播，继续加载主列表
                if (isAdded()) requireActivity().runOnUiThread(() -> {
                    if (reqId != refreshRequestSeq) return;
                    if (binding != null) {
                        bannerItems.clear();
                        bannerIndex = 0;
                        stopBannerSwitch();
                        renderCurrentBanner();
                    }
                    if (onDone != null) onDone.run();
                });
            } finally {
                // Runs after any of the branches above, including early returns, so the refresh
                // bookkeeping is always reported for this reqId.
                if (isAdded()) requireActivity().runOnUiThread(() -> markRefreshTaskDone(showGlobalLoading, reqId));
            }
        });
    }

    /**
     * Always removes any pending switch first, so at most one is queued; autoplay also needs
     * SysConfig.homeBannerAutoplay and at least two banners.
     */
    private void scheduleBannerSwitch() {
        stopBannerSwitch();
        if (!SysConfig.homeBannerAutoplay || binding == null || bannerItems.size() <= 1) return;
        bannerHandler.postDelayed(bannerSwitchRunnable, BANNER_SWITCH_MS);
    }

    private void stopBannerSwitch() {
        bannerHandler.removeCallbacks(bannerSwitchRunnable);
    }

    /**
     * Clamps the index into range, then opens the player through the ad gate, passing the banner's
     * tags where grid items pass the actor.
     */
    private void openCurrentBanner() {
        if (!isAdded() || bannerItems.isEmpty()) return;
        int i = Math.max(0, Math.min(bannerIndex, bannerItems.size() - 1));
        BannerItem item = bannerItems.get(i);
        ContentVipAdGate.runAfterFullScreenUnlessShortDramaVip(
                requireActivity(),
                false,
                () -> startActivity(VodPlayActivity.intent(requireContext(), item.workId, item.title, item.tags, item.m3u8Url)));
    }

    /**
     * Moves by step with wrap-around and is ignored while a slide is running. A changed index with
     * a measured banner animates; either way autoplay is rescheduled so the next automatic switch
     * waits a full interval.
     */
    private void switchBannerByStep(int step) {
        if (binding == null || bannerItems.isEmpty() || bannerAnimating) return;
        int size = bannerItems.size();
        // Adding size keeps the sum non-negative for step -1: with 3 banners at index 0, (0 - 1 +
        // 3) % 3 = 2.
        int next = (bannerIndex + step + size) % size;
        // With a single banner every step wraps to the same index, so the call returns here.
        if (next == bannerIndex) return;
        if (bannerItems.size() <= 1) {
            bannerIndex = next;
            renderCurrentBanner();
            scheduleBannerSwitch();
            return;
        }
        animateBannerToIndex(next, step);
        scheduleBannerSwitch();
    }

    /**
     * With no banners the whole banner area is hidden and both image views cleared. Otherwise it
     * shows the clamped item, with a fixed fallback title when the title is empty. Title and
     * arrows stay hidden until Glide reports the image ready, and arrows appear only with more
     * than one banner.
     */
    private void renderCurrentBanner() {
        if (binding == null || bannerItems.isEmpty()) {
            binding.shortDramaBannerContainer.setVisibility(View.GONE);
            binding.shortDramaBanner.setImageDrawable(null);
            binding.shortDramaBannerNext.setImageDrawable(null);
            binding.shortDramaBannerNext.setVisibility(View.GONE);
            binding.shortDramaBannerTitle.setText("");
            setBannerOverlayVisible(false, false);
            return;
        }
        binding.shortDramaBannerContainer.setVisibility(View.VISIBLE);
        int i = Math.max(0, Math.min(bannerIndex, bannerItems.size() - 1));
        BannerItem item = bannerItems.get(i);
        binding.shortDramaBannerTitle.setText(item.title.isEmpty() ? "短剧推荐" : item.title);
        setBannerOverlayVisible(false, false);
        Glide.with(this)
                .load(item.coverUrl)
                .centerCrop()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (binding != null) setBannerOverlayVisible(false, false);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (binding != null) setBannerOverlayVisible(true, bannerItems.size() > 1);
                        return false;
                    }
                })
                .into(binding.shortDramaBanner);
    }

    /**
     * Loads the target cover into the second image view, placed one banner width off-screen on the
     * side it enters from. Once it loads, both views slide one width over 460 ms. The end action
     * resets positions, hides the second view, loads the same cover into the main view and only
     * then commits bannerIndex.
     */
    private void animateBannerToIndex(int next, int step) {
        if (binding == null || bannerItems.isEmpty()) return;
        bannerAnimating = true;
        // 左右切换时立即隐藏文案/箭头，避免动画过程中文字露出。
        setBannerOverlayVisible(false, false);
        // Step 1 gives dir 1: the next image starts at +width on the right and the current one
        // leaves to -width.
        final int dir = step >= 0 ? 1 : -1;
        int width = binding.shortDramaBanner.getWidth();
        // Before layout the width is 0, so there is nothing to slide across; the index jumps and
        // the banner is redrawn directly.
        if (width <= 0) {
            bannerIndex = next;
            bannerAnimating = false;
            renderCurrentBanner();
            return;
        }
        BannerItem item = bannerItems.get(Math.max(0, Math.min(next, bannerItems.size() - 1)));
        // The title already shows the incoming item, but the overlay stays hidden until the slide
        // ends.
        binding.shortDramaBannerTitle.setText(item.title.isEmpty() ? "短剧推荐" : item.title);
        binding.shortDramaBannerNext.setVisibility(View.VISIBLE);
        binding.shortDramaBannerNext.setTranslationX(dir > 0 ? width : -width);
        binding.shortDramaBannerNext.setAlpha(1f);

        Glide.with(this)
                .load(item.coverUrl)
                .centerCrop()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On a failed load the slide is dropped: bannerIndex was never changed, so
                        // the current banner is redrawn and switching is unblocked.
                        if (binding != null) {
                            binding.shortDramaBannerNext.setVisibility(View.GONE);
                            bannerAnimating = false;
                            renderCurrentBanner();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (binding == null) return false;
                        View current = binding.shortDramaBanner;
                        View nextView = binding.shortDramaBannerNext;
                        // Cancels any running animation on either view so an earlier slide cannot
                        // fight this one.
                        current.animate().cancel();
                        nextView.animate().cancel();
                        current.animate().translationX(dir > 0 ? -width : width)
                                .setInterpolator(BANNER_INTERPOLATOR)
                                .setDuration(BANNER_SLIDE_ANIM_MS)
                                .start();
                        nextView.animate().translationX(0f)
                                .setInterpolator(BANNER_INTERPOLATOR)
                                .setDuration(BANNER_SLIDE_ANIM_MS)
                                .withEndAction(() -> {
                                    if (binding == null) return;
                                    binding.shortDramaBanner.setTranslationX(0f);
                                    binding.shortDramaBannerNext.setTranslationX(0f);
                                    binding.shortDramaBannerNext.setVisibility(View.GONE);
                                    Glide.with(ShortDramaHomeFragment.this)
                                            .load(item.coverUrl)
                                            .centerCrop()
                                            .into(binding.shortDramaBanner);
                                    // Until this point bannerIndex still names the outgoing item,
                                    // so a tap during the slide opens that one.
                                    bannerIndex = next;
                                    bannerAnimating = false;
                                    setBannerOverlayVisible(true, bannerItems.size() > 1);
                                })
                                .start();
                        return false;
                    }
                })
                .into(binding.shortDramaBannerNext);
    }

    /**
     * Title and arrows are shown or hidden as a pair with each banner state change.
     */
    private void setBannerOverlayVisible(boolean textVisible, boolean arrowsVisible) {
        if (binding == null) return;
        binding.shortDramaBannerTitle.setVisibility(textVisible ? View.VISIBLE : View.GONE);
        int arrowVisible = arrowsVisible ? View.VISIBLE : View.GONE;
        binding.shortDramaBannerLeftArrow.setVisibility(arrowVisible);
        binding.shortDramaBannerRightArrow.setVisibility(arrowVisible);
    }

    /**
     * offset selects the page, append chooses adding rows over replacing the list, and a reqId of
     * 0 marks a load outside a refresh. An append whose offset matches the prefetched page is
     * applied from the cache on the next frame without a request. Any other request cancels the
     * pending prefetch first. Results tied to an older refresh are dropped on the main thread.
     */
    private void loadDramaListAsync(boolean showGlobalLoading, int offset, boolean append, int reqId) {
        if (dramaListLoading) return;
        if (append && prefetchedRows != null && prefetchedForOffset == offset) {
            dramaListLoading = true;
            updateLoadMoreFooterState();
            if (binding != null) {
                // Posted so the cached page is appended after the current frame; dramaListLoading
                // is already true, so other calls return until finishApplyPrefetchedPage clears
                // it.
                binding.getRoot().post(() -> finishApplyPrefetchedPage(offset));
            } else {
                finishApplyPrefetchedPage(offset);
            }
            return;
        }
        dramaListLoading = true;
        if (append) {
            updateLoadMoreFooterState();
            cancelPrefetchInFlight();
        }
        // 短剧列表按 offset 分页。
        final String path = buildDramaListPath(offset, append);
        io.execute(() -> {
            try {
                JSONObject root = ApiClient.get(path);
                DramaListPage page = parseDramaListPage(root, append, offset);
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    // Only results tied to a refresh can go stale; load-more and filter reloads
                    // use reqId 0 and are always applied.
                    if (reqId > 0 && reqId != refreshRequestSeq) return;
                    dramaListLoading = false;
                    if (page.code == 0) {
                        dramaListHasMore = page.hasMore;
                        dramaListNextOffset = page.nextOffset;
                        if (append) {
                            lastLoadMoreRequestedOffset = -1;
                            if (page.rows.isEmpty()) {
                                pendingAppendLayout = false;
                                // Guards against a server that returns an empty page without
                                // moving forward: at offset 48 with next_offset 48, 48 ≤ 48 ends
                                // paging instead of requesting offset 48 forever.
                                if (dramaListHasMore && page.nextOffset <= offset) {
                                    dramaListHasMore = false;
                                }
                                updateLoadMoreFooterState();
                                // An empty page adds nothing to lay out, so the end check runs
                                // right away and may chain the next offset.
                                scheduleLoadMoreIfAtEnd();
                            } else {
                                appendDramaPageRows(page.rows);
                            }
                        } else {
                            pendingAppendLayout = false;
                            setLoadMoreUiState(false, false);
                            // A replace drops the current rows and scrolls to the top, then stores
                            // the new first page in the cache.
                            gridAdapter.setItems(page.rows);
                            lastLoadMoreRequestedOffset = -1;
                            if (binding != null) {
                                binding.shortDramaScroll.smoothScrollTo(0, 0);
                            }
                            persistHomeCacheAfterListReplace(page.rows);
                        }
                        if (append) {
                            persistHomeCache();
                        }
                        // While more data exists the next page is prefetched; otherwise any cached
                        // prefetch is dropped and the "no more" footer may show.
                        if (dramaListHasMore) {
                            schedulePrefetchNextPage(dramaListNextOffset);
                        } else {
                            clearPrefetchCache();
                            updateLoadMoreFooterState();
                        }
                    } else {
                        // A non-zero code keeps the shown rows and sets hasMore back to true, so a
                        // later scroll to the bottom can retry the same offset.
                        dramaListHasMore = true;
                        lastLoadMoreRequestedOffset = -1;
                        pendingAppendLayout = false;
                        if (append) {
                            updateLoadMoreFooterState();
                        } else {
                            setLoadMoreUiState(false, false);
                        }
                    }
                    markRefreshTaskDone(showGlobalLoading, reqId);
                });
            } catch (Exception e) {
                if (isAdded()) {
                    requireActivity().runOnUiThread(() -> {
                        if (reqId > 0 && reqId != refreshRequestSeq) return;
                        dramaListLoading = false;
                        dramaListHasMore = true;
                        lastLoadMoreRequestedOffset = -1;
                        pendingAppendLayout = false;
                        updateLoadMoreFooterState();
                        markRefreshTaskDone(showGlobalLoading, reqId);
                    });
                }
            }
        });
    }

    /**
     * The server's has_more and next_offset win when has_more is present. Otherwise a full page
     * implies more. For example, an append at offset 48 getting 18 rows gives hasMore true and
     * next offset 66, while 10 rows gives false and 58. A non-zero code always yields hasMore
     * false.
     */
    private DramaListPage parseDramaListPage(JSONObject root, boolean append, int requestedOffset) {
        int code = root.optInt("code", -1);
        JSONObject data = root.optJSONObject("data");
        JSONArray list = data != null ? data.optJSONArray("list") : null;
        List<VodGridAdapter.Item> rows = parseDramaListItems(list);
        int pageSize = append ? LOAD_MORE_PAGE_SIZE : PAGE_SIZE;
        boolean hasMore;
        int nextOffset;
        if (data != null && data.has("has_more")) {
            hasMore = code == 0 && data.optBoolean("has_more", false);
            nextOffset = data.optInt("next_offset", requestedOffset + rows.size());
        } else {
            hasMore = code == 0 && rows.size() >= pageSize;
            nextOffset = requestedOffset + rows.size();
        }
        return new DramaListPage(code, rows, hasMore, nextOffset);
    }

    /**
     * pendingAppendLayout is set before adding rows so scroll-triggered checks pause until the new
     * rows have been laid out.
     */
    private void appendDramaPageRows(List<VodGridAdapter.Item> rows) {
        if (gridAdapter == null || rows.isEmpty()) return;
        pendingAppendLayout = true;
        gridAdapter.addItems(rows);
        runAfterRecyclerLayout(this::onAppendLayoutReady);
    }

    /**
     * Runs the action after the recycler has laid out, or at once when there is no view. If the
     * recycler already has a height, the action is posted again to run after the pending layout
     * pass. Otherwise it waits for the next global layout, removes the one-shot listener and posts
     * the action.
     */
    private void runAfterRecyclerLayout(Runnable action) {
        if (binding == null) {
            action.run();
            return;
        }
        binding.shortDramaRecycler.post(() -> {
            if (binding == null) return;
            if (binding.shortDramaRecycler.getHeight() > 0) {
                binding.shortDramaRecycler.post(action);
                return;
            }
            binding.shortDramaRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (binding == null) return;
                    binding.shortDramaRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    binding.shortDramaRecycler.post(action);
                }
            });
        });
    }

    /**
     * Marks the append finished, records the time for the throttle, and checks whether the view is
     * still near the end so short pages chain into the next load.
     */
    private void onAppendLayoutReady() {
        pendingAppendLayout = false;
        lastAppendFinishedAtMs = SystemClock.uptimeMillis();
        updateLoadMoreFooterState();
        scheduleLoadMoreIfAtEnd();
    }

    /**
     * With no more data, the "no more" footer shows only while near the end; during a load a
     * spinner shows; otherwise the footer is hidden.
     */
    private void updateLoadMoreFooterState() {
        if (binding == null) {
            return;
        }
        if (!dramaListHasMore) {
            setLoadMoreUiState(isScrollNearListEnd(), true);
            return;
        }
        if (dramaListLoading) {
            setLoadMoreUiState(true, false);
            return;
        }
        setLoadMoreUiState(false, false);
    }

    /**
     * Schedules a load-more check only when one could start and the view is near the end. Delay is
     * at least 400 ms. It rises to finish the 700 ms gap after an append, so 200 ms after an
     * append it is 500 ms. Beyond 360 items it is at least 1200 ms.
     */
    private void scheduleLoadMoreIfAtEnd() {
        if (!isAdded() || binding == null || gridAdapter == null) {
            return;
        }
        if (!dramaListHasMore || dramaListLoading || pendingAppendLayout) {
            return;
        }
        if (!isScrollNearListEnd()) {
            return;
        }
        scrollHandler.removeCallbacks(debouncedLoadMoreRunnable);
        long now = SystemClock.uptimeMillis();
        long delay = SCROLL_LOAD_DEBOUNCE_MS;
        if (lastAppendFinishedAtMs > 0 && now - lastAppendFinishedAtMs < LOAD_MORE_MIN_INTERVAL_MS) {
            delay = Math.max(SCROLL_LOAD_DEBOUNCE_MS, LOAD_MORE_MIN_INTERVAL_MS - (now - lastAppendFinishedAtMs));
        }
        if (gridAdapter.getDataCount() > LOAD_MORE_SLOWDOWN_AFTER_ITEMS) {
            delay = Math.max(delay, LOAD_MORE_SLOW_INTERVAL_MS);
        }
        final long finalDelay = delay;
        // Posted through the recycler so the timer starts after the current frame's work.
        binding.shortDramaRecycler.post(() -> scrollHandler.postDelayed(debouncedLoadMoreRunnable, finalDelay));
    }

    /**
     * Runs after the debounce. Not near the end, or no more data, only refreshes the footer. A
     * running load or pending layout skips the check. Too soon after an append it reposts itself
     * for the rest of the 700 ms gap; an append 300 ms ago gives 400 ms.
     */
    private void onDebouncedLoadMoreCheck() {
        if (!isAdded() || binding == null) {
            return;
        }
        if (!isScrollNearListEnd()) {
            updateLoadMoreFooterState();
            return;
        }
        if (!dramaListHasMore) {
            updateLoadMoreFooterState();
            return;
        }
        if (dramaListLoading || pendingAppendLayout) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (lastAppendFinishedAtMs > 0 && now - lastAppendFinishedAtMs < LOAD_MORE_MIN_INTERVAL_MS) {
            scrollHandler.postDelayed(debouncedLoadMoreRunnable, LOAD_MORE_MIN_INTERVAL_MS - (now - lastAppendFinishedAtMs));
            return;
        }
        maybeLoadMoreDramaList();
    }

    /**
     * A null array yields an empty list, and non-object entries are skipped; the remarks text
     * fills the slot grid items use for the actor.
     */
    private List<VodGridAdapter.Item> parseDramaListItems(@Nullable JSONArray list) {
        List<VodGridAdapter.Item> rows = new ArrayList<>();
        if (list == null) return rows;
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o == null) continue;
            rows.add(new VodGridAdapter.Item(
                    o.optLong("id"),
                    o.optString("title"),
                    dramaRemarksText(o),
                    ShortDramaCoverUrls.listCover(o),
                    pickPlayUrl(o)));
        }
        return rows;
    }

    /**
     * Bumping the sequence makes any outstanding prefetch response mismatch and be dropped.
     */
    private void cancelPrefetchInFlight() {
        prefetchRequestSeq++;
        prefetchInFlight = false;
    }

    /**
     * Empties the cache; prefetchedForOffset -1 never matches a real offset, so the cached path in
     * loadDramaListAsync is not taken.
     */
    private void clearPrefetchCache() {
        prefetchedRows = null;
        prefetchedForOffset = -1;
        prefetchedNextOffset = 0;
    }

    /**
     * Cancels any running prefetch and drops any cached page; resetDramaPaging calls it on every
     * list reset.
     */
    private void invalidatePrefetch() {
        cancelPrefetchInFlight();
        clearPrefetchCache();
    }

    /** 当前页已展示后，后台预拉 nextOffset 页数据，用户滚到底部时直接上屏。 */
    private void schedulePrefetchNextPage(int nextOffset) {
        // An offset ≤ 0 means no page is loaded yet, so there is nothing to follow.
        if (!isAdded() || gridAdapter == null || nextOffset <= 0) {
            return;
        }
        if (!dramaListHasMore) {
            return;
        }
        if (prefetchInFlight) {
            return;
        }
        // The page for this offset is already cached.
        if (prefetchedRows != null && prefetchedForOffset == nextOffset) {
            return;
        }
        // Only the page that the next load-more would ask for is prefetched.
        if (dramaListNextOffset != nextOffset) {
            return;
        }
        prefetchInFlight = true;
        // Captured so the response can tell whether a cancel or reset happened while it was in
        // flight.
        final int seq = prefetchRequestSeq;
        final String path = buildDramaListPath(nextOffset, true);
        io.execute(() -> {
            try {
                JSONObject root = ApiClient.get(path);
                DramaListPage page = parseDramaListPage(root, true, nextOffset);
                if (!isAdded()) {
                    return;
                }
                requireActivity().runOnUiThread(() -> {
                    prefetchInFlight = false;
                    // Dropped when cancelled in the meantime or when the view or adapter is gone.
                    if (seq != prefetchRequestSeq || !isAdded() || gridAdapter == null) {
                        return;
                    }
                    if (page.code != 0) {
                        return;
                    }
                    // Paging moved on or was reset while the request ran, so this page no longer
                    // follows the list.
                    if (dramaListNextOffset != nextOffset) {
                        return;
                    }
                    prefetchedForOffset = nextOffset;
                    prefetchedRows = page.rows;
                    prefetchedHasMore = page.hasMore;
                    prefetchedNextOffset = page.nextOffset;
                });
            } catch (Exception ignored) {
                if (isAdded()) {
                    requireActivity().runOnUiThread(() -> {
                        // Failures cache nothing; the flag is cleared only if no newer cancel
                        // happened, and the next load-more then requests the page itself.
                        if (seq == prefetchRequestSeq) {
                            prefetchInFlight = false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs from the post in loadDramaListAsync. If the cache still holds the page it is appended.
     * If it was cleared in the meantime, dramaListLoading is cleared first, since
     * loadDramaListAsync returns while it is set, and the same offset is requested from the
     * network.
     */
    private void finishApplyPrefetchedPage(int offset) {
        if (!isAdded() || binding == null || gridAdapter == null) {
            dramaListLoading = false;
            return;
        }
        if (prefetchedRows != null && prefetchedForOffset == offset) {
            applyPrefetchedPage();
            dramaListLoading = false;
            return;
        }
        dramaListLoading = false;
        lastLoadMoreRequestedOffset = -1;
        loadDramaListAsync(false, offset, true, 0);
    }

    /**
     * Takes the cached page and clears the cache before appending, so the prefetch scheduled below
     * is not blocked by the old entry. A next offset of 0 advances by the row count: offset 48
     * plus 18 rows gives 66.
     */
    private void applyPrefetchedPage() {
        if (binding == null || gridAdapter == null || prefetchedRows == null) {
            return;
        }
        List<VodGridAdapter.Item> rows = prefetchedRows;
        boolean hasMore = prefetchedHasMore;
        int nextOffset = prefetchedNextOffset;
        clearPrefetchCache();
        dramaListHasMore = hasMore;
        if (nextOffset > 0) {
            dramaListNextOffset = nextOffset;
        } else {
            dramaListNextOffset = dramaListNextOffset + rows.size();
        }
        lastLoadMoreRequestedOffset = -1;
        appendDramaPageRows(rows);
        if (dramaListHasMore) {
            schedulePrefetchNextPage(dramaListNextOffset);
        } else {
            updateLoadMoreFooterState();
        }
    }

    /**
     * Remaining distance is content height minus (scrollY plus viewport height). With content
     * 5000, scrollY 3900 and viewport 800 that is 300 px. At density 2 the limit of 200 dp is 400
     * px, so the view counts as near the end.
     */
    private boolean isScrollNearListEnd() {
        if (binding == null) {
            return false;
        }
        View child = binding.shortDramaScroll.getChildCount() > 0
                ? binding.shortDramaScroll.getChildAt(0)
                : null;
        if (child == null) {
            return false;
        }
        int scrollY = binding.shortDramaScroll.getScrollY();
        int lastVisibleY = scrollY + binding.shortDramaScroll.getMeasuredHeight();
        int childHeight = child.getMeasuredHeight();
        return childHeight - lastVisibleY <= dp(SCROLL_LOAD_MORE_REMAIN_DP);
    }

    /**
     * Offset 0 is left out of the query. A non-empty keyword is sent as q and the category is then
     * omitted. With keyword "abc" at offset 66 an append gives
     * content/drama_list?limit=18&order=latest&offset=66&q=abc.
     */
    private String buildDramaListPath(int offset, boolean append) {
        int limit = append ? LOAD_MORE_PAGE_SIZE : PAGE_SIZE;
        StringBuilder path = new StringBuilder("content/drama_list?limit=")
                .append(limit)
                .append("&order=latest");
        if (offset > 0) {
            path.append("&offset=").append(offset);
        }
        String kw = searchKeyword == null ? "" : searchKeyword.trim();
        if (!kw.isEmpty()) {
            path.append("&q=").append(enc(kw));
        } else if (selectedCategory != null && !selectedCategory.isEmpty()) {
            path.append("&type_name=").append(enc(selectedCategory));
        }
        // 测试专用：仅 filterOnlyWithThumb=true 时追加 has_cover_thumb=1。
        if (shouldFilterListByCoverThumb()) {
            // Added only while the thumbnail test filter is on.
            path.append("&has_cover_thumb=1");
        }
        return path.toString();
    }

    /**
     * Returns paging to a clean first-page state. It clears the loading flag so a new first-page
     * request can start, cancels the pending load-more check, and invalidates prefetch so no page
     * from the old query can be appended.
     */
    private void resetDramaPaging() {
        dramaListLoading = false;
        dramaListHasMore = true;
        dramaListNextOffset = 0;
        lastLoadMoreRequestedOffset = -1;
        lastLoadMoreRequestAtMs = 0L;
        lastAppendFinishedAtMs = 0L;
        pendingAppendLayout = false;
        scrollHandler.removeCallbacks(debouncedLoadMoreRunnable);
        invalidatePrefetch();
    }

    /** 主列表滚动接近底部时加载下一页；同一 offset 12 秒内不重复请求。 */
    private void maybeLoadMoreDramaList() {
        if (!isAdded() || binding == null || gridAdapter == null) return;
        if (dramaListLoading || pendingAppendLayout || !dramaListHasMore) return;
        int nextOffset = dramaListNextOffset;
        // Offset 0 means no page has been loaded, and a load-more never starts from the beginning.
        if (nextOffset <= 0) return;
        // A repeat of the last requested offset is blocked for 12 seconds, then allowed again.
        if (nextOffset == lastLoadMoreRequestedOffset) {
            if (SystemClock.uptimeMillis() - lastLoadMoreRequestAtMs < 12_000L) {
                return;
            }
            lastLoadMoreRequestedOffset = -1;
        }
        // Recorded before the request so triggers arriving while it runs see the guard; every
        // response resets it to -1.
        lastLoadMoreRequestedOffset = nextOffset;
        lastLoadMoreRequestAtMs = SystemClock.uptimeMillis();
        updateLoadMoreFooterState();
        loadDramaListAsync(false, nextOffset, true, 0);
    }

    /**
     * Skips view updates when the state is unchanged. In the "no more" state the spinner is hidden
     * and the end text shown; otherwise the spinner shows with the loading text.
     */
    private void setLoadMoreUiState(boolean visible, boolean noMore) {
        if (binding == null) return;
        if (loadMoreUiVisible == visible && loadMoreUiNoMore == noMore) return;
        loadMoreUiVisible = visible;
        loadMoreUiNoMore = noMore;
        if (!visible) {
            binding.shortDramaLoadMore.setVisibility(View.GONE);
            return;
        }
        binding.shortDramaLoadMore.setVisibility(View.VISIBLE);
        binding.shortDramaLoadMoreProgress.setVisibility(noMore ? View.GONE : View.VISIBLE);
        binding.shortDramaLoadMoreText.setText(
                noMore ? R.string.paging_no_more : R.string.short_drama_loading_more);
    }

    /**
     * Encodes query values as UTF-8. UTF-8 is a standard charset on the platform, so the catch
     * returns the raw string only as a formal fallback.
     */
    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Cancels pending load-more and autoplay callbacks and drops view references; async results
     * arriving later see a null binding and skip view work. The static cache keeps its copy of the
     * banners.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        scrollHandler.removeCallbacks(debouncedLoadMoreRunnable);
        stopBannerSwitch();
        bannerItems.clear();
        bannerIndex = 0;
        refreshPendingTasks = 0;
        binding = null;
        gridAdapter = null;
    }

    /**
     * Stops the worker thread with the fragment itself, interrupting any running request.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        io.shutdownNow();
    }

    /**
     * Returns the first non-blank value among m3u8_url, play_url, video_url and url, trimmed, or
     * an empty string when none is set.
     */
    private static String pickPlayUrl(JSONObject o) {
        String u;
        u = o.optString("m3u8_url", "");
        if (u != null && !u.trim().isEmpty()) return u.trim();
        u = o.optString("play_url", "");
        if (u != null && !u.trim().isEmpty()) return u.trim();
        u = o.optString("video_url", "");
        if (u != null && !u.trim().isEmpty()) return u.trim();
        u = o.optString("url", "");
        if (u != null && !u.trim().isEmpty()) return u.trim();
        return "";
    }

    /**
     * An episode count of exactly 1 returns a fixed single-episode label. The completed-status
     * remark with a positive count gets the count appended. For example, a count of 40 yields the
     * remark, a separator and 40 inside a fixed suffix. Any other case returns the trimmed
     * remarks.
     */
    private static String dramaRemarksText(JSONObject o) {
        int episodeCount = o.optInt("episode_count", 0);
        if (episodeCount == 1) return "全集";
        String remarks = o.optString("remarks", "").trim();
        if ("完结".equals(remarks) && episodeCount > 0) {
            return remarks + " · 共" + episodeCount + "集";
        }
        return remarks;
    }

    /** 网格下副标题：分类 · 全X集 · 标签/演员。 */
    private static String dramaSubtitle(JSONObject o) {
        int episodeCount = o.optInt("episode_count", 0);
        String typeName = o.optString("type_name", "").trim();
        if (typeName.isEmpty()) {
            typeName = guessTypeNameFromTags(o.optString("tags", ""));
        }
        String tags = o.optString("tags", "").trim();
        String author = o.optString("author", "").trim();
        StringBuilder sb = new StringBuilder();
        if (!typeName.isEmpty()) {
            sb.append(typeName);
        }
        if (episodeCount > 0) {
            if (sb.length() > 0) sb.append(" · ");
            sb.append("全").append(episodeCount).append("集");
        }
        String tail = stripLeadingTagToken(tags, typeName);
        if (!tail.isEmpty()) {
            if (sb.length() > 0) sb.append(" · ");
            sb.append(tail);
        } else if (!author.isEmpty()) {
            if (sb.length() > 0) sb.append(" · ");
            sb.append(author);
        }
        return sb.toString();
    }

    /**
     * Only removes typeName when the trimmed tags start with it, plus one following "·". With no
     * typeName the tags come back untrimmed.
     */
    private static String stripLeadingTagToken(String tags, String typeName) {
        if (tags == null || tags.isEmpty()) return "";
        if (typeName != null && !typeName.isEmpty()) {
            String t = tags.trim();
            if (t.startsWith(typeName)) {
                t = t.substring(typeName.length()).trim();
                if (t.startsWith("·")) t = t.substring(1).trim();
            }
            return t;
        }
        return tags;
    }

    /**
     * Takes the trimmed text up to the first space, so "romance ceo" gives "romance"; a token of
     * "0" counts as no type.
     */
    private static String guessTypeNameFromTags(String tags) {
        if (tags == null) return "";
        String t = tags.trim();
        if (t.isEmpty()) return "";
        int sp = t.indexOf(' ');
        if (sp > 0) t = t.substring(0, sp);
        if ("0".equals(t)) return "";
        return t;
    }

    /**
     * Immutable result of one list request, built on the worker thread and read on the main
     * thread.
     */
    private static final class DramaListPage {
        final int code;
        final List<VodGridAdapter.Item> rows;
        final boolean hasMore;
        final int nextOffset;

        DramaListPage(int code, List<VodGridAdapter.Item> rows, boolean hasMore, int nextOffset) {
            this.code = code;
            this.rows = rows;
            this.hasMore = hasMore;
            this.nextOffset = nextOffset;
        }
    }

    /**
     * Null strings are stored as empty ones, so callers test isEmpty without null checks.
     */
    private static final class BannerItem {
        final long workId;
        final String title;
        final String tags;
        final String m3u8Url;
        final String coverUrl;

        BannerItem(long workId, String title, String tags, String m3u8Url, String coverUrl) {
            this.workId = workId;
            this.title = title == null ? "" : title;
            this.tags = tags == null ? "" : tags;
            this.m3u8Url = m3u8Url == null ? "" : m3u8Url;
            this.coverUrl = coverUrl == null ? "" : coverUrl;
        }
    }

    /**
     * Returns new objects so the live banner list and the cache never share entries; null entries
     * are skipped.
     */
    private static List<BannerItem> copyBannerItems(List<BannerItem> src) {
        List<BannerItem> out = new ArrayList<>();
        if (src == null) return out;
        for (BannerItem e : src) {
            if (e == null) continue;
            out.add(new BannerItem(e.workId, e.title, e.tags, e.m3u8Url, e.coverUrl));
        }
        return out;
    }

    /**
     * Rebuilds each grid item from its fields so the cache and the adapter never hold the same
     * objects; null entries are skipped.
     */
    private static List<VodGridAdapter.Item> copyVodItems(List<VodGridAdapter.Item> src) {
        List<VodGridAdapter.Item> out = new ArrayList<>();
        if (src == null) return out;
        for (VodGridAdapter.Item e : src) {
            if (e == null) continue;
            out.add(new VodGridAdapter.Item(e.workId, e.title, e.actor, e.coverUrl, e.playUrl));
        }
        return out;
    }

    /**
     * Mutable snapshot guarded by HOME_CACHE_LOCK. A listNextOffset of 0 tells the restore to use
     * the row count, and a scrollY of 0 means no scroll is restored.
     */
    private static final class ShortDramaHomeCache {
        List<String> categories;
        List<BannerItem> banners;
        List<VodGridAdapter.Item> listItems;
        int bannerIndex;
        boolean hasMore;
        int listNextOffset;
        int scrollY;
        String selectedCategory;
        String searchKeyword;
        boolean filterOnlyWithThumb;

        ShortDramaHomeCache(List<String> categories,
                            List<BannerItem> banners,
                            List<VodGridAdapter.Item> listItems,
                            int bannerIndex,
                            boolean hasMore,
                            int listNextOffset,
                            int scrollY,
                            String selectedCategory,
                            String searchKeyword,
                            boolean filterOnlyWithThumb) {
            this.categories = categories;
            this.banners = banners;
            this.listItems = listItems;
            this.bannerIndex = bannerIndex;
            this.hasMore = hasMore;
            this.listNextOffset = listNextOffset;
            this.scrollY = scrollY;
            this.selectedCategory = selectedCategory;
            this.searchKeyword = searchKeyword;
            this.filterOnlyWithThumb = filterOnlyWithThumb;
        }
    }
}
