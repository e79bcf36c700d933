/*
 * Shows a paged, searchable list of works fetched from the API and opens a chapter directory when
 * a row is tapped. Static intent builders put a title, work type and base API path into extras.
 * onCreate reads these and wires the RecyclerView, scroll-triggered paging and a 300 ms debounced
 * search box, then calls refreshAll. loadPage runs requests in order on a single background
 * thread, and the results come back through runOnUiThread, where requestSeq discards any response
 * from a superseded request. nextOffset, loading, hasMore and requestSeq are read and written only
 * on the UI thread.
 */
package com.minolia.mqd.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.minolia.mqd.R;
import com.minolia.mqd.databinding.ActivityMoreListBinding;
import com.minolia.mqd.databinding.ItemMoreRowBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.ui.detail.ChapterDirectoryActivity;
import com.minolia.mqd.util.MangaCoverUrls;
import com.minolia.mqd.util.NovelCoverUrls;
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

/** 查看更多列表页。 */
public class MoreListActivity extends BaseActivity {
    /**
     * This is also the end-of-list test: a page with fewer than 20 rows sets hasMore to false.
     */
    private static final int PAGE_SIZE = 20;
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_WORK_TYPE = "extra_work_type";
    private static final String EXTRA_API_BASE_PATH = "extra_api_base_path";

    private ActivityMoreListBinding binding;
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private Runnable searchDebounceTask;
    private MoreAdapter adapter;
    /**
     * The novel defaults here and in apiBasePath apply when the intent carries no or empty extras.
     */
    private String workType = "novel";
    /** 形如 "content/works?type=novel" 或 "content/works?type=manga&section=featured" */
    private String apiBasePath = "content/works?type=novel";
    private String keyword = "";
    private int nextOffset = 0;
    private boolean loading = false;
    private boolean hasMore = true;
    /** 每次请求递增，忽略过期请求回调。 */
    private int requestSeq = 0;

    /**
     * This is the generic novel list: only the title varies, while work type and path are fixed to
     * novel.
     */
    public static Intent intent(@NonNull Context context, @NonNull String title) {
        Intent i = new Intent(context, MoreListActivity.class);
        i.putExtra(EXTRA_TITLE, title);
        i.putExtra(EXTRA_WORK_TYPE, "novel");
        i.putExtra(EXTRA_API_BASE_PATH, "content/works?type=novel");
        return i;
    }

    /** 漫画·季节新作：`manga` + `featured(season)`。 */
    public static Intent intentMangaSeason(@NonNull Context context) {
        Intent i = new Intent(context, MoreListActivity.class);
        i.putExtra(EXTRA_TITLE, context.getString(R.string.manga_season_new));
        i.putExtra(EXTRA_WORK_TYPE, "manga");
        i.putExtra(EXTRA_API_BASE_PATH, "content/works?type=manga&section=featured&variant=season");
        return i;
    }

    /** 漫画·完结挑选：`manga` + `featured(finished)`。 */
    public static Intent intentMangaFinished(@NonNull Context context) {
        Intent i = new Intent(context, MoreListActivity.class);
        i.putExtra(EXTRA_TITLE, context.getString(R.string.manga_finished_pick));
        i.putExtra(EXTRA_WORK_TYPE, "manga");
        i.putExtra(EXTRA_API_BASE_PATH, "content/works?type=manga&section=featured&variant=finished");
        return i;
    }

    /** 漫画通用：指定 section + variant；section 为空时用 featured。 */
    public static Intent intentMangaSection(
            @NonNull Context context,
            @NonNull String title,
            @Nullable String section,
            @Nullable String variant
    ) {
        Intent i = new Intent(context, MoreListActivity.class);
        i.putExtra(EXTRA_TITLE, title);
        i.putExtra(EXTRA_WORK_TYPE, "manga");
        // Example: section "" and variant null give "content/works?type=manga&section=featured".
        // Variant "season" appends "&variant=season". Values are appended as given.
        StringBuilder path = new StringBuilder("content/works?type=manga&section=")
                .append(section != null && !section.isEmpty() ? section : "featured");
        if (variant != null && !variant.isEmpty()) {
            path.append("&variant=").append(variant);
        }
        i.putExtra(EXTRA_API_BASE_PATH, path.toString());
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMoreListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String wt = getIntent().getStringExtra(EXTRA_WORK_TYPE);
        String bp = getIntent().getStringExtra(EXTRA_API_BASE_PATH);
        // Empty extras keep the field defaults rather than overwriting them.
        if (bp != null && !bp.isEmpty()) {
            apiBasePath = bp;
        }
        if (wt != null && !wt.isEmpty()) {
            workType = wt;
        }
        binding.moreTitle.setText(title != null ? title : "");
        binding.moreBack.setOnClickListener(v -> finish());

        adapter = new MoreAdapter(new ArrayList<>());
        binding.moreList.setLayoutManager(new LinearLayoutManager(this));
        binding.moreList.setAdapter(adapter);
        // Manga rows use the intent overload that also takes comicId. Every other work type,
        // including shortdrama, is opened with "novel".
        adapter.setListener(item -> {
            if ("manga".equals(workType)) {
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
        binding.moreList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls and layout passes with no vertical movement never trigger paging.
                if (dy <= 0) {
                    return;
                }
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (!(lm instanceof LinearLayoutManager)) {
                    return;
                }
                int lastVisible = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
                int total = adapter.getItemCount();
                // The next page is requested when one of the last two rows is visible. With 20
                // rows, lastVisible 18 meets total - 2 = 18. The loading and hasMore flags stop
                // repeated calls while a request is pending or after the last page.
                if (!loading && hasMore && total > 0 && lastVisible >= total - 2) {
                    loadPage(false);
                }
            }
        });
        binding.moreSearch.addTextChangedListener(new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // keyword changes at once, but the list refreshes only after 300 ms without
                // typing. Each keystroke cancels the pending task, so typing "abc" quickly
                // triggers one refresh.
                keyword = s == null ? "" : s.toString().trim();
                if (searchDebounceTask != null) {
                    binding.moreSearch.removeCallbacks(searchDebounceTask);
                }
                searchDebounceTask = MoreListActivity.this::refreshAll;
                binding.moreSearch.postDelayed(searchDebounceTask, 300);
            }
            @Override public void afterTextChanged(android.text.Editable s) {}
        });
        refreshAll();
    }

    private void refreshAll() {
        nextOffset = 0;
        hasMore = true;
        // A request still in flight is superseded; its callback is dropped via requestSeq.
        loading = false;
        // Clearing the items drops the count to 0, which makes updatePagingHint hide the hint
        // until rows arrive.
        adapter.setItems(new ArrayList<>());
        updatePagingHint(false, false, 0);
        // refreshMode true is the only case in which a failure shows a toast. Scroll-triggered
        // loads fail silently.
        loadPage(true);
    }

    private void loadPage(boolean refreshMode) {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        // On a first page the adapter is empty, so this hides the hint instead of showing the
        // loading row.
        updatePagingHint(true, hasMore, adapter != null ? adapter.getItemCount() : 0);
        // Incrementing here invalidates every earlier request. Only the callback whose seq still
        // equals requestSeq may touch the list.
        final int seq = ++requestSeq;
        // offset and wt are captured now, so the background work and its callback use the values
        // from request time even if fields change meanwhile.
        final int offset = nextOffset;
        final String wt = workType;
        String path = buildPath(apiBasePath, keyword, PAGE_SIZE, offset);
        io.execute(() -> {
            try {
                JSONObject r = ApiClient.get(path);
                // A response with no data object yields a null array, which parseRows turns into
                // an empty list, and hasMore then becomes false.
                JSONArray arr = r.optJSONObject("data") != null
                        ? r.optJSONObject("data").optJSONArray("list")
                        : null;
                List<MoreItem> list = parseRows(arr, wt);
                runOnUiThread(() -> {
                    // Results from a request replaced by refreshAll, or arriving after the screen
                    // is closing, are dropped without touching state.
                    if (isFinishing() || seq != requestSeq) {
                        return;
                    }
                    // offset 0 means a fresh first page that replaces the list. Any other offset
                    // appends.
                    if (offset == 0) {
                        adapter.setItems(list);
                    } else {
                        adapter.appendItems(list);
                    }
                    // Example: offset 20 with 20 rows gives nextOffset 40 and hasMore true. Offset
                    // 20 with 7 rows gives nextOffset 27 and hasMore false, ending paging.
                    nextOffset = offset + list.size();
                    hasMore = list.size() >= PAGE_SIZE;
                    loading = false;
                    updatePagingHint(false, hasMore, adapter.getItemCount());
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    if (isFinishing() || seq != requestSeq) {
                        return;
                    }
                    loading = false;
                    if (refreshMode) {
                        Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                    updatePagingHint(false, hasMore, adapter != null ? adapter.getItemCount() : 0);
                });
            }
        });
    }

    /**
     * There are four states: no items hides everything, loading shows spinner and text, no more
     * pages shows the text only, and otherwise the hint is hidden.
     */
    private void updatePagingHint(boolean showLoading, boolean more, int itemCount) {
        if (binding == null) {
            return;
        }
        if (itemCount <= 0) {
            binding.morePagingHintContainer.setVisibility(View.GONE);
            binding.morePagingLoading.setVisibility(View.GONE);
            return;
        }
        if (showLoading) {
            binding.morePagingHintContainer.setVisibility(View.VISIBLE);
            binding.morePagingLoading.setVisibility(View.VISIBLE);
            binding.morePagingHint.setText(R.string.paging_loading_more);
        } else if (!more) {
            binding.morePagingHintContainer.setVisibility(View.VISIBLE);
            binding.morePagingLoading.setVisibility(View.GONE);
            binding.morePagingHint.setText(R.string.paging_no_more);
        } else {
            binding.morePagingHintContainer.setVisibility(View.GONE);
            binding.morePagingLoading.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending search refresh is removed so refreshAll cannot run after the activity is
        // destroyed.
        if (searchDebounceTask != null) {
            binding.moreSearch.removeCallbacks(searchDebounceTask);
            searchDebounceTask = null;
        }
        // shutdownNow attempts to interrupt a running request. Callbacks that still arrive are
        // dropped by their isFinishing check.
        io.shutdownNow();
    }

    private static List<MoreItem> parseRows(@Nullable JSONArray arr, @Nullable String workType) {
        List<MoreItem> list = new ArrayList<>();
        if (arr == null) {
            return list;
        }
        // A null work type is treated as novel.
        String wt = workType != null ? workType : "novel";
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) {
                continue;
            }
            String cover;
            // Manga, shortdrama and novel take their cover from type-specific helpers, while any
            // other type reads cover_url directly.
            if ("manga".equals(wt)) {
                cover = MangaCoverUrls.listCover(o);
            } else if ("shortdrama".equals(wt)) {
                cover = ShortDramaCoverUrls.listCover(o);
            } else if ("novel".equals(wt)) {
                cover = NovelCoverUrls.listCover(o);
            } else {
                cover = o.optString("cover_url");
            }
            // org.json's optLong gives 0 and optString gives "" for missing keys, so a row with
            // only a title still builds a MoreItem.
            list.add(new MoreItem(
                    o.optLong("id"),
                    o.optString("comic_id"),
                    o.optString("title"),
                    o.optString("description"),
                    o.optString("tags"),
                    cover
            ));
        }
        return list;
    }

    private static String buildPath(@Nullable String basePath, @Nullable String keywordRaw, int limit, int offset) {
        // Example: base "content/works?type=manga&section=featured", offset 40 and keyword "a b"
        // give "content/works?type=manga&section=featured&limit=20&offset=40&q=a+b". A base
        // without "?" gets one, and a base ending in "?" or "&" gets no extra separator.
        StringBuilder path = new StringBuilder(basePath == null || basePath.isEmpty() ? "content/works?type=novel" : basePath);
        if (!path.toString().contains("?")) {
            path.append('?');
        } else if (!path.toString().endsWith("?") && !path.toString().endsWith("&")) {
            path.append('&');
        }
        path.append("limit=").append(limit).append("&offset=").append(offset);
        String kw = keywordRaw != null ? keywordRaw : "";
        if (!kw.isEmpty()) {
            path.append("&q=").append(urlEncodeQuery(kw));
        }
        return path.toString();
    }

    private static String urlEncodeQuery(@NonNull String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch returns the raw
            // value only in theory.
            return value;
        }
    }

    /**
     * Holds the current rows and renders each through ItemMoreRowBinding. Row taps are forwarded
     * to the listener set by the activity.
     */
    private static final class MoreAdapter extends RecyclerView.Adapter<MoreAdapter.Holder> {
        interface Listener { void onClick(@NonNull MoreItem item); }

        private List<MoreItem> items;
        private Listener listener;

        MoreAdapter(List<MoreItem> items) {
            this.items = items;
        }

        void setItems(List<MoreItem> next) {
            // The given list itself is kept, not a copy, so appendItems later grows that same
            // object. It must be mutable, which the ArrayLists from parseRows and refreshAll are.
            this.items = next != null ? next : new ArrayList<>();
            notifyDataSetChanged();
        }

        void appendItems(List<MoreItem> next) {
            // An empty page changes nothing and sends no notification.
            if (next == null || next.isEmpty()) {
                return;
            }
            int start = items.size();
            items.addAll(next);
            // Example: 20 existing rows plus 20 new ones notify an insert of 20 items starting at
            // position 20, so existing rows are not rebound.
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
            MoreItem item = items.get(position);
            holder.binding.moreItemTitle.setText(item.title);
            holder.binding.moreItemDesc.setText(item.desc);
            holder.binding.moreItemTags.setText(item.tags);
            Glide.with(holder.itemView.getContext()).load(item.cover).centerCrop().into(holder.binding.moreCover);
            // The listener is read at click time, so the listener set in onCreate applies to rows
            // bound before or after it was set.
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

    /**
     * Immutable row data parsed from one list entry. comicId is normalized to "" because the manga
     * tap path passes it on.
     */
    private static final class MoreItem {
        final long workId;
        @NonNull
        final String comicId;
        final String title;
        final String desc;
        final String tags;
        final String cover;

        MoreItem(long workId, @Nullable String comicId, String title, String desc, String tags, String cover) {
            this.workId = workId;
            this.comicId = comicId != null ? comicId : "";
            this.title = title;
            this.desc = desc;
            this.tags = tags;
            this.cover = cover;
        }
    }
}
