/*
 * Shows a paged, searchable list of works (novels, manga or short dramas) whose work type and API
 * path arrive as intent extras set by the static factories. onCreate reads those extras, wires the
 * RecyclerView, scroll-triggered paging and a debounced search box, then calls refreshAll, which
 * empties the list and asks loadPage for offset 0. loadPage builds the request path with
 * buildPath, fetches on a single background thread, parses rows with parseRows and applies the
 * result on the UI thread only if its sequence number is still the latest. Tapping a row routes by
 * work type, and manga lists also get a bottom banner whose height is added to the list's bottom
 * padding.
 */
package com.minolia.mqd.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.minolia.mqd.R;
import com.minolia.mqd.ads.ContentVipAdGate;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.databinding.ActivityMoreListBinding;
import com.minolia.mqd.databinding.ItemMoreRowBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.ui.detail.ChapterDirectoryActivity;
import com.minolia.mqd.ui.detail.NovelDetailActivity;
import com.minolia.mqd.ui.main.vod.VodPlayActivity;
import com.minolia.mqd.util.ShortDramaCoverUrls;
import com.minolia.mqd.util.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodListActivity extends BaseActivity {

    /**
     * Intent extra keys read back in onCreate; start also reads the work type key to decide which
     * gate, if any, runs before navigation.
     */
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_WORK_TYPE = "extra_work_type";
    private static final String EXTRA_API_BASE_PATH = "extra_api_base_path";
    /**
     * Rows requested per page; when a response carries no has_more flag, a page filled to this
     * size is taken to mean more rows may follow.
     */
    private static final int PAGE_SIZE = 30;

    private ActivityMoreListBinding binding;
    private MoreAdapter adapter;
    /**
     * One worker thread, so page fetches run one at a time in the order they were submitted; it is
     * shut down in onDestroy.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    /**
     * Defaults that stay in effect when the intent carries no work type or an empty API path.
     */
    private String workType = "novel";
    private String apiBasePath = "content/works?type=novel";

    /** 空表示不按关键词筛选 */
    private String keyword = "";
    /**
     * Offset of the next page, taken from the response's next_offset or else the previous offset
     * plus the rows received.
     */
    private int nextOffset = 0;
    /**
     * loading blocks a new page while one is pending, and hasMore stops scroll paging once the
     * server reports the end.
     */
    private boolean loading = false;
    private boolean hasMore = true;
    /**
     * Incremented for every request; a response is applied only while its captured value still
     * equals this field, so results of superseded queries are dropped.
     */
    private int requestSeq = 0;
    /**
     * Banner state: loaded stays true once an ad has been shown, and loading blocks a second load
     * call while one is pending.
     */
    private boolean moreBannerAdLoaded;
    private boolean moreBannerAdLoading;
    /**
     * The pending search refresh, kept so each keystroke can cancel the previous one and onDestroy
     * can remove it.
     */
    private Runnable searchDebounceTask;

    /**
     * Novel list on the default works path; the other factories differ only in how the title is
     * obtained and in the work type and path they set.
     */
    public static Intent intent(Context context, String title) {
        Intent i = new Intent(context, VodListActivity.class);
        i.putExtra(EXTRA_TITLE, title);
        i.putExtra(EXTRA_WORK_TYPE, "novel");
        i.putExtra(EXTRA_API_BASE_PATH, "content/works?type=novel");
        return i;
    }

    public static Intent intentMangaSeason(Context context) {
        Intent i = new Intent(context, VodListActivity.class);
        i.putExtra(EXTRA_TITLE, context.getString(R.string.manga_season_new));
        i.putExtra(EXTRA_WORK_TYPE, "manga");
        i.putExtra(EXTRA_API_BASE_PATH, "content/works?type=manga&section=featured&variant=season");
        return i;
    }

    public static Intent intentShortDrama(Context context) {
        Intent i = new Intent(context, VodListActivity.class);
        i.putExtra(EXTRA_TITLE, context.getString(R.string.short_drama_section_pick));
        i.putExtra(EXTRA_WORK_TYPE, "shortdrama");
        i.putExtra(EXTRA_API_BASE_PATH, "content/drama_list");
        return i;
    }

    public static Intent intentMangaFinished(Context context) {
        Intent i = new Intent(context, VodListActivity.class);
        i.putExtra(EXTRA_TITLE, context.getString(R.string.manga_finished_pick));
        i.putExtra(EXTRA_WORK_TYPE, "manga");
        i.putExtra(EXTRA_API_BASE_PATH, "content/works?type=manga&section=featured&variant=finished");
        return i;
    }

    /**
     * A null or empty section falls back to "featured", and variant is appended only when
     * non-empty. For example, section "hot" with a null variant gives
     * "content/works?type=manga&section=hot".
     */
    public static Intent intentMangaSection(Context context, String title, String section, String variant) {
        Intent i = new Intent(context, VodListActivity.class);
        i.putExtra(EXTRA_TITLE, title);
        i.putExtra(EXTRA_WORK_TYPE, "manga");
        StringBuilder path = new StringBuilder("content/works?type=manga&section=")
                .append(section == null || section.isEmpty() ? "featured" : section);
        if (variant != null && !variant.isEmpty()) {
            path.append("&variant=").append(variant);
        }
        i.putExtra(EXTRA_API_BASE_PATH, path.toString());
        return i;
    }

    /**
     * If no Activity can be found in the context, the screen starts as a new task with no gating.
     * Manga and novel lists navigate only after the half-screen gate for their type, skipped for
     * the matching VIP, and the callback re-checks that the activity is still alive because it may
     * run later. Any other type opens at once.
     */
    public static void start(Context context, Intent intent) {
        Activity activity = ContentVipAdGate.findActivity(context);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        String workType = intent.getStringExtra(EXTRA_WORK_TYPE);
        if ("manga".equals(workType) || "novel".equals(workType)) {
            Runnable navigate = () -> {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.startActivity(intent);
                }
            };
            if ("manga".equals(workType)) {
                ContentVipAdGate.runAfterHalfScreenUnlessMangaVip(activity, navigate);
            } else {
                ContentVipAdGate.runAfterHalfScreenUnlessNovelVip(activity, navigate);
            }
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMoreListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        workType = getIntent().getStringExtra(EXTRA_WORK_TYPE);
        String pathOverride = getIntent().getStringExtra(EXTRA_API_BASE_PATH);
        // A null or empty override keeps the apiBasePath field default.
        if (pathOverride != null && !pathOverride.isEmpty()) {
            apiBasePath = pathOverride;
        }
        if (workType == null || workType.isEmpty()) {
            workType = "novel";
        }
        binding.moreTitle.setText(title == null ? "" : title);

        binding.moreBack.setOnClickListener(v -> finish());

        // Only manga lists show the banner; the padding listener is registered before the load so
        // the list adjusts as soon as the container becomes visible.
        if ("manga".equals(workType)) {
            GroMoreAds.applyStandardBottomBannerInsets(this, binding.moreBannerAdContainer);
            applyMoreListBottomInsetForFloatingBanner();
            tryShowMoreListBannerAd();
        }

        adapter = new MoreAdapter(new ArrayList<>());
        binding.moreList.setLayoutManager(new LinearLayoutManager(this));
        binding.moreList.setAdapter(adapter);
        // Manga rows open the chapter directory with both workId and comicId, short drama rows go
        // through a full-screen gate before the player, and every other type opens the novel
        // detail screen.
        adapter.setListener(item -> {
            if ("manga".equals(workType)) {
                ChapterDirectoryActivity.start(
                        this,
                        ChapterDirectoryActivity.intent(
                                this,
                                item.workId,
                                "manga",
                                item.comicId,
                                item.title != null ? item.title : "",
                                getString(R.string.chapter_directory_title),
                                item.cover != null ? item.cover : ""
                        )
                );
                return;
            }
            if ("shortdrama".equals(workType)) {
                ContentVipAdGate.runAfterFullScreenUnlessShortDramaVip(this, false, () ->
                        startActivity(VodPlayActivity.intent(this, item.workId,
                                item.title != null ? item.title : "",
                                item.tags != null ? item.tags : "",
                                "")));
                return;
            }
            NovelDetailActivity.start(this, NovelDetailActivity.intent(this, item.workId, item.title, item.desc, item.cover));
        });

        binding.moreList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Only downward scrolls can approach the end of the list, so upward or zero deltas
                // are ignored.
                if (dy <= 0) return;
                RecyclerView.LayoutManager lm = rv.getLayoutManager();
                if (!(lm instanceof LinearLayoutManager)) return;
                int lastVisible = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
                int total = adapter.getItemCount();
                if (loading || !hasMore || total <= 0) return;
                // Prefetches when the last visible row is within six of the end: with 30 rows
                // loaded, showing index 24 starts the next page.
                if (lastVisible >= total - 6) {
                    loadPage(false);
                }
            }
        });

        binding.moreSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trimmed keyword is stored at once, but the refresh waits 300 ms and each
                // change removes the previous pending task, so fast typing produces one refresh
                // after the pause, using whatever keyword loadPage reads then.
                keyword = s == null ? "" : s.toString().trim();
                if (searchDebounceTask != null) {
                    binding.moreSearch.removeCallbacks(searchDebounceTask);
                }
                searchDebounceTask = () -> refreshAll();
                binding.moreSearch.postDelayed(searchDebounceTask, 300);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Initial load; the same method runs again whenever the search text settles.
        refreshAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries the banner on each return, which matters when an earlier attempt failed or the
        // SDK had not started; tryShowMoreListBannerAd returns early once loaded or while loading.
        if ("manga".equals(workType)) {
            tryShowMoreListBannerAd();
        }
    }

    /**
     * The list's original bottom padding is captured once, so repeated layout passes add the
     * banner height to that base instead of stacking it. Example: base 16 px with a visible 150 px
     * banner gives 166 px, and a non-visible container gives 16 px again.
     */
    private void applyMoreListBottomInsetForFloatingBanner() {
        final int baseBottom = binding.moreList.getPaddingBottom();
        binding.moreBannerAdContainer.addOnLayoutChangeListener((v, left, top, right, bottom,
                                                                 oldLeft, oldTop, oldRight, oldBottom) -> {
            int extra = v.getVisibility() == View.VISIBLE ? v.getHeight() : 0;
            binding.moreList.setPadding(
                    binding.moreList.getPaddingLeft(),
                    binding.moreList.getPaddingTop(),
                    binding.moreList.getPaddingRight(),
                    baseBottom + extra);
        });
    }

    private void tryShowMoreListBannerAd() {
        // Returns without effect while a load is pending, after an ad has shown, or before the SDK
        // has started.
        if (binding == null || moreBannerAdLoaded || moreBannerAdLoading) {
            return;
        }
        if (!GroMoreAds.isSdkStarted()) {
            return;
        }
        // Set before the load starts so a concurrent onResume cannot begin a second one; each
        // callback posts its work to the UI thread, where these flags and views are read.
        moreBannerAdLoading = true;
        GroMoreAds.loadBanner(this, binding.moreBannerAdContainer, new GroMoreAds.SimpleAdCallback() {
            @Override
            public void onLoadFail(int code, String message) {
                runOnUiThread(() -> finishMoreBannerAttempt());
            }

            @Override
            public void onRenderFail(String message) {
                runOnUiThread(() -> finishMoreBannerAttempt());
            }

            @Override
            public void onShown() {
                runOnUiThread(() -> {
                    // Only a shown ad marks the banner loaded and reveals the container; load or
                    // render failures just clear the loading flag so a later onResume can try
                    // again.
                    moreBannerAdLoaded = true;
                    finishMoreBannerAttempt();
                    binding.moreBannerAdContainer.setVisibility(View.VISIBLE);
                });
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onClosed() {
            }
        });
    }

    private void finishMoreBannerAttempt() {
        moreBannerAdLoading = false;
    }

    /**
     * Resets paging to the first page and empties the list immediately, so rows from the previous
     * keyword are not shown while the new request runs.
     */
    private void refreshAll() {
        nextOffset = 0;
        hasMore = true;
        // A new query supersedes any request still in flight
        loading = false;
        adapter.setItems(new ArrayList<>());
        loadPage(true);
    }

    private void loadPage(boolean firstLoad) {
        // Ignored while a page is pending or after the last page has arrived.
        if (loading || !hasMore) return;
        loading = true;
        // Sequence number, offset and path are captured on the UI thread, so the worker uses the
        // values of this request even if the keyword or offset changes before it finishes.
        final int seq = ++requestSeq;
        final int offset = nextOffset;
        final String path = buildPath(apiBasePath, keyword, PAGE_SIZE, offset);
        io.execute(() -> {
            try {
                JSONObject resp = ApiClient.get(path);
                JSONObject data = resp.optJSONObject("data");
                JSONArray arr = data != null ? data.optJSONArray("list") : null;
                final List<MoreItem> rows = parseRows(arr);
                // Without a data object, paging stops. Otherwise an explicit has_more flag wins;
                // failing that, a full page means more: 30 rows gives true, 12 gives false.
                final boolean hasMoreData = data != null && (data.has("has_more")
                        ? data.optBoolean("has_more", false)
                        : rows.size() >= PAGE_SIZE);
                // Uses the server's next_offset when present; otherwise offset plus row count,
                // e.g. offset 30 with 30 rows gives 60.
                final int respNextOffset = data != null && data.has("next_offset")
                        ? data.optInt("next_offset", offset + rows.size())
                        : offset + rows.size();
                runOnUiThread(() -> {
                    // The result is dropped if the activity is finishing or a newer request has
                    // started; otherwise offset 0 replaces the list and later offsets append to
                    // it.
                    if (isFinishing()) return;
                    if (seq != requestSeq) return;
                    if (offset == 0) {
                        adapter.setItems(rows);
                    } else {
                        adapter.appendItems(rows);
                    }
                    nextOffset = respNextOffset;
                    hasMore = hasMoreData;
                    loading = false;
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    if (isFinishing()) return;
                    if (seq != requestSeq) return;
                    loading = false;
                    if (firstLoad) {
                        Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * A null array yields an empty list and entries that are not objects are skipped; missing
     * fields take the optLong and optString defaults of 0 and an empty string.
     */
    private static List<MoreItem> parseRows(JSONArray arr) {
        List<MoreItem> out = new ArrayList<>();
        if (arr == null) return out;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) continue;
            out.add(new MoreItem(
                    o.optLong("id"),
                    o.optString("comic_id"),
                    o.optString("title"),
                    o.optString("description"),
                    o.optString("tags"),
                    ShortDramaCoverUrls.listCover(o)
            ));
        }
        return out;
    }

    /**
     * Adds paging parameters with the right separator: '?' when the path has none, '&' unless it
     * already ends in '?' or '&'. Example: "content/drama_list", keyword "a b", limit 30, offset
     * 60 gives "content/drama_list?limit=30&offset=60&q=a+b"; an empty keyword leaves out q.
     */
    private static String buildPath(String basePath, String q, int limit, int offset) {
        StringBuilder sb = new StringBuilder(
                basePath == null || basePath.isEmpty() ? "content/works?type=novel" : basePath);
        if (!sb.toString().contains("?")) {
            sb.append('?');
        } else if (!sb.toString().endsWith("?") && !sb.toString().endsWith("&")) {
            sb.append('&');
        }
        sb.append("limit=").append(limit).append("&offset=").append(offset);
        if (q != null && !q.isEmpty()) {
            sb.append("&q=").append(urlEncodeQuery(q));
        }
        return sb.toString();
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the fallback to the raw string is
     * not expected to run.
     */
    private static String urlEncodeQuery(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending search refresh so it cannot run after destruction; shutdownNow
        // interrupts the worker, and a response already posted is filtered by the isFinishing
        // check in loadPage.
        if (searchDebounceTask != null) {
            binding.moreSearch.removeCallbacks(searchDebounceTask);
            searchDebounceTask = null;
        }
        io.shutdownNow();
    }

    /**
     * Values for one row, used for display and navigation; a null comicId becomes an empty string
     * because it is passed into the chapter directory intent.
     */
    private static final class MoreItem {
        final long workId;
        final String comicId;
        final String title;
        final String desc;
        final String tags;
        final String cover;

        MoreItem(long workId, String comicId, String title, String desc, String tags, String cover) {
            this.workId = workId;
            this.comicId = comicId == null ? "" : comicId;
            this.title = title;
            this.desc = desc;
            this.tags = tags;
            this.cover = cover;
        }
    }

    private static final class MoreAdapter extends RecyclerView.Adapter<MoreAdapter.Holder> {
        interface Listener {
            void onClick(MoreItem item);
        }

        private List<MoreItem> items;
        private Listener listener;

        MoreAdapter(List<MoreItem> items) {
            this.items = items;
        }

        /**
         * Takes the given list as the adapter's backing list without copying it, so later
         * appendItems calls add to that same list; the whole view is refreshed.
         */
        void setItems(List<MoreItem> items) {
            this.items = items == null ? new ArrayList<>() : items;
            notifyDataSetChanged();
        }

        /**
         * Null or empty input is ignored; otherwise only the inserted range is announced, e.g. 30
         * existing rows plus 30 new notifies positions 30 to 59.
         */
        void appendItems(List<MoreItem> more) {
            if (more == null || more.isEmpty()) return;
            int start = items.size();
            items.addAll(more);
            notifyItemRangeInserted(start, more.size());
        }

        void setListener(Listener listener) {
            this.listener = listener;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemMoreRowBinding binding = ItemMoreRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new Holder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            MoreItem item = items.get(position);
            holder.binding.moreItemTitle.setText(item.title);
            holder.binding.moreItemDesc.setText(item.desc);
            holder.binding.moreItemTags.setText(item.tags);
            Glide.with(holder.itemView.getContext())
                    .load(item.cover)
                    .centerCrop()
                    .into(holder.binding.moreCover);
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static final class Holder extends RecyclerView.ViewHolder {
            final ItemMoreRowBinding binding;

            Holder(@NonNull ItemMoreRowBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
