/*
 * Runs a full-screen reader for novel and manga chapters. onCreate merges intent extras with saved
 * state, then chooses a mode: novel chapters render as HTML or formatted plain text in a WebView,
 * and manga chapters render as page-image URLs in a RecyclerView. It opens the starting chapter
 * and, after a short delay, loads the paged chapter catalog. Chapter requests run on chapterIo,
 * catalog pages on catalogIo, and history, VIP, favorite and unlock calls on io; each result is
 * posted back with runOnUiThread and updates shared fields such as currentChapterNo, catalogSource
 * and adUnlockedChapterNos. Locked chapters open an unlock dialog, forward moves pass through
 * ContentVipAdGate first, and novel display settings persist in a private SharedPreferences file.
 */
package com.minolia.mqd.ui.reader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minolia.mqd.R;
import com.minolia.mqd.ads.ContentVipAdGate;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.databinding.ActivityReaderPlaceholderBinding;
import com.minolia.mqd.databinding.ItemChapterMangaRowBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.net.SessionHelper;
import com.minolia.mqd.net.VipGroupStatusHelper;
import com.minolia.mqd.ui.auth.LoginPromptUi;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.ui.detail.ChapterAdUnlockSync;
import com.minolia.mqd.ui.detail.ChapterListPager;
import com.minolia.mqd.ui.detail.ChapterRewardUnlockFlows;
import com.minolia.mqd.ui.vip.VipActivity;
import com.minolia.mqd.ui.widget.ChapterUnlockDialogWindow;
import com.minolia.mqd.util.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most reader state lives in plain fields that are read and written on the main thread. The one
 * exception is the chapter loader, which writes currentNovelHtml and currentNovelPlain on
 * chapterIo before it posts to the UI.
 */
public class ReaderPlaceholderActivity extends BaseActivity {

    /**
     * Extra keys read by onCreate. onSaveInstanceState reuses the same strings as Bundle keys, so
     * a restore can read them back under identical names.
     */
    public static final String EXTRA_WORK_ID = "extra_work_id";
    public static final String EXTRA_WORK_TYPE = "extra_work_type";
    public static final String EXTRA_MANGA_COMIC_ID = "extra_manga_comic_id";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_CHAPTER = "extra_chapter";
    /**
     * A 1-based chapter number. When it is 0 or absent, onCreate derives it as EXTRA_CHAPTER_INDEX
     * + 1.
     */
    public static final String EXTRA_CHAPTER_NO = "extra_chapter_no";
    /**
     * A 0-based position, used only as a fallback source for the chapter number and for the novel
     * toolbar label.
     */
    public static final String EXTRA_CHAPTER_INDEX = "extra_chapter_index";
    public static final String EXTRA_SUBTITLE = "extra_subtitle";
    public static final String EXTRA_COVER_URL = "extra_cover_url";
    /** 从充值页返回后刷新会员状态、解锁记录与正文。 */
    public static final String EXTRA_REFRESH_AFTER_VIP_PAY = "extra_refresh_after_vip_pay";
    /**
     * Names the private preferences file and its keys for novel display settings. KEY_NIGHT is
     * still written next to KEY_THEME_MODE, but it is read only as the default when KEY_THEME_MODE
     * is missing.
     */
    private static final String PREF_READER = "novel_reader_settings";
    private static final String KEY_FONT = "font_sp";
    private static final String KEY_SPACING = "line_em";
    private static final String KEY_BRIGHTNESS = "brightness";
    private static final String KEY_NIGHT = "night_mode";
    private static final String KEY_PAGE_MODE = "page_mode";
    private static final String KEY_THEME_MODE = "theme_mode";
    private static final String KEY_THEME_LAST_DAY = "theme_last_day";
    /**
     * The page modes this class handles. PAGE_MODE_TAP is never kept: loadReaderSettings maps a
     * stored TAP to SLIDE, and the radio group produces only SCROLL or SLIDE.
     */
    private static final int PAGE_MODE_SCROLL = 0;
    private static final int PAGE_MODE_TAP = 1;
    private static final int PAGE_MODE_SLIDE = 2;
    /**
     * Theme ids select the colour sets in buildNovelChapterDocument, applyNightModeToChrome,
     * resolveBottomActionTextColor and the catalog adapter. setReaderThemeMode turns any other
     * value into THEME_LIGHT.
     */
    private static final int THEME_LIGHT = 0;
    private static final int THEME_SEPIA = 1;
    private static final int THEME_DARK = 2;

    private ActivityReaderPlaceholderBinding binding;
    /** 章节加载专用 IO。 */
    private final ExecutorService chapterIo = Executors.newSingleThreadExecutor();
    /** 阅读器目录分页专用 IO。 */
    private final ExecutorService catalogIo = Executors.newSingleThreadExecutor();
    /**
     * A single-thread queue shared by history posts, VIP status, favorites and ad-unlock sync, so
     * these calls run one at a time in submission order. All three executors are shut down in
     * onDestroy.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private MangaReaderAdapter mangaReaderAdapter;
    private NovelCatalogAdapter catalogAdapter;
    /**
     * These defaults match applyDefaultReaderSettings. loadReaderSettings overwrites them in
     * onCreate before any view reads them.
     */
    private float readerFontSp = 19f;
    private float readerLineEm = 1.8f;
    /**
     * A negative value means follow the system brightness, since it is copied straight into
     * screenBrightness. Once the user moves the slider, the value stays between 0.05 and 1.
     */
    private float readerBrightness = -1f;
    private int readerPageMode = PAGE_MODE_SCROLL;
    private int readerThemeMode = THEME_LIGHT;
    /**
     * Holds the last non-dark theme, so the day/night button returns to sepia when sepia was in
     * use instead of always to light.
     */
    private int readerLastDayTheme = THEME_LIGHT;
    /**
     * Keeps the body of the chapter on screen, so font, spacing and theme changes can rebuild the
     * document without a new request. rerenderCurrentNovelContent uses the HTML whenever it is
     * non-empty.
     */
    private String currentNovelHtml = "";
    private String currentNovelPlain = "";
    /**
     * Tracks whether the bottom bar is shown; the banner follows it only when a banner has loaded.
     * The top inset stays visible either way.
     */
    private boolean readerChromeVisible;
    private boolean favorite;
    private boolean favoriteLoading;
    /**
     * Set for the 460 ms of the page-slide animation so that a swipe arriving during it is
     * ignored.
     */
    private boolean slideAnimating;
    /**
     * Stores the touch-down point and time shared by the WebView listener and the manga list
     * listener. isTapGesture and both swipe checks measure the ACTION_UP event against these
     * values.
     */
    private float touchDownX;
    private float touchDownY;
    private long touchDownAtMs;
    /**
     * -1 means no work is known; every chapter loader and most helpers return early while this is
     * <= 0.
     */
    private long currentWorkId = -1;
    private String currentWorkType = "";
    private String currentMangaComicId = "";
    /**
     * The 1-based number of the chapter on screen. It drives API requests, catalog highlighting
     * and prev/next moves. After onCreate, it changes only when a chapter load succeeds, so a
     * denied load keeps the old value.
     */
    private int currentChapterNo = 1;
    private int currentChapterIndex = 0;
    private String currentChapterTitle = "";
    /** Title passed to openChapter for the manga chapter being loaded; applied when pages arrive. */
    private String pendingMangaChapterTitle;
    /**
     * Catalog rows, kept in ascending chapterNo order with no repeated numbers by
     * mergeCatalogRows. The list can have gaps, for example when only the first page and the hint
     * page around the current chapter are loaded.
     */
    private final List<NovelChapterItem> catalogSource = new ArrayList<>();
    /**
     * Chapter numbers unlocked by reward ad for this work, mirrored from AppPreferences. A locked
     * catalog row counts as open when its number is in this list.
     */
    private final List<Integer> adUnlockedChapterNos = new ArrayList<>();
    /**
     * Paging state. catalogTotal stays -1 until the first page arrives and then takes page.total.
     * catalogNextOffset is the offset of the next forward page. A false catalogHasMore stops loads
     * triggered by scrolling.
     */
    private int catalogTotal = -1;
    private int catalogNextOffset = 0;
    private boolean catalogHasMore = true;
    /**
     * True while a reset or forward catalog page is in flight. Hint-page fetches neither check nor
     * set it.
     */
    private boolean catalogLoading;
    /**
     * Blocks a second reward flow from starting while one runs. Both listener callbacks clear it.
     */
    private boolean adUnlockRunning;
    /**
     * Becomes true after the first chapter document loads, so prepareNovelChapterLoad blanks the
     * WebView only when earlier content exists.
     */
    private boolean novelChapterContentShown;
    /** 章末留白占视口高度的比例。 */
    private static final float NOVEL_CHAPTER_END_TAIL_VIEWPORT_RATIO = 0.5f;
    /**
     * Holds the trimmed cover URL from the intent, or from saved state when the intent has none.
     * It is sent only with the reading-history post.
     */
    private String readerCoverUrl = "";

    /**
     * Shortest factory: it passes no comic id, chapter index 0 and chapter number 0, so onCreate
     * starts at chapter 1.
     */
    public static Intent intent(Context context, long workId, String workType, String title, String chapterTitle,
            String subtitleLine, String coverUrl) {
        return intent(context, workId, workType, "", title, chapterTitle, 0, 0, subtitleLine, coverUrl);
    }

    /**
     * Passes chapter number 0, so onCreate uses chapterIndex + 1; for example, index 4 opens
     * chapter 5.
     */
    public static Intent intent(Context context, long workId, String workType, String title, String chapterTitle,
            int chapterIndex, String subtitleLine, String coverUrl) {
        return intent(context, workId, workType, "", title, chapterTitle, chapterIndex, 0, subtitleLine, coverUrl);
    }

    /**
     * Passes an explicit chapter number. A number <= 0 still falls back to chapterIndex + 1.
     */
    public static Intent intent(Context context, long workId, String workType, String title, String chapterTitle,
            int chapterIndex, int chapterNo, String subtitleLine, String coverUrl) {
        return intent(context, workId, workType, "", title, chapterTitle, chapterIndex, chapterNo, subtitleLine, coverUrl);
    }

    /**
     * The factory every other overload delegates to. An empty comicId makes loadMangaPages request
     * pages by workId instead of by comic id.
     */
    public static Intent intent(Context context, long workId, String workType, String comicId, String title,
            String chapterTitle, int chapterIndex, int chapterNo, String subtitleLine, String coverUrl) {
        Intent it = new Intent(context, ReaderPlaceholderActivity.class);
        it.putExtra(EXTRA_WORK_ID, workId);
        it.putExtra(EXTRA_WORK_TYPE, workType);
        it.putExtra(EXTRA_MANGA_COMIC_ID, comicId);
        it.putExtra(EXTRA_TITLE, title);
        it.putExtra(EXTRA_CHAPTER, chapterTitle);
        it.putExtra(EXTRA_CHAPTER_INDEX, chapterIndex);
        it.putExtra(EXTRA_CHAPTER_NO, chapterNo);
        it.putExtra(EXTRA_SUBTITLE, subtitleLine);
        it.putExtra(EXTRA_COVER_URL, coverUrl);
        return it;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityReaderPlaceholderBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Runs before the mode-specific setup, because setupNovelReaderUi positions the seek bars
        // and radio buttons from these fields.
        loadReaderSettings();

        Intent intent = getIntent();
        // Intent extras are read first. savedInstanceState fills only the values the intent lacks,
        // so a relaunch with a complete intent keeps the intent's chapter.
        long workId = intent.getLongExtra(EXTRA_WORK_ID, -1);
        String workType = intent.getStringExtra(EXTRA_WORK_TYPE);
        String comicId = intent.getStringExtra(EXTRA_MANGA_COMIC_ID);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String chapter = intent.getStringExtra(EXTRA_CHAPTER);
        int chapterIndex = intent.getIntExtra(EXTRA_CHAPTER_INDEX, 0);
        int chapterNo = intent.getIntExtra(EXTRA_CHAPTER_NO, 0);
        if (savedInstanceState != null) {
            if (workId <= 0) {
                workId = savedInstanceState.getLong(EXTRA_WORK_ID, -1);
            }
            if (TextUtils.isEmpty(workType)) {
                workType = savedInstanceState.getString(EXTRA_WORK_TYPE, "");
            }
            if (TextUtils.isEmpty(comicId)) {
                comicId = savedInstanceState.getString(EXTRA_MANGA_COMIC_ID, "");
            }
            if (TextUtils.isEmpty(title)) {
                title = savedInstanceState.getString(EXTRA_TITLE, "");
            }
            if (TextUtils.isEmpty(chapter)) {
                chapter = savedInstanceState.getString(EXTRA_CHAPTER);
            }
            // The saved chapter number and index are restored together, and only when the intent
            // had no positive number, so the pair stays consistent.
            if (chapterNo <= 0) {
                chapterNo = savedInstanceState.getInt(EXTRA_CHAPTER_NO, 0);
                chapterIndex = savedInstanceState.getInt(EXTRA_CHAPTER_INDEX, chapterIndex);
            }
        }
        this.currentWorkType = workType == null ? "" : workType;
        this.currentMangaComicId = comicId == null ? "" : comicId;
        // Derives the 1-based number from the index when no number arrived. For example, index 0
        // gives chapter 1 and index 9 gives chapter 10.
        if (chapterNo <= 0) {
            chapterNo = chapterIndex + 1;
        }
        // Normalises comicId for the catalog lambda below. currentMangaComicId was already set
        // from the same value with the same null rule.
        if (comicId == null) {
            comicId = "";
        }
        this.currentWorkId = workId;
        this.currentChapterNo = chapterNo;
        // A negative index is clamped to 0. currentChapterNo is not clamped, but openChapter
        // ignores numbers <= 0.
        this.currentChapterIndex = Math.max(0, chapterIndex);
        this.currentChapterTitle = chapter == null ? "" : chapter;
        // Must run after currentWorkType and currentWorkId are set, because the stored unlock list
        // is keyed by both.
        reloadAdUnlockedChapters();

        // Shows a provisional toolbar title from the extras. For novels, loadNovelChapterText
        // replaces it with the server title once the text arrives.
        binding.readerTitle.setText(toolbarChapterOnly(workType, chapter, chapterNo, chapterIndex));
        binding.readerBack.setOnClickListener(v -> finish());
        // The top-right button moves to the next chapter. Because it calls
        // openAdjacentChapter(+1), it goes through the full-screen ad gate.
        binding.readerMenu.setOnClickListener(v -> openAdjacentChapter(+1));
        // Tapping the dim mask closes any open panel and, for the two reader types, also hides the
        // bottom bar.
        binding.readerMask.setOnClickListener(v -> hideOverlays());
        binding.readerCatalogBack.setOnClickListener(v -> hideOverlays());
        String coverExtra = intent.getStringExtra(EXTRA_COVER_URL);
        readerCoverUrl = coverExtra != null ? coverExtra.trim() : "";
        // Intent 中无封面时从 savedInstanceState 回退。
        if (TextUtils.isEmpty(readerCoverUrl) && savedInstanceState != null) {
            String cov = savedInstanceState.getString(EXTRA_COVER_URL);
            readerCoverUrl = cov != null ? cov.trim() : "";
        }
        // Final copies for the delayed catalog lambdas, because workId and comicId are reassigned
        // above.
        final long catalogWorkId = workId;
        final String catalogComicId = comicId;
        // Only "novel" and "manga" build a reader. Any other type opens no chapter, and the
        // content views keep their layout defaults.
        if ("novel".equals(workType)) {
            applyReaderChromeTheme();
            binding.readerNovelWeb.setVisibility(View.VISIBLE);
            binding.readerMangaList.setVisibility(View.GONE);
            binding.readerNovelBottomBar.setVisibility(View.VISIBLE);
            setupNovelReaderUi();
            // The WebView is configured before openChapter so the first chapter document loads
            // into a view that already blocks links and handles touches.
            initNovelReaderWebView(binding.readerNovelWeb);
            openChapter(currentChapterNo, currentChapterTitle);
            // The catalog fetch waits READER_CATALOG_DEFER_MS (600 ms) so the chapter request is
            // sent first. The fetch is skipped if the activity is finishing by then.
            binding.getRoot().postDelayed(() -> {
                if (!isFinishing()) {
                    loadNovelCatalog(catalogWorkId);
                }
            }, READER_CATALOG_DEFER_MS);
            updateReaderNextChapterMenuVisibility();
            // Reading starts with the bottom bar hidden; a tap on the content shows it.
            setReaderChromeVisible(false);
        } else if ("manga".equals(workType)) {
            applyReaderChromeTheme();
            binding.readerNovelWeb.setVisibility(View.GONE);
            binding.readerMangaList.setVisibility(View.VISIBLE);
            binding.readerNovelBottomBar.setVisibility(View.VISIBLE);
            setupMangaReaderUi();
            mangaReaderAdapter = new MangaReaderAdapter();
            binding.readerMangaList.setLayoutManager(new LinearLayoutManager(this));
            binding.readerMangaList.setAdapter(mangaReaderAdapter);
            // Starts with an empty adapter so the list shows nothing until openChapter delivers
            // page URLs.
            mangaReaderAdapter.setUrls(new ArrayList<>());
            openChapter(currentChapterNo, currentChapterTitle);
            binding.getRoot().postDelayed(() -> {
                if (!isFinishing()) {
                    loadMangaCatalog(catalogWorkId, catalogComicId);
                }
            }, READER_CATALOG_DEFER_MS);
            // Handles taps and vertical swipes on the manga list. The handler returns false on
            // ACTION_DOWN so the RecyclerView still receives the gesture and can scroll.
            binding.readerMangaList.setOnTouchListener(this::handleReaderSurfaceTouch);
            updateReaderNextChapterMenuVisibility();
            setReaderChromeVisible(false);
        }

        AppPreferences preferences = new AppPreferences(this);
        // Records the opened chapter as the last chapter for this work, per type, as soon as the
        // reader opens.
        if (workId > 0 && "manga".equals(workType) && chapterNo > 0) {
            preferences.setMangaLastChapterNo(workId, chapterNo);
        }
        if (workId > 0 && "novel".equals(workType) && chapterNo > 0) {
            preferences.setNovelLastChapterNo(workId, chapterNo);
        }

        GroMoreAds.applyStandardBottomBannerInsets(this, binding.readerBannerAdContainer);
        setupReaderVipFloat();
        updateReaderVipFloatVisibility();
        updateReaderBottomBannerForVip();
        // Posted so the refresh runs after onCreate returns. The binding, adapters and banner
        // state are ready by then.
        if (getIntent().getBooleanExtra(EXTRA_REFRESH_AFTER_VIP_PAY, false)) {
            binding.getRoot().post(this::applyRefreshAfterVipPay);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current values rather than the launch extras, so a restore reopens the last
        // chapter that loaded successfully.
        outState.putLong(EXTRA_WORK_ID, currentWorkId);
        outState.putString(EXTRA_WORK_TYPE, currentWorkType);
        outState.putString(EXTRA_MANGA_COMIC_ID, currentMangaComicId != null ? currentMangaComicId : "");
        outState.putInt(EXTRA_CHAPTER_NO, currentChapterNo);
        outState.putInt(EXTRA_CHAPTER_INDEX, currentChapterIndex);
        outState.putString(EXTRA_CHAPTER, currentChapterTitle != null ? currentChapterTitle : "");
        outState.putString(EXTRA_COVER_URL, readerCoverUrl != null ? readerCoverUrl : "");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Copies the existing intent and only adds the refresh flag. Work and chapter extras are
        // kept because postReadingHistoryAsync reads the title and subtitle from getIntent()
        // later.
        if (intent != null && intent.getBooleanExtra(EXTRA_REFRESH_AFTER_VIP_PAY, false)) {
            Intent cur = getIntent();
            if (cur != null) {
                Intent copy = new Intent(cur);
                copy.putExtra(EXTRA_REFRESH_AFTER_VIP_PAY, true);
                setIntent(copy);
            }
            binding.getRoot().post(this::applyRefreshAfterVipPay);
        }
    }

    /**
     * 支付完成后返回时刷新 VIP、解锁记录、正文与目录。
     */
    private void applyRefreshAfterVipPay() {
        if (binding == null) {
            return;
        }
        // The unlock list is reloaded first so the catalog and chapter results requested below see
        // the latest unlocks. The VIP refresh is forced past the debounce.
        reloadAdUnlockedChapters();
        updateReaderBottomBannerForVip();
        refreshReaderVipStateAndFloat(true);
        long workId = currentWorkId;
        if (workId <= 0) {
            return;
        }
        if ("novel".equals(currentWorkType)) {
            // Reloads both the open chapter and the catalog, so chapters the purchase made
            // available show as unlocked.
            loadNovelChapterText(workId, currentChapterNo, currentChapterTitle, currentChapterIndex, "");
            loadNovelCatalog(workId);
        } else if ("manga".equals(currentWorkType)) {
            if (mangaReaderAdapter != null) {
                loadMangaPages(mangaReaderAdapter, workId, currentMangaComicId, currentChapterNo, currentChapterIndex);
            }
            loadMangaCatalog(workId, currentMangaComicId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped until the first chapter has loaded, because runReaderSideEffectsOnce makes the
        // first banner and VIP calls. After that, each resume retries the banner and makes a
        // debounced VIP refresh.
        if (!readerSideEffectsDone) {
            return;
        }
        // 回到前台时刷新横幅与 VIP 状态。
        tryShowReaderBannerAd();
        refreshReaderVipStateAndFloat(false);
    }

    /**
     * Makes the VIP button draggable inside readerFloatLayer while a short press still opens the
     * VIP page. The one-element arrays act as mutable holders that the lambda can update.
     */
    private void setupReaderVipFloat() {
        final View fab = binding.readerVipFloatBtn;
        final ViewGroup layer = binding.readerFloatLayer;
        final int slop = ViewConfiguration.get(this).getScaledTouchSlop();
        final float[] downRaw = new float[2];
        final float[] startTx = new float[2];
        final boolean[] moved = {false};
        fab.setOnTouchListener((v, e) -> {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRaw[0] = e.getRawX();
                    downRaw[1] = e.getRawY();
                    startTx[0] = v.getTranslationX();
                    startTx[1] = v.getTranslationY();
                    moved[0] = false;
                    // Stops parents from intercepting so a drag is not taken over as a scroll of
                    // the content underneath.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getRawX() - downRaw[0];
                    float dy = e.getRawY() - downRaw[1];
                    // Counts as a drag only past the system touch slop. For example, with a 16 px
                    // slop, a move of (10, 10) is about 14.1 px and still counts as a tap.
                    if (Math.hypot(dx, dy) > slop) {
                        moved[0] = true;
                    }
                    // Uses raw screen coordinates, so the reference frame does not shift while the
                    // view itself moves. The offset is always the start translation plus the total
                    // finger delta.
                    v.setTranslationX(startTx[0] + dx);
                    v.setTranslationY(startTx[1] + dy);
                    clampReaderVipFloat(v, layer);
                    return true;
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    // Only a release without a drag opens the VIP page; ACTION_CANCEL never does.
                    if (!moved[0]) {
                        openReaderVipEntry();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
                default:
                    return false;
            }
        });
    }

    /**
     * 将悬浮按钮限制在父容器可见区域内（translation 为相对控件左上角偏移）。
     */
    private void clampReaderVipFloat(View v, ViewGroup layer) {
        // Limits the translation so the button stays inside the layer. For example, with a 1080 px
        // layer, the button's left at 900 and width 150, maxTx is 30 and minTx is -900.
        Runnable r = () -> {
            int w = layer.getWidth();
            int h = layer.getHeight();
            int vw = v.getWidth();
            int vh = v.getHeight();
            if (w <= 0 || h <= 0 || vw <= 0 || vh <= 0) {
                return;
            }
            int left = v.getLeft();
            int top = v.getTop();
            float tx = v.getTranslationX();
            float ty = v.getTranslationY();
            float minTx = -left;
            float maxTx = w - left - vw;
            float minTy = -top;
            float maxTy = h - top - vh;
            v.setTranslationX(Math.max(minTx, Math.min(maxTx, tx)));
            v.setTranslationY(Math.max(minTy, Math.min(maxTy, ty)));
        };
        // Runs at once when both views are measured, otherwise after the next layout pass. The
        // runnable itself still does nothing if any size is zero.
        if (layer.getWidth() > 0 && v.getWidth() > 0) {
            r.run();
        } else {
            layer.post(r);
        }
    }

    private void openReaderVipEntry() {
        // Any type other than manga is sent to the VIP page as "novel". The return-destination
        // extra tells VipActivity to come back to the reader.
        final String wt = "manga".equals(currentWorkType) ? "manga" : "novel";
        SessionHelper.runWithSession(this, () -> {
            Intent i = VipActivity.intent(this, wt);
            i.putExtra("extra_pay_return_dest", "reader");
            startActivity(i);
        });
    }

    private void updateReaderVipFloatVisibility() {
        if (binding == null) {
            return;
        }
        // The float layer is hidden for types this reader does not handle. Otherwise the button is
        // hidden only when VipGroupStatusHelper reports the triple combo active.
        boolean ok = "novel".equals(currentWorkType) || "manga".equals(currentWorkType);
        if (!ok) {
            binding.readerFloatLayer.setVisibility(View.GONE);
            binding.readerVipFloatBtn.setVisibility(View.GONE);
            return;
        }
        binding.readerFloatLayer.setVisibility(View.VISIBLE);
        if (VipGroupStatusHelper.hasTripleComboAllActive(new AppPreferences(this))) {
            binding.readerVipFloatBtn.setVisibility(View.GONE);
        } else {
            binding.readerVipFloatBtn.setVisibility(View.VISIBLE);
        }
    }

    /** 首次显示正文后只执行一次：收藏状态、VIP 状态、横幅与阅读历史。 */
    private void runReaderSideEffectsOnce() {
        // Called from both chapter-load success paths. The flag is set before the calls, so a
        // second successful load does nothing here.
        if (readerSideEffectsDone || binding == null) {
            return;
        }
        readerSideEffectsDone = true;
        loadFavoriteStateForWork();
        refreshReaderVipStateAndFloat(true);
        tryShowReaderBannerAd();
        postReadingHistoryAsync();
    }

    /**
     * 上报阅读历史（仅小说/漫画、已登录）。
     */
    private void postReadingHistoryAsync() {
        // Returns silently for an unknown work, a missing token or an unsupported type. The post
        // runs on io, its response is not read, and exceptions are ignored.
        if (currentWorkId <= 0) {
            return;
        }
        String token = new AppPreferences(this).getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        String type = currentWorkType;
        if (!"novel".equals(type) && !"manga".equals(type)) {
            return;
        }
        final long workId = currentWorkId;
        final String workType = currentWorkType;
        // Title and subtitle come from the launch intent and do not change per chapter. The
        // chapter title and cover are captured from fields at call time.
        final String title = getIntent().getStringExtra(EXTRA_TITLE);
        final String chapterTitle = currentChapterTitle != null ? currentChapterTitle : "";
        final String subtitleLine = getIntent().getStringExtra(EXTRA_SUBTITLE);
        final String coverUrl = readerCoverUrl != null ? readerCoverUrl : "";
        io.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("work_id", workId);
                body.put("work_type", workType);
                body.put("title", title != null ? title : "");
                body.put("chapter_title", chapterTitle);
                body.put("subtitle_line", subtitleLine != null ? subtitleLine : "");
                body.put("cover_url", coverUrl);
                ApiClient.postJson("user/history", body);
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * 拉取分类 VIP 状态并更新悬浮钮与底部横幅。
     * <p>同一阅读会话内默认最多每 {@link #VIP_GROUP_STATUS_DEBOUNCE_MS} 毫秒请求一次接口。</p>
     *
     * @param force 强制拉取，忽略节流
     */
    private void refreshReaderVipStateAndFloat(boolean force) {
        // Debounce check. For example, if the last refresh was at t=10000 ms, a non-forced call at
        // 11000 only re-applies cached state because 1000 < 2500, while a call at 13000 fetches
        // again.
        final long now = System.currentTimeMillis();
        if (!force && lastVipGroupStatusRefreshMs > 0
                && now - lastVipGroupStatusRefreshMs < VIP_GROUP_STATUS_DEBOUNCE_MS) {
            updateReaderVipFloatVisibility();
            updateReaderBottomBannerForVip();
            return;
        }
        final AppPreferences prefs = new AppPreferences(this);
        final boolean loggedOut = TextUtils.isEmpty(prefs.getToken());
        // A logged-out user gets a cleared group map without a network call. The time is still
        // stamped so the debounce applies.
        if (loggedOut) {
            VipGroupStatusHelper.applyGroupStatusMap(null, prefs);
            lastVipGroupStatusRefreshMs = now;
            runOnUiThread(() -> {
                updateReaderVipFloatVisibility();
                updateReaderBottomBannerForVip();
            });
            return;
        }
        // Fetches on io. The timestamp is set in finally, so a failed request also starts a new
        // debounce window.
        io.execute(() -> {
            try {
                ApiClient.setAuthToken(loggedOut ? "" : prefs.getToken());
                JSONObject res = ApiClient.get("vip/group_status");
                // Only a code-0 response updates the stored map. A missing data or map object is
                // passed on as null.
                if (res.optInt("code", -1) == 0) {
                    JSONObject data = res.optJSONObject("data");
                    JSONObject map = data != null ? data.optJSONObject("map") : null;
                    VipGroupStatusHelper.applyGroupStatusMap(map, prefs);
                } else if (loggedOut) {
                    VipGroupStatusHelper.applyGroupStatusMap(null, prefs);
                }
            } catch (Exception e) {
                if (loggedOut) {
                    VipGroupStatusHelper.applyGroupStatusMap(null, prefs);
                }
            } finally {
                lastVipGroupStatusRefreshMs = System.currentTimeMillis();
            }
            // The float button and banner are updated after every attempt, whether it succeeded or
            // failed.
            runOnUiThread(() -> {
                updateReaderVipFloatVisibility();
                updateReaderBottomBannerForVip();
            });
        });
    }

    /**
     * The rule for showing the banner depends on ContentVipAdGate and the work type, and is
     * re-checked at each step of the banner flow.
     */
    private boolean shouldShowReaderBottomBanner() {
        return ContentVipAdGate.shouldShowReaderBottomBanner(this, currentWorkType);
    }

    /**
     * Clearing both flags lets a later updateReaderBottomBannerForVip start a fresh load if the
     * rule allows a banner again.
     */
    private void hideReaderBottomBannerAd() {
        readerBannerAdLoading = false;
        readerBannerAdLoaded = false;
        if (binding != null) {
            binding.readerBannerAdContainer.removeAllViews();
            binding.readerBannerAdContainer.setVisibility(View.GONE);
        }
    }

    /** 根据会员状态：不应展示横幅则收起；否则若未开始加载则拉一次。 */
    private void updateReaderBottomBannerForVip() {
        if (binding == null) {
            return;
        }
        if (!shouldShowReaderBottomBanner()) {
            hideReaderBottomBannerAd();
            return;
        }
        // Starts a load only when none has been made or is running. Otherwise it just ties
        // container visibility to the bottom bar.
        if (!readerBannerAdLoaded && !readerBannerAdLoading) {
            tryShowReaderBannerAd();
        } else {
            binding.readerBannerAdContainer.setVisibility(
                    readerChromeVisible && readerBannerAdLoaded ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns without setting the loading flag when the ad SDK has not started, so a later
     * onResume can try again.
     */
    private void tryShowReaderBannerAd() {
        if (binding == null || readerBannerAdLoaded || readerBannerAdLoading) {
            return;
        }
        if (!shouldShowReaderBottomBanner()) {
            hideReaderBottomBannerAd();
            return;
        }
        if (!GroMoreAds.isSdkStarted()) {
            return;
        }
        readerBannerAdLoading = true;
        // A load failure, a render failure and a ready view all end in finishReaderBannerAttempt.
        // That method marks the banner as loaded in each case, so this method will not start
        // another load after any of them.
        GroMoreAds.loadBanner(this, binding.readerBannerAdContainer, new GroMoreAds.SimpleAdCallback() {
            @Override
            public void onLoadFail(int code, String message) {
                runOnUiThread(() -> finishReaderBannerAttempt());
            }

            @Override
            public void onRenderFail(String message) {
                runOnUiThread(() -> finishReaderBannerAttempt());
            }

            @Override
            public void onBannerViewReady() {
                runOnUiThread(() -> finishReaderBannerAttempt());
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onClosed() {
            }

            @Override
            public void onShown() {
            }
        });
    }

    /**
     * The VIP state may have changed while the load ran, so the rule is checked again before the
     * container is shown.
     */
    private void finishReaderBannerAttempt() {
        readerBannerAdLoading = false;
        if (binding == null) {
            return;
        }
        if (!shouldShowReaderBottomBanner()) {
            hideReaderBottomBannerAd();
            return;
        }
        readerBannerAdLoaded = true;
        // Visible only while the bottom bar is shown; setReaderChromeVisible updates it on later
        // toggles.
        binding.readerBannerAdContainer.setVisibility(readerChromeVisible ? View.VISIBLE : View.GONE);
    }

    private void applyReaderChromeTheme() {
        applyNightModeToChrome();
    }

    /** 顶栏标题：有章节标题时用标题，否则显示「第 N 章」或「第 N 话」。 */
    private static String toolbarChapterOnly(String workType, String chapterTitle, int chapterNo, int chapterIndex) {
        // Uses the trimmed title when present. For example, manga chapter 7 without a title gives
        // "第7话". Novels use the index instead, so index 4 gives "第5章" and chapterNo is ignored.
        if (!TextUtils.isEmpty(chapterTitle)) {
            return chapterTitle.trim();
        }
        if ("manga".equals(workType)) {
            return "第" + chapterNo + "话";
        }
        return "第" + (chapterIndex + 1) + "章";
    }

    /**
     * 把服务端纯文本转成保留段落空行的正文：
     * 优先用全角空格「　　」分段，否则按句末标点补成双换行。
     */
    private static String formatNovelChapterBody(String raw) {
        // Null and empty input both give an empty string.
        if (raw == null || raw.isEmpty()) {
            return "";
        }
        // Normalises CRLF and lone CR to LF, then collapses three or more newlines into one blank
        // line.
        String s = raw.replace("\r\n", "\n").replace("\r", "\n");
        s = s.replaceAll("\n{3,}", "\n\n");
        int len = s.length();
        if (len <= 0) {
            return "";
        }
        int fw = countOccurrences(s, "\u3000\u3000");
        if (fw >= 2) {
            String[] segs = s.split("\u3000\u3000+");
            if (segs.length >= 2) {
                StringBuilder sb = new StringBuilder();
                for (String seg : segs) {
                    String t = seg.trim();
                    if (t.isEmpty()) {
                        continue;
                    }
                    if (sb.length() > 0) {
                        sb.append("\n\n");
                    }
                    sb.append(t);
                }
                if (sb.length() > 0) {
                    s = sb.toString();
                }
            }
        }
        // Aims for one paragraph break per 750 characters of the normalised input, with at least
        // 2. For example, 3000 characters give ceil(4.0) = 4, so text with fewer than 4 blank
        // lines gets breaks added.
        int nn = countOccurrences(s, "\n\n");
        int targetParas = Math.max(2, (int) Math.ceil(len / 750.0));
        if (len > 150 && nn < targetParas) {
            // Adds a blank line after each run of sentence-ending punctuation unless a newline
            // already follows it. The next replace collapses any triple newlines this creates.
            // Texts of 150 characters or fewer are never split this way.
            s = s.replaceAll("([。！？…]+)(?!\\s*\\n)", "$1\n\n");
            s = s.replaceAll("\n{3,}", "\n\n");
        }
        return s.trim();
    }

    private void initNovelReaderWebView(final WebView web) {
        WebSettings ws = web.getSettings();
        ws.setJavaScriptEnabled(false);
        ws.setDefaultTextEncodingName("utf-8");
        // Sepia uses the light colour here; the loaded document's CSS background then supplies the
        // sepia tone.
        web.setBackgroundColor(readerThemeMode == THEME_DARK ? 0xFF121212 : 0xFFFCFAF2);
        // 关闭越界回弹效果。
        web.setOverScrollMode(View.OVER_SCROLL_NEVER);
        web.setHorizontalScrollBarEnabled(true);
        // 正文禁用长按菜单；点击唤出顶栏由 setOnTouchListener 处理
        web.setLongClickable(false);
        web.setHapticFeedbackEnabled(false);
        web.setOnLongClickListener(v -> true);
        // 拦截所有链接跳转。
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        // 轻点切换顶栏/底栏；翻页模式下左右滑动翻页；滚动模式下章末上滑进入下一章。
        web.setOnTouchListener((v, e) -> {
            if (e == null) {
                return false;
            }
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touchDownX = e.getX();
                touchDownY = e.getY();
                touchDownAtMs = System.currentTimeMillis();
            } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
                // A short, still press toggles the bottom bar before any swipe handling.
                if (isTapGesture(e)) {
                    toggleReaderChrome();
                    return true;
                }
                if (readerPageMode == PAGE_MODE_SLIDE) {
                    float dx = e.getX() - touchDownX;
                    float dy = e.getY() - touchDownY;
                    // A page turn needs at least 28 dp of horizontal travel and dx > 1.2 × |dy|.
                    // For example, at density 3 that is 84 px, and dx = -100 with dy = 50 turns
                    // forward.
                    if (Math.abs(dx) >= dp(28) && Math.abs(dx) > Math.abs(dy) * 1.2f) {
                        animateSlidePage(web, dx < 0);
                        return true;
                    }
                }
                // Only applies in scroll mode, where an upward swipe at the end of a chapter moves
                // to the next one.
                if (tryNovelSwipeAdjacentChapter(web, e)) {
                    return true;
                }
            }
            return readerPageMode == PAGE_MODE_SLIDE;
        });
    }

    /** 加载新章节前回到顶部，并用空文档替换已显示的上一章正文。 */
    private void prepareNovelChapterLoad() {
        // Called before each chapter request and after a denial, so the previous chapter never
        // stays on screen under the new title.
        if (binding == null || binding.readerNovelWeb.getVisibility() != View.VISIBLE) {
            return;
        }
        binding.readerNovelWeb.scrollTo(0, 0);
        // 用带主题底色的空文档替换上一章。
        if (novelChapterContentShown) {
            // The blank document has no chapter-end footer; the theme background still shows.
            loadNovelHtmlDocument(binding.readerNovelWeb, buildNovelChapterDocument("", false));
        }
    }

    /**
     * Includes the chapter-end footer, as every loaded chapter does.
     */
    private String buildNovelChapterDocument(String bodyInner) {
        return buildNovelChapterDocument(bodyInner, true);
    }

    /**
     * Picks background, text and border colours for the current theme. Any value other than dark
     * or sepia falls to the light set.
     */
    private String buildNovelChapterDocument(String bodyInner, boolean includeChapterEnd) {
        String bg;
        String fg;
        String tableBord;
        if (readerThemeMode == THEME_DARK) {
            bg = "#121212";
            fg = "#E6E6E6";
            tableBord = "#505050";
        } else if (readerThemeMode == THEME_SEPIA) {
            bg = "#F6EED8";
            fg = "#4A3D2B";
            tableBord = "#BDAE8A";
        } else {
            bg = "#FCFAF2";
            fg = "#222222";
            tableBord = "#dddddd";
        }
        StringBuilder doc = new StringBuilder();
        // The font size goes out as a float in px, for example "19.0px", and the line height as a
        // unitless multiplier such as 1.8. bodyInner is inserted as given, so the caller decides
        // whether it is escaped.
        doc.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>")
                .append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"/>")
                .append("<style>html,body{margin:0;padding:0;background:")
                .append(bg)
                .append(";color:")
                .append(fg)
                .append(";font-size:")
                .append(readerFontSp)
                .append("px;line-height:")
                .append(readerLineEm)
                .append(";font-family:system-ui,-apple-system,sans-serif;}body{padding:18px;} p{margin:0.72em 0;} h1,h2,h3,h4,h5,h6{margin:0.75em 0 0.35em;font-weight:600;}blockquote{margin:0.6em 0;padding-left:12px;border-left:3px solid ")
                .append(tableBord)
                .append(";}img{max-width:100%;height:auto;vertical-align:middle;}table{max-width:100%;border-collapse:collapse;}td,th{padding:4px 6px;border:1px solid ")
                .append(tableBord)
                .append(";}.chapter-end-wrap{margin-top:2.2em;}.chapter-end{text-align:center;color:")
                .append(fg)
                .append(";opacity:0.52;font-size:0.88em;padding:18px 0 10px;letter-spacing:0.35em;}.chapter-end-tail{height:50vh;min-height:200px;}</style></head><body>")
                .append(bodyInner)
                .append(includeChapterEnd ? buildNovelChapterEndFooterHtml() : "")
                .append("</body></html>");
        return doc.toString();
    }

    /** 章末：单行说明 + 大段留白。 */
    private String buildNovelChapterEndFooterHtml() {
        // The label is HTML-encoded. The 50vh (minimum 200 px) tail is the blank space that
        // isNovelAtChapterEndScroll measures against.
        return "<div class=\"chapter-end-wrap\"><div class=\"chapter-end\">"
                + TextUtils.htmlEncode(getString(R.string.reader_chapter_end))
                + "</div><div class=\"chapter-end-tail\"></div></div>";
    }

    /** 无 HTML 时正文按纯文本展示，保留换行与空格。 */
    private String buildNovelPlainWrappedDocument(String plain) {
        // Includes the chapter-end footer, as the HTML path does.
        return buildNovelPlainWrappedDocument(plain, true);
    }

    private String buildNovelPlainWrappedDocument(String plain, boolean includeChapterEnd) {
        // The text is escaped, and pre-wrap keeps the blank lines produced by
        // formatNovelChapterBody.
        String esc = TextUtils.htmlEncode(plain == null ? "" : plain);
        return buildNovelChapterDocument(
                "<div style=\"white-space:pre-wrap;word-break:break-word\">" + esc + "</div>",
                includeChapterEnd);
    }

    /** 以 about:blank 为 Base URL 加载 HTML 文档。 */
    private static void loadNovelHtmlDocument(final WebView w, final String html) {
        // Loads with an about:blank base URL and no history URL, so each chapter replaces the
        // document instead of navigating.
        w.loadDataWithBaseURL("about:blank", html, "text/html", "UTF-8", null);
    }

    private static int countOccurrences(String str, String token) {
        // Counts non-overlapping matches. For example, four ideographic spaces hold two
        // double-space tokens, while three hold one.
        if (token.isEmpty()) {
            return 0;
        }
        int at = 0;
        int count = 0;
        while (true) {
            int idx = str.indexOf(token, at);
            if (idx < 0) {
                break;
            }
            count++;
            at = idx + token.length();
        }
        return count;
    }

    private void loadNovelChapterText(long workId, int chapterNo, String fallbackTitle, int chapterIndex, String subtitle) {
        // Invalid ids are ignored without touching the current view.
        if (workId <= 0 || chapterNo <= 0) {
            return;
        }
        prepareNovelChapterLoad();
        chapterIo.execute(() -> {
            try {
                // Novel text is always requested by workId and chapter number; the comic id is not
                // used.
                String endpoint = "content/novel_chapter?id=" + workId + "&chapter_no=" + chapterNo;
                JSONObject res = ApiClient.get(endpoint);
                int code = res.optInt("code", -1);
                // A non-zero code goes to handleChapterLoadDenied, which treats 401 and 403 as a
                // locked chapter.
                if (code != 0) {
                    final String msg = res.optString("msg", "");
                    runOnUiThread(() -> handleChapterLoadDenied(chapterNo, code, msg));
                    return;
                }
                JSONObject data = res.optJSONObject("data");
                if (data == null) {
                    // A missing data object is handled like a denial with code -1: nothing locked
                    // is shown and no toast appears, but the view is blanked.
                    runOnUiThread(() -> handleChapterLoadDenied(chapterNo, -1, ""));
                    return;
                }
                final String html = data.optString("html", "");
                final String text = data.optString("text", "");
                final String serverTitle = data.optString("title", "");
                // Prefers the server title over the caller's fallback. An empty result leaves the
                // toolbar and currentChapterTitle unchanged.
                final String realTitle = !serverTitle.isEmpty() ? serverTitle : (fallbackTitle != null ? fallbackTitle : "");
                final boolean useHtml = !html.isEmpty();
                // These two fields are written on chapterIo before the post, and
                // rerenderCurrentNovelContent reads them later on the main thread.
                currentNovelHtml = html != null ? html : "";
                // Falls back to the subtitle argument when the text is empty; every call in this
                // class passes an empty subtitle.
                String plainRaw = !text.isEmpty() ? text : (subtitle != null ? subtitle : "");
                currentNovelPlain = formatNovelChapterBody(plainRaw);
                final String doc = useHtml
                        ? buildNovelChapterDocument(html)
                        : buildNovelPlainWrappedDocument(currentNovelPlain);
                runOnUiThread(() -> {
                    // The current-chapter fields change only after a successful load, so
                    // onSaveInstanceState and the catalog always point at content that was shown.
                    currentChapterNo = chapterNo;
                    currentChapterIndex = Math.max(0, chapterIndex);
                    if (!realTitle.isEmpty()) {
                        currentChapterTitle = realTitle;
                        binding.readerTitle.setText(toolbarChapterOnly("novel", realTitle, chapterNo, chapterIndex));
                    }
                    loadNovelHtmlDocument(binding.readerNovelWeb, doc);
                    binding.readerNovelWeb.scrollTo(0, 0);
                    novelChapterContentShown = true;
                    if (catalogAdapter != null) {
                        catalogAdapter.setCurrentChapterNo(currentChapterNo);
                    }
                    updateReaderNextChapterMenuVisibility();
                    // The first successful load starts favorites, VIP, banner and history; later
                    // loads skip this.
                    runReaderSideEffectsOnce();
                });
            } catch (Exception e) {
                // Any failure shows a toast and keeps the chapter fields, leaving the blank
                // document from prepareNovelChapterLoad on screen.
                runOnUiThread(() -> Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show());
            }
        });
    }

    /** 首屏副作用是否已执行。 */
    private boolean readerSideEffectsDone;
    /** 上次刷新分类 VIP 状态的毫秒时间戳。 */
    private long lastVipGroupStatusRefreshMs;
    /** 首屏延后拉取目录的毫秒数。 */
    private static final long READER_CATALOG_DEFER_MS = 600L;

    /** 防抖间隔；force 时忽略。 */
    private static final long VIP_GROUP_STATUS_DEBOUNCE_MS = 2500L;

    /**
     * Banner state: loading means a request is in flight, and loaded means an attempt finished
     * while the rule still allowed a banner. hideReaderBottomBannerAd resets both.
     */
    private boolean readerBannerAdLoaded;
    private boolean readerBannerAdLoading;

    private void setupNovelReaderUi() {
        // Catalog wiring here matches setupMangaReaderUi. Only the novel version adds theme,
        // settings and slider listeners.
        catalogAdapter = new NovelCatalogAdapter();
        binding.readerCatalogList.setLayoutManager(new LinearLayoutManager(this));
        binding.readerCatalogList.setAdapter(catalogAdapter);
        catalogAdapter.setThemeMode(readerThemeMode);
        catalogAdapter.setOnClickListener(item -> {
            // A locked row opens the unlock dialog unless a reward ad has already unlocked that
            // chapter.
            if (item.locked && !adUnlockedChapterNos.contains(item.chapterNo)) {
                showLockedChapterDialog(item);
                return;
            }
            openChapterFromCatalog(item.chapterNo, item.title);
        });
        attachCatalogScrollListener();

        binding.readerBtnPrev.setOnClickListener(v -> openAdjacentChapter(-1));
        binding.readerBtnNext.setOnClickListener(v -> openAdjacentChapter(+1));
        binding.readerBtnCatalog.setOnClickListener(v -> toggleCatalogPanel());
        // The button toggles between dark and the remembered day theme. Before going dark, it
        // stores the current theme as the one to return to.
        binding.readerBtnTheme.setOnClickListener(v -> {
            if (readerThemeMode == THEME_DARK) {
                setReaderThemeMode(readerLastDayTheme);
            } else {
                readerLastDayTheme = readerThemeMode;
                setReaderThemeMode(THEME_DARK);
            }
            persistReaderSettings();
            applyNightModeToChrome();
            rerenderCurrentNovelContent();
        });
        binding.readerBtnSettings.setOnClickListener(v -> toggleSettingsPanel());
        // The favorite toggle runs after a full-screen interstitial, or at once; GroMoreAds
        // decides which.
        binding.readerBtnFavorite.setOnClickListener(v ->
                GroMoreAds.runAfterFullScreenInterstitialOrNow(this, this::toggleFavoriteForWork));

        // Maps font size to slider steps of 0.25. For example, 19 gives progress 16, and the
        // listener maps p back to 15 + p / 4.
        binding.readerSeekFont.setProgress(Math.round((readerFontSp - 15f) * 4f));
        // Maps spacing to slider steps of 0.1. For example, 1.8 gives progress 6, and the listener
        // maps p back to 1.2 + p / 10.
        binding.readerSeekSpacing.setProgress(Math.round((readerLineEm - 1.2f) * 10f));
        // The "follow system" value (-1) shows as a full slider.
        binding.readerSeekBrightness.setProgress(readerBrightness < 0 ? 100 : Math.round(readerBrightness * 100f));
        binding.readerModeScroll.setChecked(readerPageMode == PAGE_MODE_SCROLL);
        binding.readerModeSlide.setChecked(readerPageMode == PAGE_MODE_SLIDE);
        if (readerThemeMode == THEME_LIGHT) {
            binding.readerThemeLight.setChecked(true);
        } else if (readerThemeMode == THEME_SEPIA) {
            binding.readerThemeSepia.setChecked(true);
        } else {
            binding.readerThemeDark.setChecked(true);
        }
        binding.readerSeekFont.setOnSeekBarChangeListener(simpleSeekListener((seekBar, progress, fromUser) -> {
            // The fromUser guard keeps programmatic setProgress calls, such as those in
            // applyDefaultReaderSettings, from persisting or rerendering again.
            if (!fromUser) {
                return;
            }
            readerFontSp = 15f + progress / 4f;
            persistReaderSettings();
            rerenderCurrentNovelContent();
        }));
        binding.readerSeekSpacing.setOnSeekBarChangeListener(simpleSeekListener((seekBar, progress, fromUser) -> {
            if (!fromUser) {
                return;
            }
            readerLineEm = 1.2f + progress / 10f;
            persistReaderSettings();
            rerenderCurrentNovelContent();
        }));
        binding.readerSeekBrightness.setOnSeekBarChangeListener(simpleSeekListener((seekBar, progress, fromUser) -> {
            if (!fromUser) {
                return;
            }
            // Sets a floor of 0.05 so a slider at 0 never blacks out the screen. For example, 3
            // gives 0.05 and 40 gives 0.4. Only the reset button restores system brightness.
            readerBrightness = Math.max(0.05f, progress / 100f);
            applyScreenBrightness();
            persistReaderSettings();
        }));
        binding.readerPageModeGroup.setOnCheckedChangeListener((group, id) -> {
            readerPageMode = id == R.id.reader_mode_slide ? PAGE_MODE_SLIDE : PAGE_MODE_SCROLL;
            // The vertical scroll bar is shown only in scroll mode, since slide mode moves the
            // page by script-free scrollTo steps.
            binding.readerNovelWeb.setVerticalScrollBarEnabled(readerPageMode == PAGE_MODE_SCROLL);
            persistReaderSettings();
        });
        binding.readerThemeGroup.setOnCheckedChangeListener((group, id) -> {
            int mode = readerThemeMode;
            if (id == R.id.reader_theme_light) {
                mode = THEME_LIGHT;
            } else if (id == R.id.reader_theme_sepia) {
                mode = THEME_SEPIA;
            } else if (id == R.id.reader_theme_dark) {
                mode = THEME_DARK;
            }
            // Acts only on a real change. When setReaderThemeMode checks a radio button, this
            // listener fires again with the same mode and does nothing.
            if (mode != readerThemeMode) {
                setReaderThemeMode(mode);
                persistReaderSettings();
                applyNightModeToChrome();
                rerenderCurrentNovelContent();
            }
        });
        binding.readerResetDefaults.setOnClickListener(v -> {
            // Restores the defaults, saves them, and repaints both the chrome and the document in
            // the light theme.
            applyDefaultReaderSettings();
            persistReaderSettings();
            applyNightModeToChrome();
            rerenderCurrentNovelContent();
        });
        // Applies the loaded theme and brightness once at setup, before any chapter arrives.
        applyNightModeToChrome();
        applyScreenBrightness();
        renderFavoriteState();
    }

    private void setupMangaReaderUi() {
        // Manga shares the catalog and navigation wiring but sets no slider or theme listeners, so
        // saved novel settings are not changed from here.
        catalogAdapter = new NovelCatalogAdapter();
        binding.readerCatalogList.setLayoutManager(new LinearLayoutManager(this));
        binding.readerCatalogList.setAdapter(catalogAdapter);
        catalogAdapter.setThemeMode(readerThemeMode);
        catalogAdapter.setOnClickListener(item -> {
            if (item.locked && !adUnlockedChapterNos.contains(item.chapterNo)) {
                showLockedChapterDialog(item);
                return;
            }
            openChapterFromCatalog(item.chapterNo, item.title);
        });
        attachCatalogScrollListener();

        binding.readerBtnPrev.setOnClickListener(v -> openAdjacentChapter(-1));
        binding.readerBtnNext.setOnClickListener(v -> openAdjacentChapter(+1));
        binding.readerBtnCatalog.setOnClickListener(v -> toggleCatalogPanel());
        binding.readerBtnFavorite.setOnClickListener(v ->
                GroMoreAds.runAfterFullScreenInterstitialOrNow(this, this::toggleFavoriteForWork));

        // 漫画只保留目录、上一节/下一节、收藏，小说的主题与设置项隐藏
        binding.readerBtnTheme.setVisibility(View.GONE);
        binding.readerBtnSettings.setVisibility(View.GONE);

        applyNightModeToChrome();
        renderFavoriteState();
    }

    /**
     * Adapts SeekChanged to the three-method listener so each slider needs only one lambda.
     */
    private SeekBar.OnSeekBarChangeListener simpleSeekListener(SeekChanged callback) {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                callback.onChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    private void setReaderThemeMode(int mode) {
        // Coerces unknown ids to light. A non-dark choice is also stored as the day theme for the
        // night toggle.
        if (mode != THEME_LIGHT && mode != THEME_SEPIA && mode != THEME_DARK) {
            mode = THEME_LIGHT;
        }
        readerThemeMode = mode;
        if (readerThemeMode != THEME_DARK) {
            readerLastDayTheme = readerThemeMode;
        }
        if (binding == null) {
            return;
        }
        // Checking a radio button here fires readerThemeGroup's listener, which returns at once
        // because the mode already matches.
        if (readerThemeMode == THEME_LIGHT) {
            binding.readerThemeLight.setChecked(true);
        } else if (readerThemeMode == THEME_SEPIA) {
            binding.readerThemeSepia.setChecked(true);
        } else {
            binding.readerThemeDark.setChecked(true);
        }
    }

    private void applyDefaultReaderSettings() {
        readerFontSp = 19f;
        readerLineEm = 1.8f;
        readerBrightness = -1f;
        readerPageMode = PAGE_MODE_SCROLL;
        setReaderThemeMode(THEME_LIGHT);
        if (binding != null) {
            // The sliders are set back to match the defaults. Because these calls are
            // programmatic, the listeners ignore them.
            binding.readerSeekFont.setProgress(Math.round((readerFontSp - 15f) * 4f));
            binding.readerSeekSpacing.setProgress(Math.round((readerLineEm - 1.2f) * 10f));
            binding.readerSeekBrightness.setProgress(100);
            binding.readerModeScroll.setChecked(true);
            binding.readerModeSlide.setChecked(false);
            binding.readerNovelWeb.setVerticalScrollBarEnabled(true);
        }
        applyScreenBrightness();
    }

    private void toggleSettingsPanel() {
        // Opening the settings panel also shows the bottom bar and the mask and closes the
        // catalog, so only one panel is open at a time.
        if (binding.readerSettingsPanel.getVisibility() == View.VISIBLE) {
            hideOverlays();
            return;
        }
        setReaderChromeVisible(true);
        binding.readerMask.setVisibility(View.VISIBLE);
        binding.readerCatalogPanel.setVisibility(View.GONE);
        binding.readerSettingsPanel.setVisibility(View.VISIBLE);
    }

    private void toggleCatalogPanel() {
        // Opening the catalog centres the current chapter. Closing it goes through hideOverlays
        // like the mask does.
        if (binding.readerCatalogPanel.getVisibility() == View.VISIBLE) {
            hideOverlays();
            return;
        }
        setReaderChromeVisible(true);
        binding.readerMask.setVisibility(View.VISIBLE);
        binding.readerSettingsPanel.setVisibility(View.GONE);
        binding.readerCatalogPanel.setVisibility(View.VISIBLE);
        scrollCatalogToCurrentChapter(true);
    }

    private void hideOverlays() {
        binding.readerMask.setVisibility(View.GONE);
        binding.readerSettingsPanel.setVisibility(View.GONE);
        binding.readerCatalogPanel.setVisibility(View.GONE);
        // The bottom bar is hidden only for the two reader types. Other types keep their bar
        // state.
        if ("novel".equals(currentWorkType) || "manga".equals(currentWorkType)) {
            // 关闭目录/设置面板后底栏一并收起。
            setReaderChromeVisible(false);
        }
    }

    private void toggleReaderChrome() {
        setReaderChromeVisible(!readerChromeVisible);
    }

    private void setReaderChromeVisible(boolean visible) {
        readerChromeVisible = visible;
        // 顶部占位常显，只切换底栏与横幅
        binding.functionalImmersiveInsetTop.setVisibility(View.VISIBLE);
        binding.readerNovelBottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The banner is shown only when the bar is visible, a banner has loaded, and the VIP rule
        // still allows it.
        boolean showBn = visible && readerBannerAdLoaded && shouldShowReaderBottomBanner();
        binding.readerBannerAdContainer.setVisibility(showBn ? View.VISIBLE : View.GONE);
    }

    private boolean isTapGesture(MotionEvent up) {
        // A tap must move at most 12 dp on each axis within 260 ms. For example, at density 2.75
        // the limit is 33 px.
        float dx = Math.abs(up.getX() - touchDownX);
        float dy = Math.abs(up.getY() - touchDownY);
        long cost = Math.max(0L, System.currentTimeMillis() - touchDownAtMs);
        return dx <= dp(12) && dy <= dp(12) && cost <= 260L;
    }

    private boolean handleReaderSurfaceTouch(View v, MotionEvent e) {
        if (e == null) {
            return false;
        }
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDownX = e.getX();
            touchDownY = e.getY();
            touchDownAtMs = System.currentTimeMillis();
            // Returning false on down lets the RecyclerView keep receiving the gesture, so normal
            // scrolling is unaffected.
            return false;
        }
        if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            if (isTapGesture(e)) {
                toggleReaderChrome();
                return true;
            }
            // A gesture that is not a tap may be a chapter-change swipe; anything else falls
            // through to normal list handling.
            if (tryMangaSwipeAdjacentChapter(e)) {
                return true;
            }
        }
        return false;
    }

    private boolean tryNovelSwipeAdjacentChapter(WebView web, MotionEvent up) {
        // Applies only in novel scroll mode; slide mode handles chapter edges inside
        // animateSlidePage.
        if (!"novel".equals(currentWorkType)
                || binding.readerNovelWeb.getVisibility() != View.VISIBLE
                || readerPageMode != PAGE_MODE_SCROLL) {
            return false;
        }
        float dx = Math.abs(up.getX() - touchDownX);
        float dy = up.getY() - touchDownY;
        // The swipe must move at least 40 dp vertically and more than 1.1 × dx. For example, at
        // density 3 a 150 px upward move with 50 px sideways passes.
        if (Math.abs(dy) < dp(40) || Math.abs(dy) < dx * 1.1f) {
            return false;
        }
        // Only an upward swipe at the chapter end with a next chapter available moves forward;
        // novels have no swipe-down to the previous chapter.
        if (dy < -dp(40) && isNovelAtChapterEndScroll(web) && hasNextChapter()) {
            openNextChapterAfterFullScreenInterstitial();
            return true;
        }
        return false;
    }

    private int resolveMaxChapterNo() {
        // Prefers the server total. Otherwise it uses the highest number loaded so far, or 0 when
        // the catalog is empty.
        if (catalogTotal > 0) {
            return catalogTotal;
        }
        int max = 0;
        for (NovelChapterItem item : catalogSource) {
            if (item.chapterNo > max) {
                max = item.chapterNo;
            }
        }
        return max;
    }

    private boolean hasNextChapter() {
        int maxChapterNo = resolveMaxChapterNo();
        // An unknown maximum counts as having a next chapter. For example, with a total of 12,
        // chapter 12 has no next and chapter 11 does.
        return maxChapterNo <= 0 || currentChapterNo < maxChapterNo;
    }

    private void updateReaderNextChapterMenuVisibility() {
        if (binding == null) {
            return;
        }
        boolean readerVisible = "novel".equals(currentWorkType) || "manga".equals(currentWorkType);
        // The next-chapter button is hidden on the last chapter and for unsupported types. It is
        // refreshed after each chapter and catalog update.
        binding.readerMenu.setVisibility(readerVisible && hasNextChapter() ? View.VISIBLE : View.GONE);
    }

    private boolean tryMangaSwipeAdjacentChapter(MotionEvent up) {
        if (!"manga".equals(currentWorkType)
                || binding.readerMangaList.getVisibility() != View.VISIBLE
                || mangaReaderAdapter == null
                || mangaReaderAdapter.getItemCount() <= 0) {
            return false;
        }
        RecyclerView rv = binding.readerMangaList;
        float dx = Math.abs(up.getX() - touchDownX);
        float dy = up.getY() - touchDownY;
        if (Math.abs(dy) < dp(40) || Math.abs(dy) < dx * 1.1f) {
            return false;
        }
        // An upward swipe at the chapter end goes to the next chapter through the ad gate. A
        // downward swipe at the very top goes back without the gate.
        if (dy < -dp(40)) {
            if (isMangaAtChapterEndScroll(rv) && hasNextChapter()) {
                openNextChapterAfterFullScreenInterstitial();
                return true;
            }
            return false;
        }
        if (dy > dp(40)) {
            if (!rv.canScrollVertically(-1)) {
                performAdjacentChapterNavigation(-1);
                return true;
            }
            return false;
        }
        return false;
    }

    private void openNextChapterAfterFullScreenInterstitial() {
        // The same per-type gate as openAdjacentChapter(+1); any other type moves forward
        // directly.
        if ("novel".equals(currentWorkType)) {
            ContentVipAdGate.runAfterFullScreenUnlessNovelVip(this, () -> performAdjacentChapterNavigation(1));
        } else if ("manga".equals(currentWorkType)) {
            ContentVipAdGate.runAfterFullScreenUnlessMangaVip(this, () -> performAdjacentChapterNavigation(1));
        } else {
            performAdjacentChapterNavigation(1);
        }
    }

    /**
     * 翻页模式下的滑动翻页动画；在章末向前滑进入下一章，在顶部向后滑回到上一章。
     */
    private void animateSlidePage(final WebView web, final boolean forward) {
        if (slideAnimating) {
            return;
        }
        // At chapter edges, no animation plays. A forward swipe at the end goes to the next
        // chapter, and a backward swipe at the top goes to the previous one.
        if ("novel".equals(currentWorkType) && readerPageMode == PAGE_MODE_SLIDE) {
            if (forward && isNovelAtChapterEndScroll(web) && hasNextChapter()) {
                openNextChapterAfterFullScreenInterstitial();
                return;
            }
            if (!forward && web.getScrollY() <= 0) {
                performAdjacentChapterNavigation(-1);
                return;
            }
        }
        slideAnimating = true;
        // Clears any earlier animation state and uses a hardware layer while the view is
        // transformed.
        final float width = Math.max(1f, web.getWidth());
        web.animate().cancel();
        binding.readerFlipShadow.animate().cancel();
        web.setRotationY(0f);
        web.setScaleX(1f);
        web.setScaleY(1f);
        web.setTranslationX(0f);
        web.setAlpha(1f);
        web.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        binding.readerFlipShadow.setVisibility(View.VISIBLE);
        binding.readerFlipShadow.setAlpha(0f);
        // The page peeks 26% of the width away and then settles back from 12% of that on the other
        // side. For example, width 1000 going forward gives peekX -260 and settleX 31.2.
        final float peekX = forward ? -width * 0.26f : width * 0.26f;
        final float settleX = -peekX * 0.12f;
        final boolean[] hasPaged = {false};
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(460);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                float translateX;
                float scale;
                float alpha;
                float shadowAlpha;
                // In the first half, the page moves out. The scroll happens once, past the
                // midpoint, so the jump is hidden by the fade.
                if (value < 0.5f) {
                    float out = value / 0.5f;
                    // 前半段：页面移出，过中点才翻页
                    translateX = peekX * out;
                    scale = 1f - 0.003f * out;
                    alpha = 1f - 0.04f * out;
                    shadowAlpha = 0.05f * out;
                } else {
                    if (!hasPaged[0]) {
                        scrollNovelByViewport(web, forward);
                        hasPaged[0] = true;
                    }
                    float back = (value - 0.5f) / 0.5f;
                    // 后半段：新页回位
                    translateX = settleX * (1f - back);
                    scale = 0.997f + 0.003f * back;
                    alpha = 0.96f + 0.04f * back;
                    shadowAlpha = 0.05f * (1f - back);
                }
                web.setTranslationX(translateX);
                web.setScaleX(scale);
                web.setScaleY(scale);
                web.setAlpha(alpha);
                binding.readerFlipShadow.setAlpha(shadowAlpha);
            }
        });
        // Every transform is reset at the end. Cancel goes through the same path, so
        // slideAnimating is always cleared.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                web.setTranslationX(0f);
                web.setScaleX(1f);
                web.setScaleY(1f);
                web.setAlpha(1f);
                web.setLayerType(View.LAYER_TYPE_NONE, null);
                binding.readerFlipShadow.setAlpha(0f);
                binding.readerFlipShadow.setVisibility(View.GONE);
                slideAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
            }
        });
        animator.start();
    }

    /** 漫画列表已无法继续下滑，或章末提示区已露出至视口下半部分以上。 */
    private boolean isMangaAtChapterEndScroll(RecyclerView rv) {
        // A list that cannot scroll further down counts as the end, including chapters shorter
        // than one screen.
        if (!rv.canScrollVertically(1)) {
            return true;
        }
        if (mangaReaderAdapter != null && mangaReaderAdapter.hasChapterEndFooter()) {
            RecyclerView.LayoutManager lm = rv.getLayoutManager();
            if (!(lm instanceof LinearLayoutManager)) {
                return false;
            }
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            View last = llm.findViewByPosition(mangaReaderAdapter.getItemCount() - 1);
            if (last == null) {
                return false;
            }
            View marker = last.findViewById(R.id.manga_chapter_end_tail);
            if (marker == null) {
                return false;
            }
            int[] rvLoc = new int[2];
            rv.getLocationOnScreen(rvLoc);
            int viewportBottom = rvLoc[1] + rv.getHeight();
            int[] markerLoc = new int[2];
            marker.getLocationOnScreen(markerLoc);
            int markerTop = markerLoc[1];
            // The footer marker must reach the upper part of the viewport. For example, with a
            // 2000 px list, its top must be at least 1000 px above the list's bottom edge.
            int threshold = Math.round(rv.getHeight() * NOVEL_CHAPTER_END_TAIL_VIEWPORT_RATIO);
            return markerTop <= viewportBottom - threshold;
        }
        return false;
    }

    /**
     * 判断正文是否已滚到章末提示区：内容不足一屏，或距最大滚动位置不超过半个视口。
     */
    private boolean isNovelAtChapterEndScroll(WebView web) {
        int viewportH = Math.max(1, web.getHeight());
        // contentHeight is in CSS pixels, so it is scaled to view pixels before being compared
        // with getScrollY.
        int contentPx = Math.round(web.getContentHeight() * web.getScale());
        int offScreen = Math.max(0, contentPx - viewportH);
        if (offScreen <= 0) {
            return true;
        }
        // For example, with a 2000 px viewport and 10000 px content, offScreen is 8000 and revealY
        // is 7000, so any scrollY of 6998 or more counts as the end, allowing a 2 px tolerance.
        int revealY = Math.max(0, offScreen - Math.round(viewportH * NOVEL_CHAPTER_END_TAIL_VIEWPORT_RATIO));
        return web.getScrollY() >= (revealY - 2);
    }

    private void scrollNovelByViewport(WebView web, boolean forward) {
        int viewportH = Math.max(1, web.getHeight());
        // Each step moves 90% of the viewport, at least 120 px, so one line stays visible across
        // pages. For example, a 2000 px viewport gives 1800 px steps.
        int step = Math.max(120, Math.round(viewportH * 0.90f));
        int dy = forward ? step : -step;
        // 用 scrollTo 把目标位置限制在可滚动范围内。
        int contentPx = Math.round(web.getContentHeight() * web.getScale());
        int maxY = Math.max(0, contentPx - viewportH);
        int targetY = web.getScrollY() + dy;
        if (targetY < 0) {
            targetY = 0;
        } else if (targetY > maxY) {
            targetY = maxY;
        }
        web.scrollTo(0, targetY);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open catalog or settings panel before it finishes the activity.
        if (binding != null && (binding.readerCatalogPanel.getVisibility() == View.VISIBLE
                || binding.readerSettingsPanel.getVisibility() == View.VISIBLE)) {
            hideOverlays();
            return;
        }
        super.onBackPressed();
    }

    private void loadNovelCatalog(long workId) {
        if (workId <= 0) {
            return;
        }
        // workId is only a guard; the catalog loader reads currentWorkId and currentWorkType
        // itself.
        loadReaderCatalogPages(true);
    }

    private void attachCatalogScrollListener() {
        binding.readerCatalogList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads the next page when scrolling down within 8 rows of the end. For example,
                // with 100 rows loaded, reaching row 92 triggers a load.
                if (dy <= 0 || catalogLoading || !catalogHasMore) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (!(layoutManager instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                int totalCount = layoutManager.getItemCount();
                if (lastVisible >= totalCount - 8) {
                    loadReaderCatalogPages(false);
                }
            }
        });
    }

    private void loadReaderCatalogPages(boolean reset) {
        // A reset is refused while a page is in flight, like a forward load. A forward load also
        // stops once hasMore is false.
        if (catalogLoading) {
            return;
        }
        if (!reset && !catalogHasMore) {
            return;
        }
        catalogLoading = true;
        int offset = reset ? 0 : catalogNextOffset;
        catalogIo.execute(() -> {
            try {
                ChapterListPager.Page page;
                if ("manga".equals(currentWorkType)) {
                    page = ChapterListPager.fetchManga(currentWorkId, currentMangaComicId,
                            offset, ChapterListPager.DEFAULT_LIMIT, false);
                } else {
                    page = ChapterListPager.fetchNovel(currentWorkId, offset,
                            ChapterListPager.DEFAULT_LIMIT, false);
                }
                int useOffset = offset;
                // On a reset, the offset of the current chapter's page comes from
                // ChapterListPager. When it differs from 0, that page is fetched as an extra hint
                // page.
                if (reset && currentChapterNo > 0 && page.total > 0) {
                    // 首次加载时，若当前章不在首页，额外补拉当前章所在的一页。
                    useOffset = ChapterListPager.offsetForChapterAsc(
                            currentChapterNo, ChapterListPager.DEFAULT_LIMIT);
                }
                final boolean fetchHintPage = reset && currentChapterNo > 0 && page.total > 0
                        && useOffset != offset;
                // The first page is posted before the hint fetch is queued. Both use the single
                // catalogIo thread, so the hint merge lands after it.
                runOnUiThread(() -> applyReaderCatalogPage(reset, page));
                if (fetchHintPage) {
                    fetchReaderCatalogHintPage(useOffset);
                }
            } catch (Exception ignored) {
                // A failure only clears the loading flag. Paging state is unchanged, so the next
                // scroll retries the same offset.
                runOnUiThread(() -> {
                    catalogLoading = false;
                });
            }
        });
    }

    /**
     * 合并一页目录结果并刷新列表与分页状态。
     */
    private void applyReaderCatalogPage(boolean reset, ChapterListPager.Page page) {
        catalogLoading = false;
        // A reset empties the list and reloads unlocks from preferences, so rows from an earlier
        // load do not remain.
        if (reset) {
            catalogSource.clear();
            reloadAdUnlockedChapters();
        }
        mergeCatalogRows(page.rows);
        catalogTotal = page.total;
        catalogNextOffset = page.nextOffset;
        catalogHasMore = page.hasMore;
        if (catalogAdapter != null) {
            catalogAdapter.setCurrentChapterNo(currentChapterNo);
            catalogAdapter.setAdUnlockedChapters(adUnlockedChapterNos);
            // The adapter gets a copy, so later merges into catalogSource do not change rows on
            // screen until the next setItems.
            catalogAdapter.setItems(new ArrayList<>(catalogSource));
            scrollCatalogToCurrentChapter(false);
        }
        updateReaderNextChapterMenuVisibility();
    }

    /** 补拉指定偏移的一页目录并合并，不改变分页状态。 */
    private void fetchReaderCatalogHintPage(int hintOffset) {
        // Merges the page around the current chapter without touching catalogNextOffset. Forward
        // paging therefore continues from the first page, and mergeCatalogRows removes the overlap
        // later.
        catalogIo.execute(() -> {
            try {
                ChapterListPager.Page page;
                if ("manga".equals(currentWorkType)) {
                    page = ChapterListPager.fetchManga(currentWorkId, currentMangaComicId,
                            hintOffset, ChapterListPager.DEFAULT_LIMIT, false);
                } else {
                    page = ChapterListPager.fetchNovel(currentWorkId, hintOffset,
                            ChapterListPager.DEFAULT_LIMIT, false);
                }
                runOnUiThread(() -> {
                    mergeCatalogRows(page.rows);
                    if (catalogAdapter != null) {
                        catalogAdapter.setItems(new ArrayList<>(catalogSource));
                        scrollCatalogToCurrentChapter(false);
                    }
                    updateReaderNextChapterMenuVisibility();
                });
            } catch (Exception ignored) {
            }
        });
    }

    /** 按章节号去重合并，并按章节号升序。 */
    private void mergeCatalogRows(List<ChapterListPager.Row> rows) {
        // Inserts each row at its sorted place or replaces the row with the same number. For
        // example, row 4 goes between 3 and 101 in [1, 2, 3, 101], and a second row 3 replaces the
        // first.
        for (ChapterListPager.Row row : rows) {
            NovelChapterItem item = new NovelChapterItem(row.chapterNo, row.title, row.locked);
            boolean replaced = false;
            for (int i = 0; i < catalogSource.size(); i++) {
                if (catalogSource.get(i).chapterNo == item.chapterNo) {
                    catalogSource.set(i, item);
                    replaced = true;
                    break;
                }
                if (catalogSource.get(i).chapterNo > item.chapterNo) {
                    catalogSource.add(i, item);
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                catalogSource.add(item);
            }
        }
    }

    private void handleChapterLoadDenied(int chapterNo, int code, String msg) {
        // Treats 401 and 403 as locked. Any stored ad unlock for that chapter is removed first, so
        // the dialog shows the chapter as locked again.
        if (code == 403 || code == 401) {
            revertStaleAdUnlock(chapterNo);
            NovelChapterItem item = findCatalogItem(chapterNo);
            if (item != null) {
                showLockedChapterDialog(item);
            } else {
                Toast.makeText(this,
                        TextUtils.isEmpty(msg) ? getString(R.string.chapter_content_locked) : msg,
                        Toast.LENGTH_SHORT).show();
            }
        } else if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
        // In every case the content area is cleared, since the requested chapter will not be
        // shown.
        if ("manga".equals(currentWorkType)) {
            if (mangaReaderAdapter != null) {
                mangaReaderAdapter.beginChapterLoad();
            }
        } else {
            prepareNovelChapterLoad();
        }
    }

    private void revertStaleAdUnlock(int chapterNo) {
        // Undoes an ad unlock that the server no longer accepts, both in memory and in
        // preferences.
        if (chapterNo <= 0 || !adUnlockedChapterNos.contains(chapterNo)) {
            return;
        }
        adUnlockedChapterNos.remove(Integer.valueOf(chapterNo));
        new AppPreferences(this).removeAdUnlockedChapter(currentWorkType, currentWorkId, chapterNo);
        if (catalogAdapter != null) {
            catalogAdapter.setAdUnlockedChapters(adUnlockedChapterNos);
            catalogAdapter.setItems(catalogSource);
        }
    }

    private void openChapter(int chapterNo, String chapterTitle) {
        // Ignores a missing work or a number <= 0.
        if (currentWorkId <= 0 || chapterNo <= 0) {
            return;
        }
        NovelChapterItem item = findCatalogItem(chapterNo);
        // Checks the lock only when the catalog already has the row. An unknown chapter is
        // requested, and a locked one comes back as a 401 or 403 denial.
        if (item != null && item.locked && !adUnlockedChapterNos.contains(chapterNo)) {
            showLockedChapterDialog(item);
            return;
        }
        String title = chapterTitle == null ? "" : chapterTitle;
        // The index is derived from the chapter number (chapter 5 gives index 4), not from the
        // row's position in the catalog.
        int idx = Math.max(0, chapterNo - 1);
        if ("manga".equals(currentWorkType)) {
            if (mangaReaderAdapter != null) {
                mangaReaderAdapter.beginChapterLoad();
                binding.readerMangaList.scrollToPosition(0);
                // The title is kept for loadMangaPages, which applies it to currentChapterTitle
                // only after the pages arrive.
                pendingMangaChapterTitle = title;
                loadMangaPages(mangaReaderAdapter, currentWorkId, currentMangaComicId, chapterNo, idx);
            }
            // The manga toolbar title updates at once. Novel titles update when the chapter text arrives.
            binding.readerTitle.setText(toolbarChapterOnly("manga", title, chapterNo, idx));
            // The last-read chapter is saved when the request starts, before it is known to
            // succeed.
            new AppPreferences(this).setMangaLastChapterNo(currentWorkId, chapterNo);
        } else {
            loadNovelChapterText(currentWorkId, chapterNo, title, idx, "");
            new AppPreferences(this).setNovelLastChapterNo(currentWorkId, chapterNo);
        }
        updateReaderNextChapterMenuVisibility();
        // The catalog still highlights the previous chapter here; the success path calls this
        // again after updating currentChapterNo.
        scrollCatalogToCurrentChapter(false);
    }

    /** 把目录列表滚动到当前章；center 为 true 时居中显示。 */
    private void scrollCatalogToCurrentChapter(boolean center) {
        if (binding == null || catalogAdapter == null) {
            return;
        }
        // Returns quietly when the current chapter is not among the loaded rows.
        final int pos = catalogAdapter.getCurrentChapterPosition();
        if (pos < 0) {
            return;
        }
        RecyclerView.LayoutManager lm = binding.readerCatalogList.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) {
            return;
        }
        final LinearLayoutManager llm = (LinearLayoutManager) lm;
        binding.readerCatalogList.post(() -> {
            if (center) {
                // Centering offsets the row by half the list height minus 26 dp. For example, a
                // 1200 px list at density 3 gives 600 - 78 = 522 px.
                final int off = Math.max(0, binding.readerCatalogList.getHeight() / 2 - dp(26));
                llm.scrollToPositionWithOffset(pos, off);
            } else {
                llm.scrollToPositionWithOffset(pos, dp(24));
            }
        });
    }

    private void openAdjacentChapter(int delta) {
        // Only forward moves go through the full-screen gate; backward moves run directly.
        if (delta == 1) {
            if ("novel".equals(currentWorkType)) {
                ContentVipAdGate.runAfterFullScreenUnlessNovelVip(this, () -> performAdjacentChapterNavigation(1));
            } else if ("manga".equals(currentWorkType)) {
                ContentVipAdGate.runAfterFullScreenUnlessMangaVip(this, () -> performAdjacentChapterNavigation(1));
            } else {
                performAdjacentChapterNavigation(1);
            }
        } else {
            performAdjacentChapterNavigation(delta);
        }
    }

    /** 目录中点选非当前章节：先收起面板，再经插屏门控打开章节。 */
    private void openChapterFromCatalog(int targetChapterNo, String chapterTitle) {
        // Tapping the current chapter only closes the panel, with no reload and no ad.
        if (targetChapterNo == currentChapterNo) {
            hideOverlays();
            return;
        }
        hideOverlays();
        Runnable next = () -> openChapter(targetChapterNo, chapterTitle);
        if ("novel".equals(currentWorkType)) {
            ContentVipAdGate.runAfterFullScreenUnlessNovelVip(this, next);
        } else if ("manga".equals(currentWorkType)) {
            ContentVipAdGate.runAfterFullScreenUnlessMangaVip(this, next);
        } else {
            next.run();
        }
    }

    private void performAdjacentChapterNavigation(int delta) {
        int nextNo = currentChapterNo + delta;
        // Below chapter 1 shows a toast. Above a known total shows another toast. An unknown total
        // (-1) puts no limit on forward moves.
        if (nextNo < 1) {
            Toast.makeText(this, R.string.reader_no_prev_chapter, Toast.LENGTH_SHORT).show();
            return;
        }
        if (catalogTotal > 0 && nextNo > catalogTotal) {
            Toast.makeText(this, R.string.reader_no_next_chapter, Toast.LENGTH_SHORT).show();
            return;
        }
        NovelChapterItem item = findCatalogItem(nextNo);
        // Uses a generic "第N话" or "第N章" title unless the catalog holds the row, whose title then
        // wins.
        String nextTitle = "manga".equals(currentWorkType) ? ("第" + nextNo + "话") : ("第" + nextNo + "章");
        if (item != null) {
            nextTitle = item.title;
        }
        if (item != null && item.locked && !adUnlockedChapterNos.contains(item.chapterNo)) {
            showLockedChapterDialog(item);
            return;
        }
        openChapter(nextNo, nextTitle);
    }

    private NovelChapterItem findCatalogItem(int chapterNo) {
        // A linear scan of the sorted list, returning null when the chapter is not loaded.
        for (NovelChapterItem item : catalogSource) {
            if (item.chapterNo == chapterNo) {
                return item;
            }
        }
        return null;
    }

    private void rerenderCurrentNovelContent() {
        // Rebuilds the document with the current font, spacing and theme from stored text, without
        // a new request.
        if (binding == null || binding.readerNovelWeb.getVisibility() != View.VISIBLE) {
            return;
        }
        final String doc;
        if (!TextUtils.isEmpty(currentNovelHtml)) {
            doc = buildNovelChapterDocument(currentNovelHtml);
        } else {
            doc = buildNovelPlainWrappedDocument(currentNovelPlain);
        }
        loadNovelHtmlDocument(binding.readerNovelWeb, doc);
    }

    private void applyNightModeToChrome() {
        final int bgColor;
        final int textPrimary;
        final int textSecondary;
        final int panelBg;
        final int bottomBg;
        final int accentColor;
        // Chooses chrome colours per theme. Light uses app colour resources for text and accent,
        // and the other themes use fixed values.
        if (readerThemeMode == THEME_DARK) {
            bgColor = 0xFF1A1A1A;
            textPrimary = 0xFFE6E6E6;
            textSecondary = 0xFFB3B3B3;
            bottomBg = 0xFF242424;
            panelBg = 0xFF202020;
            accentColor = 0xFF7CB342;
        } else if (readerThemeMode == THEME_SEPIA) {
            bgColor = 0xFFF6EED8;
            textPrimary = 0xFF4A3D2B;
            textSecondary = 0xFF8E7C5B;
            bottomBg = 0xFFE7DBC0;
            panelBg = 0xFFF2E7CE;
            accentColor = 0xFF8A6E2F;
        } else {
            bgColor = 0xFFFCFAF2;
            textPrimary = ContextCompat.getColor(this, R.color.manqu_text_primary);
            textSecondary = ContextCompat.getColor(this, R.color.manqu_text_secondary);
            accentColor = ContextCompat.getColor(this, R.color.manqu_green_accent);
            bottomBg = 0xFFF3EEDC;
            panelBg = 0xFFFFF8E9;
        }
        binding.readerRoot.setBackgroundColor(bgColor);
        binding.readerNovelWeb.setBackgroundColor(bgColor);
        binding.readerMangaList.setBackgroundColor(bgColor);
        // The manga chapter-end footer gets the theme colours; only that last row is rebound.
        if (mangaReaderAdapter != null) {
            mangaReaderAdapter.setThemeColors(bgColor, textPrimary);
            if (mangaReaderAdapter.hasChapterEndFooter()) {
                mangaReaderAdapter.notifyItemChanged(mangaReaderAdapter.getItemCount() - 1);
            }
        }
        binding.readerNovelBottomBar.setBackgroundColor(bottomBg);
        binding.readerBack.setColorFilter(textPrimary);
        binding.readerTitle.setTextColor(textPrimary);
        binding.readerBtnPrev.setTextColor(textPrimary);
        binding.readerBtnNext.setTextColor(textPrimary);
        binding.readerBtnCatalog.setTextColor(textPrimary);
        binding.readerBtnSettings.setTextColor(textPrimary);
        binding.readerBtnTheme.setTextColor(textPrimary);
        binding.readerBtnFavorite.setTextColor(textPrimary);
        tintBottomActionIcon(binding.readerBtnPrev, textPrimary);
        tintBottomActionIcon(binding.readerBtnNext, textPrimary);
        tintBottomActionIcon(binding.readerBtnCatalog, textPrimary);
        tintBottomActionIcon(binding.readerBtnTheme, textPrimary);
        tintBottomActionIcon(binding.readerBtnSettings, textPrimary);
        binding.readerBtnTheme.setText(readerThemeMode == THEME_DARK
                ? getString(R.string.reader_theme_day)
                : getString(R.string.reader_theme_night));
        binding.readerCatalogPanel.setBackgroundColor(panelBg);
        binding.readerSettingsPanel.setBackgroundColor(panelBg);
        binding.readerCatalogTitle.setTextColor(textPrimary);
        binding.readerSettingFontLabel.setTextColor(textPrimary);
        binding.readerSettingSpacingLabel.setTextColor(textPrimary);
        binding.readerSettingBrightnessLabel.setTextColor(textPrimary);
        binding.readerSettingPageModeLabel.setTextColor(textPrimary);
        binding.readerSettingThemeLabel.setTextColor(textPrimary);
        binding.readerResetDefaults.setTextColor(textSecondary);
        binding.readerModeScroll.setTextColor(textPrimary);
        binding.readerModeSlide.setTextColor(textPrimary);
        binding.readerThemeLight.setTextColor(textPrimary);
        binding.readerThemeSepia.setTextColor(textPrimary);
        binding.readerThemeDark.setTextColor(textPrimary);
        // Radio buttons use the accent colour when checked and the secondary colour otherwise.
        ColorStateList radioTint = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[0]},
                new int[]{accentColor, textSecondary});
        CompoundButtonCompat.setButtonTintList(binding.readerModeScroll, radioTint);
        CompoundButtonCompat.setButtonTintList(binding.readerModeSlide, radioTint);
        CompoundButtonCompat.setButtonTintList(binding.readerThemeLight, radioTint);
        CompoundButtonCompat.setButtonTintList(binding.readerThemeSepia, radioTint);
        CompoundButtonCompat.setButtonTintList(binding.readerThemeDark, radioTint);
        binding.readerBtnTheme.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, readerThemeMode == THEME_DARK ? R.drawable.ic_reader_theme_day : R.drawable.ic_reader_theme, 0, 0);
        if (catalogAdapter != null) {
            catalogAdapter.setThemeMode(readerThemeMode);
        }
        // The favorite button is redrawn because its idle text colour depends on the theme.
        renderFavoriteState();
    }

    private boolean isFavoriteSupported() {
        // Favorites need a known work of type novel or manga; otherwise the button is hidden.
        return currentWorkId > 0 && ("novel".equals(currentWorkType) || "manga".equals(currentWorkType));
    }

    /**
     * The fixed gold colour for text and icon while the work is a favorite.
     */
    private static final int COLOR_FAVORITE_ACTIVE = 0xFFF5C542;

    private void renderFavoriteState() {
        if (binding == null) {
            return;
        }
        if (!isFavoriteSupported()) {
            binding.readerBtnFavorite.setVisibility(View.GONE);
            return;
        }
        binding.readerBtnFavorite.setVisibility(View.VISIBLE);
        // The button is disabled while a favorite request is in flight, so the state cannot be
        // toggled twice.
        binding.readerBtnFavorite.setEnabled(!favoriteLoading);
        int c = resolveBottomActionTextColor();
        if (favorite) {
            binding.readerBtnFavorite.setText(R.string.reader_favorited);
            binding.readerBtnFavorite.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, R.drawable.ic_star_outline, 0, 0);
            binding.readerBtnFavorite.setTextColor(COLOR_FAVORITE_ACTIVE);
            TextViewCompat.setCompoundDrawableTintList(binding.readerBtnFavorite,
                    ColorStateList.valueOf(COLOR_FAVORITE_ACTIVE));
            binding.readerBtnFavorite.setContentDescription(getString(R.string.chapter_cd_favorite_remove));
        } else {
            binding.readerBtnFavorite.setText(R.string.reader_favorite);
            binding.readerBtnFavorite.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, R.drawable.ic_star_gray, 0, 0);
            binding.readerBtnFavorite.setTextColor(c);
            TextViewCompat.setCompoundDrawableTintList(binding.readerBtnFavorite, null);
            binding.readerBtnFavorite.setContentDescription(getString(R.string.chapter_cd_favorite_add));
        }
    }

    private void tintBottomActionIcon(TextView textView, int color) {
        TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(color));
    }

    private int resolveBottomActionTextColor() {
        if (readerThemeMode == THEME_DARK) {
            return 0xFFE6E6E6;
        }
        if (readerThemeMode == THEME_SEPIA) {
            return 0xFF4A3D2B;
        }
        return ContextCompat.getColor(this, R.color.manqu_text_primary);
    }

    private void loadFavoriteStateForWork() {
        // An unsupported work or a missing token shows "not favorite" without a request.
        if (!isFavoriteSupported()) {
            favorite = false;
            renderFavoriteState();
            return;
        }
        String token = new AppPreferences(this).getToken();
        if (TextUtils.isEmpty(token)) {
            favorite = false;
            renderFavoriteState();
            return;
        }
        favoriteLoading = true;
        renderFavoriteState();
        // Reads the favorites list for this type and marks the work as a favorite when any entry's
        // work_id matches. Any error leaves it as not a favorite.
        io.execute(() -> {
            boolean found = false;
            try {
                JSONObject res = ApiClient.get("user/favorites?type=" + currentWorkType);
                if (res.optInt("code", -1) == 0) {
                    JSONArray list = res.optJSONObject("data") != null
                            ? res.optJSONObject("data").optJSONArray("list")
                            : null;
                    if (list != null) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = list.optJSONObject(i);
                            if (item != null && item.optLong("work_id", -1) == currentWorkId) {
                                found = true;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            final boolean isFavorite = found;
            runOnUiThread(() -> {
                favorite = isFavorite;
                favoriteLoading = false;
                renderFavoriteState();
            });
        });
    }

    private void toggleFavoriteForWork() {
        // Ignored while a request is in flight. The call also returns when LoginPromptUi reports
        // that it showed a login dialog.
        if (!isFavoriteSupported() || favoriteLoading) {
            return;
        }
        if (LoginPromptUi.showFavoriteLoginDialog(this)) {
            return;
        }
        // The state flips only after a code-0 response. A failure keeps the old state and shows
        // the server message or a network error.
        final boolean target = !favorite;
        favoriteLoading = true;
        renderFavoriteState();
        io.execute(() -> {
            String error = null;
            try {
                JSONObject body = new JSONObject();
                body.put("work_id", currentWorkId);
                body.put("work_type", currentWorkType);
                body.put("add", target);
                JSONObject res = ApiClient.postJson("user/favorites", body);
                if (res.optInt("code", -1) != 0) {
                    error = res.optString("msg", "操作失败");
                }
            } catch (Exception e) {
                error = "网络异常";
            }
            final String finalError = error;
            runOnUiThread(() -> {
                favoriteLoading = false;
                if (finalError == null) {
                    favorite = target;
                    renderFavoriteState();
                    Toast.makeText(this,
                            favorite ? R.string.favorite_added : R.string.favorite_removed,
                            Toast.LENGTH_SHORT).show();
                } else {
                    renderFavoriteState();
                    Toast.makeText(this, finalError, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    private void applyScreenBrightness() {
        // The brightness applies only to this window; -1 hands control back to the system setting.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 负值表示跟随系统亮度。
        lp.screenBrightness = readerBrightness;
        getWindow().setAttributes(lp);
    }

    private void loadReaderSettings() {
        SharedPreferences sp = getSharedPreferences(PREF_READER, MODE_PRIVATE);
        readerFontSp = sp.getFloat(KEY_FONT, 19f);
        readerLineEm = sp.getFloat(KEY_SPACING, 1.8f);
        // 默认 -1 表示跟随系统亮度
        readerBrightness = sp.getFloat(KEY_BRIGHTNESS, -1f);
        readerPageMode = sp.getInt(KEY_PAGE_MODE, PAGE_MODE_SCROLL);
        // A stored tap mode is read as slide, since this reader offers only scroll and slide.
        if (readerPageMode == PAGE_MODE_TAP) {
            readerPageMode = PAGE_MODE_SLIDE;
        }
        // Migrates older settings: without KEY_THEME_MODE, the KEY_NIGHT boolean chooses dark or
        // light. A non-dark result also becomes the remembered day theme.
        readerThemeMode = sp.getInt(KEY_THEME_MODE, sp.getBoolean(KEY_NIGHT, false) ? THEME_DARK : THEME_LIGHT);
        readerLastDayTheme = sp.getInt(KEY_THEME_LAST_DAY, THEME_LIGHT);
        if (readerThemeMode != THEME_DARK) {
            readerLastDayTheme = readerThemeMode;
        }
    }

    private void persistReaderSettings() {
        SharedPreferences sp = getSharedPreferences(PREF_READER, MODE_PRIVATE);
        // All settings are written together with apply(), which saves asynchronously. KEY_NIGHT is
        // kept in step with the dark theme.
        sp.edit()
                .putFloat(KEY_FONT, readerFontSp)
                .putFloat(KEY_SPACING, readerLineEm)
                .putFloat(KEY_BRIGHTNESS, readerBrightness)
                .putInt(KEY_PAGE_MODE, readerPageMode)
                .putBoolean(KEY_NIGHT, readerThemeMode == THEME_DARK)
                .putInt(KEY_THEME_MODE, readerThemeMode)
                .putInt(KEY_THEME_LAST_DAY, readerLastDayTheme)
                .apply();
    }

    private int dp(int value) {
        // Converts dp to pixels with rounding. For example, 28 dp at density 2.75 is 77 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * A single-method callback so seek bar handlers can be written as lambdas.
     */
    private interface SeekChanged {
        void onChanged(SeekBar seekBar, int progress, boolean fromUser);
    }

    private void loadMangaPages(MangaReaderAdapter adapter, long workId, String comicId, int chapterNo, int index) {
        // The pending title is taken and cleared on entry, so a load not started by openChapter,
        // such as the refresh after payment, does not reuse an old title.
        final String pendingTitle = pendingMangaChapterTitle;
        pendingMangaChapterTitle = null;
        adapter.beginChapterLoad();
        if (binding != null) {
            binding.readerMangaList.scrollToPosition(0);
        }
        // A chapter needs either a workId or a comic id. With neither, the list is cleared and
        // nothing is requested.
        if (workId <= 0 && (comicId == null || comicId.isEmpty())) {
            return;
        }
        final String cid = comicId == null ? "" : comicId;
        chapterIo.execute(() -> {
            try {
                // With a comic id, pages are requested by comic id; otherwise by workId.
                final String endpoint = cid.isEmpty()
                        ? ("content/manga_chapter_pages?id=" + workId + "&chapter_no=" + chapterNo)
                        : ("content/manga_chapter_pages?comic_id=" + cid + "&chapter_no=" + chapterNo);
                JSONObject res = ApiClient.get(endpoint);
                int code = res.optInt("code", -1);
                if (code != 0) {
                    final String msg = res.optString("msg", "");
                    runOnUiThread(() -> handleChapterLoadDenied(chapterNo, code, msg));
                    return;
                }
                JSONArray list = res.optJSONObject("data") != null ? res.optJSONObject("data").optJSONArray("list") : null;
                // A missing or empty page list is handled like a denial with code -1.
                if (list == null || list.length() == 0) {
                    runOnUiThread(() -> handleChapterLoadDenied(chapterNo, -1, ""));
                    return;
                }
                final List<String> urls = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item != null) {
                        String url = item.optString("url", "");
                        if (!url.isEmpty()) {
                            urls.add(url);
                        }
                    }
                }
                // Entries without a URL are skipped. If none remain, the method returns without
                // any UI update, leaving the cleared list.
                if (urls.isEmpty()) {
                    return;
                }
                runOnUiThread(() -> {
                    // On success it updates the chapter fields and title, shows the pages from the
                    // top, and syncs the catalog highlight.
                    currentChapterNo = chapterNo;
                    currentChapterIndex = Math.max(0, index);
                    if (pendingTitle != null) {
                        currentChapterTitle = pendingTitle;
                    }
                    adapter.setUrls(urls);
                    binding.readerMangaList.scrollToPosition(0);
                    if (catalogAdapter != null) {
                        catalogAdapter.setCurrentChapterNo(currentChapterNo);
                        scrollCatalogToCurrentChapter(false);
                    }
                    updateReaderNextChapterMenuVisibility();
                    runReaderSideEffectsOnce();
                });
            } catch (Exception e) {
                runOnUiThread(() -> Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show());
            }
        });
    }

    private void loadMangaCatalog(long workId, String comicId) {
        // Requires a workId or a comic id, matching the guard in loadMangaPages.
        if (workId <= 0 && TextUtils.isEmpty(comicId)) {
            return;
        }
        loadReaderCatalogPages(true);
    }

    private void showLockedChapterDialog(final NovelChapterItem item) {
        // Guests see a login prompt that leads to the VIP page. Logged-in users see the VIP button
        // and, where supported, a reward-ad unlock.
        boolean loggedIn = !TextUtils.isEmpty(new AppPreferences(this).getToken());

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
        View btnAdRoot = dialogView.findViewById(R.id.unlock_dialog_btn_ad);

        if (!loggedIn) {
            bubble.setText(R.string.chapter_unlock_bubble_hint_guest);
            btnVip.setText(R.string.chapter_unlock_go_login_btn);
            btnVip.setOnClickListener(v -> {
                dialog.dismiss();
                final String wt = "manga".equals(currentWorkType) ? "manga" : "novel";
                // The guest path wraps the VIP page in SessionHelper.runWithSession; the logged-in
                // path below starts it directly.
                SessionHelper.runWithSession(this, () -> {
                    Intent i = VipActivity.intent(this, wt);
                    i.putExtra("extra_pay_return_dest", "reader");
                    startActivity(i);
                });
            });
            btnAdRoot.setVisibility(View.GONE);
        } else {
            bubble.setText(R.string.chapter_unlock_bubble_hint);
            btnVip.setText(R.string.chapter_unlock_go_vip_btn);
            btnVip.setOnClickListener(v -> {
                dialog.dismiss();
                Intent i = VipActivity.intent(this, "manga".equals(currentWorkType) ? "manga" : "novel");
                i.putExtra("extra_pay_return_dest", "reader");
                startActivity(i);
            });
            // The ad-unlock button appears only when ChapterRewardUnlockFlows supports this work
            // type.
            if (ChapterRewardUnlockFlows.supportsRewardChapterUnlock(currentWorkType)) {
                btnAdRoot.setVisibility(View.VISIBLE);
                btnAdRoot.setOnClickListener(v -> {
                    dialog.dismiss();
                    startAdUnlockFlow(item.chapterNo);
                });
            } else {
                btnAdRoot.setVisibility(View.GONE);
            }
        }

        dialog.show();
    }

    private void startAdUnlockFlow(int chapterNo) {
        // Runs only for supported types. A second tap while a flow runs shows a loading toast
        // instead of starting another flow.
        if (!ChapterRewardUnlockFlows.supportsRewardChapterUnlock(currentWorkType)) {
            return;
        }
        if (adUnlockRunning) {
            Toast.makeText(this, R.string.chapter_reward_loading, Toast.LENGTH_SHORT).show();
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
                int resId;
                // Maps failure reasons to messages. Any reason other than the two known ones uses
                // the generic load-failed text.
                if ("sdk_not_ready".equals(reason)) {
                    resId = R.string.chapter_reward_sdk_not_ready;
                } else if ("need_complete".equals(reason)) {
                    resId = R.string.chapter_reward_need_complete;
                } else {
                    resId = R.string.chapter_reward_load_failed;
                }
                Toast.makeText(ReaderPlaceholderActivity.this, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void markChapterAdUnlockedToday(int chapterNo) {
        // Captures the work and the best title on the main thread, then confirms the unlock with
        // the server on io before changing local state.
        final AppPreferences prefs = new AppPreferences(this);
        final String workType = currentWorkType;
        final long workId = currentWorkId;
        final String chapterTitle = currentChapterTitle;
        final NovelChapterItem item = findCatalogItem(chapterNo);
        final String title = item != null && !TextUtils.isEmpty(item.title)
                ? item.title
                : chapterTitle;
        final String comicId = currentMangaComicId;
        io.execute(() -> {
            final ChapterAdUnlockSync.SyncOutcome outcome =
                    ChapterAdUnlockSync.syncUnlockWithRetry(prefs, workType, workId, chapterNo, comicId);
            runOnUiThread(() -> {
                // A result that arrives while the activity is finishing is dropped.
                if (isFinishing()) {
                    return;
                }
                // A sync failure shows a long toast and records nothing locally, so the chapter
                // stays locked.
                if (!outcome.ok) {
                    Toast.makeText(this,
                            ChapterAdUnlockSync.messageResFor(outcome.failure),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                if (!adUnlockedChapterNos.contains(chapterNo)) {
                    adUnlockedChapterNos.add(chapterNo);
                }
                // On success, the unlock is stored in memory, in preferences and in the catalog,
                // and then the chapter opens.
                prefs.addAdUnlockedChapter(workType, workId, chapterNo);
                if (catalogAdapter != null) {
                    catalogAdapter.setAdUnlockedChapters(adUnlockedChapterNos);
                    catalogAdapter.setItems(catalogSource);
                }
                Toast.makeText(this, R.string.chapter_reward_unlocked_today, Toast.LENGTH_SHORT).show();
                openChapter(chapterNo, title);
            });
        });
    }

    private void reloadAdUnlockedChapters() {
        // Reads the stored unlocks for the current type and work id, so both fields must be set
        // before this runs.
        AppPreferences prefs = new AppPreferences(this);
        adUnlockedChapterNos.clear();
        adUnlockedChapterNos.addAll(prefs.getAdUnlockedChapters(currentWorkType, currentWorkId));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow drops tasks that have not started and interrupts running ones on all three
        // executors.
        chapterIo.shutdownNow();
        catalogIo.shutdownNow();
        io.shutdownNow();
    }

    /**
     * One catalog row, used for both novels and manga.
     */
    private static final class NovelChapterItem {
        final int chapterNo;
        final String title;
        final boolean locked;

        NovelChapterItem(int chapterNo, String title, boolean locked) {
            this.chapterNo = chapterNo;
            this.title = title;
            this.locked = locked;
        }
    }

    /**
     * Shows catalog rows with a state label and current-chapter highlight, coloured for the reader
     * theme.
     */
    private static final class NovelCatalogAdapter extends RecyclerView.Adapter<NovelCatalogAdapter.Holder> {

        interface OnClick {
            void onClick(NovelChapterItem item);
        }

        private final List<NovelChapterItem> items = new ArrayList<>();
        /**
         * The adapter's own copy of the ad-unlocked numbers. Callers follow each update with
         * setItems, which redraws the rows.
         */
        private final List<Integer> adUnlocked = new ArrayList<>();
        private OnClick onClick;
        private int currentChapterNo;
        private int themeMode = THEME_LIGHT;

        void setOnClickListener(OnClick listener) {
            this.onClick = listener;
        }

        void setCurrentChapterNo(int chapterNo) {
            // Redraws every row, since read, current and unread labels all depend on this number.
            this.currentChapterNo = chapterNo;
            notifyDataSetChanged();
        }

        int getCurrentChapterPosition() {
            // Returns -1 when no chapter is set, the list is empty, or the chapter is not loaded.
            if (currentChapterNo <= 0 || items.isEmpty()) {
                return -1;
            }
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).chapterNo == currentChapterNo) {
                    return i;
                }
            }
            return -1;
        }

        void setItems(List<NovelChapterItem> data) {
            // Copies the given rows, so passing the live catalogSource does not share the list.
            items.clear();
            if (data != null) {
                items.addAll(data);
            }
            notifyDataSetChanged();
        }

        void setAdUnlockedChapters(List<Integer> chapters) {
            adUnlocked.clear();
            if (chapters != null) {
                adUnlocked.addAll(chapters);
            }
        }

        void setThemeMode(int mode) {
            themeMode = mode;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ItemChapterMangaRowBinding binding = ItemChapterMangaRowBinding.inflate(inflater, parent, false);
            return new Holder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            NovelChapterItem item = items.get(position);
            // Hides the thumbnail's parent block and the date and lock views from the manga row
            // layout, leaving only title and state.
            View mangaMeta = (View) holder.binding.chapterRowThumb.getParent();
            mangaMeta.setVisibility(View.GONE);
            holder.binding.chapterRowTitle.setText(item.title);
            holder.binding.chapterRowDate.setVisibility(View.GONE);
            holder.binding.chapterRowLockMask.setVisibility(View.GONE);
            holder.binding.chapterRowLockChip.setVisibility(View.GONE);
            // A row counts as locked only when no reward-ad unlock covers it.
            boolean isLocked = item.locked && !adUnlocked.contains(item.chapterNo);
            final int primary;
            final int secondary;
            final int hint;
            final int lockChip;
            final int activeBg;
            if (themeMode == THEME_DARK) {
                primary = 0xFFE6E6E6;
                secondary = 0xFF9E9E9E;
                hint = 0xFFCFCFCF;
                lockChip = 0xFFE5B65C;
                activeBg = 0x334CAF50;
            } else if (themeMode == THEME_SEPIA) {
                primary = 0xFF4A3D2B;
                secondary = 0xFF9B8B69;
                hint = 0xFF6A5A3A;
                lockChip = 0xFFB7862E;
                activeBg = 0x33B79A5A;
            } else {
                primary = ContextCompat.getColor(holder.itemView.getContext(), R.color.manqu_text_primary);
                secondary = ContextCompat.getColor(holder.itemView.getContext(), R.color.manqu_text_hint);
                hint = ContextCompat.getColor(holder.itemView.getContext(), R.color.manqu_text_secondary);
                lockChip = 0xFFC7892C;
                activeBg = 0x2214B66A;
            }
            holder.binding.chapterRowTitle.setTextColor(primary);
            holder.binding.chapterRowReadState.setVisibility(View.VISIBLE);
            // Labels are chosen in order: locked, then current chapter (highlighted), then a lower
            // number as read, else unread.
            if (isLocked) {
                holder.binding.chapterRowReadState.setText(R.string.chapter_locked_tag);
                holder.binding.chapterRowReadState.setTextColor(lockChip);
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            } else if (item.chapterNo == currentChapterNo) {
                holder.binding.chapterRowReadState.setText(R.string.chapter_row_last_read);
                holder.binding.chapterRowReadState.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.manqu_green_accent));
                holder.itemView.setBackgroundColor(activeBg);
            } else if (item.chapterNo < currentChapterNo) {
                holder.binding.chapterRowReadState.setText(R.string.chapter_row_read_done);
                holder.binding.chapterRowReadState.setTextColor(secondary);
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            } else {
                holder.binding.chapterRowReadState.setText(R.string.chapter_row_unread);
                holder.binding.chapterRowReadState.setTextColor(hint);
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
            // The listener is rebound on each bind so it always refers to this row's item.
            holder.itemView.setOnClickListener(v -> {
                if (onClick != null) {
                    onClick.onClick(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the row binding so onBindViewHolder can reach the views without looking them up.
         */
        static final class Holder extends RecyclerView.ViewHolder {
            final ItemChapterMangaRowBinding binding;

            Holder(ItemChapterMangaRowBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
