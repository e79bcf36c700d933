/*
 * Runs the results screen for one keyword and scope taken from the intent. It shows the keyword as
 * the title and runs a single search request on a background thread. It then fills a two-column
 * grid through HotSearchAdapter, with a fixed cover frame size and ranks numbered by position. The
 * bottom banner uses the same once-only, SDK-polling request as the search entry screen.
 */
package com.minolia.mqd.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;

import com.minolia.mqd.R;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.databinding.ActivitySearchResultBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.ui.detail.ChapterDirectoryActivity;
import com.minolia.mqd.ui.widget.GridSpacingDecoration;
import com.minolia.mqd.util.MangaCoverUrls;
import com.minolia.mqd.util.Toast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity {

    public static final String EXTRA_KEYWORD = "extra_keyword";
    /**
     * Same key string as SearchActivity.EXTRA_WORK_TYPE, so either constant reads the scope.
     */
    public static final String EXTRA_WORK_TYPE = "extra_work_type";

    private ActivitySearchResultBinding binding;
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private String scope;
    /**
     * 32 polls at 300 ms each give up after about 9.6 s if the SDK has not started.
     */
    private static final int MAX_SEARCH_RESULT_BANNER_SDK_WAIT = 32;
    /**
     * Loaded is set after any finished attempt, failures included, so at most one banner is
     * requested per instance.
     */
    private boolean searchResultBannerAdLoaded;
    private boolean searchResultBannerAdLoading;
    private int searchResultBannerSdkWaitAttempts;
    private final Runnable searchResultBannerSdkRetryRunnable = this::tryShowSearchResultBannerAd;

    public static Intent intent(Context context, String keyword, String workType) {
        Intent i = new Intent(context, SearchResultActivity.class);
        i.putExtra(EXTRA_KEYWORD, keyword);
        i.putExtra(EXTRA_WORK_TYPE, workType);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySearchResultBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        scope = getIntent().getStringExtra(EXTRA_WORK_TYPE);
        if (scope == null || scope.isEmpty()) {
            scope = SearchActivity.SCOPE_NOVEL;
        }
        String kw = getIntent().getStringExtra(EXTRA_KEYWORD);
        // Null becomes empty, so the later checks need only isEmpty.
        if (kw == null || kw.isEmpty()) {
            kw = "";
        }
        // With no keyword, the header shows the generic search title instead.
        binding.searchResultKeyword.setText(kw.isEmpty() ? getString(R.string.search_title) : kw);
        binding.searchResultBack.setOnClickListener(v -> finish());

        GroMoreAds.applyStandardBottomBannerInsets(this, binding.searchResultBannerAdContainer);
        tryShowSearchResultBannerAd();

        // Unlike the hot list, every result card gets the same cover frame size, read from
        // dimension resources in pixels.
        int cw = getResources().getDimensionPixelSize(R.dimen.search_result_cover_width);
        int ch = getResources().getDimensionPixelSize(R.dimen.search_result_cover_height);
        HotSearchAdapter adapter = new HotSearchAdapter(cw, ch);
        binding.searchResultList.setLayoutManager(new GridLayoutManager(this, 2));
        int spacingPx = (int) (8 * getResources().getDisplayMetrics().density);
        binding.searchResultList.addItemDecoration(new GridSpacingDecoration(2, spacingPx));
        binding.searchResultList.setAdapter(adapter);
        adapter.setOnItemClickListener(item -> {
            // Results lacking an id get 0 from optLong and are shown but not opened.
            if (item.workId <= 0) {
                return;
            }
            if (SearchActivity.SCOPE_MANGA.equals(scope)) {
                ChapterDirectoryActivity.start(
                        this,
                        ChapterDirectoryActivity.intent(
                                this,
                                item.workId,
                                SearchActivity.SCOPE_MANGA,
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
                                SearchActivity.SCOPE_NOVEL,
                                item.title != null ? item.title : "",
                                getString(R.string.chapter_directory_title),
                                item.coverUrl != null ? item.coverUrl : ""));
            }
        });

        // Without a keyword no request is made and the grid stays empty. The banner and click
        // handler are set up before this point, so they still work.
        if (kw.isEmpty()) {
            return;
        }
        // kw is reassigned above and so is not effectively final, which means the lambda needs
        // this copy.
        final String kwFinal = kw;
        io.execute(() -> {
            try {
                // Form-encodes as UTF-8 so spaces and non-ASCII keywords survive in the query; for
                // example, "a b" becomes "a+b".
                String enc = URLEncoder.encode(kwFinal, StandardCharsets.UTF_8.name());
                // Sends the scope string unchanged, unlike the hot list, which maps it to manga or
                // novel.
                JSONObject r = ApiClient.get("content/search?q=" + enc + "&type=" + scope);
                JSONArray list =
                        r.optJSONObject("data") != null ? r.optJSONObject("data").optJSONArray("list") : null;
                List<HotSearchAdapter.Item> rows = new ArrayList<>();
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject o = list.optJSONObject(i);
                        if (o == null) {
                            continue;
                        }
                        rows.add(new HotSearchAdapter.Item(
                                o.optLong("id"),
                                o.optString("comic_id"),
                                String.format(Locale.CHINA, "%02d", i + 1),
                                o.optString("title"),
                                o.optString("tags"),
                                MangaCoverUrls.listCover(o)));
                    }
                }
                // Rows are built on the worker thread, but the adapter is updated only on the UI
                // thread.
                runOnUiThread(() -> adapter.setItems(rows));
            } catch (Exception e) {
                // Any failure in encoding, the request or parsing shows a short toast and leaves
                // the grid empty.
                runOnUiThread(() -> Toast.makeText(SearchResultActivity.this, "搜索失败", Toast.LENGTH_SHORT).show());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        tryShowSearchResultBannerAd();
    }

    private void tryShowSearchResultBannerAd() {
        if (binding == null || isFinishing() || searchResultBannerAdLoaded || searchResultBannerAdLoading) {
            return;
        }
        if (!GroMoreAds.isSdkStarted()) {
            if (searchResultBannerSdkWaitAttempts < MAX_SEARCH_RESULT_BANNER_SDK_WAIT) {
                // Each poll queues one retry 300 ms later. Removing first keeps a single retry
                // pending even when onResume also calls in.
                searchResultBannerSdkWaitAttempts++;
                binding.searchResultBannerAdContainer.removeCallbacks(searchResultBannerSdkRetryRunnable);
                binding.searchResultBannerAdContainer.postDelayed(searchResultBannerSdkRetryRunnable, 300L);
            }
            return;
        }
        searchResultBannerSdkWaitAttempts = 0;
        binding.searchResultBannerAdContainer.removeCallbacks(searchResultBannerSdkRetryRunnable);
        searchResultBannerAdLoading = true;
        GroMoreAds.loadBanner(this, binding.searchResultBannerAdContainer, new GroMoreAds.SimpleAdCallback() {
            @Override
            public void onLoadFail(int code, String message) {
                runOnUiThread(SearchResultActivity.this::finishSearchResultBannerAttempt);
            }

            @Override
            public void onRenderFail(String message) {
                runOnUiThread(SearchResultActivity.this::finishSearchResultBannerAttempt);
            }

            @Override
            public void onShown() {
                runOnUiThread(() -> {
                    // Finishes only while still marked loading, so it does nothing after the
                    // attempt has already ended.
                    if (searchResultBannerAdLoading) {
                        finishSearchResultBannerAttempt();
                    }
                });
            }

            @Override
            public void onBannerViewReady() {
                runOnUiThread(SearchResultActivity.this::finishSearchResultBannerAttempt);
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
     * Marks the single attempt done whatever its outcome, so no later request is made.
     */
    private void finishSearchResultBannerAttempt() {
        searchResultBannerAdLoading = false;
        searchResultBannerAdLoaded = true;
    }

    @Override
    protected void onDestroy() {
        if (binding != null) {
            // The pending retry is removed so it cannot run after destruction.
            binding.searchResultBannerAdContainer.removeCallbacks(searchResultBannerSdkRetryRunnable);
        }
        super.onDestroy();
        // shutdownNow interrupts the search task if it is still running.
        io.shutdownNow();
    }
}
