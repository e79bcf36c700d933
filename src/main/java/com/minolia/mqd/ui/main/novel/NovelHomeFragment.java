/*
 * Drives a novel home screen: a looping cover carousel, an editor-pick grid, category sections and
 * an endless recommendation grid, all inside one nested scroll view. A search bar sits above them
 * and fades in as the user scrolls. Home content is fetched on a two-thread executor, posted back
 * to the UI thread and applied by applyNovelHome. That method also stores a copied snapshot in a
 * static cache, so a recreated view can render it at once before the network answers. The
 * recommendation grid pages through GuessYouLikePager and commits each page to
 * NovelGuessYouLikeCache. Request sequence numbers, a full-load epoch and a prefetch generation
 * make stale callbacks drop out, and main-looper handlers time autoplay, the deferred first load
 * and the debounced load-more.
 */
package com.minolia.mqd.ui.main.novel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.minolia.mqd.R;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.config.SysConfig;
import com.minolia.mqd.data.mock.MockContent;
import com.minolia.mqd.databinding.FragmentNovelHomeBinding;
import com.minolia.mqd.databinding.ItemNovelBannerBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.net.SessionHelper;
import com.minolia.mqd.ui.auth.LoginPromptUi;
import com.minolia.mqd.ui.detail.ChapterDirectoryActivity;
import com.minolia.mqd.ui.main.GuessYouLikePager;
import com.minolia.mqd.ui.main.MainActivity;
import com.minolia.mqd.ui.main.manga.BannerSlide;
import com.minolia.mqd.ui.main.manga.MangaCoverAdapter;
import com.minolia.mqd.ui.search.FilterSearchActivity;
import com.minolia.mqd.ui.search.SearchActivity;
import com.minolia.mqd.ui.widget.GridSpacingDecoration;
import com.minolia.mqd.util.CoverImageLoader;
import com.minolia.mqd.util.NovelCoverUrls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every posted runnable and async callback re-checks binding or isAdded, because work started by
 * one view can finish after that view is gone.
 */
public class NovelHomeFragment extends Fragment {

    private static final String TAG = "NovelHomeFragment";
    // 连播控制
    private static final long BANNER_AUTO_ADVANCE_MS = 5000L;
    /**
     * Autoplay scroll speed in milliseconds per inch of travel; smoothScrollBannerToNextSlow
     * divides it by densityDpi to get time per pixel.
     */
    private static final float BANNER_AUTO_SCROLL_MS_PER_INCH = 95f;

    /** 进首页后延迟再拉推荐 */
    private static final long GUESS_LOAD_DELAY_MS = 100L;

    /**
     * Guards sHomeCache, which is static so a new instance or recreated view can paint the last
     * applied home content immediately; applyNovelHome writes it and applyCachedHomeIfAvailable
     * reads it, each working on fresh copies of the editor items and category blocks.
     */
    private static final Object HOME_CACHE_LOCK = new Object();
    private static NovelHomeCache sHomeCache;

    /**
     * Background pool for the home request and recommendation paging; it belongs to this fragment
     * instance and is shut down in onDestroy.
     */
    private final ExecutorService io = Executors.newFixedThreadPool(2);

    /** 从 novel_home 编辑推荐 + 分类区块合并的作品简介 */
    private final Map<Long, String> novelDescById = new HashMap<>();

    /**
     * Carousel image URLs, kept index-aligned with novelBannerSlides; the dots are counted from
     * this list and the background image is picked from it by slide index.
     */
    private final List<String> bannerUrls = new ArrayList<>();
    private final List<BannerSlide> novelBannerSlides = new ArrayList<>();
    /**
     * Repeats the slides to give an endless carousel; its real slide count decides whether
     * autoplay may run.
     */
    private final BannerPagerAdapter bannerAdapter = new BannerPagerAdapter();
    /**
     * Only ever carries bannerAdvanceStepRunnable, so removing that runnable stops autoplay.
     */
    private final Handler bannerHandler = new Handler(Looper.getMainLooper());

    /**
     * Set only when the carousel has more than one slide; cleared when content drops to one slide
     * or none, and when the view is destroyed.
     */
    private boolean bannerAutoAdvanceAllowed;

    /**
     * Cream colour whose alpha follows scroll progress in updateNovelSearchBarOnScroll.
     */
    private int novelSearchBarBgColor;
    /**
     * Scroll distance at which the search bar becomes fully opaque; stays 0 until the search host
     * is measured, and 96dp is used meanwhile.
     */
    private float novelSearchCollapseThresholdPx;

    /**
     * Null after onDestroyView, so each callback that touches views checks it first.
     */
    private FragmentNovelHomeBinding binding;

    private final NovelEditorAdapter editorAdapter = new NovelEditorAdapter();
    /**
     * One adapter per category section currently shown; cleared on every rebuild and used to
     * forward outer scroll and resume events.
     */
    private final List<NovelGuessGridWithFeedAdapter> categoryFeedAdapters = new ArrayList<>();
    private NovelGuessGridWithFeedAdapter novelGuessAdapter;

    /**
     * Carries the debounced load-more and the deferred first recommendation load.
     */
    private final Handler scrollHandler = new Handler(Looper.getMainLooper());
    /**
     * Incremented per home request; a result is applied only if no newer request started in the
     * meantime.
     */
    private int novelHomeRequestSeq = 0;
    /**
     * With SysConfig.homeSingleFlight on, a call made while this is true only sets
     * novelHomeRefreshQueued, and the running request starts one more load when it ends.
     */
    private boolean novelHomeLoading = false;
    private boolean novelHomeRefreshQueued = false;
    /**
     * Local copy of whether more pages exist, used by the footer and the prefetch; load-more
     * guards read NovelGuessYouLikeCache.getHasMore instead.
     */
    private boolean novelGuessHasMore = true;
    private boolean novelGuessLoading;
    /**
     * Recommendation generation; pull-to-refresh bumps it so every callback of an older page
     * request bails out.
     */
    private int novelGuessReqSeq;
    /** 滚动触发加载更多的防抖间隔。 */
    private static final int GUESS_LOAD_MORE_DEBOUNCE_MS = 220;
    /**
     * Category sections inflated synchronously on apply; the rest are added two at a time in later
     * posts.
     */
    private static final int NOVEL_CATEGORY_INITIAL_RENDER_COUNT = 3;
    private static final int NOVEL_CATEGORY_APPEND_CHUNK_COUNT = 2;
    /** 分类区块重建的序号，分块追加任务只在序号未变时执行。 */
    private int categorySectionsSeq;
    /** 加载更多前预先请求的下一页数据。 */
    private volatile boolean guessPrefetchInFlight;
    /**
     * A page fetched ahead of need, together with its hasMore and next offset;
     * applyPrefetchedGuessPage consumes it once.
     */
    private List<MangaCoverAdapter.Item> guessPrefetchedItems;
    private int guessPrefetchedNextOffset;
    private boolean guessPrefetchedHasMore;
    /** 与 {@link #guessPrefetchedItems} 对应的 offset，防止与当前 offset 错位 */
    private int guessPrefetchedForOffset = -1;
    /**
     * Prefetch generation; clearGuessPrefetch bumps it so a prefetch still running cannot store
     * its result.
     */
    private int guessPrefetchSeq;
    /**
     * Next page offset as last reported; append requests read the offset from
     * NovelGuessYouLikeCache, not from this field.
     */
    private int novelGuessNextOffset;
    /** 已安排延迟加载，避免重复 postDelayed。 */
    private boolean novelGuessLoadScheduled;

    /**
     * Posted 220 ms after each downward scroll and removed on every scroll event, so it runs only
     * once scrolling pauses.
     */
    private final Runnable debouncedGuessLoadMoreRunnable = this::maybeLoadNovelGuessMoreInternal;

    /**
     * One autoplay step; onPageSelected schedules the next step after the page settles, so the
     * steps chain without a repeating timer.
     */
    private final Runnable bannerAdvanceStepRunnable = () -> {
        if (binding == null || !bannerAutoAdvanceAllowed || bannerAdapter.getRealCount() <= 1) {
            return;
        }
        smoothScrollBannerToNextSlow();
    };

    /**
     * First recommendation load, delayed by GUESS_LOAD_DELAY_MS; it is skipped when hidden,
     * already loading, or when the grid already has items, for example after a cached snapshot was
     * applied during the delay.
     */
    private final Runnable deferredGuessLoadRunnable = () -> {
        if (!isAdded() || isHidden() || binding == null || novelGuessAdapter == null) {
            return;
        }
        if (novelGuessLoading) {
            return;
        }
        if (novelGuessAdapter.getDataCount() > 0) {
            return;
        }
        loadNovelGuessPage(false, null);
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The binding created here is released in onDestroyView.
        binding = FragmentNovelHomeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        novelSearchBarBgColor = ContextCompat.getColor(requireContext(), R.color.manqu_bg_cream);
        // The layout padding is captured once, so the insets listener adds the status-bar and
        // cutout height to the original top padding instead of stacking it on every insets pass.
        final int searchPadTop = binding.novelSearchHost.getPaddingTop();
        final int searchPadL = binding.novelSearchHost.getPaddingLeft();
        final int searchPadR = binding.novelSearchHost.getPaddingRight();
        final int searchPadB = binding.novelSearchHost.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(binding.novelSearchHost, (v, insets) -> {
            androidx.core.graphics.Insets bars = insets.getInsets(
                    WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(searchPadL, searchPadTop + bars.top, searchPadR, searchPadB);
            // Posting lets the new padding take effect before the host height is read for the
            // spacer and the collapse threshold.
            binding.novelSearchHost.post(this::syncNovelSearchSpacerAndThreshold);
            return insets;
        });
        // Requests an insets pass so the listener runs for this view; the extra post still syncs
        // the spacer if no insets are dispatched.
        ViewCompat.requestApplyInsets(binding.novelSearchHost);
        binding.novelSearchHost.post(this::syncNovelSearchSpacerAndThreshold);

        binding.novelSearch.setOnClickListener(v ->
                startActivity(SearchActivity.intent(requireContext(), "novel")));
        // The filter page opens inside the callback handed to the interstitial helper, with
        // category id 0 and an empty name.
        binding.novelEntryCategory.setOnClickListener(v ->
                GroMoreAds.runAfterFullScreenInterstitialOrNow(requireActivity(), () ->
                        startActivity(FilterSearchActivity.intent(
                                requireContext(), 0L, "",
                                "novel"))));
        binding.novelEntryFavorite.setOnClickListener(v ->
                LoginPromptUi.openCollectionOrPrompt(requireContext()));
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and closes activities above
        // it; the wanted tab travels as the extra_tab extra.
        binding.novelEntryShort.setOnClickListener(v -> {
            Intent i = new Intent(requireContext(), MainActivity.class);
            i.putExtra("extra_tab", "short");
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        });
        binding.novelVipBtn.setOnClickListener(v -> openVipOrLogin());
        binding.novelEditorMore.setOnClickListener(v ->
                GroMoreAds.runAfterHalfScreenInterstitialOrNow(requireActivity(), () ->
                        startActivity(FilterSearchActivity.intent(
                                requireContext(), 0L, "",
                                "novel"))));

        setupBanner();

        // Two-column grid that does not scroll itself; the outer NestedScrollView moves it.
        binding.novelGridEditor.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        binding.novelGridEditor.setNestedScrollingEnabled(false);
        binding.novelGridEditor.setAdapter(editorAdapter);
        wireEditorClick(editorAdapter);

        int gapDp = 5;
        // 5dp gap; at density 3 this is 15px, with any fraction dropped by the int cast.
        int spacing = (int) (gapDp * getResources().getDisplayMetrics().density);
        novelGuessAdapter = new NovelGuessGridWithFeedAdapter(requireContext());
        GridLayoutManager novelGuessLm = new GridLayoutManager(requireContext(), 3);
        // The adapter installs its own span lookup on this three-column manager.
        novelGuessAdapter.attachSpanSizeLookup(novelGuessLm, 3);
        binding.novelGuessGrid.setLayoutManager(novelGuessLm);
        binding.novelGuessGrid.addItemDecoration(new GridSpacingDecoration(3, spacing));
        binding.novelGuessGrid.setNestedScrollingEnabled(false);
        binding.novelGuessGrid.setAdapter(novelGuessAdapter);
        // The adapter gets the outer scroll view and its grid;
        // notifyNovelHomeFeedAdaptersScrollChanged then reports every outer scroll to it.
        novelGuessAdapter.attachScrollHost(binding.novelScroll, binding.novelGuessGrid);
        wireNovelGuessClick(novelGuessAdapter);

        bindRefresh(binding.novelRefresh);
        // Each scroll event updates the search bar and the back-to-top button, informs the feed
        // adapters and restarts the load-more debounce; only a downward move reposts it, so
        // scrolling up cancels a pending load-more.
        binding.novelScroll.setOnScrollChangeListener((View.OnScrollChangeListener)
                (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    updateNovelSearchBarOnScroll(scrollY);
                    updateBackToTopVisibility(scrollY);
                    notifyNovelHomeFeedAdaptersScrollChanged();
                    scrollHandler.removeCallbacks(debouncedGuessLoadMoreRunnable);
                    if (scrollY > oldScrollY) {
                        scrollHandler.postDelayed(debouncedGuessLoadMoreRunnable, GUESS_LOAD_MORE_DEBOUNCE_MS);
                    }
                });
        binding.novelBackToTop.setOnClickListener(v -> {
            if (binding == null) {
                return;
            }
            binding.novelScroll.smoothScrollTo(0, 0);
            binding.novelBackToTop.setVisibility(View.GONE);
        });

        // 进首次秒出缓存，再后台刷新
        applyCachedHomeIfAvailable();

        // Pull-to-refresh reloads home content first, then restarts the recommendation grid from a
        // forced network fetch; bumping novelGuessReqSeq and clearing the prefetch and pending
        // runnables makes older page results drop out.
        binding.novelRefresh.setOnRefreshListener(() ->
                loadNovelHomeData(() -> {
                    if (!isAdded() || binding == null) {
                        return;
                    }
                    binding.novelRefresh.setRefreshing(false);
                    novelGuessReqSeq++;
                    novelGuessLoadScheduled = false;
                    scrollHandler.removeCallbacks(deferredGuessLoadRunnable);
                    scrollHandler.removeCallbacks(debouncedGuessLoadMoreRunnable);
                    clearGuessPrefetch();
                    // The shared cache is reset here, and reset again inside the forced load that
                    // follows.
                    NovelGuessYouLikeCache.resetForNetworkRefresh();
                    loadNovelGuessPage(false, true, null);
                }));
        // The network load runs even when cached content was just shown; its result replaces that
        // render and the static snapshot.
        loadNovelHomeData(null);
        scheduleNovelGuessLoadIfNeeded();
    }

    /**
     * Takes the static reference under the lock and copies it outside the lock; applyNovelHome
     * then writes a fresh snapshot back.
     */
    private void applyCachedHomeIfAvailable() {
        NovelHomeCache cache;
        synchronized (HOME_CACHE_LOCK) {
            cache = sHomeCache;
        }
        if (cache == null) {
            return;
        }
        applyNovelHome(copyNovelEditorItems(cache.editorItems),
                copyCategoryBlocks(cache.categoryBlocks),
                new ArrayList<>(cache.topBanners));
    }

    private void openVipOrLogin() {
        SessionHelper.openVip(requireContext(), "novel");
    }

    private void bindRefresh(SwipeRefreshLayout refreshLayout) {
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.manqu_green_accent));
        // The refresh gesture can start only when the scroll view is at its top, because the
        // layout asks this callback instead of checking its direct child.
        refreshLayout.setOnChildScrollUpCallback((parent, child) ->
                binding != null && binding.novelScroll.canScrollVertically(-1));
    }

    /** 占位高度与可折叠阈值对齐刘海 / 工具栏高度。 */
    private void syncNovelSearchSpacerAndThreshold() {
        if (binding == null) {
            return;
        }
        int h = binding.novelSearchHost.getHeight();
        // Zero height means the host is not laid out yet; the spacer and threshold keep their old
        // values, but the bar is still repainted for the current scroll.
        if (h > 0) {
            ViewGroup.LayoutParams lp = binding.novelSearchSpacer.getLayoutParams();
            if (lp.height != h) {
                lp.height = h;
                binding.novelSearchSpacer.setLayoutParams(lp);
            }
            // Example: host height 120px at density 3 gives a threshold of 120 + 108 = 228px.
            novelSearchCollapseThresholdPx = h + dp(36);
        }
        updateNovelSearchBarOnScroll(binding.novelScroll.getScrollY());
    }

    private void updateNovelSearchBarOnScroll(int scrollY) {
        if (binding == null) {
            return;
        }
        float threshold = novelSearchCollapseThresholdPx;
        // Falls back to 96dp while the host has not been measured.
        if (!(threshold > 0f)) {
            threshold = dp(96);
        }
        // Example: threshold 228px and scrollY 114 give progress 0.5, alpha round(127.5) = 128
        // and, at density 3, an elevation of 3px.
        float progress = Math.min(1f, Math.max(0f, scrollY / threshold));
        int alpha = Math.round(255f * progress);
        int base = novelSearchBarBgColor;
        int bg = Color.argb(
                alpha,
                Color.red(base),
                Color.green(base),
                Color.blue(base));
        binding.novelSearchHost.setBackgroundColor(bg);
        binding.novelSearchHost.setElevation(progress * dp(2));
    }

    private void updateBackToTopVisibility(int scrollY) {
        if (binding == null) {
            return;
        }
        int h = binding.novelScroll.getHeight();
        // Shown from two viewport heights down, e.g., from scrollY 4000 in a 2000px-tall scroll
        // view; visibility is set only when it changes.
        boolean show = h > 0 && scrollY >= h * 2;
        if (show && binding.novelBackToTop.getVisibility() != View.VISIBLE) {
            binding.novelBackToTop.setVisibility(View.VISIBLE);
        } else if (!show && binding.novelBackToTop.getVisibility() != View.GONE) {
            binding.novelBackToTop.setVisibility(View.GONE);
        }
    }

    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    /**
     * Fetches content/novel_home on io and applies editor picks, category blocks and banners on
     * the UI thread. With single flight on, a call made during a running load is coalesced: the
     * queue flag is set and onDone is posted at once, so the caller's spinner stops while the
     * queued reload supplies the data.
     */
    private void loadNovelHomeData(@Nullable Runnable onDone) {
        if (SysConfig.homeSingleFlight && novelHomeLoading) {
            novelHomeRefreshQueued = true;
            if (onDone != null) {
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(onDone);
                }
            }
            return;
        }
        // Captured so the result, the onDone call and the loading flag reset of a superseded
        // request are all skipped.
        final int requestSeq = ++novelHomeRequestSeq;
        novelHomeLoading = true;
        io.execute(() -> {
            long totalStart = System.currentTimeMillis();
            List<NovelEditorAdapter.Item> items;
            List<CategoryBlock> blocks;
            List<BannerSlide> banners = new ArrayList<>();
            try {
                long t0 = System.currentTimeMillis();
                JSONObject body = ApiClient.get("content/novel_home");
                Log.d(TAG, "content/novel_home costMs=" + (System.currentTimeMillis() - t0));
                JSONObject data = body.optJSONObject("data");
                // A missing data object is raised as an exception so the fallback branch handles
                // it.
                if (data == null) {
                    throw new IllegalStateException("no data");
                }
                banners = parseNovelBannerSlides(data.optJSONArray("top_banners"));
                JSONArray editor = data.optJSONArray("editor_pick");
                JSONArray catBlocks = data.optJSONArray("category_blocks");
                items = parseEditorPick(editor);
                blocks = parseCategoryBlocks(catBlocks);
                List<BannerSlide> bannersCopy = new ArrayList<>(banners);
                Log.d(TAG, "novel_home_total costMs=" + (System.currentTimeMillis() - totalStart)
                        + " banners=" + banners.size()
                        + " editor=" + items.size()
                        + " blocks=" + blocks.size());
                List<NovelEditorAdapter.Item> finalItems = items;
                List<CategoryBlock> finalBlocks = blocks;
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        if (requestSeq != novelHomeRequestSeq) {
                            return;
                        }
                        applyNovelHome(finalItems, finalBlocks, bannersCopy);
                    });
                }
            } catch (Exception e) {
                // Any failure shows the first six mock works with no category blocks; banners
                // keeps whatever was parsed before the failure, which is empty unless the error
                // came after the banner parse.
                items = takeFirstItems(MockContent.mockNovelWorks(), 6);
                blocks = Collections.emptyList();
                List<BannerSlide> bannersCopy = new ArrayList<>(banners);
                List<NovelEditorAdapter.Item> fallbackItems = items;
                List<CategoryBlock> fallbackBlocks = blocks;
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        if (requestSeq != novelHomeRequestSeq) {
                            return;
                        }
                        applyNovelHome(fallbackItems, fallbackBlocks, bannersCopy);
                    });
                }
            } finally {
                // Runs after either branch; if the fragment is no longer attached, the flag is
                // cleared directly on the worker thread.
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        if (requestSeq != novelHomeRequestSeq) {
                            return;
                        }
                        novelHomeLoading = false;
                        if (onDone != null) {
                            onDone.run();
                        }
                        // The queued flag is cleared before the reload starts, so a queued refresh
                        // runs exactly once, after onDone.
                        if (SysConfig.homeSingleFlight && novelHomeRefreshQueued) {
                            novelHomeRefreshQueued = false;
                            loadNovelHomeData(null);
                        }
                    });
                } else {
                    novelHomeLoading = false;
                }
            }
        });
    }

    /**
     * Copies the first n items, e.g., n = 6 out of 10 mock works gives six; null or empty input
     * gives an empty list.
     */
    private static List<NovelEditorAdapter.Item> takeFirstItems(List<NovelEditorAdapter.Item> full, int n) {
        if (full == null || full.isEmpty()) {
            return new ArrayList<>();
        }
        int max = Math.min(n, full.size());
        return new ArrayList<>(full.subList(0, max));
    }

    /**
     * Array entries that are not objects are skipped.
     */
    private static List<NovelEditorAdapter.Item> parseEditorPick(JSONArray arr) {
        List<NovelEditorAdapter.Item> list = new ArrayList<>();
        if (arr == null) {
            return list;
        }
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) {
                continue;
            }
            list.add(workJsonToEditorItem(o));
        }
        return list;
    }

    /**
     * Accepts plain URL strings, which get no linked work, or objects carrying image_url with
     * cover_url as the fallback key; link_work_id wins over work_id, and entries without an image
     * are dropped.
     */
    private static List<BannerSlide> parseNovelBannerSlides(JSONArray arr) {
        List<BannerSlide> out = new ArrayList<>();
        if (arr == null) {
            return out;
        }
        for (int i = 0; i < arr.length(); i++) {
            if (arr.isNull(i)) {
                continue;
            }
            if (arr.opt(i) instanceof String) {
                String u = arr.optString(i, "").trim();
                if (!u.isEmpty()) {
                    out.add(new BannerSlide(u, 0L));
                }
                continue;
            }
            JSONObject o = arr.optJSONObject(i);
            if (o == null) {
                continue;
            }
            String u = o.optString("image_url", o.optString("cover_url", "")).trim();
            if (u.isEmpty()) {
                continue;
            }
            long linkId = 0L;
            if (o.has("link_work_id") && !o.isNull("link_work_id")) {
                linkId = o.optLong("link_work_id", 0L);
            } else if (o.has("work_id") && !o.isNull("work_id")) {
                linkId = o.optLong("work_id", 0L);
            }
            out.add(new BannerSlide(u, linkId));
        }
        return out;
    }

    /**
     * A missing id becomes 0 through optLong and missing strings become empty; the cover comes
     * from NovelCoverUrls.listCover.
     */
    private static NovelEditorAdapter.Item workJsonToEditorItem(JSONObject o) {
        String cover = NovelCoverUrls.listCover(o);
        return new NovelEditorAdapter.Item(
                o.optLong("id"),
                o.optString("title"),
                o.optString("tags"),
                o.optString("author"),
                o.optString("description"),
                cover);
    }

    /**
     * Blocks with no usable works are left out, so each returned block has at least one card; a
     * missing name yields an empty title.
     */
    private static List<CategoryBlock> parseCategoryBlocks(JSONArray arr) {
        List<CategoryBlock> out = new ArrayList<>();
        if (arr == null) {
            return out;
        }
        for (int i = 0; i < arr.length(); i++) {
            JSONObject block = arr.optJSONObject(i);
            if (block == null) {
                continue;
            }
            String title = block.optString("name");
            JSONArray list = block.optJSONArray("list");
            List<NovelCard> novels = new ArrayList<>();
            if (list != null) {
                for (int j = 0; j < list.length(); j++) {
                    JSONObject w = list.optJSONObject(j);
                    if (w == null) {
                        continue;
                    }
                    novels.add(novelCardFromJson(w));
                }
            }
            if (!novels.isEmpty()) {
                out.add(new CategoryBlock(title, novels));
            }
        }
        return out;
    }

    /**
     * An empty cover is stored as null; toCoverItems turns it back into an empty string.
     */
    private static NovelCard novelCardFromJson(JSONObject w) {
        String cover = NovelCoverUrls.listCover(w);
        return new NovelCard(
                w.optLong("id"),
                w.optString("title"),
                w.optString("tags"),
                w.optString("description"),
                cover.isEmpty() ? null : cover);
    }

    private void setupBanner() {
        binding.novelBannerPager.setAdapter(bannerAdapter);
        binding.novelBannerPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // Three pages stay alive on each side, so the neighbouring cards in the padded, unclipped
        // strip are already bound.
        binding.novelBannerPager.setOffscreenPageLimit(3);
        binding.novelBannerPager.setUserInputEnabled(true);
        // The first child of ViewPager2 is its internal RecyclerView; padding it with clipping off
        // lets the side cards show in the margins.
        RecyclerView bannerRv = (RecyclerView) binding.novelBannerPager.getChildAt(0);
        if (bannerRv != null) {
            bannerRv.setClipToPadding(false);
            bannerRv.setClipChildren(false);
            bannerRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            bannerRv.setItemAnimator(null);
            bannerRv.setNestedScrollingEnabled(false);
            int edge = dp(14);
            int vertical = dp(10);
            bannerRv.setPadding(edge, vertical, edge, vertical);
        }
        binding.novelBannerBg.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        CompositePageTransformer transformer = new CompositePageTransformer();
        transformer.addTransformer(new MarginPageTransformer(0));
        // Position 0 is the centred page at scale 1.12 and alpha 1; at ±1 the scale is 0.80 and
        // the alpha 0.58. The -150dp shift per page pulls the neighbours inward so they tuck
        // behind the centre card.
        transformer.addTransformer((page, position) -> {
            float abs = Math.min(1f, Math.abs(position));
            page.setTranslationX(-dp(150) * position);
            float scale = 0.80f + (1f - abs) * 0.32f;
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(0.58f + (1f - abs) * 0.42f);
        });
        binding.novelBannerPager.setPageTransformer(transformer);
        binding.novelBannerPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag cancels the pending autoplay step; onPageSelected schedules a new one
                // once the user lands on a page.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    bannerHandler.removeCallbacks(bannerAdvanceStepRunnable);
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The adapter position is mapped to a slide index before the dots and the
                // background update.
                int real = bannerAdapter.toRealPosition(position);
                renderBannerDots(real);
                updateBannerBackground(real);
                if (bannerAutoAdvanceAllowed && bannerAdapter.getRealCount() > 1) {
                    scheduleBannerAutoAdvance(BANNER_AUTO_ADVANCE_MS);
                }
            }
        });
    }

    /**
     * Always cancels the pending step first, so at most one is queued; it reposts only if autoplay
     * is configured and permitted, the view exists and there is more than one slide.
     */
    private void scheduleBannerAutoAdvance(long delayMs) {
        bannerHandler.removeCallbacks(bannerAdvanceStepRunnable);
        if (!SysConfig.homeBannerAutoplay || !bannerAutoAdvanceAllowed || binding == null
                || bannerAdapter.getRealCount() <= 1) {
            return;
        }
        bannerHandler.postDelayed(bannerAdvanceStepRunnable, delayMs);
    }

    /**
     * 轮播自动连播的慢速平移（比系统默认更平缓）。
     */
    private void smoothScrollBannerToNextSlow() {
        if (binding == null) {
            return;
        }
        // Targets the next adapter position; the repeated adapter range lets this keep moving
        // forward without jumping back to the start.
        final int target = binding.novelBannerPager.getCurrentItem() + 1;
        RecyclerView bannerRv = (RecyclerView) binding.novelBannerPager.getChildAt(0);
        // Falls back to the pager's own animated move when its internal RecyclerView or
        // LinearLayoutManager is not available.
        if (bannerRv == null) {
            binding.novelBannerPager.setCurrentItem(target, true);
            return;
        }
        RecyclerView.LayoutManager lm = bannerRv.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) {
            binding.novelBannerPager.setCurrentItem(target, true);
            return;
        }
        final LinearLayoutManager llm = (LinearLayoutManager) lm;
        RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(bannerRv.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Example: 95 / 420 dpi is about 0.23 ms per pixel, against the library default of
                // 25 ms per inch, so autoplay slides far slower than a normal smooth scroll.
                return BANNER_AUTO_SCROLL_MS_PER_INCH / displayMetrics.densityDpi;
            }

            /** 减速阶段至少持续 220ms。 */
            @Override
            protected int calculateTimeForDeceleration(int dx) {
                return Math.max(super.calculateTimeForDeceleration(dx), 220);
            }
        };
        scroller.setTargetPosition(target);
        llm.startSmoothScroll(scroller);
    }

    /**
     * Replaces the grid with a copy of the shared snapshot and takes its paging state, then checks
     * whether that page still leaves empty room in the viewport.
     */
    private void applyGuessFromSharedCache() {
        if (novelGuessAdapter == null) {
            return;
        }
        ArrayList<MangaCoverAdapter.Item> snap = new ArrayList<>();
        NovelGuessYouLikeCache.copySnapshotItemsTo(snap);
        novelGuessAdapter.setItems(snap);
        novelGuessHasMore = NovelGuessYouLikeCache.getHasMore();
        novelGuessNextOffset = NovelGuessYouLikeCache.getNextOffset();
        updateNovelGuessFooter(false, false);
        scheduleNovelGuessFillIfStillShort(novelGuessReqSeq);
    }

    private void loadNovelGuessPage(boolean append, @Nullable Runnable onComplete) {
        loadNovelGuessPage(append, false, onComplete);
    }

    /**
     * Loads a recommendation page: append adds the next page, and forceNetworkRefresh skips the
     * prefetch and snapshot shortcuts. Checks run in order: no view, no more pages on append, a
     * matching prefetched page, an existing snapshot for a first load, a local request in flight,
     * then a request already held in the shared cache. Each early exit runs onComplete, except the
     * waiting appends, which hand it to their retry.
     */
    private void loadNovelGuessPage(boolean append, boolean forceNetworkRefresh, @Nullable Runnable onComplete) {
        if (binding == null) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }
        if (append && !NovelGuessYouLikeCache.getHasMore()) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }
        if (append && !forceNetworkRefresh && applyPrefetchedGuessPage()) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }
        if (!append && !forceNetworkRefresh && NovelGuessYouLikeCache.hasSnapshot()) {
            applyGuessFromSharedCache();
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }
        if (novelGuessLoading) {
            if (!append && !forceNetworkRefresh) {
                // A first load that finds a request running waits for the shared cache to go idle
                // and then copies its snapshot; a forced reload is simply dropped here.
                NovelGuessYouLikeCache.runWhenIdle(() -> {
                    if (isAdded()) {
                        applyGuessFromSharedCache();
                    }
                });
            } else if (append) {
                // An append retries itself once the running request finishes and carries
                // onComplete along.
                NovelGuessYouLikeCache.runWhenIdle(() -> {
                    if (isAdded()) {
                        loadNovelGuessPage(true, false, onComplete);
                    } else if (onComplete != null) {
                        onComplete.run();
                    }
                });
                return;
            }
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }
        // tryBeginRequest fails when the shared cache already has a request running; the same
        // wait-or-drop rules then apply.
        if (!NovelGuessYouLikeCache.tryBeginRequest()) {
            if (!append && !forceNetworkRefresh) {
                NovelGuessYouLikeCache.runWhenIdle(() -> {
                    if (isAdded()) {
                        applyGuessFromSharedCache();
                    }
                });
            } else if (append) {
                NovelGuessYouLikeCache.runWhenIdle(() -> {
                    if (isAdded()) {
                        loadNovelGuessPage(true, false, onComplete);
                    } else if (onComplete != null) {
                        onComplete.run();
                    }
                });
                return;
            }
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }
        // A first page takes a new full-load epoch and clears the grid and paging state before
        // requesting offset 0; replies tied to an older epoch are ignored.
        int fullEpoch = -1;
        if (!append) {
            fullEpoch = NovelGuessYouLikeCache.nextFullLoadEpoch();
            if (forceNetworkRefresh) {
                NovelGuessYouLikeCache.resetForNetworkRefresh();
            }
            novelGuessNextOffset = 0;
            novelGuessHasMore = true;
            if (novelGuessAdapter != null) {
                novelGuessAdapter.setItems(new ArrayList<>());
            }
        }
        novelGuessLoading = true;
        // The footer shows its loading text only for appends.
        updateNovelGuessFooter(true, append);

        // Appends continue from the shared cache's next offset, not from the local copy.
        int offset = append ? NovelGuessYouLikeCache.getNextOffset() : 0;
        // Captured so both callbacks can tell that a pull-to-refresh started a newer generation.
        int seq = novelGuessReqSeq;
        int fullEpochFinal = fullEpoch;

        GuessYouLikePager.loadNovel(this, io, offset, new GuessYouLikePager.Callback() {
            @Override
            public void onSuccess(List<MangaCoverAdapter.Item> merged, boolean hasMore, int nextOffset) {
                // A stale or detached reply clears both loading flags and is dropped.
                if (!isAdded() || binding == null || seq != novelGuessReqSeq) {
                    novelGuessLoading = false;
                    NovelGuessYouLikeCache.cancelLoadingFlag();
                    return;
                }
                // A first-page reply overtaken by a newer full load is dropped without touching
                // any state.
                if (!append && !NovelGuessYouLikeCache.isFullLoadEpochCurrent(fullEpochFinal)) {
                    return;
                }
                novelGuessLoading = false;
                novelGuessLoadScheduled = false;
                // The shared cache is committed before the adapter changes, so both hold the same
                // pages.
                NovelGuessYouLikeCache.commitSuccess(append, merged, hasMore, nextOffset);
                novelGuessHasMore = hasMore;
                novelGuessNextOffset = nextOffset;
                if (novelGuessAdapter != null) {
                    if (append) {
                        novelGuessAdapter.appendItems(merged);
                    } else {
                        novelGuessAdapter.setItems(merged);
                    }
                }
                updateNovelGuessFooter(false, append);
                // Once the grid has changed, a fill check is posted and, when more pages exist,
                // the following page is prefetched.
                scheduleNovelGuessFillIfStillShort(seq);
                if (hasMore) {
                    scheduleNovelGuessPrefetch(nextOffset);
                }
                if (onComplete != null) {
                    onComplete.run();
                }
            }

            @Override
            public void onFailure() {
                if (!isAdded() || binding == null || seq != novelGuessReqSeq) {
                    novelGuessLoading = false;
                    NovelGuessYouLikeCache.cancelLoadingFlag();
                    return;
                }
                if (!append && !NovelGuessYouLikeCache.isFullLoadEpochCurrent(fullEpochFinal)) {
                    return;
                }
                novelGuessLoading = false;
                novelGuessLoadScheduled = false;
                // On failure paging stops, any prefetched page is discarded, and a failed first
                // page leaves the grid empty.
                NovelGuessYouLikeCache.commitFailure(!append);
                novelGuessHasMore = false;
                clearGuessPrefetch();
                if (!append && novelGuessAdapter != null) {
                    novelGuessAdapter.setItems(new ArrayList<>());
                }
                updateNovelGuessFooter(false, append);
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
    }

    /**
     * Discards the prefetched page and bumps the generation so a prefetch still running will not
     * store its result; its in-flight flag is cleared here rather than by that callback.
     */
    private void clearGuessPrefetch() {
        guessPrefetchSeq++;
        guessPrefetchInFlight = false;
        guessPrefetchedItems = null;
        guessPrefetchedForOffset = -1;
    }

    /** 若已有与 {@link NovelGuessYouLikeCache#getNextOffset()} 对应的预拉数据，直接并入并续预取。 */
    private boolean applyPrefetchedGuessPage() {
        if (binding == null || novelGuessAdapter == null || guessPrefetchedItems == null) {
            return false;
        }
        int snapOffset = NovelGuessYouLikeCache.getNextOffset();
        // Used only when the page was fetched for the offset the cache expects next and that
        // offset is past the first page; otherwise the caller makes a normal request.
        if (guessPrefetchedForOffset != snapOffset || snapOffset <= 0) {
            return false;
        }
        List<MangaCoverAdapter.Item> merged = guessPrefetchedItems;
        boolean hasMore = guessPrefetchedHasMore;
        int nextOffset = guessPrefetchedNextOffset;
        // Cleared before committing, so each prefetched page is used only once.
        guessPrefetchedItems = null;
        guessPrefetchedForOffset = -1;
        NovelGuessYouLikeCache.commitSuccess(true, merged, hasMore, nextOffset);
        novelGuessHasMore = hasMore;
        novelGuessNextOffset = nextOffset;
        novelGuessAdapter.appendItems(merged);
        // A posted relayout makes the grid remeasure inside the scroll view after the rows are
        // appended.
        binding.novelGuessGrid.post(() -> {
            if (binding != null) {
                binding.novelGuessGrid.requestLayout();
            }
        });
        updateNovelGuessFooter(false, true);
        scheduleNovelGuessFillIfStillShort(novelGuessReqSeq);
        if (hasMore) {
            scheduleNovelGuessPrefetch(nextOffset);
        }
        return true;
    }

    /**
     * 用户尚未到底前在后台请求再下一页，填入 {@link #guessPrefetchedItems}（与 {@link NovelGuessYouLikeCache#getNextOffset()} 一致时有效）。
     */
    private void scheduleNovelGuessPrefetch(int nextOffsetToFetch) {
        // Skips offset 0, a prefetch already running, a page already stored for this offset, and
        // offsets the shared cache has moved past.
        if (!isAdded() || binding == null || nextOffsetToFetch <= 0 || !novelGuessHasMore) {
            return;
        }
        if (guessPrefetchInFlight) {
            return;
        }
        if (guessPrefetchedItems != null && guessPrefetchedForOffset == nextOffsetToFetch) {
            return;
        }
        if (NovelGuessYouLikeCache.getNextOffset() != nextOffsetToFetch) {
            return;
        }
        guessPrefetchInFlight = true;
        final int pfSeq = guessPrefetchSeq;
        GuessYouLikePager.prefetchNovel(io, nextOffsetToFetch, new GuessYouLikePager.Callback() {
            @Override
            public void onSuccess(List<MangaCoverAdapter.Item> merged, boolean hasMore, int nextOffset) {
                // The result is kept only if this prefetch generation is still current and the
                // cache still expects this offset.
                if (!isAdded() || pfSeq != guessPrefetchSeq) {
                    return;
                }
                guessPrefetchInFlight = false;
                if (NovelGuessYouLikeCache.getNextOffset() != nextOffsetToFetch) {
                    return;
                }
                guessPrefetchedForOffset = nextOffsetToFetch;
                guessPrefetchedItems = merged;
                guessPrefetchedHasMore = hasMore;
                guessPrefetchedNextOffset = nextOffset;
            }

            @Override
            public void onFailure() {
                // A failure only clears the in-flight flag for the current generation; nothing is
                // stored, so the next load-more makes a normal request.
                if (pfSeq == guessPrefetchSeq) {
                    guessPrefetchInFlight = false;
                }
            }
        });
    }

    /**
     * 单页内容高度不足以撑满视口时，自动续拉下一页。
     */
    private void scheduleNovelGuessFillIfStillShort(int seq) {
        if (binding == null) {
            return;
        }
        final NestedScrollView scroll = binding.novelScroll;
        // Posted so the check runs after the new rows are laid out; it needs the same generation,
        // more pages, no load running and content shorter than the viewport. Each successful
        // append posts this check again, so short pages chain until the viewport is full or the
        // pages run out.
        scroll.post(() -> {
            if (!isAdded() || binding == null || seq != novelGuessReqSeq) {
                return;
            }
            if (!NovelGuessYouLikeCache.getHasMore() || novelGuessLoading) {
                return;
            }
            if (!GuessYouLikePager.guessContentShorterThanViewport(scroll)) {
                return;
            }
            loadNovelGuessPage(true, null);
        });
    }

    /**
     * Runs after the scroll debounce; within 400dp of the bottom it uses a matching prefetched
     * page, otherwise it requests the next page.
     */
    private void maybeLoadNovelGuessMoreInternal() {
        if (binding == null
                || !NovelGuessYouLikeCache.getHasMore() || novelGuessLoading) {
            return;
        }
        if (!GuessYouLikePager.nestedScrollNearBottom(binding.novelScroll, novelGuessDp(400))) {
            return;
        }
        if (applyPrefetchedGuessPage()) {
            return;
        }
        loadNovelGuessPage(true, null);
    }

    /**
     * Loading text appears only for appends and "no more" only when paging has ended with at least
     * one item; otherwise the footer is hidden, including during a first-page load.
     */
    private void updateNovelGuessFooter(boolean loading, boolean isAppend) {
        if (binding == null) {
            return;
        }
        TextView footer = binding.novelGuessFooter;
        if (loading && isAppend) {
            footer.setText(R.string.paging_loading_more);
            footer.setVisibility(View.VISIBLE);
            return;
        }
        if (!novelGuessHasMore && novelGuessAdapter != null && novelGuessAdapter.getDataCount() > 0) {
            footer.setText(R.string.paging_no_more);
            footer.setVisibility(View.VISIBLE);
        } else {
            footer.setVisibility(View.GONE);
        }
    }

    private int novelGuessDp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Opens the chapter directory for the tapped editor pick with its title as caption and its
     * cover; a null title or cover becomes an empty string.
     */
    private void wireEditorClick(NovelEditorAdapter adapter) {
        adapter.setOnItemClickListener(item -> {
            Context ctx = getContext();
            if (ctx == null) {
                return;
            }
            String cover = item.coverUrl != null ? item.coverUrl : "";
            String cap = item.title != null ? item.title : "";
            String heroTitle = getString(R.string.chapter_directory_title);
            ChapterDirectoryActivity.start(
                    requireContext(),
                    ChapterDirectoryActivity.intent(
                            requireContext(),
                            item.workId,
                            "novel",
                            cap,
                            heroTitle,
                            cover));
        });
    }

    private void wireNovelClick(MangaCoverAdapter adapter) {
        adapter.setOnItemClickListener(novelItemClickListener());
    }

    private void wireNovelGuessClick(NovelGuessGridWithFeedAdapter adapter) {
        adapter.setOnItemClickListener(novelItemClickListener());
    }

    /**
     * Shared by the recommendation grid and every category grid, so a tap on any cover opens the
     * same directory screen.
     */
    private MangaCoverAdapter.OnItemClickListener novelItemClickListener() {
        return item -> {
            Context ctx = getContext();
            if (ctx == null) {
                return;
            }
            String cover = item.imageUrl != null ? item.imageUrl : "";
            String cap = item.title != null ? item.title : "";
            String heroTitle = getString(R.string.chapter_directory_title);
            ChapterDirectoryActivity.start(
                    requireContext(),
                    ChapterDirectoryActivity.intent(
                            requireContext(),
                            item.workId,
                            "novel",
                            cap,
                            heroTitle,
                            cover));
        };
    }

    /**
     * Renders one home result and stores copies of it as the static snapshot for later views. It
     * rebuilds the description map, builds the carousel from top banners, editor covers and
     * category covers, resets the pager, and then starts the first recommendation load if none has
     * run.
     */
    private void applyNovelHome(List<NovelEditorAdapter.Item> items,
            List<CategoryBlock> blocks, List<BannerSlide> topBanners) {
        synchronized (HOME_CACHE_LOCK) {
            sHomeCache = new NovelHomeCache(
                    copyNovelEditorItems(items),
                    copyCategoryBlocks(blocks),
                    new ArrayList<>(topBanners));
        }
        novelDescById.clear();
        for (NovelEditorAdapter.Item it : items) {
            // Editor entries with a negative id are skipped; category entries come afterwards, so
            // they win when ids repeat.
            if (it.workId >= 0) {
                novelDescById.put(it.workId, it.desc != null ? it.desc : "");
            }
        }
        for (CategoryBlock block : blocks) {
            for (NovelCard nc : block.novels) {
                novelDescById.put(nc.workId, nc.desc);
            }
        }
        bannerUrls.clear();
        novelBannerSlides.clear();
        // Maps a cover URL to its work, so a top banner without a link id can still open the work
        // whose cover it shows; later cards overwrite earlier ones that share a cover.
        final Map<String, Long> coverToWorkId = new HashMap<>();
        for (NovelEditorAdapter.Item it : items) {
            if (it == null || it.workId <= 0 || it.coverUrl == null || it.coverUrl.isEmpty()) {
                continue;
            }
            coverToWorkId.put(it.coverUrl, it.workId);
        }
        for (NovelCard card : flatNovels(blocks)) {
            if (card == null || card.workId <= 0 || card.coverUrl == null || card.coverUrl.isEmpty()) {
                continue;
            }
            coverToWorkId.put(card.coverUrl, card.workId);
        }
        // Every top banner with an image is kept, with no cap and no duplicate check, using its
        // own link id or the mapped one.
        if (topBanners != null && !topBanners.isEmpty()) {
            for (BannerSlide bs : topBanners) {
                if (bs == null || bs.imageUrl == null || bs.imageUrl.isEmpty()) {
                    continue;
                }
                long id = bs.linkWorkId;
                if (id <= 0) {
                    Long mapped = coverToWorkId.get(bs.imageUrl);
                    if (mapped != null) {
                        id = mapped;
                    }
                }
                bannerUrls.add(bs.imageUrl);
                novelBannerSlides.add(new BannerSlide(bs.imageUrl, id));
            }
        }
        // Editor covers then fill the carousel up to six slides, skipping covers already present;
        // e.g., 2 top banners and 8 editor covers give 6 slides.
        for (NovelEditorAdapter.Item it : items) {
            if (bannerUrls.size() >= 6) {
                break;
            }
            if (it.coverUrl == null || it.coverUrl.isEmpty()) {
                continue;
            }
            if (!bannerUrls.contains(it.coverUrl)) {
                bannerUrls.add(it.coverUrl);
                novelBannerSlides.add(new BannerSlide(it.coverUrl, it.workId));
            }
        }
        // With fewer than two slides, category covers are tried next, again stopping at six.
        if (bannerUrls.size() < 2) {
            for (NovelCard card : flatNovels(blocks)) {
                if (card.coverUrl == null || card.coverUrl.isEmpty()) {
                    continue;
                }
                if (!bannerUrls.contains(card.coverUrl)) {
                    bannerUrls.add(card.coverUrl);
                    novelBannerSlides.add(new BannerSlide(card.coverUrl, card.workId));
                }
                if (bannerUrls.size() >= 6) {
                    break;
                }
            }
        }
        // A last pass over the editor covers runs under the same limits.
        if (bannerUrls.size() < 2) {
            for (NovelEditorAdapter.Item it : items) {
                if (it.coverUrl == null || it.coverUrl.isEmpty()) {
                    continue;
                }
                if (!bannerUrls.contains(it.coverUrl)) {
                    bannerUrls.add(it.coverUrl);
                    novelBannerSlides.add(new BannerSlide(it.coverUrl, it.workId));
                }
                if (bannerUrls.size() >= 6) {
                    break;
                }
            }
        }
        editorAdapter.setItems(items);
        rebuildCategorySectionsProgressive(blocks);
        // bannerUrls and novelBannerSlides receive the same URLs in the same order, so slide i
        // matches dot i and background i.
        bannerAdapter.setItems(novelBannerSlides);
        // With several slides the pager jumps to the middle of the repeated range so it can move
        // either way; with one slide or none it sits at 0 and autoplay is stopped.
        if (bannerAdapter.getRealCount() > 1 && binding != null) {
            bannerAutoAdvanceAllowed = SysConfig.homeBannerAutoplay;
            int start = bannerAdapter.getStartPosition();
            binding.novelBannerPager.setCurrentItem(start, false);
            renderBannerDots(bannerAdapter.toRealPosition(start));
            updateBannerBackground(bannerAdapter.toRealPosition(start));
        } else {
            bannerAutoAdvanceAllowed = false;
            bannerHandler.removeCallbacks(bannerAdvanceStepRunnable);
            if (binding != null) {
                binding.novelBannerPager.setCurrentItem(0, false);
            }
            renderBannerDots(0);
            updateBannerBackground(0);
        }
        scheduleNovelGuessLoadIfNeeded();
    }

    /**
     * 将「你可能喜欢」首次拉取延后执行。
     */
    private void scheduleNovelGuessLoadIfNeeded() {
        // Skips when hidden, without a view, or when the grid already has items; a shared snapshot
        // is applied at once, and otherwise one delayed load is posted unless a load is running or
        // one is already scheduled.
        if (!isAdded() || isHidden() || binding == null) {
            return;
        }
        if (novelGuessAdapter != null && novelGuessAdapter.getDataCount() > 0) {
            return;
        }
        if (NovelGuessYouLikeCache.hasSnapshot()) {
            applyGuessFromSharedCache();
            return;
        }
        if (novelGuessLoading) {
            return;
        }
        if (novelGuessLoadScheduled) {
            return;
        }
        novelGuessLoadScheduled = true;
        scrollHandler.removeCallbacks(deferredGuessLoadRunnable);
        scrollHandler.postDelayed(deferredGuessLoadRunnable, GUESS_LOAD_DELAY_MS);
    }

    /**
     * Concatenates the cards of all blocks in block order; null input gives an empty list.
     */
    private static List<NovelCard> flatNovels(List<CategoryBlock> blocks) {
        List<NovelCard> out = new ArrayList<>();
        if (blocks == null) {
            return out;
        }
        for (CategoryBlock b : blocks) {
            out.addAll(b.novels);
        }
        return out;
    }

    /**
     * Builds new Item objects, so the static snapshot and the adapters never share item instances;
     * null entries are dropped.
     */
    private static List<NovelEditorAdapter.Item> copyNovelEditorItems(List<NovelEditorAdapter.Item> src) {
        List<NovelEditorAdapter.Item> out = new ArrayList<>();
        if (src == null) {
            return out;
        }
        for (NovelEditorAdapter.Item it : src) {
            if (it == null) {
                continue;
            }
            out.add(new NovelEditorAdapter.Item(
                    it.workId, it.title, it.tags, it.author, it.desc, it.coverUrl));
        }
        return out;
    }

    /**
     * Copies blocks and their cards the same way, dropping null blocks and null cards; a block
     * with a null card list becomes an empty block.
     */
    private static List<CategoryBlock> copyCategoryBlocks(List<CategoryBlock> src) {
        List<CategoryBlock> out = new ArrayList<>();
        if (src == null) {
            return out;
        }
        for (CategoryBlock b : src) {
            if (b == null) {
                continue;
            }
            List<NovelCard> novels = new ArrayList<>();
            if (b.novels != null) {
                for (NovelCard n : b.novels) {
                    if (n == null) {
                        continue;
                    }
                    novels.add(new NovelCard(n.workId, n.title, n.tags, n.desc, n.coverUrl));
                }
            }
            out.add(new CategoryBlock(b.title, novels));
        }
        return out;
    }

    /** 根据类别块重建分栏内容，首块去掉顶部间距。 */
    private void rebuildCategorySections(List<CategoryBlock> blocks) {
        if (binding == null) {
            return;
        }
        LinearLayout container = binding.novelCategorySections;
        // 重建即作废上一轮尚未执行的分块追加（缓存与网络结果先后渲染时，避免重复追加区块）
        categorySectionsSeq++;
        // Old adapters are dropped together with their views, so scroll and resume events reach
        // only the grids on screen.
        categoryFeedAdapters.clear();
        container.removeAllViews();
        if (blocks == null || blocks.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        for (int i = 0; i < blocks.size(); i++) {
            CategoryBlock block = blocks.get(i);
            View sectionView = inflater.inflate(R.layout.view_novel_home_category_section, container, false);
            TextView titleView = sectionView.findViewById(R.id.novel_category_section_title);
            RecyclerView grid = sectionView.findViewById(R.id.novel_category_section_grid);
            titleView.setText(block.title);
            setupCategorySectionGrid(grid, block.novels);
            // The first section loses its top margin; sections appended later keep theirs.
            if (i == 0) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sectionView.getLayoutParams();
                if (lp != null) {
                    lp.topMargin = 0;
                    sectionView.setLayoutParams(lp);
                }
            }
            container.addView(sectionView);
        }
    }

    /**
     * Inflates the first three sections now and posts the rest, tagged with the sequence
     * rebuildCategorySections has just bumped. Example: 8 blocks show 0–2 at once, 3–4 on the next
     * main-loop turn, 5–6 after 120 ms more, and 7 after another 120 ms.
     */
    private void rebuildCategorySectionsProgressive(List<CategoryBlock> blocks) {
        if (binding == null) {
            return;
        }
        if (blocks == null || blocks.isEmpty()) {
            // Empty input still goes through the rebuild, so the old sections are removed.
            rebuildCategorySections(blocks);
            return;
        }
        int first = Math.min(NOVEL_CATEGORY_INITIAL_RENDER_COUNT, blocks.size());
        rebuildCategorySections(new ArrayList<>(blocks.subList(0, first)));
        if (first >= blocks.size()) {
            return;
        }
        final int seq = categorySectionsSeq;
        binding.novelCategorySections.post(() -> appendCategorySectionsChunked(blocks, first, seq));
    }

    private void appendCategorySectionsChunked(List<CategoryBlock> blocks, int start, int seq) {
        // A newer rebuild changes categorySectionsSeq, which ends this chain.
        if (binding == null || start >= blocks.size() || seq != categorySectionsSeq) {
            return;
        }
        int end = Math.min(start + NOVEL_CATEGORY_APPEND_CHUNK_COUNT, blocks.size());
        appendCategorySections(new ArrayList<>(blocks.subList(start, end)));
        if (end < blocks.size()) {
            binding.novelCategorySections.postDelayed(
                    () -> appendCategorySectionsChunked(blocks, end, seq), 120L);
        }
    }

    private void appendCategorySections(List<CategoryBlock> blocks) {
        if (binding == null || blocks == null || blocks.isEmpty()) {
            return;
        }
        LinearLayout container = binding.novelCategorySections;
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        for (CategoryBlock block : blocks) {
            View sectionView = inflater.inflate(R.layout.view_novel_home_category_section, container, false);
            TextView titleView = sectionView.findViewById(R.id.novel_category_section_title);
            RecyclerView grid = sectionView.findViewById(R.id.novel_category_section_grid);
            titleView.setText(block.title);
            setupCategorySectionGrid(grid, block.novels);
            container.addView(sectionView);
        }
    }

    /** 配置分类网格列表与单元格间距。 */
    private void setupCategorySectionGrid(RecyclerView grid, List<NovelCard> novels) {
        // Each section gets its own adapter on a three-column grid with the same 5dp spacing as
        // the recommendation grid; it reads binding, so it runs only while the view exists.
        NovelGuessGridWithFeedAdapter adapter = new NovelGuessGridWithFeedAdapter(requireContext(), false);
        GridLayoutManager lm = new GridLayoutManager(requireContext(), 3);
        adapter.attachSpanSizeLookup(lm, 3);
        grid.setLayoutManager(lm);
        grid.setNestedScrollingEnabled(false);
        int gapDp = 5;
        int spacing = (int) (gapDp * getResources().getDisplayMetrics().density);
        // Keeps the spacing from doubling if the same grid is set up again.
        if (grid.getItemDecorationCount() == 0) {
            grid.addItemDecoration(new GridSpacingDecoration(3, spacing));
        }
        grid.setAdapter(adapter);
        adapter.setItems(toCoverItems(novels));
        adapter.attachScrollHost(binding.novelScroll, grid);
        wireNovelGuessClick(adapter);
        categoryFeedAdapters.add(adapter);
    }

    /**
     * Forwards each outer scroll to the recommendation adapter and every category adapter.
     */
    private void notifyNovelHomeFeedAdaptersScrollChanged() {
        if (novelGuessAdapter != null) {
            novelGuessAdapter.onParentScrollChanged();
        }
        for (NovelGuessGridWithFeedAdapter adapter : categoryFeedAdapters) {
            adapter.onParentScrollChanged();
        }
    }

    /**
     * Called from onResume so every feed adapter can refresh its slots.
     */
    private void refreshNovelHomeFeedAdapters() {
        if (novelGuessAdapter != null) {
            novelGuessAdapter.refreshFeedSlotsIfSdkReady();
        }
        for (NovelGuessGridWithFeedAdapter adapter : categoryFeedAdapters) {
            adapter.refreshFeedSlotsIfSdkReady();
        }
    }

    /**
     * Draws one 6dp dot with 3dp side margins per carousel URL, the dot at activeIndex in the
     * active drawable; nothing is drawn while the dot row is not visible or there are no slides.
     */
    private void renderBannerDots(int activeIndex) {
        if (binding == null) {
            return;
        }
        if (binding.novelBannerDots.getVisibility() != View.VISIBLE) {
            return;
        }
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        LinearLayout dots = binding.novelBannerDots;
        dots.removeAllViews();
        if (bannerUrls.isEmpty()) {
            return;
        }
        float d = getResources().getDisplayMetrics().density;
        int dotPx = (int) (6 * d);
        int marginPx = (int) (3 * d);
        for (int i = 0; i < bannerUrls.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotPx, dotPx);
            lp.leftMargin = marginPx;
            lp.rightMargin = marginPx;
            lp.gravity = Gravity.CENTER_VERTICAL;
            dot.setLayoutParams(lp);
            dot.setBackgroundResource(i == activeIndex ? R.drawable.bg_dot_active : R.drawable.bg_dot_inactive);
            dots.addView(dot);
        }
    }

    /**
     * Wraps the index into range, e.g., index 7 with 3 URLs gives 1 and -1 gives 2.
     */
    private void updateBannerBackground(int index) {
        if (binding == null || bannerUrls.isEmpty() || !isAdded()) {
            return;
        }
        int safe = index % bannerUrls.size();
        if (safe < 0) {
            safe += bannerUrls.size();
        }
        CoverImageLoader.loadNovelBannerBackground(binding.novelBannerBg, bannerUrls.get(safe));
    }

    /**
     * Converts category cards into cover items with an empty second field and an empty string for
     * a missing cover.
     */
    private static List<MangaCoverAdapter.Item> toCoverItems(List<NovelCard> list) {
        List<MangaCoverAdapter.Item> out = new ArrayList<>();
        for (NovelCard c : list) {
            out.add(new MangaCoverAdapter.Item(
                    c.workId, "", c.title, c.tags,
                    c.coverUrl != null ? c.coverUrl : ""));
        }
        return out;
    }

    /**
     * Stops autoplay and pending handler work and discards the prefetch before releasing the
     * binding; the static home snapshot and the shared recommendation cache remain for the next
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bannerAutoAdvanceAllowed = false;
        bannerHandler.removeCallbacks(bannerAdvanceStepRunnable);
        scrollHandler.removeCallbacks(deferredGuessLoadRunnable);
        scrollHandler.removeCallbacks(debouncedGuessLoadMoreRunnable);
        novelGuessLoadScheduled = false;
        clearGuessPrefetch();
        binding = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            pauseGlideForNovelHome();
            scrollHandler.removeCallbacks(deferredGuessLoadRunnable);
            novelGuessLoadScheduled = false;
        } else {
            resumeGlideForNovelHome();
            scheduleNovelGuessLoadIfNeeded();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeGlideForNovelHome();
        refreshNovelHomeFeedAdapters();
        if (bannerAdapter.getRealCount() > 1) {
            bannerAutoAdvanceAllowed = true;
            scheduleBannerAutoAdvance(BANNER_AUTO_ADVANCE_MS);
        }
        if (NovelGuessYouLikeCache.hasSnapshot() && novelGuessAdapter != null
                && novelGuessAdapter.getDataCount() != NovelGuessYouLikeCache.getSnapshotSize()) {
            applyGuessFromSharedCache();
        }
        scheduleNovelGuessLoadIfNeeded();
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerHandler.removeCallbacks(bannerAdvanceStepRunnable);
        pauseGlideForNovelHome();
    }

    private void resumeGlideForNovelHome() {
        if (isAdded()) {
            Glide.with(this).resumeRequests();
        }
    }

    private void pauseGlideForNovelHome() {
        if (isAdded()) {
            Glide.with(this).pauseRequests();
        }
    }

    /**
     * The pool belongs to the instance rather than the view, so it is shut down here, which also
     * interrupts running tasks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        io.shutdownNow();
    }

    /**
     * With two or more slides it exposes count × 4000 positions so the pager can scroll either way
     * for a long time; positions map back to slides by modulo.
     */
    private static final class BannerPagerAdapter extends RecyclerView.Adapter<BannerPagerAdapter.Holder> {
        private static final int LOOP_FACTOR = 2000;
        private final List<BannerSlide> items = new ArrayList<>();

        void setItems(List<BannerSlide> next) {
            items.clear();
            if (next != null) {
                items.addAll(next);
            }
            notifyDataSetChanged();
        }

        int getRealCount() {
            return items.size();
        }

        /**
         * Example: with 3 slides, position 6001 maps to slide 1; negative positions are shifted
         * into range.
         */
        int toRealPosition(int position) {
            int count = items.size();
            if (count <= 0) {
                return 0;
            }
            int mod = position % count;
            return mod < 0 ? mod + count : mod;
        }

        /**
         * Returns the middle of the repeated range: with 3 slides the base is 6000 of 12000
         * positions, a multiple of 3, so it maps to slide 0.
         */
        int getStartPosition() {
            int count = items.size();
            if (count <= 1) {
                return 0;
            }
            int base = count * LOOP_FACTOR;
            int rem = base % count;
            return rem == 0 ? base : base + (count - rem);
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemNovelBannerBinding binding = ItemNovelBannerBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new Holder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            if (items.isEmpty()) {
                return;
            }
            int real = toRealPosition(position);
            BannerSlide slide = items.get(real);
            CoverImageLoader.loadNovelBannerCard(holder.binding.novelBannerImage, slide.imageUrl);
            // Taps on slides without a linked work (id 0 or below) are ignored; otherwise the
            // directory opens with an empty caption and subtitle and the slide image.
            holder.itemView.setOnClickListener(v -> {
                if (slide.linkWorkId <= 0 || v.getContext() == null) {
                    return;
                }
                String cap = "";
                String sub = "";
                String heroTitle = v.getContext().getString(R.string.chapter_directory_title);
                ChapterDirectoryActivity.start(
                        v.getContext(),
                        ChapterDirectoryActivity.intent(
                                v.getContext(),
                                slide.linkWorkId,
                                "novel",
                                cap,
                                sub,
                                heroTitle,
                                slide.imageUrl));
            });
        }

        @Override
        public int getItemCount() {
            // One slide or none is shown as it is, without repetition.
            int count = items.size();
            if (count <= 1) {
                return count;
            }
            return count * LOOP_FACTOR * 2;
        }

        static final class Holder extends RecyclerView.ViewHolder {
            final ItemNovelBannerBinding binding;

            Holder(@NonNull ItemNovelBannerBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }

    /**
     * Holder for one home result kept in sHomeCache; applyNovelHome fills it with copied lists.
     */
    private static final class NovelHomeCache {
        final List<NovelEditorAdapter.Item> editorItems;
        final List<CategoryBlock> categoryBlocks;
        final List<BannerSlide> topBanners;

        NovelHomeCache(List<NovelEditorAdapter.Item> editorItems,
                List<CategoryBlock> categoryBlocks,
                List<BannerSlide> topBanners) {
            this.editorItems = editorItems;
            this.categoryBlocks = categoryBlocks;
            this.topBanners = topBanners;
        }
    }

    /**
     * A null title is stored as empty; novels is kept as given, and parseCategoryBlocks only
     * builds blocks that have cards.
     */
    private static final class CategoryBlock {
        final String title;
        final List<NovelCard> novels;

        CategoryBlock(String title, List<NovelCard> novels) {
            this.title = title != null ? title : "";
            this.novels = novels;
        }
    }

    /**
     * Text fields are never null; coverUrl is null when the work has no cover.
     */
    private static final class NovelCard {
        final long workId;
        final String title;
        final String tags;
        final String desc;
        final String coverUrl;

        NovelCard(long workId, String title, String tags, String desc, String coverUrl) {
            this.workId = workId;
            this.title = title != null ? title : "";
            this.tags = tags != null ? tags : "";
            this.desc = desc != null ? desc : "";
            this.coverUrl = coverUrl;
        }
    }
}
