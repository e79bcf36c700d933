/*
 * Builds one of four manga tabs, chosen by the index argument. Tab 0 is a featured page with two
 * cover grids and a highlight card. Tabs 1 and 2 are channel pages with a looping image banner,
 * three cover grids, a four-row ranking and an endlessly paged guess list. Tab 3 lists recent
 * updates, filtered by weekday, above a bottom ad banner. Every network load runs on one
 * single-thread executor, reads the JSON "data.list" array and posts its result to the UI thread
 * only while the fragment is added. Pull-to-refresh starts several loads that share a countdown,
 * and onDestroyView nulls the bindings and adapters that late callbacks check before touching
 * views.
 */
package com.minolia.mqd.ui.main.manga;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.minolia.mqd.R;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.config.SysConfig;
import com.minolia.mqd.databinding.PageMangaChannelBinding;
import com.minolia.mqd.databinding.PageMangaChannelHeaderBinding;
import com.minolia.mqd.databinding.PageMangaFeaturedBinding;
import com.minolia.mqd.databinding.PageMangaRecentTabBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.net.SessionHelper;
import com.minolia.mqd.ui.auth.LoginPromptUi;
import com.minolia.mqd.ui.common.VodListActivity;
import com.minolia.mqd.ui.detail.ChapterDirectoryActivity;
import com.minolia.mqd.ui.main.GuessYouLikePager;
import com.minolia.mqd.ui.main.MainActivity;
import com.minolia.mqd.ui.rank.RankingsActivity;
import com.minolia.mqd.ui.search.FilterSearchActivity;
import com.minolia.mqd.ui.widget.GridSpacingDecoration;
import com.minolia.mqd.ui.widget.GridSpacingWithFullSpanDecoration;
import com.minolia.mqd.util.MangaCoverUrls;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/** 漫画分区：0=精选、1=男频、2=女频、3=最近更新 */
public class MangaPageFragment extends Fragment {

    /**
     * Bundle key for the tab index; onCreate reads it back and falls back to 0, the featured tab,
     * when it is absent.
     */
    private static final String ARG_INDEX = "arg_index";

    /**
     * Row limit sent together with a weekday filter on the recent tab; without a filter,
     * buildRecentTabApiPath sends RECENT_DEFAULT_LIMIT (20) instead.
     */
    private static final int RECENT_DAY_LIMIT = 100;
    /**
     * Sentinel for recentSelectedDayIndex meaning no weekday is picked; any negative value makes
     * buildRecentTabApiPath leave out the weekday parameter.
     */
    private static final int RECENT_DAY_NONE = -1;
    private static final int RECENT_DEFAULT_LIMIT = 20;
    /**
     * Wait before the banner slides to its next page; onPageSelected re-arms it after every page
     * change, so it counts from the last landing, not from the last tick.
     */
    private static final long CHANNEL_BANNER_AUTO_ADVANCE_MS = 5000L;
    /** 男频/女频轮播横滑速度，数值越大越慢 */
    private static final float CHANNEL_BANNER_AUTO_SCROLL_MS_PER_INCH = 95f;
    /** 轮播背景 Glide 过渡（毫秒） */
    private static final int CHANNEL_BANNER_BG_CROSSFADE_MS = 620;
    /** 轮播大图淡入时长（毫秒） */
    private static final int CHANNEL_BANNER_IMAGE_CROSSFADE_MS = 300;
    /**
     * Options for the background image view behind the banner pager: center crop, full ARGB_8888
     * decode and automatic disk caching. They are built once and reused on every page change.
     */
    private static final RequestOptions CHANNEL_BANNER_BG_GLIDE_OPTIONS =
            new RequestOptions()
                    .centerCrop()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

    /**
     * Tab index 0–3, set in onCreate. It picks the layout in onCreateView, the section value in
     * API paths, the banner scope and the channel section title.
     */
    private int index;
    /**
     * Ranking board placed in the rank API path, either "popular" or "finished". The rank tab
     * listeners write it on the UI thread, and loadRank reads it when it builds its URL on the
     * worker thread.
     */
    private String rankBoard = "popular";
    /**
     * Only one worker thread, so loads run one at a time in the order they are submitted; the six
     * loads of a channel refresh, for example, finish one after another. onDestroy shuts it down.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();

    /**
     * Monday-based weekday 0–6 picked in the week strip, or RECENT_DAY_NONE. buildWeekStrip resets
     * it when it lies after today.
     */
    private int recentSelectedDayIndex = RECENT_DAY_NONE;
    /**
     * Set only on tab 3 and nulled in onDestroyView; the ad polling and the week strip check it
     * before touching views.
     */
    private PageMangaRecentTabBinding recentTabBinding;
    /**
     * Null on the other tabs and after onDestroyView; loadRecentTabData checks it on the UI thread
     * before it sets items.
     */
    private MangaRecentUpdateAdapter recentAdapter;

    /**
     * Cap on 300 ms polls for the ad SDK to start, which bounds the wait at about 32 × 300 = 9600
     * ms. After that no retry is posted, but each onResume still checks the SDK once.
     */
    private static final int MAX_MANGA_RECENT_TAB_BANNER_SDK_WAIT = 32;

    /**
     * Set when an attempt ends, whether the banner failed or became ready, so later calls from
     * onResume do not load a second banner into the same view.
     */
    private boolean mangaRecentTabBannerLoaded;
    /**
     * True while a banner request is in flight; it stops onResume from starting a parallel
     * request.
     */
    private boolean mangaRecentTabBannerLoading;
    /**
     * Counts polls while the SDK is not started; reset to 0 once the SDK is up and again in
     * onDestroyView.
     */
    private int mangaRecentTabBannerSdkWaitAttempts;

    /**
     * A single instance, so removeCallbacks can cancel a retry that is already posted before a new
     * one is queued.
     */
    private final Runnable mangaRecentTabBannerSdkRetryRunnable = this::tryShowMangaRecentTabBannerAd;

    /**
     * Current banner slides, replaced as a whole in applyChannelBannerSlides;
     * updateChannelBannerBackground indexes into this list to pick the background image.
     */
    private final List<BannerSlide> channelBannerSlides = new ArrayList<>();
    /**
     * Looping adapter: getRealCount gives the slide count, and toRealPosition maps a pager
     * position back to a slide index.
     */
    private final BannerLoopPagerAdapter channelBannerAdapter = new BannerLoopPagerAdapter(CHANNEL_BANNER_IMAGE_CROSSFADE_MS);
    /**
     * Main-looper handler that runs the auto-advance timer, so the runnable touches views on the
     * UI thread.
     */
    private final Handler channelBannerHandler = new Handler(Looper.getMainLooper());
    /**
     * Timer body. It checks again that the header still exists, autoplay is allowed and there are
     * at least two slides, because any of these can change during the wait. The next tick is
     * scheduled by onPageSelected once the smooth scroll lands.
     */
    private final Runnable channelBannerAdvanceRunnable =
            () -> {
                if (this.channelHeaderBinding != null
                        && this.channelBannerAutoAdvanceAllowed
                        && channelBannerAdapter.getRealCount() > 1) {
                    smoothScrollChannelBannerToNext();
                }
            };
    /**
     * True only while two or more slides are shown and SysConfig.homeBannerAutoplay was set when
     * they were applied; onDestroyView clears it.
     */
    private boolean channelBannerAutoAdvanceAllowed;

    /**
     * Set in setupChannel for tabs 1 and 2 only; the scroll, paging and footer code returns early
     * while it is null.
     */
    private PageMangaChannelBinding channelBinding;
    /**
     * Assigned in bindChannelHeader. Banner code reads it, and a null value stops it after
     * onDestroyView.
     */
    private PageMangaChannelHeaderBinding channelHeaderBinding;
    /**
     * Adapter for the paged guess list below the header; it is filled from the shared guess cache
     * or from GuessYouLikePager.
     */
    private MangaGuessGridWithFeedAdapter channelRelateGuessAdapter;
    private MangaGuessGridWithFeedAdapter channelAdapterTop;
    private MangaGuessGridWithFeedAdapter channelAdapterSecond;
    private MangaGuessGridWithFeedAdapter channelAdapterGuessNew;
    /**
     * Ranking rows for the board in rankBoard; loadRank fills it with at most four items.
     */
    private MangaRankRowAdapter channelRankAdapter;

    /**
     * Stores the index in the fragment arguments, which the framework restores when it recreates
     * the fragment, so the tab type survives recreation.
     */
    public static MangaPageFragment newInstance(int index) {
        MangaPageFragment f = new MangaPageFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_INDEX, index);
        f.setArguments(b);
        return f;
    }

    /**
     * Reads the tab index before any view exists; onCreateView depends on it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle a = getArguments();
        index = a != null ? a.getInt(ARG_INDEX, 0) : 0;
    }

    /**
     * Inflates and wires the layout for the tab index; 1 and 2 share the channel layout, and any
     * index outside 0–3 throws.
     */
    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        switch (index) {
            case 0:
                PageMangaFeaturedBinding fb = PageMangaFeaturedBinding.inflate(inflater, container, false);
                setupFeatured(fb);
                return fb.getRoot();
            case 1:
            case 2:
                PageMangaChannelBinding cb = PageMangaChannelBinding.inflate(inflater, container, false);
                setupChannel(cb);
                return cb.getRoot();
            case 3:
                PageMangaRecentTabBinding recent = PageMangaRecentTabBinding.inflate(inflater, container, false);
                setupRecentTab(recent);
                return recent.getRoot();
            default:
                throw new IllegalStateException("unexpected tab index");
        }
    }

    /**
     * Section value used in works API paths; index 3, or any unexpected value, maps to "recent".
     */
    private String sectionKey() {
        switch (index) {
            case 0:
                return "featured";
            case 1:
                return "boys";
            case 2:
                return "girls";
            default:
                return "recent";
        }
    }

    /**
     * Wires the featured tab: two 3-column cover grids, two reload buttons, a back-to-top button
     * and pull-to-refresh, then starts both loads once.
     */
    private void setupFeatured(PageMangaFeaturedBinding b) {
        b.mangaMoreJingpin.setOnClickListener(
                v -> VodListActivity.start(requireContext(), VodListActivity.intentMangaSeason(requireContext())));
        b.mangaMoreFinished.setOnClickListener(
                v -> VodListActivity.start(requireContext(), VodListActivity.intentMangaFinished(requireContext())));
        // Gap of 5 dp in pixels, truncated; at density 3 it is 15 px.
        int gap = (int) (5 * getResources().getDisplayMetrics().density);
        MangaCoverAdapter adapterSeason = new MangaCoverAdapter();
        b.mangaGridFeatured.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        b.mangaGridFeatured.addItemDecoration(new GridSpacingDecoration(3, gap));
        b.mangaGridFeatured.setAdapter(adapterSeason);
        wireMangaClicks(adapterSeason);

        MangaCoverAdapter adapterHot = new MangaCoverAdapter();
        b.mangaGridHot.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        b.mangaGridHot.addItemDecoration(new GridSpacingDecoration(3, gap));
        b.mangaGridHot.setAdapter(adapterHot);
        wireMangaClicks(adapterHot);

        // mangaShuffleHot reloads the season grid with the "shuffle" variant, while
        // mangaShuffleFinished reloads the finished list together with the highlight card.
        b.mangaShuffleHot.setOnClickListener(v -> loadFeaturedSeason(adapterSeason, "shuffle", null));
        b.mangaShuffleFinished.setOnClickListener(v -> loadHotShuffle(adapterHot, b, null));

        // The cast picks the plain View scroll listener; each scroll event re-checks the
        // back-to-top threshold.
        b.mangaFeaturedScroll.setOnScrollChangeListener(
                (View.OnScrollChangeListener)
                        (v, scrollX, scrollY, oldX, oldY) ->
                                updateFeaturedBackToTopVisibility(b, scrollY));
        b.mangaFeaturedBackToTop.setOnClickListener(
                v -> {
                    // Hides the button right away instead of waiting for scroll events during the
                    // smooth scroll.
                    b.mangaFeaturedScroll.smoothScrollTo(0, 0);
                    b.mangaFeaturedBackToTop.setVisibility(View.GONE);
                });

        bindRefresh(b.mangaFeaturedRefresh);
        // Refresh starts both featured loads with a countdown that begins at 2.
        b.mangaFeaturedRefresh.setOnRefreshListener(
                () -> {
                    applyRefreshVisual(b.mangaFeaturedRefresh, true);
                    // One-element array, so the lambda can decrement a shared counter. Each load
                    // posts onDone once from its finally block while the fragment is added, and
                    // the second call brings the counter to 0 and stops the spinner.
                    int[] pending = new int[] {2};
                    Runnable onDone =
                            () -> {
                                if (--pending[0] <= 0 && isAdded()) {
                                    b.mangaFeaturedRefresh.setRefreshing(false);
                                    applyRefreshVisual(b.mangaFeaturedRefresh, false);
                                }
                            };
                    loadFeaturedSeason(adapterSeason, null, onDone);
                    loadHotShuffle(adapterHot, b, onDone);
                });

        // Initial loads on creation; no countdown is attached because no spinner is showing.
        loadFeaturedSeason(adapterSeason, null, null);
        loadHotShuffle(adapterHot, b, null);
    }

    /**
     * Shows back-to-top once the view is scrolled two viewport heights, for example at scrollY
     * 1600 for an 800 px tall scroll view. Before layout, a height of 0 gives a threshold of 0,
     * which keeps the button hidden. Visibility is only set when it actually changes.
     */
    private void updateFeaturedBackToTopVisibility(PageMangaFeaturedBinding b, int scrollY) {
        int threshold = b.mangaFeaturedScroll.getHeight() * 2;
        boolean show = threshold > 0 && scrollY >= threshold;
        if (show && b.mangaFeaturedBackToTop.getVisibility() != View.VISIBLE) {
            b.mangaFeaturedBackToTop.setVisibility(View.VISIBLE);
        } else if (!show && b.mangaFeaturedBackToTop.getVisibility() != View.GONE) {
            b.mangaFeaturedBackToTop.setVisibility(View.GONE);
        }
    }

    /**
     * Loads up to six season covers into the given adapter; variantShuffle adds a variant
     * parameter, and onDone, when given, runs once on the UI thread afterwards.
     */
    private void loadFeaturedSeason(
            MangaCoverAdapter adapter, @Nullable String variantShuffle, @Nullable Runnable onDone) {
        String path =
                variantShuffle != null
                        ? "content/works?type=manga&section=featured&variant=season&limit=6&variant=" + variantShuffle
                        : "content/works?type=manga&section=featured&variant=season&limit=6";
        io.execute(
                () -> {
                    try {
                        JSONObject res = ApiClient.get(path);
                        // A missing "data" object gives a null array, which is handed to the
                        // parser as it is.
                        JSONArray arr =
                                res.optJSONObject("data") != null ? res.optJSONObject("data").optJSONArray("list") : null;
                        List<MangaCoverAdapter.Item> items = MangaWorkListParser.parseCoverItems(arr);
                        if (isAdded()) {
                            // takeFirst caps the list at six even if the server returns more.
                            requireActivity()
                                    .runOnUiThread(() -> adapter.setItems(takeFirst(items, 6)));
                        }
                    } catch (Exception ignored) {
                        // Any failure, network or parse, empties the grid rather than leaving
                        // stale covers.
                        if (isAdded()) {
                            requireActivity().runOnUiThread(() -> adapter.setItems(new ArrayList<>()));
                        }
                    } finally {
                        // Runs from finally, so a refresh countdown is still decremented after a
                        // failure, as long as the fragment is added.
                        if (onDone != null && isAdded()) {
                            requireActivity().runOnUiThread(onDone);
                        }
                    }
                });
    }

    /**
     * Fetches seven finished works. The first one becomes the highlight card and the rest fill the
     * grid, up to six: seven results give one highlight and six covers, while a single result
     * gives a highlight and an empty grid.
     */
    private void loadHotShuffle(
            MangaCoverAdapter adapterHot, PageMangaFeaturedBinding b, @Nullable Runnable onDone) {
        io.execute(
                () -> {
                    try {
                        JSONObject res =
                                ApiClient.get(
                                        "content/works?type=manga&section=featured&variant=finished&limit=7");
                        JSONArray arr =
                                res.optJSONObject("data") != null ? res.optJSONObject("data").optJSONArray("list")
                                        : null;
                        List<MangaCoverAdapter.Item> items = MangaWorkListParser.parseCoverItems(arr);
                        if (isAdded()) {
                            requireActivity()
                                    .runOnUiThread(
                                            () -> {
                                                // Splitting happens on the UI thread, so the grid
                                                // and the card are updated in the same pass.
                                                List<MangaCoverAdapter.Item> safe = takeFirst(items, 7);
                                                MangaCoverAdapter.Item finishedHit = safe.isEmpty() ? null : safe.get(0);
                                                List<MangaCoverAdapter.Item> grid = new ArrayList<>();
                                                if (safe.size() > 1) {
                                                    grid.addAll(safe.subList(1, safe.size()));
                                                }
                                                adapterHot.setItems(grid);
                                                bindFinishedHighlight(b, finishedHit);
                                            });
                        }
                    } catch (Exception ignored) {
                        // On failure the grid is emptied and the card goes back to its placeholder
                        // text.
                        if (isAdded()) {
                            requireActivity()
                                    .runOnUiThread(
                                            () -> {
                                                adapterHot.setItems(new ArrayList<>());
                                                bindFinishedHighlight(b, null);
                                            });
                        }
                    } finally {
                        if (onDone != null && isAdded()) {
                            requireActivity().runOnUiThread(onDone);
                        }
                    }
                });
    }

    /**
     * Fills the large highlight card; a null item shows placeholder strings and removes both click
     * listeners, so a previously shown work can no longer be opened.
     */
    private void bindFinishedHighlight(
            PageMangaFeaturedBinding b, @Nullable MangaCoverAdapter.Item item) {
        if (item == null) {
            b.mangaFinishedHighlightTitle.setText(getString(R.string.manga_finished_pick));
            b.mangaFinishedHighlightTags.setText(getString(R.string.guess_you_like_sub));
            b.mangaFinishedHighlightCard.setOnClickListener(null);
            b.mangaFinishedHighlightRead.setOnClickListener(null);
            return;
        }
        b.mangaFinishedHighlightTitle.setText(item.title != null ? item.title : "");
        b.mangaFinishedHighlightTags.setText(item.tags != null ? item.tags : "");
        // The cover is only loaded for a real item; the null branch leaves whatever image the view
        // already shows.
        Glide.with(this)
                .load(item.imageUrl)
                .centerCrop()
                .into(b.mangaFinishedHighlightCover);
        View.OnClickListener go =
                v -> {
                    // Works with an id of 0 or below do not open, and neither do clicks after the
                    // fragment has detached.
                    if (getContext() == null || item.workId <= 0) {
                        return;
                    }
                    ChapterDirectoryActivity.start(
                            requireContext(),
                            ChapterDirectoryActivity.intent(
                                    requireContext(),
                                    item.workId,
                                    "manga",
                                    item.comicId,
                                    item.title != null ? item.title : "",
                                    requireContext().getString(R.string.chapter_directory_title),
                                    item.imageUrl != null ? item.imageUrl : ""));
                };
        b.mangaFinishedHighlightCard.setOnClickListener(go);
        b.mangaFinishedHighlightRead.setOnClickListener(go);
    }

    /**
     * Loads the board named in rankBoard into the ranking list, keeping the first four entries;
     * failure empties the list, and onDone runs from finally while the fragment is added.
     */
    private void loadRank(@NonNull MangaRankRowAdapter adapter, @Nullable Runnable onDone) {
        io.execute(
                () -> {
                    try {
                        JSONObject res =
                                ApiClient.get("content/rank?type=manga&board=" + rankBoard);
                        JSONArray arr = res.optJSONObject("data") != null
                                ? res.optJSONObject("data").optJSONArray("list")
                                : null;
                        List<MangaRankRowAdapter.Item> rows = new ArrayList<>();
                        if (arr != null) {
                            // At most four rows, even when the board returns more.
                            int lim = Math.min(arr.length(), 4);
                            for (int i = 0; i < lim; i++) {
                                JSONObject o = arr.optJSONObject(i);
                                if (o == null) {
                                    continue;
                                }
                                // Rank comes from the array position, so a skipped null entry
                                // leaves a gap; if entry 1 is null, the rows read 01, 03 and 04.
                                int rank = i + 1;
                                // Zero-padded to two digits, so rank 1 becomes "01".
                                String rankLabel = rank < 10 ? "0" + rank : String.valueOf(rank);
                                int badge = badgeForRank(rank);
                                String author = o.optString("author", "");
                                String tags = o.optString("tags", "");
                                // An empty author becomes a fixed "unknown" line, and empty tags
                                // become a "no tags" line, so neither text view is ever blank.
                                String authorLine =
                                        author.isEmpty()
                                                ? "作者：未知"
                                                : "作者：" + author;
                                String tagsLine = tags.isEmpty() ? "暂无标签" : tags;
                                String cover = MangaCoverUrls.listCover(o);
                                rows.add(
                                        new MangaRankRowAdapter.Item(
                                                o.optLong("work_id"),
                                                o.optString("comic_id"),
                                                rankLabel,
                                                o.optString("title", ""),
                                                authorLine,
                                                tagsLine,
                                                cover,
                                                badge));
                            }
                        }
                        if (isAdded()) {
                            requireActivity().runOnUiThread(() -> adapter.setItems(rows));
                        }
                    } catch (Exception ignored) {
                        if (isAdded()) {
                            requireActivity().runOnUiThread(() -> adapter.setItems(new ArrayList<>()));
                        }
                    } finally {
                        if (onDone != null && isAdded()) {
                            requireActivity().runOnUiThread(onDone);
                        }
                    }
                });
    }

    /**
     * Maps ranks 1, 2 and 3 to orange, purple and pink badges; any other rank gets gray.
     */
    private int badgeForRank(int rank) {
        switch (rank) {
            case 1:
                return R.drawable.bg_rank_badge_orange;
            case 2:
                return R.drawable.bg_rank_badge_purple;
            case 3:
                return R.drawable.bg_rank_badge_pink;
            default:
                return R.drawable.bg_rank_badge_gray;
        }
    }

    /**
     * Wires a channel tab: creates the four grid adapters and the rank adapter, sets up the paged
     * guess list, inflates the header that holds the banner and the grids, and hooks up scrolling
     * and refresh.
     */
    private void setupChannel(PageMangaChannelBinding b) {
        channelBinding = b;
        channelAdapterTop = new MangaGuessGridWithFeedAdapter();
        channelAdapterSecond = new MangaGuessGridWithFeedAdapter();
        channelAdapterGuessNew = new MangaGuessGridWithFeedAdapter();
        channelRankAdapter = new MangaRankRowAdapter();

        wireChannelGridClicks(channelAdapterTop);
        wireChannelGridClicks(channelAdapterSecond);
        wireChannelGridClicks(channelAdapterGuessNew);
        // Rank rows open the chapter directory with the row's work id, comic id, title and cover,
        // with empty strings in place of nulls.
        channelRankAdapter.setListener(
                item ->
                        ChapterDirectoryActivity.start(
                                requireContext(),
                                ChapterDirectoryActivity.intent(
                                        requireContext(),
                                        item.workId,
                                        "manga",
                                        item.comicId,
                                        item.title != null ? item.title : "",
                                        requireContext().getString(R.string.chapter_directory_title),
                                        item.coverUrl != null ? item.coverUrl : "")));

        channelRelateGuessAdapter = new MangaGuessGridWithFeedAdapter();
        wireChannelGridClicks(channelRelateGuessAdapter);
        int gap = (int) (5 * getResources().getDisplayMetrics().density);
        int spanCount = 3;
        GridLayoutManager relateGlm = new GridLayoutManager(requireContext(), spanCount);
        // attachSpanSizeLookup lets the adapter decide each item's span within the 3 columns, and
        // GridSpacingWithFullSpanDecoration spaces the items with that in mind.
        channelRelateGuessAdapter.attachSpanSizeLookup(relateGlm, spanCount);
        b.mangaChannelGuessList.setLayoutManager(relateGlm);
        b.mangaChannelGuessList.addItemDecoration(new GridSpacingWithFullSpanDecoration(spanCount, gap));
        // Nested scrolling is off, so flings go to the outer NestedScrollView, whose scroll
        // position drives paging.
        b.mangaChannelGuessList.setNestedScrollingEnabled(false);
        b.mangaChannelGuessList.setAdapter(channelRelateGuessAdapter);

        // The header is inflated straight into mangaChannelHeaderContainer (attachToRoot true);
        // bindChannelHeader then wires it and starts its loads.
        PageMangaChannelHeaderBinding chBind =
                PageMangaChannelHeaderBinding.inflate(
                        LayoutInflater.from(requireContext()), b.mangaChannelHeaderContainer, true);
        bindChannelHeader(chBind);

        // Each scroll event updates back-to-top and checks whether the guess list should fetch its
        // next page.
        b.mangaChannelScroll.setOnScrollChangeListener(
                (View.OnScrollChangeListener)
                        (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                            updateMangaChannelBackToTopVisibility(scrollY);
                            maybeLoadGuessFromChannelScroll();
                        });
        b.mangaChannelBackToTop.setOnClickListener(
                v -> {
                    // Reads the field into a local first, because the binding is nulled in
                    // onDestroyView.
                    PageMangaChannelBinding cb = channelBinding;
                    if (cb == null) {
                        return;
                    }
                    cb.mangaChannelScroll.smoothScrollTo(0, 0);
                    channelBinding.mangaChannelBackToTop.setVisibility(View.GONE);
                });

        bindRefresh(b.mangaChannelRefresh);
        // The section value is fixed for the life of the fragment, so it is computed once for the
        // refresh lambda.
        String sec = sectionKey();
        b.mangaChannelRefresh.setOnRefreshListener(
                () -> {
                    applyRefreshVisual(b.mangaChannelRefresh, true);
                    // The countdown starts at 6, one for each call below: three grids, the rank
                    // list, the guess list and the banner.
                    int[] pending = new int[] {6};
                    Runnable onDone =
                            () -> {
                                if (--pending[0] <= 0 && isAdded()) {
                                    b.mangaChannelRefresh.setRefreshing(false);
                                    applyRefreshVisual(b.mangaChannelRefresh, false);
                                }
                            };
                    loadMangaWorks(channelAdapterTop, sec, "boutique", 6, onDone);
                    loadMangaWorks(channelAdapterSecond, sec, "hot", 6, onDone);
                    loadMangaWorks(channelAdapterGuessNew, sec, "new_recent", 6, onDone);
                    loadRank(channelRankAdapter, onDone);
                    // forceNetworkRefresh is true, so the shared guess snapshot is not reused and
                    // the list is fetched again from offset 0.
                    loadChannelRelateGuessPage(false, true, onDone);
                    loadChannelBannerFromApi(onDone);
                });
    }

    /**
     * Wires the channel header: entry buttons, banner, three grids, rank tabs and the initial
     * loads. It returns early when the same binding is passed again.
     */
    private void bindChannelHeader(PageMangaChannelHeaderBinding h) {
        if (channelHeaderBinding == h) {
            return;
        }
        channelHeaderBinding = h;

        // Index 1 shows the boys pick title; any other channel index shows the girls one.
        String secTitle =
                index == 1 ? getString(R.string.section_manga_boys_pick) : getString(R.string.section_manga_girls_pick);
        h.mangaChannelSectionTitle.setText(secTitle);
        h.mangaChannelSectionSecondTitle.setText(getString(R.string.section_hot_recommend));

        // Filter search opens with id 0 and an empty keyword, passed as a callback to the ad
        // helper rather than started directly.
        h.mangaChannelEntryCategory.setOnClickListener(
                v ->
                        GroMoreAds.runAfterFullScreenInterstitialOrNow(
                                requireActivity(),
                                () ->
                                        startActivity(
                                                FilterSearchActivity.intent(requireContext(), 0L, ""))));
        h.mangaChannelEntryFavorite.setOnClickListener(
                v -> LoginPromptUi.openCollectionOrPrompt(requireContext()));
        // Brings back the existing MainActivity with extra_tab "short". CLEAR_TOP with SINGLE_TOP
        // delivers the intent to that instance instead of stacking a new one when it is already in
        // the task.
        h.mangaChannelEntryShortDrama.setOnClickListener(
                v -> {
                    Intent intent = new Intent(requireContext(), MainActivity.class);
                    intent.putExtra("extra_tab", "short");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                });
        h.mangaChannelVipBtn.setOnClickListener(v -> openVipOrLogin());
        h.mangaChannelRankAll.setOnClickListener(
                v -> startActivity(new Intent(requireContext(), RankingsActivity.class)));

        // The pager is set up before any slides arrive; loadChannelBannerFromApi fills it later.
        setupChannelBannerPager(h);
        // Only slides with a positive linkWorkId open anything; the comic id and title are passed
        // empty, and the slide image serves as the cover.
        channelBannerAdapter.setOnSlideClickListener(
                (slide, position) -> {
                    if (slide.linkWorkId > 0 && getContext() != null) {
                        ChapterDirectoryActivity.start(
                                requireContext(),
                                ChapterDirectoryActivity.intent(
                                        requireContext(),
                                        slide.linkWorkId,
                                        "manga",
                                        "",
                                        "",
                                        requireContext().getString(R.string.chapter_directory_title),
                                        slide.imageUrl));
                    }
                });
        loadChannelBannerFromApi(null);

        // Each of the three grids gets its own GridLayoutManager, because a layout manager can
        // only belong to one RecyclerView.
        int gap = (int) (5 * getResources().getDisplayMetrics().density);
        int spanCount = 3;
        GridLayoutManager glm0 = new GridLayoutManager(requireContext(), spanCount);
        if (channelAdapterTop != null) {
            channelAdapterTop.attachSpanSizeLookup(glm0, spanCount);
        }
        h.mangaChannelGrid.setLayoutManager(glm0);
        h.mangaChannelGrid.addItemDecoration(new GridSpacingWithFullSpanDecoration(spanCount, gap));
        h.mangaChannelGrid.setAdapter(channelAdapterTop);

        GridLayoutManager glm1 = new GridLayoutManager(requireContext(), spanCount);
        if (channelAdapterSecond != null) {
            channelAdapterSecond.attachSpanSizeLookup(glm1, spanCount);
        }
        h.mangaChannelGridSecond.setLayoutManager(glm1);
        h.mangaChannelGridSecond.addItemDecoration(new GridSpacingWithFullSpanDecoration(spanCount, gap));
        h.mangaChannelGridSecond.setAdapter(channelAdapterSecond);

        h.mangaChannelRankList.setLayoutManager(new LinearLayoutManager(requireContext()));
        h.mangaChannelRankList.setAdapter(channelRankAdapter);

        GridLayoutManager glm2 = new GridLayoutManager(requireContext(), spanCount);
        if (channelAdapterGuessNew != null) {
            channelAdapterGuessNew.attachSpanSizeLookup(glm2, spanCount);
        }
        h.mangaChannelGuessGrid.setLayoutManager(glm2);
        h.mangaChannelGuessGrid.addItemDecoration(new GridSpacingWithFullSpanDecoration(spanCount, gap));
        h.mangaChannelGuessGrid.setAdapter(channelAdapterGuessNew);

        String key = sectionKey();
        if (channelAdapterTop != null) {
            // The first action opens the full section list under the header title; the second
            // reloads the same six boutique works in place.
            channelAdapterTop.setEmbeddedGridActions(
                    v ->
                            VodListActivity.start(
                                    requireContext(),
                                    VodListActivity.intentMangaSection(
                                            requireContext(),
                                            secTitle,
                                            "featured",
                                            "boutique")),
                    v -> loadMangaWorks(channelAdapterTop, key, "boutique", 6, null));
        }
        if (channelAdapterSecond != null) {
            channelAdapterSecond.setEmbeddedGridActions(
                    v ->
                            VodListActivity.start(
                                    requireContext(),
                                    VodListActivity.intentMangaSection(
                                            requireContext(),
                                            getString(R.string.section_hot_recommend),
                                            "featured",
                                            "hot")),
                    v -> loadMangaWorks(channelAdapterSecond, key, "hot", 6, null));
        }

        // Each tab listener sets rankBoard, swaps the accent color and the indicator between the
        // two tabs, and reloads the ranking.
        View.OnClickListener tabPopular =
                v -> {
                    rankBoard = "popular";
                    h.mangaChannelRankTabPopular.setTextColor(ContextCompat.getColor(requireContext(), R.color.manqu_green_accent));
                    h.mangaChannelRankTabFinished.setTextColor(ContextCompat.getColor(requireContext(), R.color.manqu_text_primary));
                    h.mangaChannelRankIndicatorPopular.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.manqu_green_accent));
                    h.mangaChannelRankIndicatorFinished.setBackgroundColor(
                            ContextCompat.getColor(requireContext(), android.R.color.transparent));
                    loadRank(channelRankAdapter, null);
                };
        View.OnClickListener tabFinished =
                v -> {
                    rankBoard = "finished";
                    h.mangaChannelRankTabFinished.setTextColor(ContextCompat.getColor(requireContext(), R.color.manqu_green_accent));
                    h.mangaChannelRankTabPopular.setTextColor(ContextCompat.getColor(requireContext(), R.color.manqu_text_primary));
                    h.mangaChannelRankIndicatorFinished.setBackgroundColor(
                            ContextCompat.getColor(requireContext(), R.color.manqu_green_accent));
                    h.mangaChannelRankIndicatorPopular.setBackgroundColor(
                            ContextCompat.getColor(requireContext(), android.R.color.transparent));
                    loadRank(channelRankAdapter, null);
                };
        h.mangaChannelRankTabPopular.setOnClickListener(tabPopular);
        h.mangaChannelRankTabFinished.setOnClickListener(tabFinished);
        // Calling the popular listener directly sets the initial tab colors and starts the first
        // rank load.
        tabPopular.onClick(h.mangaChannelRankTabPopular);

        loadMangaWorks(channelAdapterTop, key, "boutique", 6, null);
        loadMangaWorks(channelAdapterSecond, key, "hot", 6, null);
        loadMangaWorks(channelAdapterGuessNew, key, "new_recent", 6, null);
        // The first guess load is posted to the scroll view, so it runs from that view's message
        // queue and not during inflation. append and force are both false, so a snapshot already
        // loaded by the other channel tab is reused.
        if (channelBinding != null) {
            channelBinding.mangaChannelScroll.post(
                    () -> loadChannelRelateGuessPage(false, false, null));
        }
    }

    /**
     * Configures the banner ViewPager2: the looping adapter, a transformer that scales and fades
     * side pages, and a page callback that updates the background and the timer.
     */
    private void setupChannelBannerPager(PageMangaChannelHeaderBinding h) {
        ViewPager2 vp = h.mangaChannelBannerPager;
        vp.setAdapter(channelBannerAdapter);
        vp.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // Keeps up to three pages on each side laid out, so the scaled neighbors beside the
        // current page are already bound.
        vp.setOffscreenPageLimit(3);
        vp.setUserInputEnabled(true);

        // Draws the background view on a hardware layer while Glide cross-fades a new image into
        // it.
        h.mangaChannelBannerBg.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // For position p, limited to |p| ≤ 1: the page shifts by −150 dp × p, its scale is 0.8 +
        // (1 − |p|) × 0.32 and its alpha is 0.58 + (1 − |p|) × 0.42. The centred page is at 1.12
        // scale and full alpha, a neighbor at 0.8 scale and 0.58 alpha, and p = 0.5 gives 0.96 and
        // 0.79.
        CompositePageTransformer transformer = new CompositePageTransformer();
        transformer.addTransformer(new MarginPageTransformer(0));
        transformer.addTransformer(
                (page, position) -> {
                    float abs = Math.min(1f, Math.abs(position));
                    page.setTranslationX(-channelBannerUiDp(150) * position);
                    float scale = 0.8f + (1f - abs) * 0.32f;
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                    float alpha = 0.58f + (1f - abs) * 0.42f;
                    page.setAlpha(alpha);
                });
        vp.setPageTransformer(transformer);

        vp.registerOnPageChangeCallback(
                new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // A user drag cancels the pending advance; onPageSelected starts the timer
                        // again after the drag settles on a page.
                        if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                            channelBannerHandler.removeCallbacks(channelBannerAdvanceRunnable);
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        // Converts the looping position to a slide index before it picks the
                        // background.
                        int real = channelBannerAdapter.toRealPosition(position);
                        updateChannelBannerBackground(real);
                        if (channelBannerAutoAdvanceAllowed && channelBannerAdapter.getRealCount() > 1) {
                            scheduleChannelBannerAdvance(CHANNEL_BANNER_AUTO_ADVANCE_MS);
                        }
                    }
                });
        // Posted, so the inner RecyclerView is configured after the pager has been attached.
        vp.post(this::prepareChannelBannerInnerRecyclerView);
    }

    /** 设置轮播内部 RecyclerView：不裁剪子项、关闭过度滚动并加内边距 */
    private void prepareChannelBannerInnerRecyclerView() {
        PageMangaChannelHeaderBinding h = channelHeaderBinding;
        if (h == null) {
            return;
        }
        // Relies on ViewPager2 keeping its internal RecyclerView as child 0; the method returns if
        // there is no child there.
        RecyclerView rv = (RecyclerView) h.mangaChannelBannerPager.getChildAt(0);
        if (rv == null) {
            return;
        }
        rv.setClipToPadding(false);
        // With no clipping and padding, the scaled and shifted side pages stay visible past the
        // page bounds, and no edge glow is drawn.
        rv.setClipChildren(false);
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv.setItemAnimator(null);
        rv.setNestedScrollingEnabled(false);

        // Padding of 14 dp sideways and 10 dp vertically; at density 3 that is 42 px and 30 px.
        int ph = channelBannerUiDp(14);
        int pv = channelBannerUiDp(10);
        rv.setPadding(ph, pv, ph, pv);
        attachChannelBannerDisallowParentInterceptOnHorizontalDrag(rv);
    }

    /**
     * 横向拖动明显占优并超过阈值后，让父级（ScrollView / SwipeRefresh）放弃拦截，由 ViewPager2 处理横滑；
     * 抬起或取消时恢复。阈值取 {@link ViewConfiguration#getScaledTouchSlop()} 的一半。
     */
    private void attachChannelBannerDisallowParentInterceptOnHorizontalDrag(@NonNull RecyclerView rv) {
        // Half the system touch slop, but never below 2 px; a slop of 16 px gives 8 px.
        final int dragThresholdPx =
                Math.max(
                        2,
                        ViewConfiguration.get(rv.getContext()).getScaledTouchSlop() / 2);
        // The horizontal distance must be more than 1.05 times the vertical one; dx 10 and dy 9
        // lock (10 > 9.45), while dx 10 and dy 10 do not.
        final float horizontalDominanceRatio = 1.05f;
        rv.addOnItemTouchListener(
                new RecyclerView.SimpleOnItemTouchListener() {
                    private float downX;
                    private float downY;
                    private boolean horizontalLocked;

                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                        switch (e.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                downX = e.getX();
                                downY = e.getY();
                                horizontalLocked = false;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                float dx = Math.abs(e.getX() - downX);
                                float dy = Math.abs(e.getY() - downY);
                                if (!horizontalLocked
                                        && dx > dragThresholdPx
                                        && dx > dy * horizontalDominanceRatio) {
                                    horizontalLocked = true;
                                    // rv's parent is the ViewPager2.
                                    // requestDisallowInterceptTouchEvent travels up every
                                    // ancestor, so the scroll view and the refresh layout stop
                                    // intercepting until the finger lifts.
                                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // Only a locked gesture releases the parents again; taps and
                                // vertical drags never changed them.
                                if (horizontalLocked) {
                                    rv.getParent().requestDisallowInterceptTouchEvent(false);
                                }
                                horizontalLocked = false;
                                break;
                            default:
                                break;
                        }
                        // Always false, so the RecyclerView still receives and handles every event
                        // itself.
                        return false;
                    }
                });
    }

    /**
     * dp to px, rounded; 150 dp at density 2.75 is 412.5, which rounds to 413 px.
     */
    private int channelBannerUiDp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Loads the slide image into the background view with a 620 ms cross-fade; it returns while
     * there is no header, no slide or no host.
     */
    private void updateChannelBannerBackground(int realIndex) {
        PageMangaChannelHeaderBinding h = channelHeaderBinding;
        if (h == null || channelBannerSlides.isEmpty() || !isAdded()) {
            return;
        }
        int size = channelBannerSlides.size();
        // Wraps any index into range, negative ones included; with 4 slides, −1 % 4 is −1, and
        // adding 4 gives 3.
        int idx = realIndex % size;
        if (idx < 0) {
            idx += size;
        }
        String url = channelBannerSlides.get(idx).imageUrl;
        Glide.with(this)
                .load(url)
                .apply(CHANNEL_BANNER_BG_GLIDE_OPTIONS)
                .transition(DrawableTransitionOptions.withCrossFade(CHANNEL_BANNER_BG_CROSSFADE_MS))
                .into(h.mangaChannelBannerBg);
    }

    /**
     * Builds the slide list on the worker thread, then applies it on the UI thread; onDone runs in
     * both branches, so a refresh countdown still moves if the fragment has detached.
     */
    private void loadChannelBannerFromApi(@Nullable Runnable onDone) {
        io.execute(
                () -> {
                    List<BannerSlide> slides = buildChannelBannerSlides();
                    if (isAdded()) {
                        requireActivity()
                                .runOnUiThread(
                                        () -> {
                                            applyChannelBannerSlides(slides);
                                            if (onDone != null) {
                                                onDone.run();
                                            }
                                        });
                    } else if (onDone != null) {
                        onDone.run();
                    }
                });
    }

    /**
     * Runs on the worker thread and never throws. It tries the banners endpoint for the tab's
     * scope first, keeping up to six entries that have a non-empty cover. If none survive, it
     * falls back to up to six covers from the section's works list. The result can be empty.
     */
    private List<BannerSlide> buildChannelBannerSlides() {
        List<BannerSlide> out = new ArrayList<>();
        String scope = channelBannerScopeParam();
        try {
            JSONObject res = ApiClient.get("content/banners?scope=" + scope);
            JSONArray arr = res.optJSONObject("data") != null ? res.optJSONObject("data").optJSONArray("list") : null;
            if (arr != null) {
                for (int i = 0; i < arr.length() && out.size() < 6; i++) {
                    JSONObject o = arr.optJSONObject(i);
                    if (o == null) {
                        continue;
                    }
                    String img = MangaCoverUrls.listCover(o);
                    if (!img.isEmpty()) {
                        // A missing or JSON-null link_work_id becomes 0, and the click handler
                        // ignores 0.
                        long linkId =
                                o.has("link_work_id") && !o.isNull("link_work_id")
                                        ? o.optLong("link_work_id", 0)
                                        : 0L;
                        out.add(new BannerSlide(img, linkId));
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Only reached when the banner call failed or produced no usable image.
        if (out.isEmpty()) {
            try {
                String sec = sectionKey();
                JSONObject res =
                        ApiClient.get("content/works?type=manga&section=" + sec + "&limit=6");
                JSONArray arr =
                        res.optJSONObject("data") != null ? res.optJSONObject("data").optJSONArray("list") : null;
                List<MangaCoverAdapter.Item> items = MangaWorkListParser.parseCoverItems(arr);
                for (int i = 0; i < items.size() && out.size() < 6; i++) {
                    MangaCoverAdapter.Item it = items.get(i);
                    if (it.imageUrl != null && !it.imageUrl.isEmpty()) {
                        // In the fallback, the work id itself becomes the link, so these slides
                        // open their work.
                        out.add(new BannerSlide(it.imageUrl, it.workId));
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return out;
    }

    /**
     * Banner scope: index 1 asks for boys banners, anything else for girls banners.
     */
    private String channelBannerScopeParam() {
        return index == 1 ? "manga_boys" : "manga_girls";
    }

    /**
     * Replaces the slides and the pager position on the UI thread; it does nothing when the header
     * has already been destroyed.
     */
    private void applyChannelBannerSlides(List<BannerSlide> slides) {
        PageMangaChannelHeaderBinding h = channelHeaderBinding;
        if (h == null) {
            return;
        }
        channelBannerSlides.clear();
        channelBannerSlides.addAll(slides);
        channelBannerAdapter.setItems(channelBannerSlides);
        // With two or more slides, the pager jumps without animation to the adapter's start
        // position, and autoplay follows SysConfig.homeBannerAutoplay. The timer itself starts
        // from onPageSelected, which this jump can trigger.
        if (channelBannerAdapter.getRealCount() > 1) {
            channelBannerAutoAdvanceAllowed = SysConfig.homeBannerAutoplay;
            int start = channelBannerAdapter.getStartPosition();
            int real = channelBannerAdapter.toRealPosition(start);
            h.mangaChannelBannerPager.setCurrentItem(start, false);
            updateChannelBannerBackground(real);
        } else {
            // With zero or one slide, autoplay is off, any pending tick is removed and the pager
            // sits on position 0.
            channelBannerAutoAdvanceAllowed = false;
            channelBannerHandler.removeCallbacks(channelBannerAdvanceRunnable);
            h.mangaChannelBannerPager.setCurrentItem(0, false);
            updateChannelBannerBackground(0);
        }
    }

    /**
     * Keeps at most one pending advance by removing the old one first, and posts a new one only
     * while autoplay is on globally and for this banner with two or more slides.
     */
    private void scheduleChannelBannerAdvance(long delayMs) {
        channelBannerHandler.removeCallbacks(channelBannerAdvanceRunnable);
        if (!SysConfig.homeBannerAutoplay || !channelBannerAutoAdvanceAllowed) {
            return;
        }
        if (channelHeaderBinding == null || channelBannerAdapter.getRealCount() <= 1) {
            return;
        }
        channelBannerHandler.postDelayed(channelBannerAdvanceRunnable, delayMs);
    }

    /**
     * 用 {@link LinearSmoothScroller} + {@link LinearLayoutManager} 平滑滚到下一页，速度由
     * {@link #CHANNEL_BANNER_AUTO_SCROLL_MS_PER_INCH} 控制。
     */
    private void smoothScrollChannelBannerToNext() {
        PageMangaChannelHeaderBinding h = channelHeaderBinding;
        if (h == null) {
            return;
        }
        // Targets the next looping position; the adapter maps it back to a slide.
        int nextVp = h.mangaChannelBannerPager.getCurrentItem() + 1;
        RecyclerView rv = (RecyclerView) h.mangaChannelBannerPager.getChildAt(0);
        if (rv == null) {
            // Without the inner RecyclerView or a LinearLayoutManager, it falls back to the
            // pager's own animated page change.
            h.mangaChannelBannerPager.setCurrentItem(nextVp, true);
            return;
        }
        RecyclerView.LayoutManager lmRaw = rv.getLayoutManager();
        if (!(lmRaw instanceof LinearLayoutManager)) {
            h.mangaChannelBannerPager.setCurrentItem(nextVp, true);
            return;
        }
        LinearLayoutManager llm = (LinearLayoutManager) lmRaw;

        LinearSmoothScroller scroller =
                new LinearSmoothScroller(rv.getContext()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel: 95 ms per inch divided by the screen dpi. At 440
                        // dpi that is about 0.216 ms/px, so a 1000 px page takes about 216 ms,
                        // slower than LinearSmoothScroller's default of 25 ms per inch.
                        return CHANNEL_BANNER_AUTO_SCROLL_MS_PER_INCH / displayMetrics.densityDpi;
                    }

                    @Override
                    protected int calculateTimeForDeceleration(int dx) {
                        // The deceleration phase lasts at least 220 ms, so short distances do not
                        // snap.
                        return Math.max(super.calculateTimeForDeceleration(dx), 220);
                    }
                };
        scroller.setTargetPosition(nextVp);
        llm.startSmoothScroll(scroller);
    }

    /**
     * Same two-viewport rule as the featured tab, applied to the channel scroll view.
     */
    private void updateMangaChannelBackToTopVisibility(int scrollY) {
        if (channelBinding == null) {
            return;
        }
        int viewportH = channelBinding.mangaChannelScroll.getHeight();
        int threshold = viewportH * 2;
        boolean show = threshold > 0 && scrollY >= threshold;
        if (show && channelBinding.mangaChannelBackToTop.getVisibility() != View.VISIBLE) {
            channelBinding.mangaChannelBackToTop.setVisibility(View.VISIBLE);
        } else if (!show && channelBinding.mangaChannelBackToTop.getVisibility() != View.GONE) {
            channelBinding.mangaChannelBackToTop.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the next guess page when the scroll view is within 400 dp of its bottom, and only
     * while the fragment is resumed, more pages exist and no request is running.
     */
    private void maybeLoadGuessFromChannelScroll() {
        if (!isResumed() || channelBinding == null) {
            return;
        }
        if (!MangaChannelGuessYouLikeCache.getHasMore() || MangaChannelGuessYouLikeCache.isLoading()) {
            return;
        }
        // 400 dp is 1200 px at density 3.
        if (GuessYouLikePager.nestedScrollNearBottom(channelBinding.mangaChannelScroll, channelGuessDp(400))) {
            loadChannelRelateGuessPage(true, false, null);
        }
    }

    private int channelGuessDp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /** 男频 / 女频共用：内存快照复制到当前 Fragment 的 Adapter，避免重复拉取 */
    private void applyGuessYouLikeFromSharedCache() {
        if (channelRelateGuessAdapter == null) {
            return;
        }
        // The adapter receives a fresh list filled from the snapshot, so the two channel tabs do
        // not share one list instance.
        ArrayList<MangaCoverAdapter.Item> copy = new ArrayList<>();
        MangaChannelGuessYouLikeCache.copySnapshotItemsTo(copy);
        channelRelateGuessAdapter.setItems(copy);
        // With loading false, the footer shows "no more" or stays hidden, depending on the cache's
        // hasMore flag.
        updateChannelRelateGuessFooter(false, false);
        scheduleChannelRelateGuessFillIfStillShort();
    }

    /**
     * Loads one guess page. append adds the next page at the cache's offset; otherwise a full load
     * replaces the list from offset 0, and forceNetworkRefresh skips the snapshot. onWorkDone is
     * meant to run once when this call's work ends.
     */
    private void loadChannelRelateGuessPage(
            boolean append, boolean forceNetworkRefresh, @Nullable Runnable onWorkDone) {
        // Nothing to fill yet, or the view is gone: the caller is released right away.
        if (channelBinding == null || channelRelateGuessAdapter == null) {
            if (onWorkDone != null) {
                onWorkDone.run();
            }
            return;
        }
        // No more pages: an append ends immediately.
        if (append && !MangaChannelGuessYouLikeCache.getHasMore()) {
            if (onWorkDone != null) {
                onWorkDone.run();
            }
            return;
        }
        // A plain full load reuses the shared snapshot if one exists, without a network call.
        if (!append && !forceNetworkRefresh && MangaChannelGuessYouLikeCache.hasSnapshot()) {
            applyGuessYouLikeFromSharedCache();
            if (onWorkDone != null) {
                onWorkDone.run();
            }
            return;
        }
        // Another request, possibly from the other channel tab, is in flight. A plain full load
        // copies the snapshot once the cache is idle, an append retries itself when idle and
        // releases the caller then, and a forced full load is dropped, with the caller released
        // now.
        if (!MangaChannelGuessYouLikeCache.tryBeginRequest()) {
            if (!append && !forceNetworkRefresh) {
                MangaChannelGuessYouLikeCache.runWhenIdle(
                        () -> {
                            if (isAdded()) {
                                applyGuessYouLikeFromSharedCache();
                            }
                        });
            } else if (append) {
                MangaChannelGuessYouLikeCache.runWhenIdle(
                        () -> {
                            if (isAdded()) {
                                loadChannelRelateGuessPage(true, false, onWorkDone);
                            } else if (onWorkDone != null) {
                                onWorkDone.run();
                            }
                        });
                return;
            }
            if (onWorkDone != null) {
                onWorkDone.run();
            }
            return;
        }
        // Each full load takes a new epoch, so the callbacks of an older full load can spot that
        // they have been replaced.
        final int fullLoadEpoch;
        if (!append) {
            fullLoadEpoch = MangaChannelGuessYouLikeCache.nextFullLoadEpoch();
            if (forceNetworkRefresh) {
                MangaChannelGuessYouLikeCache.resetForNetworkRefresh();
            }
            // The list is cleared before the fetch, so a full load never shows the old items under
            // the loading state.
            channelRelateGuessAdapter.setItems(new ArrayList<>());
        } else {
            fullLoadEpoch = -1;
        }
        // The loading footer text is only shown for appends; a full load leaves it hidden.
        updateChannelRelateGuessFooter(true, append);
        int nextServerOffset = append ? MangaChannelGuessYouLikeCache.getNextOffset() : 0;
        GuessYouLikePager.loadManga(
                this,
                io,
                nextServerOffset,
                new GuessYouLikePager.Callback() {
                    @Override
                    public void onSuccess(
                            List<MangaCoverAdapter.Item> merged,
                            boolean more,
                            int nextOff) {
                        // A detached fragment releases the shared in-flight flag, so the other tab
                        // can start a request.
                        if (!isAdded()) {
                            MangaChannelGuessYouLikeCache.cancelLoadingFlag();
                            return;
                        }
                        // A full-load result from an older epoch is dropped, so it cannot
                        // overwrite a newer one.
                        if (!append
                                && !MangaChannelGuessYouLikeCache.isFullLoadEpochCurrent(
                                        fullLoadEpoch)) {
                            return;
                        }
                        // The cache is updated before the adapter, so hasMore and the snapshot
                        // size are current when the footer and the fill check read them.
                        MangaChannelGuessYouLikeCache.commitSuccess(
                                append, merged, more, nextOff);
                        if (append) {
                            channelRelateGuessAdapter.appendItems(merged);
                        } else {
                            channelRelateGuessAdapter.setItems(merged);
                        }
                        updateChannelRelateGuessFooter(false, false);
                        scheduleChannelRelateGuessFillIfStillShort();
                        // Posted, so the bottom check runs after the new rows change the scroll
                        // range and can chain another page.
                        if (channelBinding != null) {
                            channelBinding.mangaChannelScroll.post(
                                    () -> {
                                        if (!isAdded()) {
                                            return;
                                        }
                                        maybeLoadGuessFromChannelScroll();
                                    });
                        }
                        if (onWorkDone != null) {
                            onWorkDone.run();
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (!isAdded()) {
                            MangaChannelGuessYouLikeCache.cancelLoadingFlag();
                            return;
                        }
                        if (!append
                                && !MangaChannelGuessYouLikeCache.isFullLoadEpochCurrent(
                                        fullLoadEpoch)) {
                            return;
                        }
                        // A failed full load also empties the adapter; a failed append keeps the
                        // rows already shown.
                        MangaChannelGuessYouLikeCache.commitFailure(!append);
                        if (!append) {
                            channelRelateGuessAdapter.setItems(new ArrayList<>());
                        }
                        updateChannelRelateGuessFooter(false, false);
                        if (onWorkDone != null) {
                            onWorkDone.run();
                        }
                    }
                });
    }

    /**
     * After a layout pass, it loads another page if more exist, nothing is loading and the guess
     * content is still shorter than the viewport, so a tall screen does not wait for a scroll that
     * cannot happen.
     */
    private void scheduleChannelRelateGuessFillIfStillShort() {
        PageMangaChannelBinding b = channelBinding;
        if (b == null) {
            return;
        }
        final NestedScrollView scroll = b.mangaChannelScroll;
        scroll.post(
                () -> {
                    if (!isAdded()) {
                        return;
                    }
                    if (MangaChannelGuessYouLikeCache.getHasMore()
                            && !MangaChannelGuessYouLikeCache.isLoading()
                            && GuessYouLikePager.guessContentShorterThanViewport(scroll)) {
                        loadChannelRelateGuessPage(true, false, null);
                    }
                });
    }

    /**
     * Package-level access to the tab index.
     */
    int getMangaPageArgIndex() {
        return index;
    }

    /** 按共享快照同步猜你喜欢列表，并重新请求滚动区布局 */
    void refreshChannelScrollLayout() {
        // Only channel tabs with a live view have a guess list to sync.
        if (index != 1 && index != 2) {
            return;
        }
        if (channelBinding == null) {
            return;
        }
        // A different item count means the other channel tab changed the shared snapshot since
        // this list was filled, so the list is rebuilt from it.
        if (channelRelateGuessAdapter != null
                && MangaChannelGuessYouLikeCache.hasSnapshot()
                && channelRelateGuessAdapter.getMangaCount()
                        != MangaChannelGuessYouLikeCache.getSnapshotSize()) {
            applyGuessYouLikeFromSharedCache();
        }
        // Layout is requested from a posted task, so the scroll view re-measures after any adapter
        // change above.
        channelBinding.mangaChannelScroll.post(
                () -> {
                    if (!isAdded()) {
                        return;
                    }
                    channelBinding.mangaChannelScroll.requestLayout();
                });
    }

    /**
     * Footer rule: "loading more" during an append, "no more" when the cache has no further pages
     * and at least one item is shown, and hidden otherwise, including during full loads and when
     * the list is empty.
     */
    private void updateChannelRelateGuessFooter(boolean loading, boolean appending) {
        if (channelBinding == null || channelRelateGuessAdapter == null) {
            return;
        }
        TextView f = channelBinding.mangaChannelGuessFooter;
        boolean more = MangaChannelGuessYouLikeCache.getHasMore();
        int n = channelRelateGuessAdapter.getMangaCount();
        if (loading && appending) {
            f.setText(R.string.paging_loading_more);
            f.setVisibility(View.VISIBLE);
        } else if (!more && n > 0) {
            f.setText(R.string.paging_no_more);
            f.setVisibility(View.VISIBLE);
        } else {
            f.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the recent tab: week strip, back-to-top, refresh with a single load, and the list and
     * its click target. It then loads once and starts the bottom banner.
     */
    private void setupRecentTab(@NonNull PageMangaRecentTabBinding b) {
        recentTabBinding = b;
        recentAdapter = new MangaRecentUpdateAdapter();
        // Each new view starts with no weekday filter.
        recentSelectedDayIndex = RECENT_DAY_NONE;
        buildWeekStrip();
        b.mangaRecentScroll.setOnScrollChangeListener(
                (View.OnScrollChangeListener)
                        (v, scrollX, scrollY, oldX, oldY) -> updateRecentBackToTopVisibility(b, scrollY));
        b.mangaRecentBackToTop.setOnClickListener(
                v -> {
                    b.mangaRecentScroll.smoothScrollTo(0, 0);
                    b.mangaRecentBackToTop.setVisibility(View.GONE);
                });
        bindRefresh(b.mangaRecentRefresh);
        b.mangaRecentRefresh.setOnRefreshListener(
                () -> {
                    applyRefreshVisual(b.mangaRecentRefresh, true);
                    // Only one load runs here, so its callback stops the spinner directly, without
                    // a countdown.
                    loadRecentTabData(() -> {
                        if (isAdded()) {
                            b.mangaRecentRefresh.setRefreshing(false);
                            applyRefreshVisual(b.mangaRecentRefresh, false);
                        }
                    });
                });
        b.mangaRecentList.setLayoutManager(new LinearLayoutManager(requireContext()));
        b.mangaRecentList.setAdapter(recentAdapter);
        recentAdapter.setListener(
                item ->
                        ChapterDirectoryActivity.start(
                                requireContext(),
                                ChapterDirectoryActivity.intent(
                                        requireContext(),
                                        item.workId,
                                        "manga",
                                        item.comicId,
                                        item.title != null ? item.title : "",
                                        requireContext().getString(R.string.chapter_directory_title),
                                        item.coverUrl != null ? item.coverUrl : "")));
        loadRecentTabData(null);
        // Lets the ad helper apply the standard bottom insets to the root and the ad container
        // before a banner is loaded into it.
        GroMoreAds.applyStandardBottomBannerInsets(
                b.getRoot(), b.mangaRecentTabBannerAdContainer);
        tryShowMangaRecentTabBannerAd();
    }

    /** 最近更新页底部横幅；SDK 未就绪时短轮询 */
    private void tryShowMangaRecentTabBannerAd() {
        // Stops when the tab view is gone or the host activity is missing or finishing.
        if (recentTabBinding == null || !isAdded() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (mangaRecentTabBannerLoaded || mangaRecentTabBannerLoading) {
            return;
        }
        // SDK not started: another try is posted 300 ms later, up to the cap, with any earlier
        // retry removed first so only one is pending.
        if (!GroMoreAds.isSdkStarted()) {
            if (mangaRecentTabBannerSdkWaitAttempts < MAX_MANGA_RECENT_TAB_BANNER_SDK_WAIT) {
                mangaRecentTabBannerSdkWaitAttempts++;
                recentTabBinding.mangaRecentTabBannerAdContainer.removeCallbacks(mangaRecentTabBannerSdkRetryRunnable);
                recentTabBinding.mangaRecentTabBannerAdContainer.postDelayed(
                        mangaRecentTabBannerSdkRetryRunnable, 300L);
            }
            return;
        }
        // The SDK is up, so the poll counter and any pending retry are cleared before the single
        // request.
        mangaRecentTabBannerSdkWaitAttempts = 0;
        recentTabBinding.mangaRecentTabBannerAdContainer.removeCallbacks(mangaRecentTabBannerSdkRetryRunnable);
        mangaRecentTabBannerLoading = true;
        GroMoreAds.loadBanner(
                requireActivity(),
                recentTabBinding.mangaRecentTabBannerAdContainer,
                new GroMoreAds.SimpleAdCallback() {
                    @Override
                    public void onLoadFail(int code, String msg) {
                        // Callbacks may arrive on another thread, so flag changes are moved to the
                        // UI thread. A failure also counts as finished, so no new attempt is made
                        // for this view.
                        runOnHostUiThreadIfAdded(() -> finishMangaRecentTabBannerAttempt());
                    }

                    @Override
                    public void onRenderFail(String msg) {
                        runOnHostUiThreadIfAdded(() -> finishMangaRecentTabBannerAttempt());
                    }

                    @Override
                    public void onShown() {
                        // onShown only finishes the attempt if it is still marked loading;
                        // onBannerViewReady may already have finished it.
                        runOnHostUiThreadIfAdded(() -> {
                            if (mangaRecentTabBannerLoading) {
                                finishMangaRecentTabBannerAttempt();
                            }
                        });
                    }

                    @Override
                    public void onBannerViewReady() {
                        runOnHostUiThreadIfAdded(() -> finishMangaRecentTabBannerAttempt());
                    }

                    @Override
                    public void onClick() {}

                    @Override
                    public void onClosed() {}
                });
    }

    /**
     * Ends an attempt, whatever its outcome: no longer loading, and marked loaded so later calls
     * return early.
     */
    private void finishMangaRecentTabBannerAttempt() {
        mangaRecentTabBannerLoading = false;
        mangaRecentTabBannerLoaded = true;
    }

    /**
     * When the fragment is detached, only the loading flag is cleared; the loaded flag stays
     * false, so a later call on an attached fragment can try again.
     */
    private void runOnHostUiThreadIfAdded(@NonNull Runnable r) {
        if (!isAdded()) {
            mangaRecentTabBannerLoading = false;
            return;
        }
        requireActivity().runOnUiThread(r);
    }

    /**
     * Same two-viewport rule as the other tabs, applied to the recent scroll view.
     */
    private void updateRecentBackToTopVisibility(
            PageMangaRecentTabBinding b, int scrollY) {
        int threshold = b.mangaRecentScroll.getHeight() * 2;
        boolean show = threshold > 0 && scrollY >= threshold;
        if (show && b.mangaRecentBackToTop.getVisibility() != View.VISIBLE) {
            b.mangaRecentBackToTop.setVisibility(View.VISIBLE);
        } else if (!show && b.mangaRecentBackToTop.getVisibility() != View.GONE) {
            b.mangaRecentBackToTop.setVisibility(View.GONE);
        }
    }

    /**
     * The path is built on the UI thread from the current weekday choice, then fetched on the
     * worker thread; failure empties the list, and onDone runs from finally while the fragment is
     * added.
     */
    private void loadRecentTabData(@Nullable Runnable onDone) {
        final String path = buildRecentTabApiPath();
        io.execute(
                () -> {
                    try {
                        JSONObject res = ApiClient.get(path);
                        JSONArray arr =
                                res.optJSONObject("data") != null
                                        ? res.optJSONObject("data").optJSONArray("list")
                                        : null;
                        List<MangaRecentUpdateAdapter.Item> items =
                                MangaWorkListParser.parseRecentItems(arr);
                        if (isAdded()) {
                            requireActivity().runOnUiThread(
                                    () -> {
                                        // The adapter is checked on the UI thread because
                                        // onDestroyView may have nulled it while the request ran.
                                        if (recentAdapter != null) {
                                            recentAdapter.setItems(items);
                                        }
                                    });
                        }
                    } catch (Exception ignored) {
                        if (isAdded()) {
                            requireActivity().runOnUiThread(
                                    () -> {
                                        if (recentAdapter != null) {
                                            recentAdapter.setItems(new ArrayList<>());
                                        }
                                    });
                        }
                    } finally {
                        if (onDone != null && isAdded()) {
                            requireActivity().runOnUiThread(onDone);
                        }
                    }
                });
    }

    /**
     * With Wednesday (2) picked, the path ends "&weekday=2&limit=100"; with no day picked, it ends
     * "&limit=20".
     */
    private String buildRecentTabApiPath() {
        if (recentSelectedDayIndex >= 0) {
            return "content/works?type=manga&section=recent&weekday="
                    + recentSelectedDayIndex
                    + "&limit="
                    + RECENT_DAY_LIMIT;
        }
        return "content/works?type=manga&section=recent&limit=" + RECENT_DEFAULT_LIMIT;
    }

    /**
     * Calendar numbers days from Sunday = 1 to Saturday = 7, and (dow + 5) % 7 shifts this to a
     * Monday-based index: Monday 2 → 0, Saturday 7 → 5, Sunday 1 → 6.
     */
    private static int todayWeekdayMon0() {
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        int dow = cal.get(Calendar.DAY_OF_WEEK);
        return (dow + 5) % 7;
    }

    /**
     * Rebuilds all seven day chips from scratch on every call, including after each tap, so
     * selection and enabled state always follow recentSelectedDayIndex and today.
     */
    private void buildWeekStrip() {
        if (recentTabBinding == null || getContext() == null) {
            return;
        }
        LinearLayout strip = recentTabBinding.mangaRecentWeekStrip;
        strip.removeAllViews();
        int todayMon0 = todayWeekdayMon0();
        // A day after today is not valid, for example once the week moves from Sunday (6) to
        // Monday (0) with day 6 still picked, so the filter is dropped.
        if (recentSelectedDayIndex > todayMon0) {
            recentSelectedDayIndex = RECENT_DAY_NONE;
        }
        String[] en = {"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};
        String[] cn = {"一", "二", "三", "四", "五", "六", "日"};
        Resources res = getResources();
        float density = res.getDisplayMetrics().density;
        int pv = (int) (8 * density);
        int ph = (int) (12 * density);
        TypedValue outValue = new TypedValue();
        requireContext()
                .getTheme()
                .resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        // The ripple is resolved once from the theme; each chip gets its own copy below.
        Drawable rippleDrawable = ContextCompat.getDrawable(requireContext(), outValue.resourceId);
        for (int i = 0; i < 7; i++) {
            TextView tv = new TextView(requireContext());
            tv.setPadding(ph, pv, ph, pv);
            tv.setGravity(Gravity.CENTER);
            // Each chip shows the English abbreviation above the Chinese day, for example
            // "MON\n一".
            tv.setText(String.format(Locale.CHINA, "%s\n%s", en[i], cn[i]));
            tv.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    res.getDimension(R.dimen.manqu_type_caption_2));
            // Days later than today are disabled, dimmed to 0.45 alpha and given no listener, so
            // only today and earlier days in the week can be picked.
            boolean disabled = i > todayMon0;
            boolean selected =
                    !disabled && recentSelectedDayIndex >= 0 && i == recentSelectedDayIndex;
            if (selected) {
                tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.manqu_green_accent));
                tv.setTypeface(null, Typeface.BOLD);
                tv.setBackgroundResource(R.drawable.bg_weekday_selected);
            } else {
                tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.manqu_text_hint));
                tv.setTypeface(null, Typeface.NORMAL);
                tv.setBackgroundResource(R.drawable.bg_weekday_normal);
            }
            tv.setClickable(!disabled);
            tv.setFocusable(!disabled);
            tv.setEnabled(!disabled);
            tv.setAlpha(disabled ? 0.45f : 1f);
            if (rippleDrawable != null) {
                // newDrawable from the constant state gives each chip its own drawable, so
                // pressing one chip does not animate the others; without a constant state, the
                // shared drawable is used.
                tv.setForeground(
                        rippleDrawable.getConstantState() != null
                                ? rippleDrawable.getConstantState().newDrawable()
                                : rippleDrawable);
            }
            if (!disabled) {
                final int dayIndex = i;
                tv.setOnClickListener(
                        clicked -> {
                            // Tapping the picked day again clears the filter; tapping another day
                            // selects it. Either way the strip is rebuilt and the list reloaded.
                            if (recentSelectedDayIndex == dayIndex) {
                                recentSelectedDayIndex = RECENT_DAY_NONE;
                            } else {
                                recentSelectedDayIndex = dayIndex;
                            }
                            buildWeekStrip();
                            loadRecentTabData(null);
                        });
            }
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int m = (int) (4 * density);
            lp.setMargins(m, 0, m, 0);
            strip.addView(tv, lp);
        }
    }

    /**
     * Cover taps open the chapter directory for the tapped work, with nulls passed as empty
     * strings; taps after detach are ignored.
     */
    private void wireMangaClicks(MangaCoverAdapter a) {
        a.setOnItemClickListener(
                item -> {
                    if (getContext() == null) {
                        return;
                    }
                    ChapterDirectoryActivity.start(
                            requireContext(),
                            ChapterDirectoryActivity.intent(
                                    requireContext(),
                                    item.workId,
                                    "manga",
                                    item.comicId,
                                    item.title != null ? item.title : "",
                                    requireContext().getString(R.string.chapter_directory_title),
                                    item.imageUrl != null ? item.imageUrl : ""));
                });
    }

    /**
     * Same click target for the channel grid adapters; a null adapter is skipped.
     */
    private void wireChannelGridClicks(@Nullable MangaGuessGridWithFeedAdapter adapter) {
        if (adapter == null) {
            return;
        }
        adapter.setOnMangaClickListener(
                item -> {
                    if (getContext() == null) {
                        return;
                    }
                    ChapterDirectoryActivity.start(
                            requireContext(),
                            ChapterDirectoryActivity.intent(
                                    requireContext(),
                                    item.workId,
                                    "manga",
                                    item.comicId,
                                    item.title != null ? item.title : "",
                                    requireContext().getString(R.string.chapter_directory_title),
                                    item.imageUrl != null ? item.imageUrl : ""));
                });
    }

    /**
     * Returns a new list of at most max items; 4 items with max 6 give all 4, and an empty input
     * gives an empty list.
     */
    private static List<MangaCoverAdapter.Item> takeFirst(
            List<MangaCoverAdapter.Item> all, int max) {
        int n = Math.min(max, all.size());
        return new ArrayList<>(all.subList(0, n));
    }

    /**
     * Fetches a works list into a channel grid; with section "boys", limit 6 and variant "hot",
     * the path is "content/works?type=manga&section=boys&limit=6&variant=hot", and a null variant
     * leaves out that parameter. Failure empties the grid, and onDone runs from finally while the
     * fragment is added.
     */
    private void loadMangaWorks(
            @Nullable MangaGuessGridWithFeedAdapter adapter,
            String section,
            @Nullable String categoryVariant,
            int limit,
            @Nullable Runnable onDone) {
        String path =
                "content/works?type=manga&section="
                        + section
                        + "&limit="
                        + limit
                        + (categoryVariant != null ? "&variant=" + categoryVariant : "");
        io.execute(
                () -> {
                    try {
                        JSONObject res = ApiClient.get(path);
                        JSONArray arr =
                                res.optJSONObject("data") != null
                                        ? res.optJSONObject("data").optJSONArray("list")
                                        : null;
                        List<MangaCoverAdapter.Item> items =
                                MangaWorkListParser.parseCoverItems(arr);
                        if (isAdded()) {
                            requireActivity()
                                    .runOnUiThread(
                                            () -> {
                                                // The adapter can be null because onDestroyView
                                                // clears the field, and the lambda then does
                                                // nothing.
                                                if (adapter != null) {
                                                    adapter.setItems(items);
                                                }
                                            });
                        }
                    } catch (Exception ignored) {
                        if (isAdded()) {
                            requireActivity()
                                    .runOnUiThread(
                                            () -> {
                                                if (adapter != null) {
                                                    adapter.setItems(new ArrayList<>());
                                                }
                                            });
                        }
                    } finally {
                        if (onDone != null && isAdded()) {
                            requireActivity().runOnUiThread(onDone);
                        }
                    }
                });
    }

    /**
     * Sets the spinner to the accent color and replaces the default check of whether the content
     * can still scroll up.
     */
    private void bindRefresh(SwipeRefreshLayout srl) {
        srl.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.manqu_green_accent));
        srl.setOnChildScrollUpCallback(
                (parent, child) -> {
                    // child is the refresh layout's content, the scroll view. The pull gesture
                    // starts only when that child cannot scroll further up.
                    if (child == null) {
                        return false;
                    }
                    return child.canScrollVertically(-1);
                });
    }

    /**
     * Defers to MangaFeaturedSection, so every tab shows the same refreshing look.
     */
    private void applyRefreshVisual(SwipeRefreshLayout srl, boolean refreshing) {
        MangaFeaturedSection.applyRefreshVisual(srl, refreshing);
    }

    /**
     * Opens the VIP flow for the manga source through SessionHelper.
     */
    private void openVipOrLogin() {
        SessionHelper.openVip(requireContext(), "manga");
    }

    /**
     * On every resume: re-checks the feed slots in the grids, syncs the guess list with the shared
     * snapshot and retries the bottom banner. Each step returns early on tabs where its views do
     * not exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshChannelFeedSlotsIfSdkReady();
        refreshChannelScrollLayout();
        tryShowMangaRecentTabBannerAd();
    }

    /**
     * Only channel tabs have these adapters; on other tabs, and after onDestroyView, all are null
     * and nothing happens.
     */
    private void refreshChannelFeedSlotsIfSdkReady() {
        if (channelRelateGuessAdapter != null) {
            channelRelateGuessAdapter.refreshFeedSlotsIfSdkReady();
        }
        if (channelAdapterTop != null) {
            channelAdapterTop.refreshFeedSlotsIfSdkReady();
        }
        if (channelAdapterSecond != null) {
            channelAdapterSecond.refreshFeedSlotsIfSdkReady();
        }
        if (channelAdapterGuessNew != null) {
            channelAdapterGuessNew.refreshFeedSlotsIfSdkReady();
        }
    }

    @Override
    public void onDestroyView() {
        // The banner timer is stopped and the bindings are cleared before super. Late io results
        // and posted runnables then find null fields or !isAdded and exit. The io executor lives
        // as long as the fragment and is shut down in onDestroy.
        channelBannerAutoAdvanceAllowed = false;
        channelBannerHandler.removeCallbacks(channelBannerAdvanceRunnable);
        channelBannerSlides.clear();
        channelHeaderBinding = null;
        channelRelateGuessAdapter = null;
        channelAdapterTop = null;
        channelAdapterSecond = null;
        channelAdapterGuessNew = null;
        channelRankAdapter = null;
        if (recentTabBinding != null) {
            recentTabBinding.mangaRecentTabBannerAdContainer.removeCallbacks(mangaRecentTabBannerSdkRetryRunnable);
        }
        // The banner flags and the poll counter go back to zero, so a recreated view starts a
        // fresh ad attempt.
        mangaRecentTabBannerLoaded = false;
        mangaRecentTabBannerLoading = false;
        mangaRecentTabBannerSdkWaitAttempts = 0;
        recentTabBinding = null;
        recentAdapter = null;
        channelBinding = null;
        super.onDestroyView();
    }

    /**
     * shutdownNow drops loads still queued and interrupts the one that is running, after the base
     * class has finished its own teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        io.shutdownNow();
    }
}
