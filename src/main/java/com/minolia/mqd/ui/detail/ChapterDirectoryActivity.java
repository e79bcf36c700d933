/*
 * Shows the chapter or episode list for one work (manga, novel or short drama) and lets the user
 * open, sort, favorite or unlock entries. Callers build an Intent with intent() and pass it to
 * start(), which may show a half-screen ad first. onCreate resolves the work from extras, falling
 * back to saved state, and then picks a loader by work type. Manga and novel rows arrive in server
 * pages and are merged into chapterSource in chapter-number order; short drama episodes arrive in
 * one response. All network and preference work runs on one background executor and returns
 * through runOnUiThread, and every change ends in applySortAndSubmit, which rebuilds the display
 * list and hands it to ChaptersAdapter.
 */
package com.minolia.mqd.ui.detail;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.minolia.mqd.R;
import com.minolia.mqd.ads.ContentVipAdGate;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.databinding.ActivityChapterDirectoryBinding;
import com.minolia.mqd.databinding.ItemChapterMangaRowBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.net.SessionHelper;
import com.minolia.mqd.net.VipGroupStatusHelper;
import com.minolia.mqd.ui.auth.LoginPromptUi;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.ui.main.vod.ShortDramaEpisodeAccess;
import com.minolia.mqd.ui.main.vod.ShortDramaRewardUnlockFlows;
import com.minolia.mqd.ui.main.vod.ShortDramaUnlockDialog;
import com.minolia.mqd.ui.main.vod.VodPlayActivity;
import com.minolia.mqd.ui.reader.ReaderPlaceholderActivity;
import com.minolia.mqd.ui.vip.VipActivity;
import com.minolia.mqd.ui.widget.ChapterUnlockDialogWindow;
import com.minolia.mqd.ui.widget.TopCropTransformation;
import com.minolia.mqd.util.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are written on the UI thread. Background tasks on io also read directoryWorkId,
 * directoryWorkType, directoryMangaComicId and sortDescending directly, so they see whatever
 * values those fields hold when the task runs.
 */
public class ChapterDirectoryActivity extends BaseActivity {

    /** 分页拉取章节时每页的数量。 */
    private static final int CHAPTER_PAGE_LIMIT = 150;
    /**
     * One immutable list row. A null title, date or thumbUrl is stored as "", so the adapter can
     * use TextUtils.isEmpty and setText without null checks. locked is the lock state from the
     * server, or the lock computed for short drama episodes; ad unlocks are not stored here and
     * are applied on top of it at bind and click time.
     */
    private static final class ChapterItem {
        final int chapterNo;
        final String title;
        final String date;
        final String thumbUrl;
        final boolean locked;

        ChapterItem(int no, String t, String d, String thumbUrl, boolean lockedFlag) {
            chapterNo = no;
            title = t == null ? "" : t;
            date = d == null ? "" : d;
            this.thumbUrl = thumbUrl == null ? "" : thumbUrl;
            this.locked = lockedFlag;
        }
    }

    /**
     * These extra keys are also copied onto the VipActivity intents built in
     * showLockedChapterDialog, so the VIP screen can carry the same work back to this directory.
     */
    public static final String EXTRA_WORK_ID = "extra_work_id";
    public static final String EXTRA_WORK_TYPE = "extra_work_type";
    public static final String EXTRA_MANGA_COMIC_ID = "extra_manga_comic_id";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_SUBTITLE = "extra_subtitle";
    public static final String EXTRA_COVER_URL = "extra_cover_url";
    /** true：从 VIP 支付返回，onCreate 需强刷目录列表 */
    public static final String EXTRA_REFRESH_AFTER_VIP_PAY = "extra_refresh_after_vip_pay";
    /**
     * When true, start() opens the directory straight away, even for manga or novel users without
     * VIP.
     */
    public static final String EXTRA_SKIP_ENTRY_HALF_AD = "extra_skip_entry_half_ad";

    /** 与 getIntent 对应，供 Activity 被重建时 Intent 不再含书籍 Extra 的情况兜底 */
    private static final String STATE_DIRECTORY_WORK_ID = "cd_state_work_id";
    /**
     * Each value below is written in onSaveInstanceState and read in onCreate only when the
     * matching intent extra is missing or empty.
     */
    private static final String STATE_DIRECTORY_WORK_TYPE = "cd_state_work_type";
    private static final String STATE_DIRECTORY_MANGA_COMIC_ID = "cd_state_manga_comic_id";
    private static final String STATE_DIRECTORY_TITLE = "cd_state_title";
    private static final String STATE_DIRECTORY_SUBTITLE = "cd_state_subtitle";
    private static final String STATE_DIRECTORY_COVER = "cd_state_cover";

    /**
     * Passes "" as the manga comic id. For manga, canLoadMangaChapterList then depends on workId
     * alone, and it must be greater than 0.
     */
    public static Intent intent(Context context, long workId, String workType, String title, String subtitle, String coverUrl) {
        return intent(context, workId, workType, "", title, subtitle, coverUrl);
    }

    /**
     * Only builds the Intent. Open it through start() so the entry ad gate applies; a direct
     * startActivity skips it.
     */
    public static Intent intent(Context context, long workId, String workType, String mangaComicId, String title, String subtitle, String coverUrl) {
        Intent intent = new Intent(context, ChapterDirectoryActivity.class);
        intent.putExtra(EXTRA_WORK_ID, workId);
        intent.putExtra(EXTRA_WORK_TYPE, workType);
        intent.putExtra(EXTRA_MANGA_COMIC_ID, mangaComicId);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SUBTITLE, subtitle);
        intent.putExtra(EXTRA_COVER_URL, coverUrl);
        return intent;
    }

    /**
     * 打开目录页：漫画/小说非 VIP 时先展示半屏广告再进入，否则直接打开；不改变 {@link ChapterDirectoryActivity#intent} 的 Extra。
     */
    public static void start(@NonNull Context context, @NonNull Intent launchIntent) {
        // With no Activity behind the context, the directory opens at once in a new task with no
        // ad. Starting an Activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        Activity host = ContentVipAdGate.findActivity(context);
        if (host == null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
            return;
        }
        // Skips the ad for VIP-payment returns, for the skip flag and for VIP holders of the
        // matching type.
        if (!shouldShowEntryHalfScreenAd(host, launchIntent)) {
            host.startActivity(launchIntent);
            return;
        }
        String workType = launchIntent.getStringExtra(EXTRA_WORK_TYPE);
        // This runnable may run only after the ad closes. By then the host may be finishing or
        // destroyed, and starting an Activity from it is then skipped.
        Runnable openDirectory = () -> {
            if (host.isFinishing() || host.isDestroyed()) {
                return;
            }
            host.startActivity(launchIntent);
        };
        // Manga and novel each use a gate that skips the half-screen ad when the user holds that
        // type's VIP. The launch Intent is reused unchanged inside the runnable.
        if ("manga".equals(workType)) {
            ContentVipAdGate.runAfterHalfScreenUnlessMangaVip(host, openDirectory);
        } else if ("novel".equals(workType)) {
            ContentVipAdGate.runAfterHalfScreenUnlessNovelVip(host, openDirectory);
        } else {
            GroMoreAds.runAfterHalfScreenInterstitialOrNow(host, openDirectory);
        }
    }

    /**
     * Returns false when the intent carries the VIP-pay refresh flag or the skip flag. Otherwise
     * it returns true only for "manga" or "novel" works whose user lacks that type's VIP. It
     * returns false for every other type, including "shortdrama" and a missing type.
     */
    private static boolean shouldShowEntryHalfScreenAd(@NonNull Context context, @NonNull Intent intent) {
        if (intent.getBooleanExtra(EXTRA_REFRESH_AFTER_VIP_PAY, false)) {
            return false;
        }
        if (intent.getBooleanExtra(EXTRA_SKIP_ENTRY_HALF_AD, false)) {
            return false;
        }
        String workType = intent.getStringExtra(EXTRA_WORK_TYPE);
        if ("manga".equals(workType)) {
            return !ContentVipAdGate.hasMangaVip(context);
        }
        if ("novel".equals(workType)) {
            return !ContentVipAdGate.hasNovelVip(context);
        }
        return false;
    }

    /**
     * View binding for the whole screen. It is set once in onCreate, and
     * syncCardLiftFromListScroll and applyChapterDirectoryCardLift check it for null.
     */
    private ActivityChapterDirectoryBinding binding;
    /**
     * A single worker thread, so background tasks run one at a time in submit order. For example,
     * a favorites request sent during a page fetch waits until that fetch finishes. onDestroy
     * calls shutdownNow on it.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();

    private ChaptersAdapter listAdapter;
    /** 内容卡片当前上移的距离（px），随列表滚动增长，最大为 {@link #maxCardLiftPx} */
    private float cardLiftPx;
    /**
     * Read from R.dimen.chapter_directory_card_overlap. It is the card's top margin while
     * cardLiftPx is 0, and also the extra bottom padding given to the list.
     */
    private float maxCardLiftPx;
    /** 章节列表根布局原始 paddingBottom（px），与导航栏 inset 累加 */
    private int chapterListPadBottomBase;
    /**
     * 列表底部额外留白（等于卡片最大上移距离），保证卡片完全上移后列表仍能滚到最后一行。
     */
    private int chapterListCollapseScrollExtra;
    /**
     * Cover URL used for the hero image, as the thumbnail for rows without their own, and as an
     * extra for reader and VIP intents. onCreate and onSaveInstanceState keep it non-null.
     */
    private String coverUrlFallback = "";

    /**
     * Kept in ascending chapterNo order: mergeChapterRows inserts in order, and the short drama
     * loader sorts before adding. Descending display order is applied only to the copy made in
     * buildDisplayList.
     */
    private final List<ChapterItem> chapterSource = new ArrayList<>();
    /**
     * -1 until a positive id is resolved. The novel and short drama loaders, the favorite calls
     * and both unlock flows all stop when this is 0 or below.
     */
    private long directoryWorkId = -1L;
    /** 供 ReaderPlaceholderActivity 按漫画/小说加载正文 */
    private String directoryWorkType = "";
    /** 漫画章节接口使用的作品 id（字符串） */
    private String directoryMangaComicId = "";
    /**
     * Shown trimmed in the header when non-empty, and forwarded to reader, player and VIP intents.
     */
    private String directoryTitle = "";
    private String directorySubtitle = "";
    /** 已通过广告解锁的章节号，供列表角标使用 */
    private final List<Integer> adUnlockedChapterNos = new ArrayList<>();
    /**
     * Set while a rewarded-ad unlock is running, so a second tap cannot start another flow. Each
     * success and failure callback clears it.
     */
    private boolean adUnlockRunning;
    /**
     * false means ascending. It is also sent to the server page fetch, so switching it requires a
     * reload from the first page for manga and novel.
     */
    private boolean sortDescending;
    /**
     * Server-confirmed favorite state. toggleFavorite changes it only after the request succeeds.
     */
    private boolean favorite;
    /**
     * While true, the favorite button is disabled and toggleFavorite returns early, so at most one
     * favorites request is in flight from this screen.
     */
    private boolean favoriteLoading;
    /** 最近阅读章节号（0 表示暂无记录），用于「已读 / 上次看到」标识 */
    private int lastReadChapterNo;
    /** 仅当用户主动切换 倒序/升序 时置 true，提交列表后列表回到最顶部；初次进目录或从 onResume 刷新不置位 */
    private boolean scrollChapterListToTopOnNextSubmit;
    /** 分页章节列表（漫画/小说）状态 */
    private boolean chapterListPaginated;
    /**
     * True from the start of a page request until onChapterPageLoaded or onChapterPageFailed runs.
     * While set, further page loads are refused and onResume refreshes are skipped.
     */
    private boolean chapterListLoading;
    /** 加载中又请求了首屏重载：当前请求结束后丢弃其结果并从第一页重新拉取 */
    private boolean chapterListReloadPending;
    /**
     * Server total chapter count, which can exceed the rows loaded so far. It stays -1 until a
     * page arrives and is reset to -1 after a failed first page.
     */
    private int chapterListTotal = -1;
    /**
     * Offset the server reported for the next page. Appends request from here, while a replace
     * always requests offset 0.
     */
    private int chapterListNextOffset;
    /**
     * Starts true so the first append is allowed. It is set from each page's hasMore and forced to
     * false after a failed first page, which stops scroll-triggered paging.
     */
    private boolean chapterListHasMore = true;

    /**
     * Sets up insets and card lift first, then resolves the work identity, then wires clicks and
     * scroll, and last starts the type-specific load. The VIP refresh is posted so it runs after
     * all of this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityChapterDirectoryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(false);

        // The original padding is captured before the inset listener is installed. Each inset pass
        // then adds to these base values, and repeated passes do not pile up padding.
        int ps = binding.chapterList.getPaddingStart();
        int pt = binding.chapterList.getPaddingTop();
        int pe = binding.chapterList.getPaddingEnd();
        chapterListPadBottomBase = binding.chapterList.getPaddingBottom();
        maxCardLiftPx = getResources().getDimension(R.dimen.chapter_directory_card_overlap);
        // The extra bottom space equals the full card lift. For example, with a 120 px overlap,
        // 120 px plus the nav-bar inset plus the original bottom padding lets the last row scroll
        // into view even with the card fully raised.
        chapterListCollapseScrollExtra = (int) maxCardLiftPx;
        ViewCompat.setOnApplyWindowInsetsListener(binding.chapterList, (v, insets) -> {
            Insets nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            v.setPaddingRelative(ps, pt, pe,
                    chapterListPadBottomBase + chapterListCollapseScrollExtra + nav.bottom);
            return insets;
        });
        // Asks for a new inset pass so the listener runs even if insets were already dispatched
        // before it was set.
        ViewCompat.requestApplyInsets(binding.chapterList);
        // cardLiftPx is still 0 here, so this sets the card's top margin to the full maxCardLiftPx
        // and leaves the hero image fully opaque.
        applyChapterDirectoryCardLift();

        Intent in = getIntent();
        long workId = in.getLongExtra(EXTRA_WORK_ID, -1L);
        String workType = in.getStringExtra(EXTRA_WORK_TYPE);
        String mangaComicId = in.getStringExtra(EXTRA_MANGA_COMIC_ID);
        String title = in.getStringExtra(EXTRA_TITLE);
        String subtitle = in.getStringExtra(EXTRA_SUBTITLE);
        coverUrlFallback = in.getStringExtra(EXTRA_COVER_URL) != null
                ? in.getStringExtra(EXTRA_COVER_URL) : "";
        // Saved values only fill gaps. Any non-empty intent value, or a positive intent workId,
        // takes precedence over the restored one.
        if (savedInstanceState != null) {
            if (workId <= 0L) {
                workId = savedInstanceState.getLong(STATE_DIRECTORY_WORK_ID, -1L);
            }
            if (TextUtils.isEmpty(workType)) {
                workType = savedInstanceState.getString(STATE_DIRECTORY_WORK_TYPE);
            }
            if (TextUtils.isEmpty(mangaComicId)) {
                mangaComicId = savedInstanceState.getString(STATE_DIRECTORY_MANGA_COMIC_ID);
            }
            if (TextUtils.isEmpty(title)) {
                title = savedInstanceState.getString(STATE_DIRECTORY_TITLE);
            }
            if (TextUtils.isEmpty(subtitle)) {
                subtitle = savedInstanceState.getString(STATE_DIRECTORY_SUBTITLE);
            }
            if (TextUtils.isEmpty(coverUrlFallback)) {
                coverUrlFallback = savedInstanceState.getString(STATE_DIRECTORY_COVER, "");
            }
        }
        // A work with no known type is handled as a novel.
        if (TextUtils.isEmpty(workType)) {
            workType = "novel";
        }
        directoryWorkId = workId;
        directoryWorkType = workType;
        directoryMangaComicId = mangaComicId != null ? mangaComicId : "";
        directoryTitle = title != null ? title : "";
        directorySubtitle = subtitle != null ? subtitle : "";
        // For short drama, chapterSource is still empty here, so nothing is added. The list is
        // rebuilt once the episodes load.
        reloadAdUnlockedChapters();

        if (!TextUtils.isEmpty(coverUrlFallback)) {
            Glide.with(this)
                    .load(coverUrlFallback)
                    .transform(new TopCropTransformation())
                    .into(binding.chapterHero);
        }

        binding.chapterBack.setOnClickListener(v -> finish());
        // The favorite toggle runs after a full-screen interstitial, or immediately when no
        // interstitial is shown.
        binding.chapterFavorite.setOnClickListener(v ->
                GroMoreAds.runAfterFullScreenInterstitialOrNow(this, this::toggleFavorite));

        if (!TextUtils.isEmpty(directoryTitle)) {
            binding.chapterWorkTitle.setText(directoryTitle.trim());
            binding.chapterWorkTitle.setVisibility(View.VISIBLE);
        } else {
            binding.chapterWorkTitle.setVisibility(View.GONE);
        }

        listAdapter = new ChaptersAdapter();
        binding.chapterList.setLayoutManager(new LinearLayoutManager(this));
        binding.chapterList.setAdapter(listAdapter);
        // sortedPos is the tapped row's index in the displayed list, so it depends on the current
        // sort direction, and it is passed to the reader as the chapter index.
        listAdapter.setListener((sortedPos, item) -> {
            // For short drama, item.locked is ignored. The lock is worked out again at tap time
            // from the episode count, the server VIP flag from the last detail load and whether an
            // auth token exists.
            if ("shortdrama".equals(directoryWorkType)) {
                int totalEpisodes = chapterSource.size();
                AppPreferences appPrefs = new AppPreferences(this);
                boolean rowLocked = ShortDramaEpisodeAccess.isChapterLockedInDirectory(
                        appPrefs, directoryWorkId, item.chapterNo, totalEpisodes,
                        shortDramaVipAccess, ShortDramaEpisodeAccess.hasAuthToken(this));
                if (rowLocked && !adUnlockedChapterNos.contains(item.chapterNo)) {
                    showLockedChapterDialog(item);
                    return;
                }
                Runnable startShortDramaPlayer = () -> startActivity(VodPlayActivity.intent(
                        this, directoryWorkId, directoryTitle, directorySubtitle, item.chapterNo));
                /* 进入短剧播放：短剧 VIP 直接进入，否则先展示整屏广告 */
                ContentVipAdGate.runAfterFullScreenUnlessShortDramaVip(
                        this, shortDramaVipAccess, startShortDramaPlayer);
                return;
            }
            // For manga and novel, the server lock flag applies unless this chapter number was
            // unlocked by an ad.
            if (item.locked && !adUnlockedChapterNos.contains(item.chapterNo)) {
                showLockedChapterDialog(item);
                return;
            }
            Runnable openChapterReader = () -> startActivity(ReaderPlaceholderActivity.intent(this,
                    directoryWorkId, directoryWorkType, directoryMangaComicId, directoryTitle, item.title, sortedPos, item.chapterNo,
                    TextUtils.isEmpty(directorySubtitle) ? "目录" : directorySubtitle,
                    coverUrlFallback));
            // Manga and novel open the reader only after a full-screen ad, unless the user holds
            // the matching VIP. Other types open it immediately.
            if ("manga".equals(directoryWorkType)) {
                ContentVipAdGate.runAfterFullScreenUnlessMangaVip(this, openChapterReader);
            } else if ("novel".equals(directoryWorkType)) {
                ContentVipAdGate.runAfterFullScreenUnlessNovelVip(this, openChapterReader);
            } else {
                openChapterReader.run();
            }
        });

        // Tapping the order that is already active does nothing, so it does not trigger a reload.
        binding.chapterSortAsc.setOnClickListener(v -> {
            if (!sortDescending) {
                return;
            }
            sortDescending = false;
            refreshSortLabels();
            onChapterSortOrderChanged();
        });
        // Mirror of the ascending handler: it switches to descending order only when ascending is
        // active.
        binding.chapterSortDesc.setOnClickListener(v -> {
            if (sortDescending) {
                return;
            }
            sortDescending = true;
            refreshSortLabels();
            onChapterSortOrderChanged();
        });
        binding.chapterList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull final RecyclerView recyclerView, int dx, int dy) {
                // The card lift follows scroll on every scroll event for novel and manga,
                // including upward scrolls, before the paging checks below.
                if ("novel".equals(directoryWorkType) || "manga".equals(directoryWorkType)) {
                    syncCardLiftFromListScroll(recyclerView);
                }
                // Only a downward scroll (dy > 0) can start the next page. Upward scrolls and dy
                // == 0 calls from layout stop here.
                if (dy <= 0) {
                    return;
                }
                if (chapterListLoading || !chapterListHasMore) {
                    return;
                }
                // chapterListPaginated becomes true only after loadPaginatedChapterList has
                // started once, so no append is tried before the first page request.
                if (!chapterListPaginated) {
                    return;
                }
                if (!"novel".equals(directoryWorkType) && !"manga".equals(directoryWorkType)) {
                    return;
                }

                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (!(lm instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager llm = (LinearLayoutManager) lm;
                int lastVisible = llm.findLastVisibleItemPosition();
                int total = llm.getItemCount();
                // Prefetches when the last visible row is within 8 items of the end. With 150 rows
                // plus the loading footer there are 151 items, so paging starts once index 143 is
                // visible.
                if (lastVisible >= total - 8) {
                    loadPaginatedChapterList(false);
                }
            }
        });
        // Lets drags on the card header and on the card's blank areas scroll the chapter list.
        setupChapterWhiteAreaScrollDelegation();

        refreshSortLabels();
        renderFavoriteState();
        loadFavoriteState();
        // These conditions match the checks in each loader. Manga accepts either a positive workId
        // or a comic id, while novel and short drama need a positive workId. Anything else shows a
        // count of 0.
        if ("manga".equals(workType) && canLoadMangaChapterList()) {
            loadMangaDirectoryData();
        } else if ("novel".equals(workType) && workId > 0L) {
            loadNovelDirectoryData();
        } else if ("shortdrama".equals(workType) && workId > 0L) {
            loadShortDramaDirectoryData();
        } else {
            binding.chapterAllCount.setText(getString(R.string.chapter_all_with_count, 0));
        }

        if (in.getBooleanExtra(EXTRA_REFRESH_AFTER_VIP_PAY, false)) {
            // Posting runs the VIP refresh after onCreate returns. Its background work waits
            // behind the first page fetch on the single thread. If that fetch is still loading,
            // the later replace request is recorded as pending instead of being dropped.
            binding.getRoot().post(this::refreshDirectoryAfterVipPay);
        }
    }

    /**
     * Only the VIP-pay return flag is acted on. The new intent is not stored with setIntent, so
     * getIntent keeps returning the original one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getBooleanExtra(EXTRA_REFRESH_AFTER_VIP_PAY, false)) {
            refreshDirectoryAfterVipPay();
        }
    }

    /**
     * Saves the resolved values, not the raw extras, so a recreated Activity whose intent lacks
     * them still opens the same work.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_DIRECTORY_WORK_ID, directoryWorkId);
        outState.putString(STATE_DIRECTORY_WORK_TYPE, directoryWorkType);
        outState.putString(STATE_DIRECTORY_MANGA_COMIC_ID, directoryMangaComicId);
        outState.putString(STATE_DIRECTORY_TITLE, directoryTitle);
        outState.putString(STATE_DIRECTORY_SUBTITLE, directorySubtitle);
        outState.putString(STATE_DIRECTORY_COVER, coverUrlFallback);
    }

    /**
     * The reader, player and VIP screens can change reading progress and ad unlocks. When rows are
     * already shown, this reloads both and redraws the list without fetching new pages.
     */
    @Override
    protected void onResume() {
        super.onResume();
        reloadAdUnlockedChapters();
        loadFavoriteState();
        /* 已有章节行时回到本页：重新读取阅读进度并重绘列表 */
        boolean hasRows = ("manga".equals(directoryWorkType) && canLoadMangaChapterList())
                || ("novel".equals(directoryWorkType) && directoryWorkId > 0L)
                || ("shortdrama".equals(directoryWorkType) && directoryWorkId > 0L);
        // On the first open chapterSource is still empty, so only the unlock and favorite reloads
        // run. The progress redraw happens once rows exist.
        if (hasRows && !chapterSource.isEmpty()) {
            // The token is also incremented in onChapterSortOrderChanged. A newer resume or a sort
            // change makes this result stale, and it is then discarded.
            final int applyToken = ++directoryUiApplyToken;
            io.execute(() -> {
                int resumeLastReadChapterNo = resolveLastReadChapterNo(directoryWorkId, directoryWorkType);
                runOnUiThread(() -> {
                    if (applyToken != directoryUiApplyToken) {
                        return;
                    }
                    // A pending scroll-to-top belongs to a sort change. applySortAndSubmit here
                    // would use up that flag, and the new sorted page would then scroll to reading
                    // progress instead of the top.
                    if (scrollChapterListToTopOnNextSubmit) {
                        return;
                    }
                    // A page request is in flight, and its completion resubmits the list with the
                    // progress it read itself.
                    if (chapterListLoading) {
                        return;
                    }
                    lastReadChapterNo = resumeLastReadChapterNo;
                    applySortAndSubmit();
                });
            });
        }
    }

    /** 用户切换排序后：列表回到最上方并重新加载。 */
    private void onChapterSortOrderChanged() {
        // Invalidates any onResume result still on its way, so it cannot resubmit rows in the old
        // order.
        directoryUiApplyToken++;
        requestScrollChapterListToTopOnNextSubmit();
        // Scrolls immediately only when rows are on screen. The reload then scrolls to the top
        // again when its page is submitted.
        if (!chapterSource.isEmpty()) {
            scrollChapterListToTop();
        }
        /* 分页数据按所选顺序由服务端返回，切换排序需从第一页重新拉取 */
        reloadPaginatedChapterList();
    }

    /**
     * Manga can be fetched with either a numeric work id or a string comic id. Both are passed to
     * ChapterListPager.fetchManga.
     */
    private boolean canLoadMangaChapterList() {
        return directoryWorkId > 0L || !TextUtils.isEmpty(directoryMangaComicId);
    }

    private void loadNovelDirectoryData() {
        loadPaginatedChapterList(true);
    }

    /**
     * 漫画/小说从第一页重新分页拉取；其他类型仅在内存中重新排序提交。
     */
    private void reloadPaginatedChapterList() {
        // Short drama and unknown types have every row in memory already, so a re-sort and
        // resubmit is enough.
        if (!"novel".equals(directoryWorkType) && !"manga".equals(directoryWorkType)) {
            applySortAndSubmit();
            return;
        }
        loadPaginatedChapterList(true);
    }

    /**
     * 分页拉取漫画/小说章节列表。
     *
     * @param replace true：首屏，清空现有数据；false：追加下一页。
     */
    private void loadPaginatedChapterList(boolean replace) {
        // These checks match the ones used in onCreate and onResume, so a call for a work with no
        // usable id, or for another type, does nothing.
        if ("novel".equals(directoryWorkType) && directoryWorkId <= 0L) {
            return;
        }
        if ("manga".equals(directoryWorkType) && !canLoadMangaChapterList()) {
            return;
        }
        if (!"novel".equals(directoryWorkType) && !"manga".equals(directoryWorkType)) {
            return;
        }
        // While a request is in flight, every further call returns here. A replace is remembered
        // and started once the current request finishes.
        if (chapterListLoading) {
            // A pending replace is started by onChapterPageLoaded or onChapterPageFailed. A
            // pending append is not recorded, because the next qualifying scroll asks for it
            // again.
            if (replace) {
                chapterListReloadPending = true;
            }
            return;
        }
        // The server has reported no more pages, so an append stops here. A replace always runs.
        if (!replace && !chapterListHasMore) {
            return;
        }
        chapterListLoading = true;
        // From here on, the scroll listener may request appends for this work.
        chapterListPaginated = true;
        // The footer row shows a spinner below the rows until the request ends.
        listAdapter.setLoadingFooterVisible(true);

        /* 切换排序触发的首屏加载不按阅读进度对齐 */
        final boolean sortTriggeredReload = replace && scrollChapterListToTopOnNextSubmit;
        // Both values are captured on the UI thread, so the background task uses the offset that
        // was current when the request was made.
        final int pageOffset = replace ? 0 : chapterListNextOffset;

        io.execute(() -> {
            try {
                // A replace reads reading progress again from preferences. An append keeps the
                // progress already in use, so the last-read marker does not move while paging.
                int lastReadNo = replace ? resolveLastReadChapterNo(directoryWorkId, directoryWorkType)
                        : lastReadChapterNo;
                ChapterListPager.Page page;
                if ("manga".equals(directoryWorkType)) {
                    page = ChapterListPager.fetchManga(
                            directoryWorkId, directoryMangaComicId,
                            pageOffset, CHAPTER_PAGE_LIMIT, sortDescending);
                } else {
                    page = ChapterListPager.fetchNovel(
                            directoryWorkId, pageOffset, CHAPTER_PAGE_LIMIT, sortDescending);
                }
                /* 首屏时若上次阅读章节不在当前页，额外拉取它所在的那一页 */
                ChapterListPager.Page alignPage = null;
                // Runs only for a first-page load that was not caused by a sort change, when
                // progress is known and the work has chapters. If the progress chapter's page
                // offset equals the first page's, no second request is made.
                if (replace && !sortTriggeredReload && lastReadNo > 0 && page.total > 0) {
                    int want = ChapterListPager.offsetForChapter(
                            lastReadNo, page.total, CHAPTER_PAGE_LIMIT, sortDescending);
                    if (want != pageOffset) {
                        if ("manga".equals(directoryWorkType)) {
                            alignPage = ChapterListPager.fetchManga(
                                    directoryWorkId, directoryMangaComicId,
                                    want, CHAPTER_PAGE_LIMIT, sortDescending);
                        } else {
                            alignPage = ChapterListPager.fetchNovel(
                                    directoryWorkId, want, CHAPTER_PAGE_LIMIT, sortDescending);
                        }
                    }
                }
                // Copied into an effectively final local so the UI-thread lambda can capture it.
                ChapterListPager.Page finalAlign = alignPage;
                runOnUiThread(() -> onChapterPageLoaded(replace, page, finalAlign, lastReadNo));
            } catch (Exception e) {
                // Any exception from the fetches, including network and parsing errors, ends in
                // the failure path with the same replace flag.
                runOnUiThread(() -> onChapterPageFailed(replace));
            }
        });
    }

    /**
     * Runs on the UI thread. If a replace arrived during the fetch, this page is thrown away;
     * otherwise it replaces or extends chapterSource, updates the paging cursor and count, and
     * resubmits the list.
     */
    private void onChapterPageLoaded(boolean replace,
                                     ChapterListPager.Page page,
                                     ChapterListPager.Page alignPage,
                                     int lastReadNo) {
        // Cleared before the pending check so the reload started below is not refused as still
        // loading.
        chapterListLoading = false;
        // A replace requested mid-fetch, for example after a sort switch, means this page may be
        // in the wrong order or out of date. It is dropped and the first page is fetched again.
        if (chapterListReloadPending) {
            chapterListReloadPending = false;
            loadPaginatedChapterList(true);
            return;
        }
        // Only a first-page load clears old rows and resets progress and the header metadata. An
        // append keeps everything already loaded.
        if (replace) {
            chapterSource.clear();
            lastReadChapterNo = lastReadNo;
            if (page.work != null) {
                applyWorkMeta(page.work.tags, page.work.status, page.work.description);
            }
        }

        // Both pages merge by chapterNo, so their order here does not matter. Later appends
        // continue from the first page's nextOffset, and when they reach the aligned rows those
        // rows are replaced, not duplicated.
        if (alignPage != null) {
            mergeChapterRows(toChapterItems(alignPage.rows));
        }
        mergeChapterRows(toChapterItems(page.rows));
        chapterListTotal = page.total;
        chapterListNextOffset = page.nextOffset;
        chapterListHasMore = page.hasMore;

        // Prefers the server total so the header shows the full count before every page has
        // loaded.
        int totalCount = chapterListTotal >= 0 ? chapterListTotal : chapterSource.size();
        binding.chapterAllCount.setText(getString(R.string.chapter_all_with_count, totalCount));

        // The spinner footer stays only while the server reports more pages.
        listAdapter.setLoadingFooterVisible(chapterListHasMore);
        applySortAndSubmit();
    }

    /**
     * Copies rows field by field. ChapterItem's constructor turns null strings into "".
     */
    private static List<ChapterItem> toChapterItems(List<ChapterListPager.Row> rows) {
        List<ChapterItem> list = new ArrayList<>(rows.size());
        for (ChapterListPager.Row r : rows) {
            list.add(new ChapterItem(r.chapterNo, r.title, r.date, r.thumbUrl, r.locked));
        }
        return list;
    }

    /**
     * 按 chapterNo 升序合并：同号新行覆盖旧值，避免重复项。
     */
    private void mergeChapterRows(List<ChapterItem> rows) {
        // Insertion into an already ascending list. For example, with chapters [1, 2, 5]: a row
        // for 3 goes before 5, a row for 2 replaces the existing 2, and a row for 9 is appended.
        // Each row scans from the start, so a merge costs the number of new rows times the list
        // size.
        for (ChapterItem row : rows) {
            boolean done = false;
            for (int i = 0; i < chapterSource.size(); i++) {
                if (chapterSource.get(i).chapterNo == row.chapterNo) {
                    chapterSource.set(i, row);
                    done = true;
                    break;
                }
                if (chapterSource.get(i).chapterNo > row.chapterNo) {
                    chapterSource.add(i, row);
                    done = true;
                    break;
                }
            }
            if (!done) {
                chapterSource.add(row);
            }
        }
    }

    /**
     * A pending replace still takes priority. A failed append keeps the loaded rows and hasMore
     * unchanged, so the next downward scroll retries it. A failed first page clears the rows, the
     * count and the read marker, and stops paging.
     */
    private void onChapterPageFailed(boolean replace) {
        chapterListLoading = false;
        if (chapterListReloadPending) {
            chapterListReloadPending = false;
            loadPaginatedChapterList(true);
            return;
        }
        listAdapter.setLoadingFooterVisible(false);
        if (replace) {
            // Cleared so a later submit, such as from onResume, does not jump to the top for a
            // sort that never loaded.
            scrollChapterListToTopOnNextSubmit = false;
            hideWorkMetaAndSummary();
            chapterSource.clear();
            chapterListTotal = -1;
            chapterListHasMore = false;
            binding.chapterAllCount.setText(getString(R.string.chapter_all_with_count, 0));
            listAdapter.setLastReadChapterNo(0);
            listAdapter.setChapters(new ArrayList<>());
        }
    }

    /**
     * Holds its own copy of the displayed rows together with the last-read number, the ad-unlocked
     * chapters and the cover fallback. The setters other than setChapters do not refresh rows, so
     * they must be called before setChapters, which calls notifyDataSetChanged.
     */
    private static final class ChaptersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * When the footer is shown, it is always the single item after the last chapter.
         */
        private static final int VIEW_CHAPTER = 0;
        private static final int VIEW_LOADING = 1;

        private final List<ChapterItem> chapters = new ArrayList<>();
        private Listener listener;
        private String coverFb = "";
        /**
         * A copy of the activity's ad-unlock list, refreshed on every applySortAndSubmit.
         */
        private final List<Integer> adUnlocked = new ArrayList<>();
        private int lastReadChapterNo;
        private boolean showLoadingFooter;

        void setCoverFallback(String fb) {
            coverFb = fb != null ? fb : "";
        }

        void setListener(Listener listener) {
            this.listener = listener;
        }

        void setLastReadChapterNo(int chapterNo) {
            lastReadChapterNo = chapterNo;
        }

        void setAdUnlockedChapters(List<Integer> unlockedNos) {
            adUnlocked.clear();
            if (unlockedNos != null) {
                adUnlocked.addAll(unlockedNos);
            }
        }

        /**
         * Copies the list, so later changes to the caller's list do not reach the adapter. A null
         * list leaves the adapter empty.
         */
        void setChapters(List<ChapterItem> items) {
            chapters.clear();
            if (items != null) {
                chapters.addAll(items);
            }
            notifyDataSetChanged();
        }

        /**
         * Notifies only when visibility actually changes, because the item count changes by one
         * each time.
         */
        void setLoadingFooterVisible(boolean visible) {
            if (showLoadingFooter == visible) {
                return;
            }
            showLoadingFooter = visible;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // The footer takes the position just after the last chapter. For example, with 150
            // chapters it is at position 150.
            if (showLoadingFooter && position == chapters.size()) {
                return VIEW_LOADING;
            }
            return VIEW_CHAPTER;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_LOADING) {
                // 16 dp of vertical padding converted to pixels. At a density of 2.0 that is 32 px
                // above and below the spinner.
                int pad = (int) (parent.getResources().getDisplayMetrics().density * 16);
                ProgressBar bar = new ProgressBar(parent.getContext());
                FrameLayout wrap = new FrameLayout(parent.getContext());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER);
                RecyclerView.LayoutParams rlp = new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                wrap.setLayoutParams(rlp);
                wrap.setPadding(0, pad, 0, pad);
                wrap.addView(bar, lp);
                return new LoadingHolder(wrap);
            }
            ItemChapterMangaRowBinding row = ItemChapterMangaRowBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new Holder(row);
        }

        /**
         * Loading holders have nothing to bind. Chapter rows compute the lock, date, thumbnail and
         * read state again on every bind, because views are recycled.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof LoadingHolder) {
                return;
            }
            ChapterItem item = chapters.get(position);
            Holder vh = (Holder) holder;
            // A row shows as locked only when it is locked and its chapter number is not in the
            // ad-unlocked list.
            boolean rowLocked = item.locked && !adUnlocked.contains(item.chapterNo);
            vh.binding.chapterRowTitle.setText(item.title);
            vh.binding.chapterRowLockMask.setVisibility(rowLocked ? View.VISIBLE : View.GONE);
            vh.binding.chapterRowLockChip.setVisibility(rowLocked ? View.VISIBLE : View.GONE);
            applyLockChipBreath(vh.binding.chapterRowLockChip, rowLocked);
            if (TextUtils.isEmpty(item.date)) {
                vh.binding.chapterRowDate.setVisibility(View.GONE);
            } else {
                vh.binding.chapterRowDate.setVisibility(View.VISIBLE);
                vh.binding.chapterRowDate.setText(item.date);
            }

            // Rows without their own thumbnail use the work cover. With neither, the image is
            // cleared so a recycled view does not keep the previous row's picture.
            String thumbUrl = !TextUtils.isEmpty(item.thumbUrl) ? item.thumbUrl : coverFb;
            if (!TextUtils.isEmpty(thumbUrl)) {
                Glide.with(vh.itemView.getContext())
                        .load(thumbUrl)
                        .centerCrop()
                        .into(vh.binding.chapterRowThumb);
            } else {
                vh.binding.chapterRowThumb.setImageDrawable(null);
            }

            // Read state compared with lastReadChapterNo. For example, with a last read of 12,
            // chapter 11 shows as read, 12 as last read and 13 as unread. A value of 0 hides the
            // label on every row.
            if (lastReadChapterNo <= 0) {
                vh.binding.chapterRowReadState.setVisibility(View.GONE);
            } else {
                vh.binding.chapterRowReadState.setVisibility(View.VISIBLE);
                Context ctx = vh.itemView.getContext();
                if (item.chapterNo < lastReadChapterNo) {
                    vh.binding.chapterRowReadState.setText(R.string.chapter_row_read_done);
                    vh.binding.chapterRowReadState.setTextColor(
                            ContextCompat.getColor(ctx, R.color.manqu_text_hint));
                } else if (item.chapterNo == lastReadChapterNo) {
                    vh.binding.chapterRowReadState.setText(R.string.chapter_row_last_read);
                    vh.binding.chapterRowReadState.setTextColor(
                            ContextCompat.getColor(ctx, R.color.manqu_green_accent));
                } else {
                    vh.binding.chapterRowReadState.setText(R.string.chapter_row_unread);
                    vh.binding.chapterRowReadState.setTextColor(
                            ContextCompat.getColor(ctx, R.color.manqu_text_secondary));
                }
            }

            // The listener gets the position from bind time together with the row object captured
            // here.
            vh.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(position, item);
                }
            });
        }

        /**
         * The running AnimatorSet is kept in the view tag. A recycled chip cancels its old set
         * before a new one starts, so animators do not pile up on one view. Unlocked rows reset
         * alpha and scale, because a cancelled animator can leave in-between values.
         */
        private void applyLockChipBreath(View lockChip, boolean rowLocked) {
            if (lockChip == null) {
                return;
            }
            Object tag = lockChip.getTag();
            if (tag instanceof AnimatorSet) {
                ((AnimatorSet) tag).cancel();
                lockChip.setTag(null);
            }
            if (!rowLocked) {
                lockChip.setAlpha(1f);
                lockChip.setScaleX(1f);
                lockChip.setScaleY(1f);
                return;
            }
            ObjectAnimator alpha = ObjectAnimator.ofFloat(lockChip, View.ALPHA, 0.9f, 1f);
            alpha.setRepeatMode(ValueAnimator.REVERSE);
            alpha.setRepeatCount(ValueAnimator.INFINITE);
            ObjectAnimator sx = ObjectAnimator.ofFloat(lockChip, View.SCALE_X, 0.98f, 1f);
            sx.setRepeatMode(ValueAnimator.REVERSE);
            sx.setRepeatCount(ValueAnimator.INFINITE);
            ObjectAnimator sy = ObjectAnimator.ofFloat(lockChip, View.SCALE_Y, 0.98f, 1f);
            sy.setRepeatMode(ValueAnimator.REVERSE);
            sy.setRepeatCount(ValueAnimator.INFINITE);
            AnimatorSet set = new AnimatorSet();
            // Each 1300 ms pass moves alpha between 0.9 and 1 and scale between 0.98 and 1, then
            // reverses, repeating for as long as the row stays bound as locked.
            set.setDuration(1300L);
            set.playTogether(alpha, sx, sy);
            set.start();
            lockChip.setTag(set);
        }

        @Override
        public int getItemCount() {
            // One extra item while the footer is visible.
            return chapters.size() + (showLoadingFooter ? 1 : 0);
        }

        interface Listener {
            void onClick(int pos, ChapterItem chapter);
        }

        static final class LoadingHolder extends RecyclerView.ViewHolder {
            LoadingHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        /**
         * Inner, non-static holder that keeps the inflated row binding for reuse across binds.
         */
        final class Holder extends RecyclerView.ViewHolder {
            final ItemChapterMangaRowBinding binding;

            Holder(ItemChapterMangaRowBinding b) {
                super(b.getRoot());
                binding = b;
            }
        }
    }

    /**
     * 卡片头部与卡片空白区的触摸转发给章节 RecyclerView，使这些区域也能拖动列表；
     * 按下时若命中可点击的子控件，则仍由该控件自己处理。
     */
    private void setupChapterWhiteAreaScrollDelegation() {
        // Moves a touch from the touched view into the list's coordinates. The offset is the
        // difference between their screen positions. For example, a header at screen y 300 and a
        // list at y 500 give -200, so a touch at header-local y 40 reaches the list at y -160.
        View.OnTouchListener delegateScroll = (v, event) -> {
            if (!shouldDelegateScrollTouchToChapterList(v, event)) {
                return false;
            }
            RecyclerView rv = binding.chapterList;
            // Copies the event so the original is not changed by offsetLocation; the copy is
            // recycled after dispatch.
            MotionEvent cloned = MotionEvent.obtain(event);
            int[] wsView = new int[2];
            int[] wsRv = new int[2];
            v.getLocationOnScreen(wsView);
            rv.getLocationOnScreen(wsRv);
            cloned.offsetLocation(wsView[0] - wsRv[0], wsView[1] - wsRv[1]);
            boolean consumed = rv.dispatchTouchEvent(cloned);
            cloned.recycle();
            return consumed;
        };
        binding.chapterCardHeader.setOnTouchListener(delegateScroll);
        // Touches over the list's on-screen bounds are left alone, because the list receives them
        // itself as a child of the card. Touches over the header bounds take the header path; any
        // other spot on the card is forwarded from the card itself.
        binding.chapterContentCard.setOnTouchListener((v, event) -> {
            int[] wsCard = new int[2];
            int[] wsRv = new int[2];
            v.getLocationOnScreen(wsCard);
            binding.chapterList.getLocationOnScreen(wsRv);
            float ex = event.getRawX();
            float ey = event.getRawY();
            boolean inListTouch = ex >= wsRv[0] && ex < wsRv[0] + binding.chapterList.getWidth()
                    && ey >= wsRv[1] && ey < wsRv[1] + binding.chapterList.getHeight();
            if (inListTouch) {
                return false;
            }
            int[] wsHdr = new int[2];
            binding.chapterCardHeader.getLocationOnScreen(wsHdr);
            boolean onHeaderTouch = ex >= wsHdr[0] && ex < wsHdr[0] + binding.chapterCardHeader.getWidth()
                    && ey >= wsHdr[1] && ey < wsHdr[1] + binding.chapterCardHeader.getHeight();
            return onHeaderTouch
                    ? delegateScroll.onTouch(binding.chapterCardHeader, event)
                    : delegateScroll.onTouch(v, event);
        });
    }

    /**
     * Only ACTION_DOWN is checked for a clickable child; every other action is forwarded. A down
     * is forwarded only when nothing clickable is under it, or when the only clickable view found
     * is the touched view itself.
     */
    private boolean shouldDelegateScrollTouchToChapterList(View displayTouched, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        View hit = findClickableChildAt(displayTouched, event.getX(), event.getY());
        return hit == null || hit == displayTouched;
    }

    /**
     * Depth-first search that visits the last child first, and so the topmost in drawing order.
     * Coordinates are moved into each child by subtracting its left and top. It returns the first
     * clickable, enabled view found, which may be root itself.
     */
    @Nullable
    private View findClickableChildAt(View root, float localX, float localY) {
        if (root.isClickable() && root.isEnabled()) {
            return root;
        }
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            float cx = localX - child.getLeft();
            float cy = localY - child.getTop();
            if (cx < 0 || cy < 0 || cx >= child.getWidth() || cy >= child.getHeight()) {
                continue;
            }
            View nested = findClickableChildAt(child, cx, cy);
            if (nested != null) {
                return nested;
            }
        }
        return null;
    }

    /**
     * Makes the card lift follow the list's scroll offset, capped at the maximum. For example,
     * with a 120 px maximum, an offset of 80 gives a lift of 80 and an offset of 500 gives 120.
     * Changes under 0.5 px are skipped to avoid needless re-layouts.
     */
    private void syncCardLiftFromListScroll(@NonNull RecyclerView recyclerView) {
        if (maxCardLiftPx <= 0f || binding == null) {
            return;
        }
        float scrolled = recyclerView.computeVerticalScrollOffset();
        float desired = Math.min(maxCardLiftPx, scrolled);
        if (Math.abs(desired - cardLiftPx) < 0.5f) {
            return;
        }
        cardLiftPx = desired;
        applyChapterDirectoryCardLift();
    }

    /**
     * The card's top margin is the maximum minus the current lift, and the hero fades by up to
     * 35%. For example, with a maximum of 120 and a lift of 80, the margin is 40 and the alpha is
     * 1 − (80/120)·0.35 ≈ 0.77; at full lift the alpha is 0.65.
     */
    private void applyChapterDirectoryCardLift() {
        if (binding == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = binding.chapterContentCard.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            int dynamicTopMargin = Math.round(maxCardLiftPx - cardLiftPx);
            // setLayoutParams triggers a new layout pass, so it is called only when the margin
            // really changes.
            if (marginLayoutParams.topMargin != dynamicTopMargin) {
                marginLayoutParams.topMargin = dynamicTopMargin;
                binding.chapterContentCard.setLayoutParams(marginLayoutParams);
            }
        }
        // The lift is done through the margin alone; translation is held at 0 so the two cannot
        // add up.
        binding.chapterContentCard.setTranslationY(0f);
        float fraction = maxCardLiftPx > 0 ? cardLiftPx / maxCardLiftPx : 0f;
        binding.chapterHero.setAlpha(1f - fraction * 0.35f);
    }

    /**
     * Only sets the flag. The next applySortAndSubmit clears it and scrolls to the top instead of
     * to reading progress.
     */
    private void requestScrollChapterListToTopOnNextSubmit() {
        scrollChapterListToTopOnNextSubmit = true;
    }

    /**
     * stopScroll ends any fling first, so the list does not keep moving after the jump. The card
     * is reset to no lift together with the scroll position.
     */
    private void scrollChapterListToTop() {
        binding.chapterList.stopScroll();
        binding.chapterList.post(() -> {
            RecyclerView.LayoutManager lm0 = binding.chapterList.getLayoutManager();
            if (lm0 instanceof LinearLayoutManager) {
                ((LinearLayoutManager) lm0).scrollToPositionWithOffset(0, 0);
            }
            cardLiftPx = 0f;
            applyChapterDirectoryCardLift();
            /* 卡片位置变化后布局会重新计算，下一帧再滚动一次，确保停在顶部 */
            binding.chapterList.post(() -> {
                // Second pass, one frame later, after the margin change has laid out again; a
                // single pass can leave the list short of the top.
                RecyclerView.LayoutManager lm1 = binding.chapterList.getLayoutManager();
                if (lm1 instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) lm1).scrollToPositionWithOffset(0, 0);
                }
                cardLiftPx = 0f;
                applyChapterDirectoryCardLift();
            });
        });
    }

    /** 仅当有「上次阅读」章节号且列表中有对应行时，滚到该行。 */
    private void scrollChapterListToProgress(List<ChapterItem> displayList) {
        // Looks up the last-read chapter in the displayed list, so the target index depends on the
        // sort direction. Nothing happens when progress is 0 or that chapter is not loaded.
        if (lastReadChapterNo <= 0 || displayList.isEmpty()) {
            return;
        }
        int targetIndex = -1;
        for (int i = 0; i < displayList.size(); i++) {
            if (displayList.get(i).chapterNo == lastReadChapterNo) {
                targetIndex = i;
                break;
            }
        }
        if (targetIndex < 0) {
            return;
        }
        final int fi = targetIndex;
        // Posted so the scroll runs after the adapter change is laid out. The card lift is then
        // synced to the new offset.
        binding.chapterList.post(() -> {
            RecyclerView.LayoutManager lm = binding.chapterList.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                ((LinearLayoutManager) lm).scrollToPositionWithOffset(fi, 0);
            }
            syncCardLiftFromListScroll(binding.chapterList);
        });
    }

    /**
     * Hides the metadata line and the summary, and detaches the toggle handler.
     */
    private void hideWorkMetaAndSummary() {
        binding.chapterWorkMeta.setVisibility(View.GONE);
        binding.chapterSummary.setVisibility(View.GONE);
        binding.chapterSummaryToggle.setVisibility(View.GONE);
        binding.chapterSummaryToggle.setOnClickListener(null);
    }

    /**
     * Builds the metadata line from trimmed status and tags. With both present it shows the
     * status, the separator string and then the tags; with one present, only that one; with
     * neither, the line is hidden.
     */
    private void applyWorkMeta(String tagText, String statusText, String description) {
        String t = tagText != null ? tagText.trim() : "";
        String s = statusText != null ? statusText.trim() : "";
        String meta = null;
        if (!TextUtils.isEmpty(s) || !TextUtils.isEmpty(t)) {
            if (TextUtils.isEmpty(s)) {
                meta = t;
            } else if (TextUtils.isEmpty(t)) {
                meta = s;
            } else {
                meta = s + getString(R.string.chapter_work_meta_separator) + t;
            }
        }
        if (TextUtils.isEmpty(meta)) {
            binding.chapterWorkMeta.setVisibility(View.GONE);
        } else {
            binding.chapterWorkMeta.setVisibility(View.VISIBLE);
            binding.chapterWorkMeta.setText(meta);
        }

        // A null, empty or whitespace-only description hides the summary and its toggle.
        if (TextUtils.isEmpty(description) || description.trim().isEmpty()) {
            binding.chapterSummary.setVisibility(View.GONE);
            binding.chapterSummaryToggle.setVisibility(View.GONE);
            binding.chapterSummaryToggle.setOnClickListener(null);
            return;
        }
        setupSummaryExpandable(description.trim());
    }

    /**
     * Shows the summary on one ellipsized line, then checks after layout whether it was cut short.
     * The toggle appears only when truncated and switches between full and one-line text. Each
     * call first clears the old toggle, so a shorter new summary does not keep a stale one.
     */
    private void setupSummaryExpandable(String fullText) {
        binding.chapterSummary.setVisibility(View.VISIBLE);
        String combined = getString(R.string.chapter_summary_label) + fullText;
        binding.chapterSummary.setText(combined);
        binding.chapterSummary.setMaxLines(1);
        binding.chapterSummary.setEllipsize(TextUtils.TruncateAt.END);
        binding.chapterSummaryToggle.setOnClickListener(null);
        binding.chapterSummaryToggle.setVisibility(View.GONE);

        // A one-element array, because the click lambda needs a flag it can change.
        final boolean[] expanded = new boolean[] { false };
        binding.chapterSummary.post(() -> {
            Layout layout = binding.chapterSummary.getLayout();
            if (layout == null) {
                return;
            }
            boolean truncated =
                    layout.getLineCount() > 0 && layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
            // A summary that fits on one line needs no expand control.
            if (!truncated) {
                return;
            }
            binding.chapterSummaryToggle.setVisibility(View.VISIBLE);
            binding.chapterSummaryToggle.setText(R.string.chapter_summary_expand);
            binding.chapterSummaryToggle.setOnClickListener(v -> {
                expanded[0] = !expanded[0];
                if (expanded[0]) {
                    binding.chapterSummary.setMaxLines(Integer.MAX_VALUE);
                    binding.chapterSummary.setEllipsize(null);
                    binding.chapterSummaryToggle.setText(R.string.chapter_summary_collapse);
                } else {
                    binding.chapterSummary.setMaxLines(1);
                    binding.chapterSummary.setEllipsize(TextUtils.TruncateAt.END);
                    binding.chapterSummaryToggle.setText(R.string.chapter_summary_expand);
                }
            });
        });
    }

    /**
     * The active order is shown in the accent color and bold; the inactive one is dimmed and
     * normal weight.
     */
    private void refreshSortLabels() {
        int green = ContextCompat.getColor(this, R.color.manqu_green_accent);
        int dim = ContextCompat.getColor(this, R.color.manqu_text_hint);
        if (sortDescending) {
            binding.chapterSortDesc.setTextColor(green);
            binding.chapterSortDesc.setTypeface(null, android.graphics.Typeface.BOLD);
            binding.chapterSortAsc.setTextColor(dim);
            binding.chapterSortAsc.setTypeface(null, android.graphics.Typeface.NORMAL);
        } else {
            binding.chapterSortAsc.setTextColor(green);
            binding.chapterSortAsc.setTypeface(null, android.graphics.Typeface.BOLD);
            binding.chapterSortDesc.setTextColor(dim);
            binding.chapterSortDesc.setTypeface(null, android.graphics.Typeface.NORMAL);
        }
    }

    /**
     * Sorts a copy by chapterNo and reverses it for descending order, leaving chapterSource
     * unchanged.
     */
    private List<ChapterItem> buildDisplayList() {
        List<ChapterItem> list = new ArrayList<>(chapterSource);
        Collections.sort(list, (a, b) -> Integer.compare(a.chapterNo, b.chapterNo));
        if (sortDescending) {
            Collections.reverse(list);
        }
        return list;
    }

    /**
     * Applies cover, progress and unlock state to the adapter before setChapters, because
     * setChapters is the call that redraws rows. A pending scroll-to-top is used once; otherwise
     * the list scrolls to reading progress.
     */
    private void applySortAndSubmit() {
        List<ChapterItem> display = buildDisplayList();
        listAdapter.setCoverFallback(coverUrlFallback);
        listAdapter.setLastReadChapterNo(lastReadChapterNo);
        listAdapter.setAdUnlockedChapters(adUnlockedChapterNos);
        listAdapter.setChapters(display);
        if (scrollChapterListToTopOnNextSubmit) {
            scrollChapterListToTopOnNextSubmit = false;
            scrollChapterListToTop();
        } else {
            scrollChapterListToProgress(display);
        }
    }

    /**
     * 支付返回目录后，在后台刷新 VIP 分组状态，再重新加载目录列表。
     */
    private void refreshDirectoryAfterVipPay() {
        // Fetches the VIP group status in the background when a token exists, and stores it only
        // when the response code is 0. Any exception is ignored and the reload below still runs.
        io.execute(() -> {
            try {
                AppPreferences prefs = new AppPreferences(this);
                if (!TextUtils.isEmpty(prefs.getToken())) {
                    ApiClient.setAuthToken(prefs.getToken());
                    JSONObject gs = ApiClient.get("vip/group_status");
                    if (gs.optInt("code", -1) == 0) {
                        JSONObject d = gs.optJSONObject("data");
                        VipGroupStatusHelper.applyGroupStatusMap(d != null ? d.optJSONObject("map") : null, prefs);
                    }
                }
            } catch (Exception ignored) {
            }
            runOnUiThread(() -> {
                // Unlock state is refreshed first, so the resubmitted rows show the newest lock
                // state. Manga and novel reload from page one; short drama reloads its detail.
                reloadAdUnlockedChapters();
                if ("novel".equals(directoryWorkType) && directoryWorkId <= 0L) {
                    return;
                }
                if ("manga".equals(directoryWorkType) && !canLoadMangaChapterList()) {
                    return;
                }
                if ("manga".equals(directoryWorkType) || "novel".equals(directoryWorkType)) {
                    loadPaginatedChapterList(true);
                } else if ("shortdrama".equals(directoryWorkType)) {
                    loadShortDramaDirectoryData();
                }
            });
        });
    }

    /**
     * Short drama uses its own dialog. For other types, a user with no token gets a login button
     * that leads to the VIP page and no ad option. A logged-in user gets a VIP button and, when
     * the type supports it, a rewarded-ad button.
     */
    private void showLockedChapterDialog(ChapterItem item) {
        if ("shortdrama".equals(directoryWorkType)) {
            showShortDramaLockedDialog(item);
            return;
        }
        boolean guest = TextUtils.isEmpty(new AppPreferences(this).getToken());
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_chapter_unlock_options, null, false);
        ChapterUnlockDialogWindow.bindHeaderHeroByGender(this, dialogView);
        ChapterUnlockDialogWindow.allowDecorAboveCardBody(dialogView);

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_Manqu_Dialog_Alert)
                .setView(dialogView)
                .create();
        ChapterUnlockDialogWindow.applyLightDimBehind(dialog);
        dialog.setCanceledOnTouchOutside(true);

        TextView bubble = dialogView.findViewById(R.id.unlock_dialog_bubble_text);
        TextView btnVip = dialogView.findViewById(R.id.unlock_dialog_btn_vip);
        View btnAd = dialogView.findViewById(R.id.unlock_dialog_btn_ad);

        if (guest) {
            bubble.setText(R.string.chapter_unlock_bubble_hint_guest);
            btnVip.setText(R.string.chapter_unlock_go_login_btn);
            btnVip.setOnClickListener(v -> {
                dialog.dismiss();
                // Maps the work type to the VIP page's type: manga stays "manga", shortdrama
                // becomes "short", and anything else is treated as "novel".
                String vt = "manga".equals(directoryWorkType)
                        ? "manga"
                        : ("shortdrama".equals(directoryWorkType) ? "short" : "novel");
                SessionHelper.runWithSession(this, () -> {
                    Intent it = VipActivity.intent(this, vt);
                    // The return destination and work extras let the VIP flow come back to this
                    // directory for the same work.
                    it.putExtra("extra_pay_return_dest", "chapter_directory");
                    it.putExtra(EXTRA_WORK_ID, directoryWorkId);
                    it.putExtra(EXTRA_WORK_TYPE, directoryWorkType);
                    it.putExtra(EXTRA_MANGA_COMIC_ID, directoryMangaComicId);
                    it.putExtra(EXTRA_TITLE, directoryTitle);
                    startActivity(it);
                });
            });
            btnAd.setVisibility(View.GONE);
        } else {
            bubble.setText(R.string.chapter_unlock_bubble_hint);
            btnVip.setText(R.string.chapter_unlock_go_vip_btn);
            btnVip.setOnClickListener(v -> {
                dialog.dismiss();
                String vt = "manga".equals(directoryWorkType)
                        ? "manga"
                        : ("shortdrama".equals(directoryWorkType) ? "short" : "novel");
                Intent it = VipActivity.intent(this, vt);
                it.putExtra("extra_pay_return_dest", "chapter_directory");
                it.putExtra(EXTRA_WORK_ID, directoryWorkId);
                it.putExtra(EXTRA_WORK_TYPE, directoryWorkType);
                it.putExtra(EXTRA_MANGA_COMIC_ID, directoryMangaComicId);
                it.putExtra(EXTRA_TITLE, directoryTitle);
                it.putExtra(EXTRA_SUBTITLE, directorySubtitle);
                it.putExtra(EXTRA_COVER_URL, coverUrlFallback);
                startActivity(it);
            });
            TextView adPrefix = dialogView.findViewById(R.id.unlock_dialog_btn_ad_prefix);
            TextView adSuffix = dialogView.findViewById(R.id.unlock_dialog_btn_ad_suffix);
            // The ad button is shown only for types with reward unlock support; otherwise only the
            // VIP path is offered.
            if (ChapterRewardUnlockFlows.supportsRewardChapterUnlock(directoryWorkType)) {
                adPrefix.setText(R.string.chapter_unlock_watch_ad_prefix);
                adSuffix.setText(R.string.chapter_unlock_watch_ad_suffix);
                btnAd.setVisibility(View.VISIBLE);
                btnAd.setOnClickListener(v -> {
                    dialog.dismiss();
                    startAdUnlockFlow(item.chapterNo);
                });
            } else {
                btnAd.setVisibility(View.GONE);
            }
        }

        dialog.show();
    }

    /**
     * The total episode count is passed so the dialog can tell single-episode and multi-episode
     * works apart. Only the watch-ad choice starts a flow; dismissing does nothing.
     */
    private void showShortDramaLockedDialog(ChapterItem item) {
        ShortDramaUnlockDialog.show(this, chapterSource.size(), "chapter_directory",
                new ShortDramaUnlockDialog.VipIntentExtras(directoryWorkId, directoryWorkType,
                        directoryMangaComicId, directoryTitle, directorySubtitle, coverUrlFallback),
                new ShortDramaUnlockDialog.Listener() {
                    @Override
                    public void onWatchAdChosen() {
                        startShortDramaAdUnlockFlow(item.chapterNo);
                    }

                    @Override
                    public void onDismissed() {
                    }
                });
    }

    /**
     * Refuses to start while another unlock runs, or without a work id. The SDK check happens
     * before the running flag is set, so a not-ready SDK leaves the flag clear. A single-episode
     * work unlocks the whole series; otherwise the chosen episode is unlocked.
     */
    private void startShortDramaAdUnlockFlow(int pendingChapterNo) {
        if (adUnlockRunning || directoryWorkId <= 0L) {
            return;
        }
        if (!GroMoreAds.isSdkStarted()) {
            Toast.makeText(this, R.string.chapter_reward_sdk_not_ready, android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        adUnlockRunning = true;
        boolean singleSeries = ShortDramaEpisodeAccess.isSingleEpisodeSeries(chapterSource.size());
        ShortDramaRewardUnlockFlows.Listener listener = new ShortDramaRewardUnlockFlows.Listener() {
            @Override
            public void onUnlocked() {
                // On success, unlock badges are rebuilt from preferences, the list is redrawn, and
                // the player opens at the episode that was tapped.
                runOnUiThread(() -> {
                    adUnlockRunning = false;
                    reloadAdUnlockedChapters();
                    applySortAndSubmit();
                    Toast.makeText(ChapterDirectoryActivity.this,
                            R.string.short_drama_unlocked_today, android.widget.Toast.LENGTH_SHORT).show();
                    startActivity(VodPlayActivity.intent(ChapterDirectoryActivity.this,
                            directoryWorkId, directoryTitle, directorySubtitle, pendingChapterNo));
                });
            }

            @Override
            public void onFailed(String reason) {
                runOnUiThread(() -> {
                    adUnlockRunning = false;
                    // "need_complete" shows its own message; every other reason shows the generic
                    // load-failure message.
                    int res = "need_complete".equals(reason)
                            ? R.string.chapter_reward_need_complete
                            : R.string.chapter_reward_load_failed;
                    Toast.makeText(ChapterDirectoryActivity.this, res, android.widget.Toast.LENGTH_SHORT).show();
                });
            }
        };
        if (singleSeries) {
            ShortDramaRewardUnlockFlows.startSingleSeriesUnlock(this, directoryWorkId, listener);
        } else {
            ShortDramaRewardUnlockFlows.startMultiEpisodeUnlock(
                    this, directoryWorkId, pendingChapterNo, listener);
        }
    }

    /**
     * Types without reward support return silently. A second tap during a running flow shows a
     * loading message instead of starting again.
     */
    private void startAdUnlockFlow(int chapterNo) {
        if (!ChapterRewardUnlockFlows.supportsRewardChapterUnlock(directoryWorkType)) {
            return;
        }
        if (adUnlockRunning) {
            Toast.makeText(this, R.string.chapter_reward_loading, android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        adUnlockRunning = true;
        ChapterRewardUnlockFlows.start(this, new ChapterRewardUnlockFlows.Listener() {
            @Override
            public void onUnlocked() {
                adUnlockRunning = false;
                markChapterAdUnlockedToday(chapterNo);
            }

            @Override
            public void onFailed(String reason) {
                adUnlockRunning = false;
                int res;
                // Failure reasons map to messages: "sdk_not_ready" and "need_complete" each have
                // their own text, and anything else uses the generic load-failure text.
                if ("sdk_not_ready".equals(reason)) {
                    res = R.string.chapter_reward_sdk_not_ready;
                } else if ("need_complete".equals(reason)) {
                    res = R.string.chapter_reward_need_complete;
                } else {
                    res = R.string.chapter_reward_load_failed;
                }
                Toast.makeText(ChapterDirectoryActivity.this, res, android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The work values are copied on the UI thread before the background sync, so the sync reports
     * the unlock for the work shown when the ad finished. Only a confirmed sync records the unlock
     * in memory and in preferences, redraws the list and opens the reader. A failed sync shows a
     * message and records nothing.
     */
    private void markChapterAdUnlockedToday(int chapterNo) {
        AppPreferences prefs = new AppPreferences(this);
        String wt = directoryWorkType;
        long wid = directoryWorkId;
        String mangaId = directoryMangaComicId;
        io.execute(() -> {
            ChapterAdUnlockSync.SyncOutcome outcome =
                    ChapterAdUnlockSync.syncUnlockWithRetry(prefs, wt, wid, chapterNo, mangaId);
            runOnUiThread(() -> {
                // The sync can finish after the user leaves; nothing is shown or opened then.
                if (isFinishing()) {
                    return;
                }
                if (!outcome.ok) {
                    Toast.makeText(
                            this,
                            ChapterAdUnlockSync.messageResFor(outcome.failure),
                            android.widget.Toast.LENGTH_LONG).show();
                    return;
                }
                // Checked first so that repeated unlocks of the same chapter leave a single entry.
                if (!adUnlockedChapterNos.contains(chapterNo)) {
                    adUnlockedChapterNos.add(chapterNo);
                }
                prefs.addAdUnlockedChapter(wt, wid, chapterNo);
                applySortAndSubmit();
                Toast.makeText(this, R.string.chapter_reward_unlocked_today, android.widget.Toast.LENGTH_SHORT).show();
                openReaderAfterChapterUnlocked(chapterNo);
            });
        });
    }

    /**
     * The chapter index passed to the reader is the position in ascending chapterSource, not in
     * the displayed order. The reader opens through the same VIP-aware ad gate as a normal tap.
     */
    private void openReaderAfterChapterUnlocked(int chapterNo) {
        ChapterItem item = findChapterItem(chapterNo);
        if (item == null) {
            return;
        }
        int idx = 0;
        for (int i = 0; i < chapterSource.size(); i++) {
            if (chapterSource.get(i).chapterNo == chapterNo) {
                idx = i;
                break;
            }
        }
        final int chapterIndex = idx;
        String subtitle = TextUtils.isEmpty(directorySubtitle) ? "目录" : directorySubtitle;
        Runnable openReader = () -> startActivity(ReaderPlaceholderActivity.intent(this,
                directoryWorkId, directoryWorkType, directoryMangaComicId, directoryTitle,
                item.title, chapterIndex, item.chapterNo, subtitle, coverUrlFallback));
        if ("manga".equals(directoryWorkType)) {
            ContentVipAdGate.runAfterFullScreenUnlessMangaVip(this, openReader);
        } else if ("novel".equals(directoryWorkType)) {
            ContentVipAdGate.runAfterFullScreenUnlessNovelVip(this, openReader);
        } else {
            openReader.run();
        }
    }

    /**
     * Linear scan of the loaded rows; returns null when that chapter is not loaded.
     */
    private ChapterItem findChapterItem(int chapterNo) {
        for (ChapterItem item : chapterSource) {
            if (item.chapterNo == chapterNo) {
                return item;
            }
        }
        return null;
    }

    /**
     * Rebuilds the ad-unlocked numbers. For reward-supported types they come straight from
     * preferences. For short drama they are derived from the loaded episodes, so the result is
     * empty until chapterSource has rows. A single-episode work marks its only row when the whole
     * series was unlocked today.
     */
    private void reloadAdUnlockedChapters() {
        AppPreferences prefs = new AppPreferences(this);
        adUnlockedChapterNos.clear();
        if (ChapterRewardUnlockFlows.supportsRewardChapterUnlock(directoryWorkType)) {
            adUnlockedChapterNos.addAll(
                    prefs.getAdUnlockedChapters(directoryWorkType, directoryWorkId));
        } else if ("shortdrama".equals(directoryWorkType) && directoryWorkId > 0L) {
            int totalEpisodes = chapterSource.size();
            boolean hasAuth = ShortDramaEpisodeAccess.hasAuthToken(this);
            if (ShortDramaEpisodeAccess.isSingleEpisodeSeries(totalEpisodes)) {
                if (ShortDramaEpisodeAccess.isDailyFullSeriesUnlockedToday(prefs, directoryWorkId)
                        && !chapterSource.isEmpty()) {
                    adUnlockedChapterNos.add(chapterSource.get(0).chapterNo);
                }
            } else {
                for (ChapterItem item : chapterSource) {
                    if (ShortDramaEpisodeAccess.shouldShowUnlockedBadge(
                            prefs, directoryWorkId, item.chapterNo, totalEpisodes, hasAuth)) {
                        adUnlockedChapterNos.add(item.chapterNo);
                    }
                }
            }
        }
    }

    /**
     * Favorites are offered for these three types only; the button is hidden for any other.
     */
    private boolean isFavoriteSupported() {
        return "manga".equals(directoryWorkType) || "novel".equals(directoryWorkType)
                || "shortdrama".equals(directoryWorkType);
    }

    /**
     * Hidden without a supported type or a positive id. Otherwise the button is disabled during a
     * request, and its icon and accessibility text follow the favorite state.
     */
    private void renderFavoriteState() {
        if (!isFavoriteSupported() || directoryWorkId <= 0L) {
            binding.chapterFavorite.setVisibility(View.GONE);
            return;
        }
        binding.chapterFavorite.setVisibility(View.VISIBLE);
        binding.chapterFavorite.setEnabled(!favoriteLoading);
        int icon = favorite ? R.drawable.ic_star_outline : R.drawable.ic_star_gray;
        binding.chapterFavorite.setImageResource(icon);
        binding.chapterFavorite.setContentDescription(getString(
                favorite ? R.string.chapter_cd_favorite_remove : R.string.chapter_cd_favorite_add));
    }

    /**
     * Without a token, the work is shown as not favorite and no request is made. Otherwise the
     * user's favorites of this type are fetched, and the work counts as favorite only if an
     * entry's work_id matches. Any error or non-zero code leaves it not favorite.
     */
    private void loadFavoriteState() {
        if (!isFavoriteSupported() || directoryWorkId <= 0L) {
            return;
        }
        if (TextUtils.isEmpty(new AppPreferences(this).getToken())) {
            favorite = false;
            renderFavoriteState();
            return;
        }
        favoriteLoading = true;
        renderFavoriteState();
        io.execute(() -> {
            boolean got = false;
            try {
                JSONObject r = ApiClient.get("user/favorites?type=" + directoryWorkType);
                if (r.optInt("code", -1) == 0) {
                    JSONArray list = r.optJSONObject("data") != null
                            ? r.optJSONObject("data").optJSONArray("list") : null;
                    if (list != null) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject it = list.optJSONObject(i);
                            if (it != null && it.optLong("work_id", -1L) == directoryWorkId) {
                                got = true;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            final boolean fav = got;
            runOnUiThread(() -> {
                favorite = fav;
                favoriteLoading = false;
                renderFavoriteState();
            });
        });
    }

    /**
     * Returns early when showFavoriteLoginDialog reports that it handled the tap. The state flips
     * only after the server returns code 0; on failure the old state is redrawn and the server's
     * msg, or a fallback text, is shown.
     */
    private void toggleFavorite() {
        if (!isFavoriteSupported() || directoryWorkId <= 0L || favoriteLoading) {
            return;
        }
        if (LoginPromptUi.showFavoriteLoginDialog(this)) {
            return;
        }
        boolean next = !favorite;
        favoriteLoading = true;
        renderFavoriteState();
        io.execute(() -> {
            String err = null;
            try {
                JSONObject b = new JSONObject();
                b.put("work_id", directoryWorkId);
                b.put("work_type", directoryWorkType);
                b.put("add", next);
                JSONObject r = ApiClient.postJson("user/favorites", b);
                if (r.optInt("code", -1) != 0) {
                    err = r.optString("msg", "操作失败");
                }
            } catch (Exception e) {
                err = "网络异常";
            }
            final String errorMessage = err;
            runOnUiThread(() -> {
                favoriteLoading = false;
                if (errorMessage == null) {
                    favorite = next;
                    renderFavoriteState();
                    Toast.makeText(this, favorite ? R.string.favorite_added : R.string.favorite_removed,
                            android.widget.Toast.LENGTH_SHORT).show();
                } else {
                    renderFavoriteState();
                    Toast.makeText(this, errorMessage, android.widget.Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    /** 递增的令牌：丢弃已过期的 onResume 异步刷新结果 */
    private int directoryUiApplyToken;
    /** 服务端返回的短剧 VIP 访问权限 */
    private boolean shortDramaVipAccess;

    /**
     * Loads progress and the short drama detail, builds rows with the lock cleared, then computes
     * each lock once the episode count is known, because the lock rule depends on the total. A
     * missing episode_no falls back to the position plus one, and a missing title to "第N集", for
     * example "第3集" for episode 3.
     */
    private void loadShortDramaDirectoryData() {
        io.execute(() -> {
            try {
                int savedProgress = resolveLastReadChapterNo(directoryWorkId, "shortdrama");
                JSONObject root = ApiClient.get("content/short_drama_detail?id=" + directoryWorkId);
                JSONObject data = root.optJSONObject("data");
                JSONObject detail = data != null ? data.optJSONObject("detail") : null;
                JSONObject access = data != null ? data.optJSONObject("access") : null;
                String summary = detail != null ? detail.optString("description", "") : "";
                String meta = detail != null ? detail.optString("tags", "") : "";
                JSONArray episodes = data != null ? data.optJSONArray("episodes") : null;
                boolean serverVip = access != null && access.optBoolean("vip_access", false);

                List<ChapterItem> items = new ArrayList<>();
                if (episodes != null && episodes.length() > 0) {
                    AppPreferences prefs = new AppPreferences(this);
                    boolean hasAuth = ShortDramaEpisodeAccess.hasAuthToken(this);
                    for (int i = 0; i < episodes.length(); i++) {
                        JSONObject ep = episodes.optJSONObject(i);
                        if (ep == null) {
                            continue;
                        }
                        int no = ep.optInt("episode_no", i + 1);
                        String title = ep.optString("title", "");
                        if (title.isEmpty()) {
                            title = "第" + no + "集";
                        }
                        items.add(new ChapterItem(no, title, "", "", false));
                    }
                    /* 锁定状态按剧集总数与本地解锁记录重新判定 */
                    int count = items.size();
                    List<ChapterItem> applied = new ArrayList<>();
                    for (ChapterItem item : items) {
                        boolean rowLocked = ShortDramaEpisodeAccess.isChapterLockedInDirectory(
                                prefs, directoryWorkId, item.chapterNo, count, serverVip, hasAuth);
                        applied.add(new ChapterItem(
                                item.chapterNo, item.title, item.date, item.thumbUrl, rowLocked));
                    }
                    items = applied;
                }
                // Sorted ascending so chapterSource keeps the same order that mergeChapterRows
                // keeps for paged types.
                Collections.sort(items, (a, b) -> Integer.compare(a.chapterNo, b.chapterNo));
                final List<ChapterItem> submitItems = items;
                runOnUiThread(() -> {
                    // The VIP flag and rows are set before reloadAdUnlockedChapters, which reads
                    // both the episode count and the rows.
                    shortDramaVipAccess = serverVip;
                    lastReadChapterNo = savedProgress;
                    applyWorkMeta(meta, "", summary);
                    chapterSource.clear();
                    chapterSource.addAll(submitItems);
                    reloadAdUnlockedChapters();
                    binding.chapterAllCount.setText(
                            getString(R.string.chapter_all_with_count, submitItems.size()));
                    applySortAndSubmit();
                });
            } catch (Exception e) {
                // Any failure clears the rows and metadata and shows a count of 0; nothing retries
                // automatically.
                runOnUiThread(() -> {
                    hideWorkMetaAndSummary();
                    chapterSource.clear();
                    binding.chapterAllCount.setText(
                            getString(R.string.chapter_all_with_count, 0));
                    listAdapter.setLastReadChapterNo(0);
                    listAdapter.setChapters(new ArrayList<ChapterItem>());
                });
            }
        });
    }

    /**
     * Manga is loaded like novel, from page one with progress alignment.
     */
    private void loadMangaDirectoryData() {
        loadPaginatedChapterList(true);
    }

    /**
     * Reads from local preferences and may run on the background thread. Any type other than
     * "novel" or "shortdrama" uses the manga progress.
     */
    private int resolveLastReadChapterNo(long workId, String workType) {
        AppPreferences prefs = new AppPreferences(this);
        if ("novel".equals(workType)) {
            return prefs.getNovelLastChapterNo(workId);
        }
        if ("shortdrama".equals(workType)) {
            return prefs.getShortDramaLastChapterNo(workId);
        }
        return prefs.getMangaLastChapterNo(workId);
    }

    /**
     * shutdownNow interrupts the running task and drops the queued ones, so no further loads start
     * after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        io.shutdownNow();
    }
}
