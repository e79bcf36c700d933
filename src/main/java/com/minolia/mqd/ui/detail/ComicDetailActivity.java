/*
 * Shows a comic's detail page and opens the chapter directory, the reader, the VIP screen and a
 * favorite request from it. The title and cover come from the launching intent first. When a comic
 * id is present, a background fetch loads the detail and then, on the UI thread, replaces the
 * cover and fills the meta line. The directory, reader and VIP launches take their ids, title and
 * cover from the fields, so they pass on a cover loaded from the server. The same single-thread
 * executor runs favorite requests and is shut down with the activity.
 */
package com.minolia.mqd.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.minolia.mqd.ads.ContentVipAdGate;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.databinding.ActivityComicDetailBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.ui.auth.LoginPromptUi;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.ui.reader.ReaderPlaceholderActivity;
import com.minolia.mqd.ui.vip.VipActivity;
import com.minolia.mqd.util.MangaCoverUrls;
import com.minolia.mqd.util.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ComicDetailActivity extends BaseActivity {

    public static final String EXTRA_WORK_ID = "extra_work_id";
    public static final String EXTRA_COMIC_ID = "extra_comic_id";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_COVER_URL = "extra_cover_url";

    /**
     * Short form for callers that have only a numeric id. comicId becomes empty, which skips the
     * detail fetch in onCreate.
     */
    public static Intent intent(Context context, long workId, String title, String coverUrl) {
        return intent(context, workId, "", title, coverUrl);
    }

    public static Intent intent(
            Context context, long workId, String comicId, String title, String coverUrl) {
        return new Intent(context, ComicDetailActivity.class)
                .putExtra(EXTRA_WORK_ID, workId)
                .putExtra(EXTRA_COMIC_ID, comicId)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_COVER_URL, coverUrl);
    }

    private ActivityComicDetailBinding binding;
    /**
     * A single background thread runs both detail and favorite requests, so they run one at a time
     * in the order they are submitted.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private long workId;
    private String comicId;
    private String title;
    private String coverUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityComicDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // A missing work id reads as -1, which makes toggleFavorite return before sending
        // anything.
        workId = getIntent().getLongExtra(EXTRA_WORK_ID, -1L);
        comicId = getIntent().getStringExtra(EXTRA_COMIC_ID);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        coverUrl = getIntent().getStringExtra(EXTRA_COVER_URL);
        if (title != null) binding.comicTitle.setText(title);
        if (!TextUtils.isEmpty(coverUrl)) {
            Glide.with(this).load(coverUrl).centerCrop().into(binding.comicHero);
        } else {
            // Without a cover from the intent, a fixed placeholder image is shown until the detail
            // fetch supplies one.
            Glide.with(this).load("https://picsum.photos/seed/comic_detail/800/600")
                    .centerCrop().into(binding.comicHero);
        }

        binding.comicBack.setOnClickListener(v -> finish());
        binding.comicCatalog.setOnClickListener(v -> {
            // A null comicId, title or cover is passed as an empty string, and the directory opens
            // as manga under a fixed heading.
            Intent i = ChapterDirectoryActivity.intent(this, workId, "manga",
                    comicId != null ? comicId : "", title != null ? title : "", "目录",
                    coverUrl != null ? coverUrl : "");
            i.putExtra("extra_skip_entry_half_ad", true);
            ChapterDirectoryActivity.start(this, i);
        });
        // Reading starts only when the ad gate runs the callback, and it always opens the first
        // chapter.
        binding.comicStartRead.setOnClickListener(v -> ContentVipAdGate.runAfterFullScreenUnlessMangaVip(this, () -> {
            startActivity(ReaderPlaceholderActivity.intent(this, workId, "manga",
                    comicId != null ? comicId : "", title != null ? title : "",
                    "第1话", 0, 1, "继续阅读", coverUrl != null ? coverUrl : ""));
        }));
        // The VIP intent carries this page's own extra keys plus a return destination, so the
        // identifiers travel with the payment flow.
        binding.comicVipGate.setOnClickListener(v -> {
            Intent vipIntent = VipActivity.intent(this, "manga");
            vipIntent.putExtra("extra_pay_return_dest", "comic_detail");
            vipIntent.putExtra(EXTRA_WORK_ID, workId);
            vipIntent.putExtra(EXTRA_COMIC_ID, comicId != null ? comicId : "");
            vipIntent.putExtra(EXTRA_TITLE, title != null ? title : "");
            vipIntent.putExtra(EXTRA_COVER_URL, coverUrl != null ? coverUrl : "");
            startActivity(vipIntent);
        });
        // The favorite request runs after the ad helper's interstitial or at once, and always asks
        // to add.
        binding.comicFavorite.setOnClickListener(v -> GroMoreAds.runAfterFullScreenInterstitialOrNow(this,
                () -> toggleFavorite(true)));

        // Without a comic id the detail endpoint is not queried, and the page keeps the intent
        // data.
        if (comicId == null || comicId.isEmpty()) return;
        io.execute(() -> {
            try {
                JSONObject root = ApiClient.get("content/manga_detail?comic_id=" + comicId);
                JSONObject d = root.optJSONObject("data") != null
                        ? root.optJSONObject("data").optJSONObject("detail") : null;
                // Returns quietly when the detail object is missing or the activity is finishing.
                // Any exception is also swallowed, which leaves the intent data on screen.
                if (d == null || isFinishing()) return;
                String latest = d.optString("latest_chapter", "");
                String updateTime = d.optString("update_time", "");
                String status = d.optString("status", "");
                String tags = d.optString("tags", "");
                String cover = MangaCoverUrls.detailCover(d);
                runOnUiThread(() -> {
                    if (!cover.isEmpty()) {
                        coverUrl = cover;
                        Glide.with(this).load(cover).centerCrop().into(binding.comicHero);
                    }
                    // Builds at most two lines: status and tags joined by " · ", then the latest
                    // chapter and the update time. With status S, tags T, latest L and time U, the
                    // text is "S · T", then a new line with the update label, L, " · " and U.
                    StringBuilder meta = new StringBuilder();
                    if (!status.isEmpty()) meta.append(status);
                    if (!tags.isEmpty()) {
                        if (meta.length() > 0) meta.append(" · ");
                        meta.append(tags);
                    }
                    if (!latest.isEmpty()) {
                        if (meta.length() > 0) meta.append("\n");
                        meta.append("更新至 ").append(latest);
                    }
                    // Without a latest chapter, the time starts a new line when there is text
                    // above it, and otherwise stands alone.
                    if (!updateTime.isEmpty()) {
                        if (!latest.isEmpty()) {
                            meta.append(" · ");
                        } else if (meta.length() > 0) {
                            meta.append("\n");
                        }
                        meta.append(updateTime);
                    }
                    // The meta view is made visible only when at least one field produced text.
                    if (meta.length() > 0) {
                        binding.comicSubmeta.setText(meta.toString());
                        binding.comicSubmeta.setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception ignored) {
            }
        });
    }

    private void toggleFavorite(boolean add) {
        // When the login helper returns true, nothing is sent.
        if (LoginPromptUi.showFavoriteLoginDialog(this)) {
            return;
        }
        if (workId <= 0) return;
        io.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("work_id", workId);
                body.put("work_type", "manga");
                body.put("add", add);
                JSONObject result = ApiClient.postJson("user/favorites", body);
                runOnUiThread(() -> {
                    if (result.optInt("code", -1) == 0) {
                        // Code 0 means success. Otherwise the server's msg is shown, or a generic
                        // failure text when msg is missing.
                        Toast.makeText(this, add ? "已加入收藏" : "已取消收藏", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, result.optString("msg", "操作失败"), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                runOnUiThread(() -> Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts a running request and drops queued ones once the page is gone.
        super.onDestroy();
        io.shutdownNow();
    }
}
