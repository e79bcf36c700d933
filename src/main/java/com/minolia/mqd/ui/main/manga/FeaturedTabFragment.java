/*
 * Builds a featured manga tab with three parts: a looping banner carousel with a blurred-style
 * background, featured grids delegated to MangaFeaturedSection, and an endlessly paged "guess"
 * grid whose state lives in the shared MangaChannelGuessYouLikeCache. Network work runs on the
 * single-thread executor io, and results come back to the UI thread, where every step checks
 * isAdded or a non-null binding before touching views. Pull-to-refresh waits for the banner and
 * the featured grids to finish, then forces a fresh guess load. Banner autoplay is a main-thread
 * Handler timer that onPageSelected restarts, dragging and onPause cancel, and
 * bannerAutoAdvanceAllowed gates.
 */
package com.minolia.mqd.ui.main.manga;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.minolia.mqd.R;
import com.minolia.mqd.config.SysConfig;
import com.minolia.mqd.databinding.FragmentFeaturedTabBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.ui.detail.ChapterDirectoryActivity;
import com.minolia.mqd.ui.main.GuessYouLikePager;
import com.minolia.mqd.ui.search.FilterSearchActivity;
import com.minolia.mqd.ui.widget.GridSpacingDecoration;
import com.minolia.mqd.util.MangaCoverUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeaturedTabFragment extends Fragment {

    /**
     * The smooth scroller spends this many milliseconds per inch of travel. calculateSpeedPerPixel
     * divides it by densityDpi, so at 480 dpi each pixel takes about 0.198 ms.
     */
    private static final float BANNER_AUTO_SCROLL_MS_PER_INCH = 95f;
    /**
     * Fallback query that loadBannerUrls uses only when the banner endpoint yields no usable
     * slide.
     */
    private static final String FEATURED_SEASON_TOP_COVERS =
            "content/works?type=manga&section=featured&variant=season&limit=6";

    /** 自动轮播间隔（毫秒） */
    private static final long BANNER_AUTO_ADVANCE_MS = 5000L;

    /** 背景图渐变过场时长（毫秒） */
    private static final int BANNER_BG_CROSSFADE_MS = 620;

    /**
     * Crossfade duration handed to the banner adapter for its own slide images, separate from the
     * background crossfade.
     */
    private static final int BANNER_IMAGE_CROSSFADE_MS = 300;


    /**
     * Null before onCreateView and after onDestroyView. Every async callback re-checks it, because
     * the view can be gone before io work finishes.
     */
    private FragmentFeaturedTabBinding binding;
    /**
     * Returned by bindGrids and used by pull-to-refresh to reload the featured grids. Cleared with
     * the view.
     */
    private MangaFeaturedSection.FeaturedHandles featuredHandles;
    /**
     * One worker thread, so banner loads run in submission order. It is passed to
     * MangaFeaturedSection and GuessYouLikePager, and it lives until onDestroy, not just for the
     * view.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();

    /**
     * Holds the guess grid rows. After each load it is kept equal to the shared cache snapshot.
     */
    private final MangaCoverAdapter ganhuoGuessAdapter = new MangaCoverAdapter();

    /**
     * The real slide list, without looping. Dots and the background index into it with real
     * positions.
     */
    private final List<BannerSlide> bannerSlides = new ArrayList<>();

    /**
     * Looping adapter: the pager works in virtual positions, and toRealPosition maps them back
     * into bannerSlides.
     */
    private final BannerLoopPagerAdapter bannerAdapter = new BannerLoopPagerAdapter(BANNER_IMAGE_CROSSFADE_MS);

    /**
     * Bound to the main looper, so the advance runnable touches the pager on the UI thread.
     */
    private final Handler bannerHandler = new Handler(Looper.getMainLooper());
    /** 复用的背景图 RequestOptions，避免每次滑动重复创建 */
    private static final RequestOptions BANNER_BG_GLIDE_OPTIONS = new RequestOptions()
            .centerCrop()
            .format(DecodeFormat.PREFER_ARGB_8888)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    /**
     * It does not repost itself. The next advance is scheduled by onPageSelected once the scroll
     * lands on a new page.
     */
    private final Runnable bannerAdvanceStepRunnable = () -> {
        // Re-checked at fire time, because the view, the flag or the slide count may have changed
        // during the delay.
        if (binding == null || !this.bannerAutoAdvanceAllowed || bannerAdapter.getRealCount() <= 1) {
            return;
        }
        smoothScrollBannerToNextSlow();
    };

    /**
     * Set from SysConfig in applyBannerSlides, forced true in onResume when there are several
     * slides, and cleared in onDestroyView. scheduleBannerAutoAdvance still checks the config, so
     * onResume cannot switch on autoplay that the config disables.
     */
    private boolean bannerAutoAdvanceAllowed;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned root.
        binding = FragmentFeaturedTabBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentFeaturedTabBinding b = binding;
        if (b == null) {
            return;
        }
        // The XML padding is captured once, so each insets pass adds the bar height to the base.
        // With padTop 8px and a 72px status bar, the top stays 80px instead of growing on every
        // pass.
        final int padL = b.ganhuoTopContent.getPaddingLeft();
        final int padTop = b.ganhuoTopContent.getPaddingTop();
        final int padR = b.ganhuoTopContent.getPaddingRight();
        final int padBot = b.ganhuoTopContent.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(b.ganhuoTopContent, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.statusBars()
                    | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(padL, padTop + bars.top, padR, padBot);
            return insets;
        });
        // Forces an insets dispatch, so the listener runs even if insets were delivered before it
        // was set.
        ViewCompat.requestApplyInsets(b.ganhuoTopContent);

        b.ganhuoSearch.setOnClickListener(v -> startActivity(
                FilterSearchActivity.intent(requireContext(), 0L, "")));

        // The adapter and callbacks must be attached before loadBannerUrls can deliver slides.
        setupBanner();

        bannerAdapter.setOnSlideClickListener((slide, realIndex) -> {
            // Slides whose linkWorkId is 0, which happens when link_work_id is missing or null, do
            // nothing on click.
            if (slide.linkWorkId > 0L && getContext() != null) {
                ChapterDirectoryActivity.start(
                        requireContext(),
                        ChapterDirectoryActivity.intent(requireContext(), slide.linkWorkId, "manga", "", "",
                                getString(R.string.chapter_directory_title), slide.imageUrl));
            }
        });

        featuredHandles = MangaFeaturedSection.bindGrids(this, b.ganhuoFeaturedBody, io);
        MangaFeaturedSection.bindRefreshUi(this, b.ganhuoRefresh);

        // 5dp, truncated to whole pixels: at density 2.75 this gives 13px.
        final int gap = (int) (5 * getResources().getDisplayMetrics().density);
        b.ganhuoGuessGrid.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        b.ganhuoGuessGrid.addItemDecoration(new GridSpacingDecoration(3, gap));
        // The grid sits inside the outer NestedScrollView, so only the outer view scrolls. Paging
        // therefore depends on that view's scroll events.
        b.ganhuoGuessGrid.setNestedScrollingEnabled(false);
        b.ganhuoGuessGrid.setAdapter(ganhuoGuessAdapter);
        ganhuoGuessAdapter.setOnItemClickListener(item -> {
            if (getContext() != null && item.workId > 0) {
                ChapterDirectoryActivity.start(
                        requireContext(),
                        ChapterDirectoryActivity.intent(
                                requireContext(),
                                item.workId,
                                "manga",
                                item.comicId,
                                item.title != null ? item.title : "",
                                getString(R.string.chapter_directory_title),
                                item.imageUrl != null ? item.imageUrl : ""));
            }
        });

        // Each scroll change updates the back-to-top button and checks whether the next guess page
        // should be prefetched.
        b.ganhuoScroll.setOnScrollChangeListener((androidx.core.widget.NestedScrollView v, int scrollX, int scrollY,
                int oldScrollX, int oldScrollY) -> {
            updateGanhuoBackToTopVisibility(scrollY);
            maybeLoadGanhuoGuessMore();
        });
        b.ganhuoBackToTop.setOnClickListener(v -> {
            if (binding == null) {
                return;
            }
            binding.ganhuoScroll.smoothScrollTo(0, 0);
            binding.ganhuoBackToTop.setVisibility(View.GONE);
        });

        // Ends the spinner only after both the banner and the featured reload report back, then
        // starts a forced guess reload. That guess reload is not part of the count, so the spinner
        // stops before it completes.
        b.ganhuoRefresh.setOnRefreshListener(() -> {
            MangaFeaturedSection.applyRefreshVisual(b.ganhuoRefresh, true);
            // Counts down from 2. Only the call that brings it to zero passes, so a single part
            // finishing cannot end the refresh early.
            AtomicInteger left = new AtomicInteger(2);
            Runnable onPart = () -> {
                if (left.decrementAndGet() > 0) {
                    return;
                }
                if (!isAdded() || binding == null) {
                    return;
                }
                binding.ganhuoRefresh.setRefreshing(false);
                MangaFeaturedSection.applyRefreshVisual(binding.ganhuoRefresh, false);
                loadGanhuoGuessPage(false, true, null);
            };
            loadBannerUrls(onPart);
            // With no featured handles, onPart runs once here to stand in for the featured part,
            // so the count can still reach zero.
            if (featuredHandles != null) {
                featuredHandles.reload(onPart);
            } else {
                onPart.run();
            }
        });

        // The first load uses no callback. The guess grid may be filled straight from a cache
        // snapshot without any network request.
        loadBannerUrls(null);
        loadGanhuoGuessPage(false, false, null);
    }

    /**
     * Copies the cache snapshot into a new list before handing it to the adapter, so the adapter
     * never holds the cache's list. It then checks whether the result still leaves the viewport
     * unfilled.
     */
    private void applyGanhuoGuessFromSharedCache() {
        if (binding == null) {
            return;
        }
        ArrayList<MangaCoverAdapter.Item> cp = new ArrayList<>();
        MangaChannelGuessYouLikeCache.copySnapshotItemsTo(cp);
        ganhuoGuessAdapter.setItems(cp);
        updateGanhuoGuessFooter(false, false);
        scheduleGanhuoGuessFillIfStillShort();
    }

    /**
     * Three modes. append=true loads the next page. append=false with forceNetwork=false shows the
     * cached snapshot if one exists. forceNetwork=true resets the cache and reloads from offset 0.
     * Most early-exit paths run onGuessDone, but a success or failure that arrives after detach or
     * for a stale epoch returns without calling it.
     */
    private void loadGanhuoGuessPage(boolean append, boolean forceNetwork, @Nullable Runnable onGuessDone) {
        if (binding == null) {
            if (onGuessDone != null) {
                onGuessDone.run();
            }
            return;
        }
        // Nothing is left to append, so the call finishes at once.
        if (append && !MangaChannelGuessYouLikeCache.getHasMore()) {
            if (onGuessDone != null) {
                onGuessDone.run();
            }
            return;
        }
        if (!append && !forceNetwork && MangaChannelGuessYouLikeCache.hasSnapshot()) {
            applyGanhuoGuessFromSharedCache();
            if (onGuessDone != null) {
                onGuessDone.run();
            }
            return;
        }
        // tryBeginRequest acts as a shared in-flight guard. When it is taken, a plain first load
        // waits and applies the cache once idle, and an append retries itself once idle. A forced
        // refresh is dropped and only reports done.
        if (!MangaChannelGuessYouLikeCache.tryBeginRequest()) {
            if (!append && !forceNetwork) {
                MangaChannelGuessYouLikeCache.runWhenIdle(() -> {
                    if (isAdded()) {
                        applyGanhuoGuessFromSharedCache();
                    }
                });
            } else if (append) {
                MangaChannelGuessYouLikeCache.runWhenIdle(() -> {
                    if (isAdded()) {
                        loadGanhuoGuessPage(true, false, onGuessDone);
                    } else if (onGuessDone != null) {
                        onGuessDone.run();
                    }
                });
                return;
            }
            if (onGuessDone != null) {
                onGuessDone.run();
            }
            return;
        }
        // Each full load takes a new epoch, so an earlier full load that answers later is seen as
        // stale in the callbacks and discarded. Appends use -1 and skip that check.
        final int fullEpoch;
        if (!append) {
            fullEpoch = MangaChannelGuessYouLikeCache.nextFullLoadEpoch();
            if (forceNetwork) {
                MangaChannelGuessYouLikeCache.resetForNetworkRefresh();
            }
            // The grid is cleared before the request, so old rows are not shown while a full
            // reload is pending.
            ganhuoGuessAdapter.setItems(new ArrayList<>());
        } else {
            fullEpoch = -1;
        }
        // Only appends show "loading more". For a full load the footer hides, because the adapter
        // was just emptied and n is 0.
        updateGanhuoGuessFooter(true, append);
        // A full load starts at 0, and an append resumes from the offset the cache stored after
        // the last success.
        final int offset = append ? MangaChannelGuessYouLikeCache.getNextOffset() : 0;
        GuessYouLikePager.loadManga(this, io, offset, new GuessYouLikePager.Callback() {
            @Override
            public void onSuccess(List<MangaCoverAdapter.Item> items, boolean hasMore, int nextOffset) {
                // The fragment is gone, so the loading flag is released; otherwise every later
                // request would be refused by tryBeginRequest.
                if (!isAdded()) {
                    MangaChannelGuessYouLikeCache.cancelLoadingFlag();
                    return;
                }
                // A newer full load has started, so this result is dropped without touching the
                // cache or the grid.
                if (!append
                        && !MangaChannelGuessYouLikeCache.isFullLoadEpochCurrent(fullEpoch)) {
                    return;
                }
                MangaChannelGuessYouLikeCache.commitSuccess(append, items, hasMore, nextOffset);
                if (append) {
                    ganhuoGuessAdapter.appendItems(items);
                } else {
                    ganhuoGuessAdapter.setItems(items);
                }
                updateGanhuoGuessFooter(false, false);
                scheduleGanhuoGuessFillIfStillShort();
                if (binding != null) {
                    // Posted so the near-bottom check measures after the new rows have been laid
                    // out.
                    binding.ganhuoScroll.post(() -> {
                        if (!isAdded()) {
                            return;
                        }
                        maybeLoadGanhuoGuessMore();
                    });
                }
                if (onGuessDone != null) {
                    onGuessDone.run();
                }
            }

            @Override
            public void onFailure() {
                if (!isAdded()) {
                    MangaChannelGuessYouLikeCache.cancelLoadingFlag();
                    return;
                }
                if (!append
                        && !MangaChannelGuessYouLikeCache.isFullLoadEpochCurrent(fullEpoch)) {
                    return;
                }
                // The flag tells the cache whether a full load failed, as opposed to an append.
                MangaChannelGuessYouLikeCache.commitFailure(!append);
                if (!append) {
                    ganhuoGuessAdapter.setItems(new ArrayList<>());
                }
                updateGanhuoGuessFooter(false, false);
                if (onGuessDone != null) {
                    onGuessDone.run();
                }
            }
        });
    }

    /**
     * Scroll events never fire when the content is shorter than the viewport, so this check after
     * layout pulls another page instead. Each successful page calls it again, which chains loads
     * until the screen is filled or hasMore turns false.
     */
    private void scheduleGanhuoGuessFillIfStillShort() {
        FragmentFeaturedTabBinding b = binding;
        if (b == null) {
            return;
        }
        NestedScrollView scroll = b.ganhuoScroll;
        scroll.post(() -> {
            if (!isAdded()) {
                return;
            }
            if (!MangaChannelGuessYouLikeCache.getHasMore() || MangaChannelGuessYouLikeCache.isLoading()) {
                return;
            }
            if (GuessYouLikePager.guessContentShorterThanViewport(scroll)) {
                loadGanhuoGuessPage(true, false, null);
            }
        });
    }

    /**
     * The button appears once the scroll passes twice the viewport height: with an 1800px
     * viewport, from scrollY 3600. Before layout the height is 0, the threshold is 0 and the
     * button stays hidden.
     */
    private void updateGanhuoBackToTopVisibility(int scrollY) {
        if (binding == null) {
            return;
        }
        int h = binding.ganhuoScroll.getHeight();
        int threshold = 2 * h;
        boolean show = threshold > 0 && scrollY >= threshold;
        if (show && binding.ganhuoBackToTop.getVisibility() != View.VISIBLE) {
            binding.ganhuoBackToTop.setVisibility(View.VISIBLE);
        } else if (!show && binding.ganhuoBackToTop.getVisibility() != View.GONE) {
            binding.ganhuoBackToTop.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the next append when the bottom is within 400dp, for example 1200px at density 3,
     * unless paging has ended or a request is in flight.
     */
    private void maybeLoadGanhuoGuessMore() {
        if (binding == null) {
            return;
        }
        if (!MangaChannelGuessYouLikeCache.getHasMore() || MangaChannelGuessYouLikeCache.isLoading()) {
            return;
        }
        if (GuessYouLikePager.nestedScrollNearBottom(
                binding.ganhuoScroll, ganhuoGuessDp(400))) {
            loadGanhuoGuessPage(true, false, null);
        }
    }

    /**
     * Shows "loading more" only during appends. It shows "no more" once paging has ended and at
     * least one row exists. Otherwise, including an empty grid, it hides the footer.
     */
    private void updateGanhuoGuessFooter(boolean loading, boolean appendContext) {
        if (binding == null) {
            return;
        }
        TextView foot = binding.ganhuoGuessFooter;
        boolean hasMore = MangaChannelGuessYouLikeCache.getHasMore();
        int n = ganhuoGuessAdapter.getItemCount();
        if (loading && appendContext) {
            foot.setText(R.string.paging_loading_more);
            foot.setVisibility(View.VISIBLE);
        } else if (!hasMore && n > 0) {
            foot.setText(R.string.paging_no_more);
            foot.setVisibility(View.VISIBLE);
        } else {
            foot.setVisibility(View.GONE);
        }
    }

    /**
     * Rounds, unlike the truncating casts used for the grid gap and the dots.
     */
    private int ganhuoGuessDp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private void setupBanner() {
        FragmentFeaturedTabBinding b = binding;
        if (b == null) {
            return;
        }
        // Offscreen limit 3 keeps neighbouring pages built, so they can show at the sides. The
        // padding and disabled clipping on the inner RecyclerView below leave room for them to
        // peek in.
        b.ganhuoBannerPager.setAdapter(bannerAdapter);
        b.ganhuoBannerPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        b.ganhuoBannerPager.setOffscreenPageLimit(3);
        b.ganhuoBannerPager.setUserInputEnabled(true);

        // ViewPager2 keeps its RecyclerView as child 0. That view is null-checked and gets no item
        // animator or overscroll glow.
        RecyclerView rv = (RecyclerView) b.ganhuoBannerPager.getChildAt(0);
        if (rv != null) {
            rv.setClipToPadding(false);
            rv.setClipChildren(false);
            rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            rv.setItemAnimator(null);
            rv.setNestedScrollingEnabled(false);
            final int hpx = dp(14);
            final int vpx = dp(10);
            rv.setPadding(hpx, vpx, hpx, vpx);
        }

        // A hardware layer for the background view, which is crossfaded on every page change.
        b.ganhuoBannerBg.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        CompositePageTransformer composite = new CompositePageTransformer();
        composite.addTransformer(new MarginPageTransformer(0));
        // p is |position| clamped to 1. Neighbours are pulled 150dp toward the centre per page of
        // offset, scale runs from 1.12 at the centre down to 0.8, and alpha from 1.0 down to 0.58.
        // At position 0.5 this gives scale 0.96, alpha 0.79 and translation -75dp.
        composite.addTransformer((page, position) -> {
            float p = Math.min(1f, Math.abs(position));
            page.setTranslationX(-position * dp(150));
            float scale = 0.8f + (1f - p) * 0.32f;
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(0.58f + (1f - p) * 0.42f);
        });
        b.ganhuoBannerPager.setPageTransformer(composite);

        b.ganhuoBannerPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag cancels the pending advance. onPageSelected restarts the timer when the
                // user lands on a page.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    bannerHandler.removeCallbacks(bannerAdvanceStepRunnable);
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                int realPos = bannerAdapter.toRealPosition(position);
                renderBannerDots(realPos);
                updateBannerBackground(realPos);
                if (bannerAutoAdvanceAllowed && bannerAdapter.getRealCount() > 1) {
                    scheduleBannerAutoAdvance(BANNER_AUTO_ADVANCE_MS);
                }
            }
        });
    }

    private void scheduleBannerAutoAdvance(long delayMs) {
        // Removed first, so at most one advance is ever pending.
        bannerHandler.removeCallbacks(bannerAdvanceStepRunnable);
        if (!SysConfig.homeBannerAutoplay || !bannerAutoAdvanceAllowed || binding == null || bannerAdapter.getRealCount() <= 1) {
            return;
        }
        bannerHandler.postDelayed(bannerAdvanceStepRunnable, delayMs);
    }

    /** 自动翻页用较慢的平滑滚动 */
    private void smoothScrollBannerToNextSlow() {
        // Advances one virtual position with a slower custom scroller. If the inner RecyclerView
        // or its LinearLayoutManager is missing, it falls back to ViewPager2's own animated
        // setCurrentItem.
        FragmentFeaturedTabBinding b = binding;
        if (b == null) {
            return;
        }
        int next = b.ganhuoBannerPager.getCurrentItem() + 1;
        RecyclerView rv = (RecyclerView) b.ganhuoBannerPager.getChildAt(0);
        if (rv == null) {
            b.ganhuoBannerPager.setCurrentItem(next, true);
            return;
        }
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) {
            b.ganhuoBannerPager.setCurrentItem(next, true);
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(rv.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return BANNER_AUTO_SCROLL_MS_PER_INCH / displayMetrics.densityDpi;
            }

            @Override
            protected int calculateTimeForDeceleration(int dx) {
                // Sets a floor of 220 ms for the deceleration phase, so short moves still ease in.
                return Math.max(super.calculateTimeForDeceleration(dx), 220);
            }
        };
        scroller.setTargetPosition(next);
        ((LinearLayoutManager) lm).startSmoothScroll(scroller);
    }

    /**
     * Runs on io. It takes up to 6 slides from the banner endpoint and skips entries with an empty
     * cover. A missing or null link_work_id becomes 0. Any exception is swallowed and leaves the
     * list as built so far.
     */
    private void loadBannerUrls(@Nullable Runnable onBannerDone) {
        io.execute(() -> {
            List<BannerSlide> slides = new ArrayList<>();
            try {
                JSONObject resp = ApiClient.get("content/banners?scope=manga_featured");
                JSONArray list = resp.optJSONObject("data") != null
                        ? resp.optJSONObject("data").optJSONArray("list")
                        : null;
                if (list != null) {
                    for (int i = 0; i < list.length() && slides.size() < 6; i++) {
                        JSONObject o = list.optJSONObject(i);
                        if (o == null) {
                            continue;
                        }
                        String u = MangaCoverUrls.listCover(o);
                        if (!u.isEmpty()) {
                            long wid = o.has("link_work_id") && !o.isNull("link_work_id")
                                    ? o.optLong("link_work_id", 0L) : 0L;
                            slides.add(new BannerSlide(u, wid));
                        }
                    }
                }
            } catch (Exception ignore) {
            }
            // If no slide was usable, up to 6 season covers are used instead. Their workId becomes
            // the click target.
            if (slides.isEmpty()) {
                try {
                    JSONObject top = ApiClient.get(FEATURED_SEASON_TOP_COVERS);
                    JSONArray wl = top.optJSONObject("data") != null
                            ? top.optJSONObject("data").optJSONArray("list")
                            : null;
                    List<MangaCoverAdapter.Item> fb = MangaWorkListParser.parseCoverItems(wl);
                    for (int i = 0; i < fb.size() && slides.size() < 6; i++) {
                        MangaCoverAdapter.Item it = fb.get(i);
                        if (it.imageUrl != null && !it.imageUrl.isEmpty()) {
                            slides.add(new BannerSlide(it.imageUrl, it.workId));
                        }
                    }
                } catch (Exception ignore) {
                }
            }
            // onBannerDone runs in both branches, so a refresh waiting on it still counts down
            // after the fragment detaches.
            if (isAdded()) {
                requireActivity().runOnUiThread(() -> {
                    applyBannerSlides(slides);
                    if (onBannerDone != null) {
                        onBannerDone.run();
                    }
                });
            } else if (onBannerDone != null) {
                onBannerDone.run();
            }
        });
    }

    /**
     * Replaces the slide list, then shows dots only for more than one slide. The dots' visibility
     * has to be set before renderBannerDots, which returns early when they are hidden. Autoplay is
     * only permitted here; the timer itself starts from onPageSelected or onResume.
     */
    private void applyBannerSlides(List<BannerSlide> slides) {
        FragmentFeaturedTabBinding b = binding;
        if (b == null) {
            return;
        }
        bannerSlides.clear();
        if (slides != null && !slides.isEmpty()) {
            bannerSlides.addAll(slides);
        }
        bannerAdapter.setItems(bannerSlides);
        boolean loop = bannerSlides.size() > 1;
        b.ganhuoBannerDots.setVisibility(loop ? View.VISIBLE : View.GONE);

        if (bannerAdapter.getRealCount() > 1) {
            bannerAutoAdvanceAllowed = SysConfig.homeBannerAutoplay;
            // Jumps without animation to the adapter's starting virtual position, then draws the
            // matching real index.
            int start = bannerAdapter.getStartPosition();
            b.ganhuoBannerPager.setCurrentItem(start, false);
            renderBannerDots(bannerAdapter.toRealPosition(start));
            updateBannerBackground(bannerAdapter.toRealPosition(start));
        } else {
            // With one slide or none, autoplay is cancelled. With none, updateBannerBackground
            // returns early and keeps the previous image.
            bannerAutoAdvanceAllowed = false;
            bannerHandler.removeCallbacks(bannerAdvanceStepRunnable);
            b.ganhuoBannerPager.setCurrentItem(0, false);
            renderBannerDots(0);
            updateBannerBackground(0);
        }
    }

    /**
     * Rebuilds every dot view on each call, one per real slide. The dot whose position equals the
     * real index gets the active background.
     */
    private void renderBannerDots(int index) {
        FragmentFeaturedTabBinding b = binding;
        if (b == null || b.ganhuoBannerDots.getVisibility() != View.VISIBLE) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        b.ganhuoBannerDots.removeAllViews();
        if (bannerSlides.isEmpty()) {
            return;
        }
        int dotPx = (int) (6 * getResources().getDisplayMetrics().density);
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < bannerSlides.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotPx, dotPx);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            lp.gravity = Gravity.CENTER_VERTICAL;
            dot.setLayoutParams(lp);
            dot.setBackgroundResource(i == index ? R.drawable.bg_dot_active : R.drawable.bg_dot_inactive);
            b.ganhuoBannerDots.addView(dot);
        }
    }

    /**
     * Wraps the index into range, negative values included: with 4 slides, -1 % 4 is -1, which
     * becomes 3.
     */
    private void updateBannerBackground(int index) {
        FragmentFeaturedTabBinding b = binding;
        if (b == null || bannerSlides.isEmpty() || !isAdded()) {
            return;
        }
        int idx = index % bannerSlides.size();
        if (idx < 0) {
            idx += bannerSlides.size();
        }
        Glide.with(this)
                .load(bannerSlides.get(idx).imageUrl)
                .apply(BANNER_BG_GLIDE_OPTIONS)
                .transition(DrawableTransitionOptions.withCrossFade(BANNER_BG_CROSSFADE_MS))
                .into(b.ganhuoBannerBg);
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes autoplay only when the carousel can loop. The config check inside
        // scheduleBannerAutoAdvance still applies.
        if (bannerAdapter.getRealCount() > 1) {
            bannerAutoAdvanceAllowed = true;
            scheduleBannerAutoAdvance(BANNER_AUTO_ADVANCE_MS);
        }
        // The shared cache may have changed while this tab was paused, so a size mismatch reloads
        // the grid from the snapshot.
        if (MangaChannelGuessYouLikeCache.hasSnapshot()
                && ganhuoGuessAdapter.getItemCount() != MangaChannelGuessYouLikeCache.getSnapshotSize()) {
            applyGanhuoGuessFromSharedCache();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the timer while the fragment is not in the foreground. onResume starts it again.
        bannerHandler.removeCallbacks(bannerAdvanceStepRunnable);
    }

    @Override
    public void onDestroyView() {
        // Clears the autoplay state before the binding is cleared, so a runnable still queued
        // finds nothing to drive.
        bannerAutoAdvanceAllowed = false;
        bannerHandler.removeCallbacks(bannerAdvanceStepRunnable);
        featuredHandles = null;
        binding = null;
        super.onDestroyView();
        // Late io callbacks are cut off by the isAdded and binding checks.
    }

    @Override
    public void onDestroy() {
        // The executor belongs to the fragment, not its view, so a recreated view keeps using the
        // same thread until this point.
        super.onDestroy();
        // Pending io tasks are interrupted once the fragment itself is destroyed.
        io.shutdownNow();
    }
}
