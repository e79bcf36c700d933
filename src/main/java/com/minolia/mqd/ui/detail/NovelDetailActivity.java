/*
 * Shows a novel's detail screen from values carried in its launching intent: the title, the cover
 * image and the description, all keyed by a work id. The static intent builder packs those values,
 * and start launches the screen, going through ContentVipAdGate whenever an Activity host can be
 * found. The two buttons pass the same stored fields on to the reader and to the chapter
 * directory. Null text is replaced with empty strings, so those screens always receive non-null
 * values.
 */
package com.minolia.mqd.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.minolia.mqd.ads.ContentVipAdGate;
import com.minolia.mqd.databinding.ActivityNovelDetailBinding;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.ui.reader.ReaderPlaceholderActivity;

public class NovelDetailActivity extends BaseActivity {

    public static final String EXTRA_WORK_ID = "extra_work_id";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_DESC = "extra_desc";
    public static final String EXTRA_COVER_URL = "extra_cover_url";

    private ActivityNovelDetailBinding binding;
    private long workId;
    private String title;
    private String desc;
    private String coverUrl;

    /**
     * Packs the four values under the EXTRA_ keys that onCreate reads back. A null title,
     * description or cover is stored as it is and handled when read.
     */
    public static Intent intent(Context context, long workId, String title, String description, String coverUrl) {
        Intent i = new Intent(context, NovelDetailActivity.class);
        i.putExtra(EXTRA_WORK_ID, workId);
        i.putExtra(EXTRA_TITLE, title);
        i.putExtra(EXTRA_DESC, description);
        i.putExtra(EXTRA_COVER_URL, coverUrl);
        return i;
    }

    public static void start(Context context, Intent intent) {
        // Without an Activity there is no host for the gate, so the intent is started directly
        // from the given context. Android requires FLAG_ACTIVITY_NEW_TASK when an activity is
        // started from a non-Activity context.
        Activity host = ContentVipAdGate.findActivity(context);
        if (host == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        ContentVipAdGate.runAfterHalfScreenUnlessNovelVip(host, () -> {
            // The launch runs as a callback, so the host is checked again in case it began
            // finishing or was destroyed before the callback ran.
            if (!host.isFinishing() && !host.isDestroyed()) {
                host.startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityNovelDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // A missing id reads back as -1 and is passed on unchanged to the reader and the catalog.
        workId = getIntent().getLongExtra(EXTRA_WORK_ID, -1);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        desc = getIntent().getStringExtra(EXTRA_DESC);
        coverUrl = getIntent().getStringExtra(EXTRA_COVER_URL);

        if (title != null) {
            binding.novelDetailTitle.setText(title);
        }
        // A null or empty cover URL falls back to a fixed placeholder image, so the large cover
        // view always has something to load.
        if (!TextUtils.isEmpty(coverUrl)) {
            Glide.with(this).load(coverUrl).centerCrop().into(binding.novelCoverBig);
        } else {
            Glide.with(this)
                    .load("https://picsum.photos/seed/novel_detail/400/600")
                    .centerCrop()
                    .into(binding.novelCoverBig);
        }

        binding.novelBack.setOnClickListener(v -> finish());
        // Reading opens at a fixed first-chapter label with index 0. The reader launch itself
        // waits for the gate's callback.
        binding.novelStartRead.setOnClickListener(v -> ContentVipAdGate.runAfterFullScreenUnlessNovelVip(this, () -> {
            Intent i = ReaderPlaceholderActivity.intent(
                    this,
                    workId,
                    "novel",
                    title != null ? title : "",
                    "第1章",
                    0,
                    desc != null ? desc : "",
                    coverUrl != null ? coverUrl : ""
            );
            startActivity(i);
        }));
        binding.novelOpenCatalog.setOnClickListener(v -> {
            Intent i = ChapterDirectoryActivity.intent(
                    this,
                    workId,
                    "novel",
                    title != null ? title : "",
                    desc != null ? desc : "",
                    coverUrl != null ? coverUrl : ""
            );
            // Adds a boolean under a literal key, not an EXTRA_ constant, before the directory's
            // own start helper receives the intent.
            i.putExtra("extra_skip_entry_half_ad", true);
            ChapterDirectoryActivity.start(this, i);
        });
    }
}
