/*
 * Shows the signed-in user's history for one of three content kinds picked by tabs. Creation and
 * every tab change call load(), which maps the selected tab to a request type, fetches on a single
 * background thread, turns each JSON entry into a HistoryAdapter.Item with a cover chosen by its
 * work type, and posts the rows to the adapter on the UI thread. When nothing comes back, one
 * placeholder row is shown instead. Tapping a real row opens the chapter directory for novels and
 * manga, or plays a short drama through ContentVipAdGate from an episode number parsed out of the
 * chapter title. A bottom banner ad is tried, and the list's bottom padding follows the banner's
 * height.
 */
package com.minolia.mqd.ui.history;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.tabs.TabLayout;
import com.minolia.mqd.R;
import com.minolia.mqd.ads.ContentVipAdGate;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.databinding.ActivityHistoryBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.ui.detail.ChapterDirectoryActivity;
import com.minolia.mqd.ui.main.vod.VodPlayActivity;
import com.minolia.mqd.util.MangaCoverUrls;
import com.minolia.mqd.util.NovelCoverUrls;
import com.minolia.mqd.util.ShortDramaCoverUrls;
import com.minolia.mqd.util.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/** 历史记录：漫画 / 小说 / 短剧切换 + 列表，列表为空时显示占位。 */
public class HistoryActivity extends BaseActivity {

    private ActivityHistoryBinding binding;
    /**
     * One adapter for the activity's lifetime; load() replaces its rows rather than creating a new
     * adapter.
     */
    private final HistoryAdapter adapter = new HistoryAdapter();
    /**
     * A single thread runs history requests one at a time in submission order; it is shut down in
     * onDestroy.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    /**
     * Guards banner loading so onCreate and repeated onResume calls never start a second request
     * while one is pending or after one has finished.
     */
    private boolean historyBannerAdLoading;
    /**
     * Set after a load failure too, so a banner that failed is not retried for this activity
     * instance.
     */
    private boolean historyBannerAdLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityHistoryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.historyBack.setOnClickListener(v -> finish());
        GroMoreAds.applyStandardBottomBannerInsets(this, binding.historyBannerAdContainer);
        // If the ad SDK has not started yet, no flags are set, so the onResume call gets another
        // chance.
        tryShowHistoryBannerAd();

        // TabLayout selects the first tab added to an empty layout, so manga is selected before
        // the listener exists and no tab callback fires here.
        binding.historyTabs.addTab(binding.historyTabs.newTab().setText(R.string.nav_manga));
        binding.historyTabs.addTab(binding.historyTabs.newTab().setText(R.string.nav_novel));
        binding.historyTabs.addTab(binding.historyTabs.newTab().setText(R.string.nav_short));
        // Only a real selection change reloads; tapping the already selected tab does nothing.
        binding.historyTabs.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        load();
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {}

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {}
                });

        binding.historyList.setLayoutManager(new LinearLayoutManager(this));
        binding.historyList.setAdapter(adapter);
        // Lets rows scroll through the bottom padding, so the padding only reserves space after
        // the last row for the banner.
        binding.historyList.setClipToPadding(false);
        applyHistoryListBottomInsetForFloatingBanner();
        adapter.setOnItemClickListener(
                item -> {
                    // Placeholder rows carry workId 0 and must not open anything.
                    if (item.workId <= 0) return;
                    if ("novel".equals(item.workType)) {
                        ChapterDirectoryActivity.start(
                                this,
                                ChapterDirectoryActivity.intent(
                                        this,
                                        item.workId,
                                        "novel",
                                        item.title != null ? item.title : "",
                                        getString(R.string.chapter_directory_title),
                                        item.coverUrl != null ? item.coverUrl : ""));
                    } else if ("shortdrama".equals(item.workType)) {
                        // 从章节标题中的数字推出起始集数
                        final int startEp = parseStartEpisodeNo(item.chapter);
                        ContentVipAdGate.runAfterFullScreenUnlessShortDramaVip(
                                this,
                                false,
                                () ->
                                        startActivity(
                                                VodPlayActivity.intent(
                                                        this,
                                                        item.workId,
                                                        item.title != null ? item.title : "",
                                                        "",
                                                        startEp)));
                    } else {
                        // Manga and any unrecognised work type both open the directory in manga
                        // mode.
                        ChapterDirectoryActivity.start(
                                this,
                                ChapterDirectoryActivity.intent(
                                        this,
                                        item.workId,
                                        "manga",
                                        item.title != null ? item.title : "",
                                        getString(R.string.chapter_directory_title),
                                        item.coverUrl != null ? item.coverUrl : ""));
                    }
                });
        // Needed because the first tab was selected before the listener was attached, so no tab
        // event will trigger the first load.
        load();
    }

    /** 列表底部 padding 随 Banner 高度增加，避免与固定底部 Banner 重叠 */
    private void applyHistoryListBottomInsetForFloatingBanner() {
        // Captured once so each layout pass adds the banner height to the original padding instead
        // of stacking it on earlier results.
        final int baseBottom = binding.historyList.getPaddingBottom();
        binding.historyBannerAdContainer.addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    // A hidden or gone banner adds nothing; for example, a base of 16 px and a
                    // visible 150 px banner give 166 px of bottom padding.
                    final int extra = (v.getVisibility() == View.VISIBLE) ? v.getHeight() : 0;
                    binding.historyList.setPadding(
                            binding.historyList.getPaddingLeft(),
                            binding.historyList.getPaddingTop(),
                            binding.historyList.getPaddingRight(),
                            baseBottom + extra);
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad SDK may have started since the last bind, so the adapter may now need its feed
        // footer.
        adapter.refreshFeedFooterIfSdkReady();
        tryShowHistoryBannerAd();
    }

    private void tryShowHistoryBannerAd() {
        if (binding == null) return;
        if (historyBannerAdLoaded || historyBannerAdLoading) return;
        // Returns before setting the loading flag, leaving the attempt open for a later onResume.
        if (!GroMoreAds.isSdkStarted()) return;
        historyBannerAdLoading = true;
        GroMoreAds.loadBanner(
                this,
                binding.historyBannerAdContainer,
                new GroMoreAds.SimpleAdCallback() {
                    @Override
                    public void onLoadFail(int code, String message) {
                        // Ad callbacks may arrive off the main thread, so flag updates are posted
                        // to the UI thread.
                        runOnUiThread(HistoryActivity.this::finishHistoryBannerAttempt);
                    }

                    @Override
                    public void onRenderFail(String message) {
                        runOnUiThread(HistoryActivity.this::finishHistoryBannerAttempt);
                    }

                    @Override
                    public void onShown() {}

                    @Override
                    public void onBannerViewReady() {
                        runOnUiThread(
                                () -> {
                                    finishHistoryBannerAttempt();
                                    // Forces a layout pass so the layout-change listener
                                    // recomputes the list padding with the new banner height.
                                    binding.historyBannerAdContainer.requestLayout();
                                });
                    }

                    @Override
                    public void onClick() {}

                    @Override
                    public void onClosed() {}
                });
    }

    /**
     * Marks the attempt complete whether it succeeded or failed, which ends all further attempts.
     */
    private void finishHistoryBannerAttempt() {
        historyBannerAdLoading = false;
        historyBannerAdLoaded = true;
    }

    private void load() {
        AppPreferences prefs = new AppPreferences(this);
        // Without a token no request is made; the list is emptied instead of showing the
        // placeholder row.
        if (TextUtils.isEmpty(prefs.getToken())) {
            Toast.makeText(this, R.string.history_login_required, Toast.LENGTH_SHORT).show();
            adapter.setItems(Collections.emptyList());
            return;
        }
        final int pos = binding.historyTabs.getSelectedTabPosition();
        // Tab 0 maps to manga and tab 1 to novel; any other position, including -1 when no tab is
        // selected, maps to shortdrama.
        final String type = pos == 0 ? "manga" : (pos == 1 ? "novel" : "shortdrama");
        io.execute(
                () -> {
                    try {
                        JSONObject root = ApiClient.get("user/history?type=" + type);
                        // A missing data object or list is not an error; it yields an empty row
                        // list and so the placeholder.
                        JSONArray list =
                                root.optJSONObject("data") != null
                                        ? root.optJSONObject("data").optJSONArray("list")
                                        : null;
                        List<HistoryAdapter.Item> rows = new ArrayList<>();
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject o = list.optJSONObject(i);
                                if (o == null) continue;
                                String sub = o.optString("subtitle_line");
                                String time = o.optString("updated_at");
                                // The time is appended to the subtitle with a separator, or stands
                                // alone when the subtitle is empty, e.g. "Ch 3" becomes "Ch 3 ·
                                // <time>".
                                if (!time.isEmpty()) {
                                    sub = sub.isEmpty() ? time : (sub + " · " + time);
                                }
                                // Entries without a work_type take the type that was requested.
                                String workType = o.optString("work_type", type);
                                // Each known type has its own cover helper reading the JSON entry;
                                // an unknown type falls back to the raw cover_url field.
                                String cover =
                                        "shortdrama".equals(workType)
                                                ? ShortDramaCoverUrls.listCover(o)
                                                : "manga".equals(workType)
                                                        ? MangaCoverUrls.listCover(o)
                                                        : "novel".equals(workType)
                                                                ? NovelCoverUrls.listCover(o)
                                                                : o.optString("cover_url", "");
                                rows.add(
                                        new HistoryAdapter.Item(
                                                o.optLong("work_id"),
                                                workType,
                                                o.optString("title"),
                                                o.optString("chapter_title"),
                                                sub,
                                                cover));
                            }
                        }
                        // The placeholder keeps the requested type so the adapter can show the
                        // matching type icon.
                        if (rows.isEmpty()) {
                            rows.add(
                                    new HistoryAdapter.Item(
                                            0L,
                                            type,
                                            getString(R.string.history_empty_title),
                                            "",
                                            getString(R.string.history_empty_subtitle),
                                            ""));
                        }
                        // Adapter changes happen only on the UI thread; the footer refresh covers
                        // the case where the SDK started while the request ran.
                        runOnUiThread(
                                () -> {
                                    adapter.setItems(rows);
                                    adapter.refreshFeedFooterIfSdkReady();
                                });
                    } catch (Exception e) {
                        // Any failure, including a parse error, keeps the rows already shown and
                        // only shows a toast.
                        runOnUiThread(() -> Toast.makeText(this, R.string.history_load_failed, Toast.LENGTH_SHORT).show());
                    }
                });
    }

    /**
     * All digits in the title are joined in order and parsed; empty, digitless, zero or too-long
     * numbers that overflow int all fall back to episode 1.
     */
    private static int parseStartEpisodeNo(String chapterTitle) {
        if (chapterTitle == null) return 1;
        String s = chapterTitle.trim();
        if (s.isEmpty()) return 1;
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isDigit(c)) digits.append(c);
        }
        if (digits.length() == 0) return 1;
        try {
            return Math.max(1, Integer.parseInt(digits.toString()));
        } catch (NumberFormatException ignored) {
            return 1;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts a request still running so it does not continue after the activity is gone.
        io.shutdownNow();
    }
}
