/*
 * Builds the manga featured page: two three-column cover grids, a highlighted finished-work card,
 * "more" and shuffle buttons, and pull-to-refresh. bindGrids wires the views and starts one
 * background load per section on the given executor. Each load calls ApiClient on that executor
 * and parses the list. It hands results back to the UI thread only while the fragment is still
 * added. FeaturedHandles keeps the adapters and binding so that reload can rerun both loads and
 * fire a single callback once both have settled, which attachSwipeRefresh uses to end the refresh.
 */
package com.minolia.mqd.ui.main.manga;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.minolia.mqd.R;
import com.minolia.mqd.databinding.PageMangaFeaturedInnerBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.ui.common.VodListActivity;
import com.minolia.mqd.ui.detail.ChapterDirectoryActivity;
import com.minolia.mqd.ui.widget.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 漫画「精品」页：精品区 + 完本佳作两区网格与下拉刷新的拉取。
 */
public final class MangaFeaturedSection {

    /**
     * Static helpers only; never instantiated.
     */
    private MangaFeaturedSection() {
    }

    /**
     * 绑定两区 RecyclerView、查看更多与换一批，并发起首次加载。
     */
    @NonNull
    public static FeaturedHandles bindGrids(@NonNull Fragment host,
                                             @NonNull PageMangaFeaturedInnerBinding b,
                                             @NonNull ExecutorService io) {
        // Each "more" button opens the list screen with a prebuilt intent, and the context is
        // resolved at click time rather than at bind time.
        b.mangaMoreJingpin.setOnClickListener(v -> VodListActivity.start(host.requireContext(),
                VodListActivity.intentMangaSeason(host.requireContext())));
        b.mangaMoreFinished.setOnClickListener(v -> VodListActivity.start(host.requireContext(),
                VodListActivity.intentMangaFinished(host.requireContext())));

        // Converts 5dp to pixels for grid spacing; at density 3.0 this gives 15px, and the cast
        // truncates any fraction.
        int gap = (int) (5f * host.getResources().getDisplayMetrics().density);
        MangaCoverAdapter adapterJingpin = new MangaCoverAdapter();
        // The decoration's span count of 3 matches the layout manager's three columns so the
        // spacing lines up with the cells.
        b.mangaGridFeatured.setLayoutManager(new GridLayoutManager(host.requireContext(), 3));
        b.mangaGridFeatured.addItemDecoration(new GridSpacingDecoration(3, gap));
        b.mangaGridFeatured.setAdapter(adapterJingpin);
        wireMangaClicks(host, adapterJingpin);

        MangaCoverAdapter adapterHot = new MangaCoverAdapter();
        b.mangaGridHot.setLayoutManager(new GridLayoutManager(host.requireContext(), 3));
        b.mangaGridHot.addItemDecoration(new GridSpacingDecoration(3, gap));
        b.mangaGridHot.setAdapter(adapterHot);
        wireMangaClicks(host, adapterHot);

        // Both shuffle buttons rerun the existing loads with no completion callback: the first
        // passes "shuffle" as an extra variant value, and the second refetches the finished pool
        // as before.
        b.mangaShuffleHot.setOnClickListener(v -> loadFeaturedSeason(host, io, adapterJingpin, "shuffle", null));
        b.mangaShuffleFinished.setOnClickListener(v -> loadHotShuffle(host, io, adapterHot, b, null));

        // The initial loads start right away, so results may land before the returned handles are
        // ever used.
        loadFeaturedSeason(host, io, adapterJingpin, null, null);
        loadHotShuffle(host, io, adapterHot, b, null);

        return new FeaturedHandles(host, b, io, adapterJingpin, adapterHot);
    }

    /**
     * 下拉刷新：并发拉取两区，全部完成后 {@link Runnable} 收尾。
     */
    public static void attachSwipeRefresh(@NonNull Fragment host,
                                          @NonNull PageMangaFeaturedInnerBinding inner,
                                          @NonNull SwipeRefreshLayout swipe,
                                          @NonNull ExecutorService io) {
        // bindGrids already starts the first load, so the listener below only covers later pulls.
        FeaturedHandles handles = bindGrids(host, inner, io);
        bindRefresh(host, swipe);
        swipe.setOnRefreshListener(() -> {
            // Dims the top rows while loading; the callback stops the spinner and restores opacity
            // only if the fragment is still attached.
            applyRefreshVisual(swipe, true);
            handles.reload(() -> {
                if (host.isAdded()) {
                    swipe.setRefreshing(false);
                    applyRefreshVisual(swipe, false);
                }
            });
        });
    }

    /** 仅绑定下拉刷新配色与子视图上滑判断（不绑定网格）。 */
    public static void bindRefreshUi(@NonNull Fragment host, @NonNull SwipeRefreshLayout swipe) {
        bindRefresh(host, swipe);
    }

    private static void wireMangaClicks(@NonNull Fragment host, @NonNull MangaCoverAdapter adapter) {
        adapter.setOnItemClickListener(item -> {
            // Looked up on each click, so a detached fragment yields null and the click is
            // ignored, which keeps requireContext below from throwing.
            Context ctx = host.getContext();
            if (ctx == null) {
                return;
            }
            // Empty strings replace a null title or image URL, so the intent carries non-null
            // extras.
            ChapterDirectoryActivity.start(host.requireContext(),
                    ChapterDirectoryActivity.intent(host.requireContext(),
                            item.workId,
                            "manga",
                            item.comicId,
                            item.title != null ? item.title : "",
                            host.requireContext().getString(R.string.chapter_directory_title),
                            item.imageUrl != null ? item.imageUrl : ""));
        });
    }

    private static void loadFeaturedSeason(@NonNull Fragment host,
                                           @NonNull ExecutorService io,
                                           @NonNull MangaCoverAdapter adapter,
                                           @Nullable String variantShuffle,
                                           @Nullable Runnable onSettled) {
        // The request limit and the client-side trim share this value, so the grid shows at most 6
        // covers even if the server returns more.
        final int want = 6;
        String path = "content/works?type=manga&section=featured&variant=season&limit=" + want;
        // With a shuffle value, the path carries a second variant parameter after variant=season.
        if (variantShuffle != null) {
            path += "&variant=" + variantShuffle;
        }
        String finalPath = path;
        io.execute(() -> {
            try {
                JSONObject body = ApiClient.get(finalPath);
                // A missing "data" object gives a null list, which is passed to the parser
                // unchanged.
                JSONArray list = body.optJSONObject("data") != null
                        ? body.optJSONObject("data").optJSONArray("list") : null;
                List<MangaCoverAdapter.Item> items = MangaWorkListParser.parseCoverItems(list);
                // Skips UI work when the fragment detached during the network call; the finally
                // block checks the same condition and then skips onSettled too.
                if (!host.isAdded()) {
                    return;
                }
                host.requireActivity().runOnUiThread(() -> adapter.setItems(takeFirst(items, want)));
            } catch (Exception e) {
                if (host.isAdded()) {
                    host.requireActivity().runOnUiThread(() -> adapter.setItems(new ArrayList<>()));
                }
            } finally {
                // Runs after success, failure or the early return, so reload's countdown gets one
                // tick per load as long as the fragment is still added.
                if (onSettled != null && host.isAdded()) {
                    host.requireActivity().runOnUiThread(onSettled);
                }
            }
        });
    }

    private static void loadHotShuffle(@NonNull Fragment host,
                                       @NonNull ExecutorService io,
                                       @NonNull MangaCoverAdapter adapterBelowFeatured,
                                       @NonNull PageMangaFeaturedInnerBinding b,
                                       @Nullable Runnable onSettled) {
        // Seven items are requested: the first feeds the highlight card and up to six fill the
        // grid below it.
        final int poolSize = 7;
        io.execute(() -> {
            try {
                JSONObject body = ApiClient.get(
                        "content/works?type=manga&section=featured&variant=finished&limit=" + poolSize);
                JSONArray list = body.optJSONObject("data") != null
                        ? body.optJSONObject("data").optJSONArray("list") : null;
                List<MangaCoverAdapter.Item> items = MangaWorkListParser.parseCoverItems(list);
                if (!host.isAdded()) {
                    return;
                }
                host.requireActivity().runOnUiThread(() -> {
                    List<MangaCoverAdapter.Item> trimmed = takeFirst(items, poolSize);
                    // For example, 7 items give one highlight and 6 grid cells, 1 item gives a
                    // highlight and an empty grid, and 0 items give a null highlight, which shows
                    // the placeholder texts.
                    MangaCoverAdapter.Item featured = trimmed.isEmpty() ? null : trimmed.get(0);
                    List<MangaCoverAdapter.Item> below = trimmed.size() <= 1
                            ? new ArrayList<>()
                            : new ArrayList<>(trimmed.subList(1, trimmed.size()));
                    adapterBelowFeatured.setItems(below);
                    bindFinishedHighlight(host, b, featured);
                });
            } catch (Exception e) {
                // On failure, both the grid and the highlight card fall back to their empty state.
                if (host.isAdded()) {
                    host.requireActivity().runOnUiThread(() -> {
                        adapterBelowFeatured.setItems(new ArrayList<>());
                        bindFinishedHighlight(host, b, null);
                    });
                }
            } finally {
                if (onSettled != null && host.isAdded()) {
                    host.requireActivity().runOnUiThread(onSettled);
                }
            }
        });
    }

    private static void bindFinishedHighlight(@NonNull Fragment host,
                                              @NonNull PageMangaFeaturedInnerBinding b,
                                              @Nullable MangaCoverAdapter.Item item) {
        // With no item, the card shows fallback strings and drops its click handlers, so a tap
        // cannot open a previously shown work.
        if (item == null) {
            b.mangaFinishedHighlightTitle.setText(host.getString(R.string.manga_finished_pick));
            b.mangaFinishedHighlightTags.setText(host.getString(R.string.guess_you_like_sub));
            b.mangaFinishedHighlightCard.setOnClickListener(null);
            b.mangaFinishedHighlightRead.setOnClickListener(null);
            return;
        }
        b.mangaFinishedHighlightTitle.setText(item.title != null ? item.title : "");
        b.mangaFinishedHighlightTags.setText(item.tags != null ? item.tags : "");
        // The Glide request is tied to the fragment, so it follows the fragment's lifecycle.
        Glide.with(host).load(item.imageUrl).centerCrop().into(b.mangaFinishedHighlightCover);
        View.OnClickListener open = v -> {
            // Ignores clicks once the fragment has detached or when the work id is not positive.
            if (host.getContext() == null || item.workId <= 0) {
                return;
            }
            ChapterDirectoryActivity.start(host.requireContext(),
                    ChapterDirectoryActivity.intent(host.requireContext(),
                            item.workId,
                            "manga",
                            item.comicId,
                            item.title != null ? item.title : "",
                            host.requireContext().getString(R.string.chapter_directory_title),
                            item.imageUrl != null ? item.imageUrl : ""));
        };
        // The card and the read button share one handler, so both open the same chapter directory.
        b.mangaFinishedHighlightCard.setOnClickListener(open);
        b.mangaFinishedHighlightRead.setOnClickListener(open);
    }

    private static List<MangaCoverAdapter.Item> takeFirst(List<MangaCoverAdapter.Item> src, int n) {
        // Caps the count at the list size: n=6 with 4 items returns all 4, and the copy is
        // independent of src.
        int cap = Math.min(n, src.size());
        return new ArrayList<>(src.subList(0, cap));
    }

    private static void bindRefresh(@NonNull Fragment host, @NonNull SwipeRefreshLayout swipe) {
        // The spinner uses a single accent color.
        int green = ContextCompat.getColor(host.requireContext(), R.color.manqu_green_accent);
        swipe.setColorSchemeColors(green);
        // Pull-to-refresh starts only when the content child cannot scroll further up. While
        // canScrollVertically(-1) is true, the gesture scrolls the content instead. With no child,
        // refresh is always allowed.
        swipe.setOnChildScrollUpCallback((parent, child) -> {
            return child != null && child.canScrollVertically(-1);
        });
    }

    public static void applyRefreshVisual(@NonNull SwipeRefreshLayout swipe, boolean dim) {
        View wrap = null;
        // Takes the first ViewGroup child of the refresh layout and skips plain views such as the
        // spinner.
        for (int i = 0; i < swipe.getChildCount() && wrap == null; i++) {
            if (swipe.getChildAt(i) instanceof ViewGroup) {
                wrap = swipe.getChildAt(i);
            }
        }
        if (!(wrap instanceof ViewGroup)) {
            return;
        }
        ViewGroup container = (ViewGroup) wrap;
        // Expects the container's first child to be the vertical column whose children are the
        // page rows; any other shape leaves the visuals untouched.
        View content = container.getChildCount() > 0 ? container.getChildAt(0) : null;
        if (!(content instanceof ViewGroup)) {
            return;
        }
        ViewGroup vertical = (ViewGroup) content;
        int gridCount;
        int refreshId = swipe.getId();
        // The number of top rows to fade depends on which page's refresh layout this is; an
        // unknown id fades 2.
        if (refreshId == R.id.manga_featured_refresh) {
            gridCount = 5;
        } else if (refreshId == R.id.ganhuo_refresh) {
            gridCount = 2;
        } else if (refreshId == R.id.manga_channel_refresh) {
            gridCount = 6;
        } else if (refreshId == R.id.manga_recent_refresh) {
            gridCount = 1;
        } else {
            gridCount = 2;
        }
        // Never touches more rows than exist: a featured layout with 3 rows fades min(5, 3) = 3.
        int limit = Math.min(gridCount, vertical.getChildCount());
        // Dimming goes to 92% opacity over 180ms, and a later call with false animates the rows
        // back to full opacity.
        float target = dim ? 0.92f : 1f;
        for (int i = 0; i < limit; i++) {
            vertical.getChildAt(i).animate().alpha(target).setDuration(180).start();
        }
    }

    /** 与 {@link MangaFeaturedSection#bindGrids} 配套的重载入口。 */
    public static final class FeaturedHandles {
        /**
         * Holds what reload needs to rerun both loads against the binding and adapters that
         * bindGrids created.
         */
        private final Fragment host;
        private final PageMangaFeaturedInnerBinding inner;
        private final ExecutorService io;
        private final MangaCoverAdapter adapterJingpin;
        private final MangaCoverAdapter adapterHot;

        FeaturedHandles(@NonNull Fragment host,
                        @NonNull PageMangaFeaturedInnerBinding inner,
                        @NonNull ExecutorService io,
                        @NonNull MangaCoverAdapter adapterJingpin,
                        @NonNull MangaCoverAdapter adapterHot) {
            this.host = host;
            this.inner = inner;
            this.io = io;
            this.adapterJingpin = adapterJingpin;
            this.adapterHot = adapterHot;
        }

        public void reload(@Nullable Runnable onAllSettled) {
            // One count per section, and each load's finally block posts the tick to the UI
            // thread.
            AtomicInteger countdown = new AtomicInteger(2);
            Runnable tick = () -> {
                // Only the tick that brings the count to zero runs onAllSettled, and nothing runs
                // once the fragment is detached.
                if (countdown.decrementAndGet() <= 0 && onAllSettled != null && host.isAdded()) {
                    host.requireActivity().runOnUiThread(onAllSettled);
                }
            };
            loadFeaturedSeason(host, io, adapterJingpin, null, tick);
            loadHotShuffle(host, io, adapterHot, inner, tick);
        }
    }
}
