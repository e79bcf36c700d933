/*
 * Runs the search entry screen for a single scope, which is novel unless the intent says
 * otherwise. It shows stored history as chips, loads a short hot list into a two-column grid, and
 * opens SearchResultActivity for a typed or tapped keyword. History is read and written through
 * AppPreferences under the scope string, and the chips are rebuilt on create, on resume and after
 * each change. The hot list is fetched on one background thread and handed to the adapter on the
 * UI thread. A bottom banner is requested once the ad SDK reports it has started, by polling
 * through a posted runnable that onDestroy removes.
 */
package com.minolia.mqd.ui.search;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.chip.Chip;
import com.minolia.mqd.R;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.databinding.ActivitySearchBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.ui.detail.ChapterDirectoryActivity;
import com.minolia.mqd.ui.widget.GridSpacingDecoration;
import com.minolia.mqd.util.MangaCoverUrls;
import com.minolia.mqd.util.NovelCoverUrls;
import com.minolia.mqd.util.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索入口：历史 / 热门 → {@link SearchResultActivity}。小说与漫画通过启动参数 {@link #EXTRA_WORK_TYPE} 区分。
 */
public class SearchActivity extends BaseActivity {

    /**
     * Carries SCOPE_NOVEL or SCOPE_MANGA. It has the same key string as
     * SearchResultActivity.EXTRA_WORK_TYPE, so the scope passes straight through to the results
     * screen.
     */
    public static final String EXTRA_WORK_TYPE = "extra_work_type";
    public static final String SCOPE_NOVEL = "novel";
    public static final String SCOPE_MANGA = "manga";

    private ActivitySearchBinding binding;
    private AppPreferences prefs;
    private String scope;
    /**
     * A single worker thread keeps the hot-list request off the UI thread, and shutdownNow in
     * onDestroy interrupts it.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    /** GroMore 需 {@link GroMoreAds#isSdkStarted()} 后再拉 Banner；每 300ms 重试，最多等待约 9.6s。 */
    private static final int MAX_SEARCH_BANNER_SDK_WAIT = 32;
    /**
     * Loaded becomes true after any finished attempt, failures included, so this instance requests
     * at most one banner. Loading blocks a second request while one is pending.
     */
    private boolean searchBannerAdLoaded;
    private boolean searchBannerAdLoading;
    /**
     * Counts polls while the SDK is not started and is reset only once it has started. After 32
     * polls, further onResume calls return without polling again.
     */
    private int searchBannerSdkWaitAttempts;
    /**
     * Kept as a single instance so removeCallbacks can cancel the pending retry, both before a new
     * one is posted and in onDestroy.
     */
    private final Runnable searchBannerSdkRetryRunnable = this::tryShowSearchBannerAd;

    public static Intent intent(Context context, String workType) {
        Intent i = new Intent(context, SearchActivity.class);
        i.putExtra(EXTRA_WORK_TYPE, workType);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySearchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        prefs = new AppPreferences(this);
        scope = getIntent().getStringExtra(EXTRA_WORK_TYPE);
        // A missing or empty extra falls back to novel. Any other non-manga value is treated as
        // novel by the click and hot-list code, but the raw string is still used as the history
        // key and passed on to results.
        if (scope == null || scope.isEmpty()) {
            scope = SCOPE_NOVEL;
        }

        binding.searchCancel.setOnClickListener(v -> finish());
        // Only the keyboard's search action submits. Other actions return false, so their default
        // handling stays.
        binding.searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                submitSearch();
                return true;
            }
            return false;
        });
        binding.searchHistoryClear.setOnClickListener(v -> {
            prefs.clearSearchHistory(scope);
            refreshHistoryChips();
        });

        refreshHistoryChips();

        HotSearchAdapter hotAdapter = new HotSearchAdapter();
        binding.searchHotList.setLayoutManager(new GridLayoutManager(this, 2));
        // Converts 8 dp to pixels and truncates; for example, density 2.75 gives 22 px.
        int spacingPx = (int) (8 * getResources().getDisplayMetrics().density);
        binding.searchHotList.addItemDecoration(new GridSpacingDecoration(2, spacingPx));
        binding.searchHotList.setAdapter(hotAdapter);
        hotAdapter.setOnItemClickListener(item -> {
            // optLong yields 0 when a row lacks work_id, so such cards are shown but open nothing.
            if (item.workId <= 0) {
                return;
            }
            // The manga directory also needs the comic id, while novels use the overload without
            // it.
            if (SCOPE_MANGA.equals(scope)) {
                ChapterDirectoryActivity.start(
                        this,
                        ChapterDirectoryActivity.intent(
                                this,
                                item.workId,
                                SCOPE_MANGA,
                                item.comicId,
                                item.title != null ? item.title : "",
                                getString(R.string.chapter_directory_title),
                                item.coverUrl != null ? item.coverUrl : ""));
            } else {
                ChapterDirectoryActivity.start(
                        this,
                        ChapterDirectoryActivity.intent(
                                this,
                                item.workId,
                                SCOPE_NOVEL,
                                item.title != null ? item.title : "",
                                getString(R.string.chapter_directory_title),
                                item.coverUrl != null ? item.coverUrl : ""));
            }
        });
        GroMoreAds.applyStandardBottomBannerInsets(this, binding.searchBannerAdContainer);
        tryShowSearchBannerAd();

        // The adapter is passed to the task rather than stored, so the background load fills
        // exactly the one attached to the grid.
        io.execute(() -> loadHotSearch(hotAdapter));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on return so the chips match whatever history is stored when this screen comes
        // back to the front.
        refreshHistoryChips();
        tryShowSearchBannerAd();
    }

    /** 轮询等待 GroMore 初始化完成后加载底部 Banner。 */
    private void tryShowSearchBannerAd() {
        // Guards against requesting once the activity is finishing, after the single attempt has
        // completed, or while it is still pending.
        if (binding == null || isFinishing() || searchBannerAdLoaded || searchBannerAdLoading) {
            return;
        }
        if (!GroMoreAds.isSdkStarted()) {
            // Each poll posts one retry 300 ms later. Removing first keeps at most one retry
            // queued, even when onResume calls in between.
            if (searchBannerSdkWaitAttempts < MAX_SEARCH_BANNER_SDK_WAIT) {
                searchBannerSdkWaitAttempts++;
                binding.searchBannerAdContainer.removeCallbacks(searchBannerSdkRetryRunnable);
                binding.searchBannerAdContainer.postDelayed(searchBannerSdkRetryRunnable, 300L);
            }
            return;
        }
        // Reached once the SDK has started, so any queued retry is dropped before the single
        // banner request begins.
        searchBannerSdkWaitAttempts = 0;
        binding.searchBannerAdContainer.removeCallbacks(searchBannerSdkRetryRunnable);
        searchBannerAdLoading = true;
        GroMoreAds.loadBanner(this, binding.searchBannerAdContainer, new GroMoreAds.SimpleAdCallback() {
            @Override
            public void onLoadFail(int code, String message) {
                // Flag changes are posted to the UI thread so they stay in step with the reads in
                // tryShowSearchBannerAd.
                runOnUiThread(SearchActivity.this::finishSearchBannerAttempt);
            }

            @Override
            public void onRenderFail(String message) {
                runOnUiThread(SearchActivity.this::finishSearchBannerAttempt);
            }

            @Override
            public void onShown() {
                runOnUiThread(() -> {
                    // Finishes only while the attempt is still marked loading, so it does nothing
                    // after an earlier ready or failure callback has ended it.
                    if (searchBannerAdLoading) {
                        finishSearchBannerAttempt();
                    }
                });
            }

            @Override
            public void onBannerViewReady() {
                runOnUiThread(SearchActivity.this::finishSearchBannerAttempt);
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onClosed() {
            }
        });
    }

    /**
     * Ends the attempt whatever its outcome, so the guard at the top of tryShowSearchBannerAd
     * stops any later request.
     */
    private void finishSearchBannerAttempt() {
        searchBannerAdLoading = false;
        searchBannerAdLoaded = true;
    }

    private void loadHotSearch(HotSearchAdapter hotAdapter) {
        try {
            // Any scope other than manga requests the novel list. The limit of 6 asks for at most
            // three rows of two cards.
            String t = SCOPE_MANGA.equals(scope) ? "manga" : "novel";
            JSONObject r = ApiClient.get("content/hot_search?type=" + t + "&limit=6");
            JSONArray list =
                    r.optJSONObject("data") != null ? r.optJSONObject("data").optJSONArray("list") : null;
            List<HotSearchAdapter.Item> rows = new ArrayList<>();
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.optJSONObject(i);
                    // Entries that are not JSON objects are skipped.
                    if (o == null) {
                        continue;
                    }
                    rows.add(new HotSearchAdapter.Item(
                            o.optLong("work_id"),
                            o.optString("comic_id"),
                            o.optString("rank"),
                            o.optString("title"),
                            o.optString("tags"),
                            SCOPE_MANGA.equals(scope)
                                    ? MangaCoverUrls.listCover(o)
                                    : NovelCoverUrls.listCover(o)));
                }
            }
            // The adapter's list is changed only on the UI thread.
            runOnUiThread(() -> hotAdapter.setItems(rows));
        } catch (Exception e) {
            // Any exception from the request or parsing ends in a short toast, and the grid keeps
            // what it already shows.
            runOnUiThread(() -> Toast.makeText(SearchActivity.this, "热门加载失败", Toast.LENGTH_SHORT).show());
        }
    }

    /** 描边 {@link Chip} + 删除叉，用于搜索历史。 */
    private void refreshHistoryChips() {
        // Chips are rebuilt from scratch on every call, so a removed entry leaves no stale chip
        // behind.
        binding.searchHistoryChips.removeAllViews();
        List<String> hist = prefs.getSearchHistory(scope);
        float strokePx =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics());
        int strokeColor = ContextCompat.getColor(this, R.color.manqu_divider);
        ColorStateList stroke = ColorStateList.valueOf(strokeColor);
        ColorStateList chipBg =
                ColorStateList.valueOf(ContextCompat.getColor(this, R.color.manqu_bg_white));
        int textColor = ContextCompat.getColor(this, R.color.manqu_text_primary);
        int iconTint = ContextCompat.getColor(this, R.color.manqu_text_hint);
        // The dimension is already in pixels, which is why setTextSize is given COMPLEX_UNIT_PX so
        // the size is not scaled twice.
        float textSizePx = getResources().getDimension(R.dimen.manqu_type_caption_1);
        for (String h : hist) {
            Chip chip = new Chip(this);
            chip.setText(h);
            chip.setCheckable(false);
            chip.setClickable(true);
            chip.setCloseIconVisible(true);
            chip.setCloseIconTint(ColorStateList.valueOf(iconTint));
            chip.setChipBackgroundColor(chipBg);
            chip.setChipStrokeWidth(strokePx);
            chip.setChipStrokeColor(stroke);
            chip.setTextColor(textColor);
            chip.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSizePx);
            // Drops the extra padding that enlarges each chip to the minimum touch size, which
            // keeps the chip group compact.
            chip.setEnsureMinTouchTargetSize(false);
            // Each chip captures its own keyword h, both for opening results and for removing just
            // that entry.
            chip.setOnClickListener(v -> openResult(h));
            chip.setOnCloseIconClickListener(v -> {
                prefs.removeSearchHistoryItem(scope, h);
                refreshHistoryChips();
            });
            binding.searchHistoryChips.addView(chip);
        }
        // The clear button is visible only while there is some history to clear.
        binding.searchHistoryClear.setVisibility(hist.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void submitSearch() {
        // The text is trimmed, so input that is only whitespace counts as empty and is rejected
        // with a toast.
        String q =
                binding.searchInput.getText() != null ? binding.searchInput.getText().toString().trim() : "";
        if (q.isEmpty()) {
            Toast.makeText(this, "请输入关键词", Toast.LENGTH_SHORT).show();
            return;
        }
        // The keyword is stored and the chips refreshed before results open, so the new chip is
        // already there on return.
        prefs.addSearchHistory(scope, q);
        refreshHistoryChips();
        openResult(q);
    }

    private void openResult(String keyword) {
        // The scope is passed unchanged, so results search the same type and the banner state
        // there starts fresh.
        startActivity(SearchResultActivity.intent(this, keyword, scope));
    }

    @Override
    protected void onDestroy() {
        // The queued SDK retry is removed so it cannot run after destruction.
        if (binding != null) {
            binding.searchBannerAdContainer.removeCallbacks(searchBannerSdkRetryRunnable);
        }
        super.onDestroy();
        io.shutdownNow();
    }
}
