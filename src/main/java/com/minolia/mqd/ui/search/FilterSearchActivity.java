/*
 * Browses works of one type, manga or novel, filtered by category, status and sort, with offset
 * paging. The intent fixes the work type, the starting category and the keyword. Categories are
 * fetched once to build the label row, and each change of category, status or sort goes through
 * refreshAll, which clears the list and reloads from offset 0. Pages are fetched on a single
 * background thread, and a response is applied only if its sequence number still equals
 * requestSeq, so results for old filters are dropped. More pages load when scrolling near the end
 * or tapping the paging hint, and tapping a row opens the chapter directory.
 */
package com.minolia.mqd.ui.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.minolia.mqd.R;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.databinding.ActivityFilterSearchBinding;
import com.minolia.mqd.databinding.ItemMoreRowBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.ui.detail.ChapterDirectoryActivity;
import com.minolia.mqd.util.CoverImageLoader;
import com.minolia.mqd.util.MangaCoverUrls;
import com.minolia.mqd.util.NovelCoverUrls;
import com.minolia.mqd.util.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类筛选页：分类 + 状态（全部 / 连载 / 完结）+ 排序（热门 / 最新 / 更新），分页列表；漫画或小说。
 */
public class FilterSearchActivity extends BaseActivity {

    private static final String EXTRA_CATEGORY_ID = "extra_category_id";
    private static final String EXTRA_KEYWORD = "extra_keyword";
    private static final String EXTRA_WORK_TYPE = "extra_work_type";
    /**
     * Sent as the limit parameter; it is also the size a page must reach to count as "more" when
     * the server sends no has_more flag.
     */
    private static final int PAGE_SIZE = 30;

    private ActivityFilterSearchBinding binding;
    private FilterAdapter adapter;
    /**
     * One thread, so the category request and page requests run in the order they are submitted.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    /** "manga" 或 "novel" */
    private String workType = "manga";
    /**
     * Trimmed on start; when empty, the q parameter is left out of the request.
     */
    private String keyword = "";
    /** 0 = 全部分类 */
    private long categoryId = 0L;
    /** "all" / "serial" / "finished" */
    private String status = "all";
    /** "hot" / "latest" / "update" */
    private String sort = "hot";
    /**
     * Offset for the next load-more. It comes from the server's next_offset, or else the old
     * offset plus the rows received.
     */
    private int nextOffset = 0;
    /**
     * Allows only one page request at a time; refreshAll clears it so a new filter can load at
     * once.
     */
    private boolean loading = false;
    /**
     * Once false, scrolling and tapping the hint stop loading; only refreshAll sets it back to
     * true.
     */
    private boolean hasMore = true;
    /** 每次请求递增，筛选条件变化后丢弃旧请求的回调。 */
    private int requestSeq = 0;
    /**
     * Set only when a banner is shown. Failures just clear filterBannerAdLoading, so onResume can
     * request a banner again.
     */
    private boolean filterBannerAdLoaded;
    private boolean filterBannerAdLoading;

    /**
     * Shortcut that always opens the manga scope.
     */
    public static Intent intent(Context context, long categoryId, String keyword) {
        return intent(context, categoryId, keyword, "manga");
    }

    public static Intent intent(Context context, long categoryId, String keyword, String workType) {
        Intent i = new Intent(context, FilterSearchActivity.class);
        i.putExtra(EXTRA_CATEGORY_ID, categoryId);
        i.putExtra(EXTRA_KEYWORD, keyword);
        i.putExtra(EXTRA_WORK_TYPE, workType);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityFilterSearchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Only "novel" switches the scope; anything else, null included, stays manga.
        workType = "novel".equals(getIntent().getStringExtra(EXTRA_WORK_TYPE)) ? "novel" : "manga";
        // A missing extra gives 0, the 全部 category.
        categoryId = getIntent().getLongExtra(EXTRA_CATEGORY_ID, 0L);
        String kw = getIntent().getStringExtra(EXTRA_KEYWORD);
        keyword = kw != null ? kw.trim() : "";

        binding.filterTitle.setText("novel".equals(workType) ? R.string.filter_title_novel : R.string.filter_title_manga);
        binding.filterBack.setOnClickListener(v -> finish());
        // The search page opens in the same work type as this page.
        binding.filterToolbarSearch.setOnClickListener(v -> startActivity(SearchActivity.intent(this, workType)));

        // Insets and the padding listener are set up before the banner loads, so its first layout
        // already pads the list.
        GroMoreAds.applyStandardBottomBannerInsets(this, binding.filterBannerAdContainer);
        applyFilterListBottomInsetForFloatingBanner();
        tryShowFilterBannerAd();

        binding.filterLabelStatusAll.setOnClickListener(v -> selectStatus("all"));
        binding.filterLabelStatusSerial.setOnClickListener(v -> selectStatus("serial"));
        binding.filterLabelStatusFinished.setOnClickListener(v -> selectStatus("finished"));
        binding.filterLabelSortHot.setOnClickListener(v -> selectSort("hot"));
        binding.filterLabelSortLatest.setOnClickListener(v -> selectSort("latest"));
        binding.filterLabelSortUpdate.setOnClickListener(v -> selectSort("update"));

        adapter = new FilterAdapter(new ArrayList<>());
        binding.filterList.setLayoutManager(new LinearLayoutManager(this));
        binding.filterList.setAdapter(adapter);
        adapter.setListener(item -> {
            // Manga passes its comic id; novels open the directory by work id only.
            if ("manga".equals(workType)) {
                // The title and cover may be null here, since FilterItem does not guard them; they
                // are passed as empty strings instead.
                ChapterDirectoryActivity.start(this, ChapterDirectoryActivity.intent(
                        this,
                        item.workId,
                        "manga",
                        item.comicId,
                        item.title != null ? item.title : "",
                        getString(R.string.chapter_directory_title),
                        item.cover != null ? item.cover : ""
                ));
            } else {
                ChapterDirectoryActivity.start(this, ChapterDirectoryActivity.intent(
                        this,
                        item.workId,
                        "novel",
                        item.title != null ? item.title : "",
                        getString(R.string.chapter_directory_title),
                        item.cover != null ? item.cover : ""
                ));
            }
        });
        binding.filterList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging.
                if (dy <= 0) {
                    return;
                }
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (!(lm instanceof LinearLayoutManager)) {
                    return;
                }
                // Example: with 30 items, paging starts once the last visible position reaches 28.
                // The total > 0 check means an empty list never pages from scrolling.
                int lastVisible = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
                int total = adapter.getItemCount();
                if (!loading && hasMore && total > 0 && lastVisible >= total - 2) {
                    loadPage(false);
                }
            }
        });
        // Tapping the hint loads the next page under the same guards as scrolling, so it also
        // retries a failed load-more.
        binding.filterPagingHintContainer.setOnClickListener(v -> {
            if (!loading && hasMore) {
                loadPage(false);
            }
        });

        // The category row starts with 全部 only; the real categories are added once loaded.
        rebuildCategoryRow(new ArrayList<>());
        // Labels are styled before any data arrives, so the defaults "all" and "hot" show as
        // selected at once.
        applyStatusStyles();
        applySortStyles();
        // Both requests go to the single executor, so the categories request runs before the first
        // page request.
        loadCategories();
        refreshAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tryShowFilterBannerAd();
    }

    /**
     * Choosing the category that is already active does nothing, so the list is not reloaded.
     */
    private void selectCategory(long id) {
        if (categoryId == id) {
            return;
        }
        categoryId = id;
        applyCategoryStyles();
        refreshAll();
    }

    private void selectStatus(@NonNull String next) {
        if (status.equals(next)) {
            return;
        }
        status = next;
        applyStatusStyles();
        refreshAll();
    }

    private void selectSort(@NonNull String next) {
        if (sort.equals(next)) {
            return;
        }
        sort = next;
        applySortStyles();
        refreshAll();
    }

    /**
     * Non-zero code or any exception keeps only 全部 and shows the failure toast.
     */
    private void loadCategories() {
        // Captured so the background task does not read the field later.
        final String type = workType;
        io.execute(() -> {
            try {
                JSONObject root = ApiClient.get("content/categories?type=" + type);
                // A missing code counts as -1, so it is treated as a failure.
                if (root.optInt("code", -1) != 0) {
                    runOnUiThread(() -> {
                        if (!isFinishing()) {
                            Toast.makeText(this, R.string.category_load_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                JSONObject data = root.optJSONObject("data");
                JSONArray list = data != null ? data.optJSONArray("list") : null;
                List<Category> cats = new ArrayList<>();
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject o = list.optJSONObject(i);
                        if (o == null) {
                            continue;
                        }
                        long id = o.optLong("id");
                        String name = o.optString("name", "").trim();
                        // Entries with id 0 or less, or with a blank name, are dropped; this keeps
                        // id 0 for the 全部 label.
                        if (id > 0 && !name.isEmpty()) {
                            cats.add(new Category(id, name));
                        }
                    }
                }
                runOnUiThread(() -> {
                    // The row is left alone once the activity is finishing or has no binding.
                    if (isFinishing() || binding == null) {
                        return;
                    }
                    rebuildCategoryRow(cats);
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    if (!isFinishing()) {
                        Toast.makeText(this, R.string.category_load_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /** 分类行：「全部」+ 每个分类一个文字标签；标签 tag 为分类 id。 */
    private void rebuildCategoryRow(@NonNull List<Category> categories) {
        // Rebuilding from scratch always puts 全部 (id 0) first, followed by the categories in
        // server order.
        FlexboxLayout row = binding.filterCategoryRow;
        row.removeAllViews();
        row.addView(createCategoryLabel(getString(R.string.filter_all), 0L));
        for (Category c : categories) {
            row.addView(createCategoryLabel(c.name, c.id));
        }
        applyCategoryStyles();
    }

    private TextView createCategoryLabel(@NonNull String text, long id) {
        TextView tv = new TextView(this, null, 0, R.style.Widget_Manqu_FilterPlainLabel);
        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The gaps are 8dp to the right and 4dp above and below; there is no left gap, so the
        // first label lines up with the row's edge.
        lp.setMargins(0, dp(4), dp(8), dp(4));
        tv.setLayoutParams(lp);
        tv.setText(text);
        // Stored as a boxed Long, which applyCategoryStyles reads back to find the selected label.
        tv.setTag(id);
        tv.setOnClickListener(v -> selectCategory(id));
        return tv;
    }

    private void applyCategoryStyles() {
        FlexboxLayout row = binding.filterCategoryRow;
        for (int i = 0; i < row.getChildCount(); i++) {
            View c = row.getChildAt(i);
            if (!(c instanceof TextView)) {
                continue;
            }
            Object tag = c.getTag();
            // A tag that is not a Long counts as 0 and so matches 全部. If the current category id
            // is not in the row, for example before categories load, no label is selected.
            long id = tag instanceof Long ? (Long) tag : 0L;
            applyLabelState((TextView) c, id == categoryId);
        }
    }

    private void applyStatusStyles() {
        applyLabelState(binding.filterLabelStatusAll, "all".equals(status));
        applyLabelState(binding.filterLabelStatusSerial, "serial".equals(status));
        applyLabelState(binding.filterLabelStatusFinished, "finished".equals(status));
    }

    private void applySortStyles() {
        applyLabelState(binding.filterLabelSortHot, "hot".equals(sort));
        applyLabelState(binding.filterLabelSortLatest, "latest".equals(sort));
        applyLabelState(binding.filterLabelSortUpdate, "update".equals(sort));
    }

    /** 选中：绿色文字 + 浅色底描边胶囊；未选中：次要文字色、无背景。 */
    private void applyLabelState(@NonNull TextView label, boolean selected) {
        // Also sets the view's selected state, for any state-based drawables in the label's style.
        label.setSelected(selected);
        label.setTextColor(ContextCompat.getColor(this,
                selected ? R.color.manqu_green_accent : R.color.manqu_text_secondary));
        if (selected) {
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(14));
            bg.setColor(ContextCompat.getColor(this, R.color.chip_filter_background));
            // Keeps the outline at least one pixel wide even when dp(1) rounds to 0.
            bg.setStroke(Math.max(1, dp(1)), ContextCompat.getColor(this, R.color.chip_filter_stroke));
            label.setBackground(bg);
        } else {
            // Unselected labels have no capsule at all, not a plain one.
            label.setBackground(null);
        }
    }

    private void applyFilterListBottomInsetForFloatingBanner() {
        // Captured once so repeated layout passes add the banner height to the original padding
        // instead of stacking it.
        final int baseBottom = binding.filterList.getPaddingBottom();
        binding.filterBannerAdContainer.addOnLayoutChangeListener((v, left, top, right, bottom,
                                                                   oldLeft, oldTop, oldRight, oldBottom) -> {
            // Only a VISIBLE banner adds its height to the saved base padding.
            int extra = v.getVisibility() == View.VISIBLE ? v.getHeight() : 0;
            binding.filterList.setPadding(
                    binding.filterList.getPaddingLeft(),
                    binding.filterList.getPaddingTop(),
                    binding.filterList.getPaddingRight(),
                    baseBottom + extra);
        });
    }

    private void tryShowFilterBannerAd() {
        // Returns while a request is out or after a banner has been shown.
        if (binding == null || filterBannerAdLoaded || filterBannerAdLoading) {
            return;
        }
        // No flag is set here, so a later onResume can try again.
        if (!GroMoreAds.isSdkStarted()) {
            return;
        }
        filterBannerAdLoading = true;
        GroMoreAds.loadBanner(this, binding.filterBannerAdContainer, new GroMoreAds.SimpleAdCallback() {
            @Override
            public void onLoadFail(int code, String message) {
                // Only the loading flag is cleared, so the next onResume requests a banner again.
                runOnUiThread(() -> finishFilterBannerAttempt());
            }

            @Override
            public void onRenderFail(String message) {
                runOnUiThread(() -> finishFilterBannerAttempt());
            }

            @Override
            public void onShown() {
                runOnUiThread(() -> {
                    filterBannerAdLoaded = true;
                    finishFilterBannerAttempt();
                    // Making the container visible causes a layout change, and the padding
                    // listener then adds the banner height to the list.
                    binding.filterBannerAdContainer.setVisibility(View.VISIBLE);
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

    private void finishFilterBannerAttempt() {
        filterBannerAdLoading = false;
    }

    /** 筛选条件变化：回到第一页并清空列表。 */
    private void refreshAll() {
        // The list restarts from the first page, and paging is allowed again.
        nextOffset = 0;
        hasMore = true;
        // A request still in flight is superseded; its callback is dropped via requestSeq.
        loading = false;
        // The old rows disappear at once instead of staying on screen until the new page arrives.
        adapter.setItems(new ArrayList<>());
        updatePagingHint(false, false, 0);
        // refreshMode true means a failure of this first page shows a toast.
        loadPage(true);
    }

    private void loadPage(boolean refreshMode) {
        // Returns while a page is loading or after the last page has arrived.
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        // Shows the loading text under the current rows; with no rows the hint stays hidden.
        updatePagingHint(true, hasMore, adapter.getItemCount());
        // Each request takes a new number, so only the newest response can match requestSeq when
        // it returns.
        final int seq = ++requestSeq;
        final int offset = nextOffset;
        final String wt = workType;
        // The path is built from the filters as they are at call time, so a later filter change
        // cannot alter this request.
        final String path = buildPath(wt, categoryId, status, sort, keyword, PAGE_SIZE, offset);
        io.execute(() -> {
            try {
                JSONObject r = ApiClient.get(path);
                JSONObject data = r.optJSONObject("data");
                JSONArray arr = data != null ? data.optJSONArray("list") : null;
                List<FilterItem> list = parseRows(arr, wt);
                // The server flag wins when present. Otherwise a full page means more.
                final boolean more = data != null && (data.has("has_more")
                        ? data.optBoolean("has_more", false)
                        : list.size() >= PAGE_SIZE);
                // Example: offset 30 and 12 rows with no next_offset give 42. With no data object
                // at all, more is false and the offset stays the same.
                final int respNextOffset = data != null && data.has("next_offset")
                        ? data.optInt("next_offset", offset + list.size())
                        : offset + list.size();
                runOnUiThread(() -> {
                    // Drops the response if a newer request has started or the activity is
                    // finishing.
                    if (isFinishing() || seq != requestSeq) {
                        return;
                    }
                    // A response for offset 0 replaces the list; any other offset appends to it.
                    if (offset == 0) {
                        adapter.setItems(list);
                    } else {
                        adapter.appendItems(list);
                    }
                    nextOffset = respNextOffset;
                    hasMore = more;
                    loading = false;
                    updatePagingHint(false, hasMore, adapter.getItemCount());
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    if (isFinishing() || seq != requestSeq) {
                        return;
                    }
                    // Clears loading so paging can run again, while nextOffset and hasMore stay as
                    // they were.
                    loading = false;
                    // A failed load-more keeps nextOffset and hasMore, so a tap or scroll retries.
                    if (refreshMode) {
                        Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                    updatePagingHint(false, hasMore, adapter.getItemCount());
                });
            }
        });
    }

    /**
     * Shows one of three hint states: loading (spinner and loading text), more available (tap to
     * load more), or no more rows.
     */
    private void updatePagingHint(boolean showLoading, boolean more, int itemCount) {
        if (binding == null) {
            return;
        }
        // With no items the paging hint stays hidden, even while the first page loads.
        if (itemCount <= 0) {
            binding.filterPagingHintContainer.setVisibility(View.GONE);
            binding.filterPagingLoading.setVisibility(View.GONE);
            return;
        }
        binding.filterPagingHintContainer.setVisibility(View.VISIBLE);
        if (showLoading) {
            binding.filterPagingLoading.setVisibility(View.VISIBLE);
            binding.filterPagingHint.setText(R.string.paging_loading_more);
        } else if (more) {
            binding.filterPagingLoading.setVisibility(View.GONE);
            binding.filterPagingHint.setText(R.string.paging_tap_load_more);
        } else {
            binding.filterPagingLoading.setVisibility(View.GONE);
            binding.filterPagingHint.setText(R.string.paging_no_more);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts a running request and drops queued ones; callbacks that still arrive are
        // caught by the isFinishing checks.
        io.shutdownNow();
    }

    /**
     * e.g. "content/works?type=manga&category_id=3&status=serial&order=hot&limit=30&offset=0&q=...";
     * category_id is omitted for 0, status for "all", q for an empty keyword.
     */
    private static String buildPath(@NonNull String workType, long categoryId, @NonNull String status,
                                    @NonNull String sort, @Nullable String keyword, int limit, int offset) {
        // The work type always comes first, since every request sends it.
        StringBuilder path = new StringBuilder("content/works?type=").append(workType);
        if (categoryId > 0) {
            path.append("&category_id=").append(categoryId);
        }
        if (!"all".equals(status)) {
            path.append("&status=").append(status);
        }
        // The sort choice is sent as the order parameter, unchanged.
        path.append("&order=").append(sort);
        path.append("&limit=").append(limit).append("&offset=").append(offset);
        if (keyword != null && !keyword.isEmpty()) {
            // Example: the keyword "one piece" is sent as q=one+piece, since URLEncoder encodes
            // spaces as '+'.
            path.append("&q=").append(urlEncodeQuery(keyword));
        }
        return path.toString();
    }

    private static String urlEncodeQuery(@NonNull String value) {
        try {
            // Every Java platform must support UTF-8; the catch returns the value as-is.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * A null array gives an empty list, and entries that are not JSON objects are skipped. The
     * cover URL is chosen by work type, and any type other than "manga" uses the novel rule.
     */
    private static List<FilterItem> parseRows(@Nullable JSONArray arr, @NonNull String workType) {
        List<FilterItem> list = new ArrayList<>();
        if (arr == null) {
            return list;
        }
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) {
                continue;
            }
            list.add(new FilterItem(
                    o.optLong("id"),
                    o.optString("comic_id"),
                    o.optString("title"),
                    o.optString("description"),
                    o.optString("tags"),
                    "manga".equals(workType) ? MangaCoverUrls.listCover(o) : NovelCoverUrls.listCover(o)
            ));
        }
        return list;
    }

    /**
     * Converts dp to pixels with rounding; for example, density 2.75 turns dp(8) into 22.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * One category label: a server id above 0 and a non-blank name.
     */
    private static final class Category {
        final long id;
        final String name;

        Category(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * One result row. comicId is never null, and only manga navigation uses it.
     */
    private static final class FilterItem {
        final long workId;
        @NonNull
        final String comicId;
        final String title;
        final String desc;
        final String tags;
        final String cover;

        FilterItem(long workId, @Nullable String comicId, String title, String desc, String tags, String cover) {
            this.workId = workId;
            this.comicId = comicId != null ? comicId : "";
            this.title = title;
            this.desc = desc;
            this.tags = tags;
            this.cover = cover;
        }
    }

    private static final class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {
        interface Listener { void onClick(@NonNull FilterItem item); }

        /**
         * appendItems adds to this list in place, so any list given to the constructor or to
         * setItems must allow adding.
         */
        private List<FilterItem> items;
        private Listener listener;

        FilterAdapter(List<FilterItem> items) {
            this.items = items;
        }

        void setItems(List<FilterItem> next) {
            this.items = next != null ? next : new ArrayList<>();
            notifyDataSetChanged();
        }

        /**
         * An empty or null page changes nothing and sends no notification.
         */
        void appendItems(List<FilterItem> next) {
            if (next == null || next.isEmpty()) {
                return;
            }
            // Example: with 30 rows, appending 12 notifies an insert of 12 rows starting at
            // position 30.
            int start = items.size();
            items.addAll(next);
            notifyItemRangeInserted(start, next.size());
        }

        void setListener(Listener listener) {
            this.listener = listener;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemMoreRowBinding b = ItemMoreRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new Holder(b);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            FilterItem item = items.get(position);
            holder.binding.moreItemTitle.setText(item.title);
            holder.binding.moreItemDesc.setText(item.desc);
            holder.binding.moreItemTags.setText(item.tags);
            CoverImageLoader.loadGridCover(holder.binding.moreCover, item.cover);
            // The listener is read when the row is clicked, so a listener set after binding still
            // works; a null listener ignores the click.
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

        /**
         * Holds the inflated row binding, so binding reaches the views without looking them up
         * again.
         */
        static final class Holder extends RecyclerView.ViewHolder {
            final ItemMoreRowBinding binding;

            Holder(@NonNull ItemMoreRowBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
