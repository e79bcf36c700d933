/*
 * Plays a short-drama series as one ExoPlayer playlist of HLS episodes. Series details, episodes,
 * stats and access rules are loaded on a single background thread and applied on the main thread,
 * falling back to generated placeholder episodes when the request fails. Before an episode plays,
 * an access check either starts it directly or shows an unlock dialog; a successful rewarded
 * unlock then runs the continuation stored in pendingAfterUnlockAction. Non-members get fullscreen
 * ads on resume, pause and seek, each throttled by an in-flight flag and, for pause and seek, a
 * cool-down. A series with a single episode is stopped at a preview percentage of its duration,
 * checked by a 300 ms watcher while playing and on every seek.
 */
package com.minolia.mqd.ui.main.vod;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.minolia.mqd.R;
import com.minolia.mqd.ads.ContentVipAdGate;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.config.SysConfig;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.databinding.ActivityVodPlayBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.net.SessionHelper;
import com.minolia.mqd.net.VipGroupStatusHelper;
import com.minolia.mqd.player.M3u8PlaylistAdFilteringDataSourceFactory;
import com.minolia.mqd.ui.auth.LoginPromptUi;
import com.minolia.mqd.ui.vip.VipActivity;
import com.minolia.mqd.util.ShortDramaCoverUrls;
import com.minolia.mqd.util.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Network work goes through executeIo and comes back through runOnUiIfAlive, which drops it once
 * the screen is finishing or destroyed; lifecycle callbacks onStart and onStop resume and pause
 * the player, and onDestroy releases it and clears binding.
 */
public class VodPlayActivity extends AppCompatActivity {

    /**
     * Boolean extra checked in onNewIntent; when true, the VIP float and the per-series access are
     * refreshed on the existing player instead of rebuilding anything.
     */
    public static final String EXTRA_REFRESH_AFTER_VIP_PAY = "extra_refresh_after_vip_pay";

    private static final String FALLBACK_M3U8 = "https://test-streams.mux.dev/x36xhzz/x36xhzz.m3u8";
    private static final String TAG = "VodPlayActivity";
    /**
     * Step used by the rewind and forward buttons; seekPlaybackByOffset clamps the result to the
     * current item, so a rewind at 10 s lands at 0.
     */
    private static final long VOD_SKIP_STEP_MS = 30_000L;
    /**
     * Minimum gap between pause ads, measured from when the previous one closed; a failed load
     * does not start this cool-down.
     */
    private static final long PAUSE_INTERSTITIAL_MIN_INTERVAL_MS = 45_000L;
    /** 非会员触发「拖动/快进快退」全屏插屏的最小间隔 */
    private static final long SEEK_HALF_INTERSTITIAL_MIN_INTERVAL_MS = 35_000L;
    /** 达到该进度差值才算用户真实拖拽（屏蔽 DISCONTINUITY 误报） */
    private static final long SEEK_HALF_INTERSTITIAL_MIN_POSITION_DELTA_MS = 1_500L;
    /**
     * Extra keys shared by the intent factories, onCreate and onSaveInstanceState; the saved
     * bundle reuses the id, title and start-episode keys.
     */
    private static final String EXTRA_ID = "short_drama_id";
    private static final String EXTRA_TITLE = "short_drama_title";
    private static final String EXTRA_TAGS = "short_drama_tags";
    private static final String EXTRA_M3U8 = "short_drama_m3u8";
    private static final String EXTRA_START_EPISODE = "short_drama_start_episode";

    private ActivityVodPlayBinding binding;
    private GestureDetector gestureDetector;

    private ExoPlayer player;
    /**
     * One listener instance, added in initPlayer after the playlist is set and removed before
     * every release, so a replaced player no longer calls back into this screen.
     */
    private final Player.Listener playbackStateListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // STATE_ENDED comes after the last item; auto-advance is tried first, and the controls
            // are forced visible only when there is no next episode or a switch is already
            // running.
            if (playbackState == Player.STATE_ENDED) {
                if (autoSwitchToNextEpisode()) {
                    return;
                }
                showControls();
            }
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            // The player pauses at the end of each episode, so the next one goes through the same
            // unlock check as at the end of the playlist; this pause brings up no interstitial.
            if (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM) {
                // Set before the switch attempt because this end-of-item pause also makes
                // isPlaying turn false; the flag is consumed by the next pause-ad check.
                suppressPauseInterstitialOnce = true;
                if (!autoSwitchToNextEpisode()) {
                    showControls();
                }
            }
        }

        @Override
        public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
            // Keeps currentEpisodeNo, subtitle, saved last episode and history in step when the
            // player moves between playlist items on its own.
            syncEpisodeUiByPlayerIndex();
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // Any stop of playback reaches the pause-ad check, including buffering stalls and
            // lifecycle pauses; that method filters out everything that is not a user pause.
            if (!isPlaying) {
                considerShowingPauseHalfInterstitial();
            }
            // Starts or stops the preview watcher; when playback starts at or beyond the
            // single-episode limit the gate pauses it at once.
            syncControllerBehavior(isPlaying);
        }

        @Override
        public void onPositionDiscontinuity(
                @NonNull Player.PositionInfo oldPosition,
                @NonNull Player.PositionInfo newPosition,
                int reason) {
            // A seek that lands at or past the preview limit locks immediately instead of waiting
            // up to 300 ms for the watcher tick.
            if ((reason == Player.DISCONTINUITY_REASON_SEEK
                    || reason == Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT)
                    && shouldSuppressSeekInterstitialForSingleEpisodePreview(newPosition.positionMs)) {
                enforceSingleEpisodePreviewGate();
            }
            // Called for every discontinuity; reason, distance, membership and throttling are all
            // checked inside.
            considerShowingNonMemberSeekHalfInterstitial(reason, oldPosition, newPosition);
        }
    };

    /**
     * Kept sorted by episode number; initPlayer builds the playlist in this order, so a list index
     * equals a media item index.
     */
    private final List<EpisodeItem> episodes = new ArrayList<>();
    /**
     * Episode number, not list index, of the episode now shown; updated by
     * runEpisodeSwitchAnimation and syncEpisodeUiByPlayerIndex.
     */
    private int currentEpisodeNo = 1;
    /**
     * Positive for a server series; zero or negative skips the API, preference writes, social
     * calls and history, and uses placeholder episodes.
     */
    private long shortDramaWorkId;
    private String dramaTitle = "";
    private @Nullable String dramaCoverUrl = "";
    private String dramaIntro = "剧情简介：短剧围绕主角在都市中的情感与反转展开，节奏紧凑，爽点密集。";
    private final boolean vipOnly = true;
    /**
     * Guard against overlapping switches: set while an unlock dialog for a switch is open and
     * while the slide animation runs, cleared when the incoming animation ends or by
     * clearEpisodeUnlockPendingState.
     */
    private boolean episodeSwitchAnimating = false;
    /**
     * speedIndex picks from speedSteps and wraps from 2x back to 1x.
     */
    private final float[] speedSteps = new float[]{1.f, 1.25f, 1.5f, 2.f};
    private int speedIndex = 0;
    /**
     * Keeps the social button listeners from being attached again when initPlayer runs more than
     * once.
     */
    private boolean socialBound;
    private boolean userLiked;
    private boolean userFavorited;
    /**
     * controllerVisible mirrors the real controller state; desiredControlsVisible is the user's
     * tap toggle, and while it is true any auto-hide of the controller is undone at once.
     */
    private boolean controllerVisible = false;
    private boolean desiredControlsVisible = true;
    /**
     * Single thread, so requests run one at a time in submission order; shut down in onDestroy,
     * after which executeIo drops new work.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    /**
     * Requested start episode from the intent or restored state, at least 1; episode switches
     * change currentEpisodeNo, not this field.
     */
    private int startEpisodeNo = 1;
    private final Handler rewardSdkWaitHandler = new Handler(Looper.getMainLooper());
    /**
     * Work to run once a reward unlock succeeds: start the player, run a switch animation, or
     * resume after the preview paywall. Only one is held, so a newer dialog replaces the older
     * continuation.
     */
    private @Nullable Runnable pendingAfterUnlockAction;
    /**
     * Re-posts itself every 300 ms while the player is playing, so the preview limit is checked
     * about three times a second; the loop ends when playback stops.
     */
    private final Runnable singleEpisodeProgressWatcher = new Runnable() {
        @Override
        public void run() {
            if (binding == null || player == null) {
                return;
            }
            enforceSingleEpisodePreviewGate();
            // A pause ends the loop here; syncControllerBehavior starts a new one when playback
            // resumes.
            if (player != null && player.isPlaying()) {
                binding.vodPlayerView.postDelayed(this, 300);
            }
        }
    };
    private static final int REWARD_SDK_POLL_MS = 200;
    private static final int REWARD_SDK_WAIT_MAX_MS = 15_000;
    private static final int REWARD_CLOSE_GRACE_MS = 1200;
    /**
     * True between onStop and onStart, so the pause issued by onStop shows no ad.
     */
    private boolean pauseFromLifecycle = false;
    /**
     * In-flight flags block a second request of the same ad kind until a close or failure callback
     * arrives; timestamps are written only on close, so a failed ad starts no cool-down.
     */
    private boolean pauseInterstitialInFlight = false;
    private long lastPauseInterstitialShownAt = 0L;
    private boolean playButtonFullscreenAdInFlight = false;
    private boolean suppressPauseInterstitialOnce = false;
    /**
     * One-shot flag set just before seeks the code issues itself; consumed by the next
     * discontinuity that reaches that check in considerShowingNonMemberSeekHalfInterstitial.
     */
    private volatile boolean suppressSeekHalfInterstitialOnce = false;
    private long lastSeekHalfInterstitialShownAt = 0L;
    private boolean seekHalfInterstitialInFlight = false;
    /**
     * Series-level vip_access from the detail response; refreshed in onResume and after a VIP
     * payment return.
     */
    private boolean currentShortDramaVipAccess = false;
    /**
     * Once set, the gate keeps pausing even after the user seeks back below the limit, until an
     * unlock continuation, onResume with access, or a new player resets it.
     */
    private boolean singleEpisodePreviewLocked = false;
    /**
     * Prevents stacking paywall dialogs and keeps the pause ad and the single-episode seek check
     * quiet while one is open.
     */
    private boolean singleEpisodePaywallDialogShowing = false;

    /**
     * Non-null only while the start episode waits for unlock before any player exists; together
     * with player == null it tells dismiss and failure handlers to finish the screen.
     */
    private String pendingPlayFallbackM3u8;
    @Nullable private EpisodeItem pendingUnlockEpisode;
    /**
     * True while a rewarded unlock flow runs; it blocks a second flow and stops the dialog's own
     * dismiss callback from clearing the pending continuation.
     */
    private boolean shortDramaRewardUnlockRunning = false;
    private volatile boolean shortDramaRewardGranted = false;

    /**
     * Shorthand that starts at episode 1.
     */
    public static Intent intent(Context context, long workId, String title, String tags, String m3u8Url) {
        return intent(context, workId, title, tags, m3u8Url, 1);
    }

    /**
     * Puts an empty URL extra, so initPlayer plays its default stream for any episode that has no
     * URL of its own.
     */
    public static Intent intent(
            Context context,
            long workId,
            String title,
            String tags,
            int startEpisodeNo) {
        Intent i = new Intent(context, VodPlayActivity.class);
        i.putExtra(EXTRA_ID, workId);
        i.putExtra(EXTRA_TITLE, title == null ? "" : title);
        i.putExtra(EXTRA_TAGS, tags == null ? "" : tags);
        i.putExtra(EXTRA_M3U8, "");
        i.putExtra(EXTRA_START_EPISODE, startEpisodeNo);
        return i;
    }

    /**
     * Null title, tags or URL are stored as empty strings; the start episode is stored as given
     * and clamped in onCreate.
     */
    public static Intent intent(
            Context context,
            long workId,
            String title,
            String tags,
            String m3u8Url,
            int startEpisodeNo) {
        Intent i = new Intent(context, VodPlayActivity.class);
        i.putExtra(EXTRA_ID, workId);
        i.putExtra(EXTRA_TITLE, title == null ? "" : title);
        i.putExtra(EXTRA_TAGS, tags == null ? "" : tags);
        i.putExtra(EXTRA_M3U8, m3u8Url == null ? "" : m3u8Url);
        i.putExtra(EXTRA_START_EPISODE, startEpisodeNo);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar before the content view is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        binding = ActivityVodPlayBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Intent intent = getIntent();
        // -1 marks a missing id; only positive ids go to the API.
        shortDramaWorkId = intent.getLongExtra(EXTRA_ID, -1L);
        String titleExtra = intent.getStringExtra(EXTRA_TITLE);
        String tagsExtra = intent.getStringExtra(EXTRA_TAGS);
        String m3u8Url = intent.getStringExtra(EXTRA_M3U8);
        // Clamped to at least 1, so an extra of 0 or -3 becomes 1.
        startEpisodeNo = Math.max(1, intent.getIntExtra(EXTRA_START_EPISODE, 1));
        // Saved state only fills gaps: id and title come from the bundle when the intent lacks
        // them, and a saved start episode above 0 overrides the intent value.
        if (savedInstanceState != null) {
            if (shortDramaWorkId <= 0) {
                shortDramaWorkId = savedInstanceState.getLong(EXTRA_ID, -1L);
            }
            if (TextUtils.isEmpty(titleExtra)) {
                titleExtra = savedInstanceState.getString(EXTRA_TITLE);
            }
            int restored = savedInstanceState.getInt(EXTRA_START_EPISODE, 0);
            if (restored > 0) {
                startEpisodeNo = Math.max(1, restored);
            }
        }

        dramaTitle = titleExtra == null ? "" : titleExtra;
        // Intent tags replace the built-in intro text; the API description or tags may replace it
        // again later.
        if (tagsExtra != null && !tagsExtra.trim().isEmpty()) {
            dramaIntro = "剧情简介：" + tagsExtra.trim();
        }
        binding.vodTitle.setText(titleExtra == null || titleExtra.isEmpty() ? "短剧播放" : titleExtra);
        // Shows the requested number until the episode list is known, when it is replaced by the
        // resolved episode's label.
        binding.vodSubtitle.setText("第" + startEpisodeNo + "集");
        binding.vodChooseEpisode.setOnClickListener(v -> showEpisodeDialog());
        setupEpisodeSwipeGesture();
        // The VIP float is wired before any data loads; its visibility is decided later by the
        // asynchronous refresh.
        setupVodVipFloat();
        refreshVodVipFloatState();

        // A server series starts playback in the detail callback; otherwise placeholder episodes
        // are built and playback is gated and started at once.
        if (shortDramaWorkId > 0) {
            loadShortDramaFromApi(m3u8Url);
        } else {
            buildMockEpisodes(shortDramaWorkId, m3u8Url);
            currentEpisodeNo = resolveStartEpisodeNo(startEpisodeNo);
            binding.vodSubtitle.setText(vodEpisodeLabelForSubtitle(findEpisodeByNo(currentEpisodeNo)));
            runRewardGateThenPlay(m3u8Url);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_ID, shortDramaWorkId);
        outState.putString(EXTRA_TITLE, dramaTitle != null ? dramaTitle : "");
        // startEpisodeNo is not changed by episode switches, so a recreated screen resolves the
        // launch episode again.
        outState.putInt(EXTRA_START_EPISODE, startEpisodeNo);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the VIP-payment return intent is handled; any other new intent is ignored and the
        // current one kept.
        if (intent == null || !intent.getBooleanExtra(EXTRA_REFRESH_AFTER_VIP_PAY, false)) {
            return;
        }
        Intent current = getIntent();
        if (current != null) {
            // Copies the current intent and marks it, so getIntent keeps the original id, title
            // and tag extras that loadShortDramaFromApi reads.
            Intent merged = new Intent(current);
            merged.putExtra(EXTRA_REFRESH_AFTER_VIP_PAY, true);
            setIntent(merged);
        }
        refreshVodVipFloatState();
        refreshShortDramaAccessRuntime();
    }

    /**
     * Runs on io: refreshes remote config, fetches the detail, then applies title, access, stats
     * and episodes on the main thread. A non-zero code or any exception falls back to placeholder
     * episodes, so playback still starts.
     */
    private void loadShortDramaFromApi(String m3u8Url) {
        executeIo(() -> {
            try {
                // Applied first so SysConfig already holds the remote parameters when the episode
                // VIP rules run in the callback.
                refreshDramaAccessConfig();
                JSONObject resp = ApiClient.get("content/short_drama_detail?id=" + shortDramaWorkId);
                if (resp.optInt("code", -1) != 0) {
                    runOnUiIfAlive(() -> fallbackMockAndInit(m3u8Url));
                    return;
                }
                JSONObject data = resp.optJSONObject("data");
                JSONObject detail = data != null ? data.optJSONObject("detail") : null;
                JSONArray arr = data != null ? data.optJSONArray("episodes") : null;
                JSONObject stats = data != null ? data.optJSONObject("stats") : null;
                JSONObject access = data != null ? data.optJSONObject("access") : null;
                // Title, cover and description overwrite the current values only when non-empty.
                if (detail != null) {
                    String t = detail.optString("title", "");
                    if (!t.isEmpty()) {
                        dramaTitle = t;
                    }
                    String shortDramaCover = ShortDramaCoverUrls.detailCover(detail);
                    if (!shortDramaCover.isEmpty()) {
                        dramaCoverUrl = shortDramaCover;
                    }
                    String d = detail.optString("description", "");
                    if (!d.isEmpty()) {
                        dramaIntro = d;
                    }
                    String tags = detail.optString("tags", "");
                    // API tags become the intro only when the intent had no tags, and then they
                    // also replace an API description because this check runs after it.
                    if (!tags.isEmpty()
                        && (getIntent().getStringExtra(EXTRA_TAGS) == null || getIntent().getStringExtra(EXTRA_TAGS).isEmpty())) {
                        dramaIntro = "剧情简介：" + tags;
                    }
                }
                JSONArray epArr = arr;
                JSONObject st = stats;
                JSONObject accessSnap = access;
                runOnUiIfAlive(() -> {
                    if (dramaTitle != null && !dramaTitle.isEmpty()) {
                        binding.vodTitle.setText(dramaTitle);
                    }
                    // A missing access object means no series-level access.
                    currentShortDramaVipAccess = accessSnap != null && accessSnap.optBoolean("vip_access", false);
                    // Written to the shared static SysConfig, where getSingleEpisodePreviewLimitMs
                    // reads it.
                    SysConfig.dramaTryseePercent = resolvePreviewPercent(accessSnap);
                    applyStats(st);
                    buildEpisodesFromJson(epArr);
                    // An empty or missing episodes array falls back to the placeholder list, so
                    // playback always has items.
                    if (episodes.isEmpty()) {
                        buildMockEpisodes(shortDramaWorkId, m3u8Url);
                    }
                    // The list is sorted by now, which resolveStartEpisodeNo requires.
                    currentEpisodeNo = resolveStartEpisodeNo(startEpisodeNo);
                    binding.vodSubtitle.setText(vodEpisodeLabelForSubtitle(findEpisodeByNo(currentEpisodeNo)));
                    runRewardGateThenPlay(m3u8Url);
                });
            } catch (Exception e) {
                runOnUiIfAlive(() -> fallbackMockAndInit(m3u8Url));
            }
        });
    }

    /**
     * Blocking call, run only from io; any failure or non-zero code keeps the current SysConfig
     * values.
     */
    private void refreshDramaAccessConfig() {
        try {
            JSONObject sys = ApiClient.get("sys/config?build_type=release");
            if (sys.optInt("code", -1) != 0) {
                return;
            }
            JSONObject data = sys.optJSONObject("data");
            JSONObject params = data != null ? data.optJSONObject("params") : null;
            if (params != null) {
                SysConfig.applyRemoteParams(params);
            }
        } catch (Exception ignored) {
            // keep local SysConfig defaults
        }
    }

    /**
     * Main-thread path after a failed detail request; series access stays false unless set
     * earlier, so placeholder VIP rules decide access.
     */
    private void fallbackMockAndInit(String m3u8Url) {
        buildMockEpisodes(shortDramaWorkId, m3u8Url);
        currentEpisodeNo = resolveStartEpisodeNo(startEpisodeNo);
        binding.vodSubtitle.setText(vodEpisodeLabelForSubtitle(findEpisodeByNo(currentEpisodeNo)));
        runRewardGateThenPlay(m3u8Url);
    }

    /**
     * 起播集需要解锁时先弹解锁框，解锁后再开播；否则直接开播。
     */
    private void runRewardGateThenPlay(String m3u8Url) {
        // findEpisodeByNo falls back to the first episode for an unknown number, so startEp is
        // null only for an empty list.
        EpisodeItem startEp = findEpisodeByNo(currentEpisodeNo);
        AppPreferences prefs = new AppPreferences(this);
        boolean loggedIn = ShortDramaEpisodeAccess.hasAuthToken(this);
        int total = episodes.size();

        // Three outcomes: play without a dialog, show the unlock dialog first, or play anyway when
        // neither check applies (including an empty list).
        if (startEp != null
                && ShortDramaEpisodeAccess.canStartPlaybackWithoutUnlockDialog(
                        prefs, shortDramaWorkId, startEp.no, startEp.vip, total,
                        currentShortDramaVipAccess, loggedIn)) {
            initPlayer(m3u8Url);
            return;
        }

        if (startEp != null
                && ShortDramaEpisodeAccess.shouldShowUnlockDialogBeforePlay(
                        prefs, shortDramaWorkId, startEp.no, startEp.vip, total,
                        currentShortDramaVipAccess, loggedIn)) {
            // Marks that no player exists yet, so dismissing the dialog or failing the unlock
            // finishes the screen instead of leaving a blank player.
            pendingPlayFallbackM3u8 = m3u8Url;
            pendingUnlockEpisode = startEp;
            // The lambda uses the value captured at this point, because the field is cleared
            // before the continuation runs.
            pendingAfterUnlockAction = () -> initPlayer(m3u8Url);
            showShortDramaUnlockDialogForEpisode(startEp);
            return;
        }

        initPlayer(m3u8Url);
    }

    /**
     * The dialog is sized by the episode count; choosing the ad starts the reward flow, and any
     * other dismissal drops the pending continuation.
     */
    private void showShortDramaUnlockDialogForEpisode(EpisodeItem item) {
        ShortDramaUnlockDialog.show(this, episodes.size(), "vod_player", new ShortDramaUnlockDialog.Listener() {
            @Override
            public void onWatchAdChosen() {
                beginShortDramaRewardUnlock(item);
            }

            @Override
            public void onDismissed() {
                // 选择看广告后弹窗同样会回调关闭（在 onWatchAdChosen 之后投递）；激励流程进行中
                // 不清除待续操作，解锁成功后才能继续播放。
                if (shortDramaRewardUnlockRunning) {
                    // The ad path returns here so the continuation survives until onUnlocked or
                    // onFailed.
                    return;
                }
                // Read before clearing: when the dialog came from the start gate and no player was
                // ever built, backing out closes the screen.
                boolean notStarted = player == null && pendingPlayFallbackM3u8 != null;
                clearEpisodeUnlockPendingState();
                if (notStarted) {
                    finish();
                }
            }
        });
    }

    /**
     * Clears the pending switch; the guard is reset too because switchEpisode sets it while the
     * dialog is open. pendingPlayFallbackM3u8 is left untouched.
     */
    private void clearEpisodeUnlockPendingState() {
        episodeSwitchAnimating = false;
        pendingUnlockEpisode = null;
        pendingAfterUnlockAction = null;
    }

    /**
     * A one-episode series unlocks the whole work, others only the chosen episode number. Listener
     * results are moved to the main thread and dropped if the screen is gone.
     */
    private void beginShortDramaRewardUnlock(EpisodeItem item) {
        // A second request while one runs only shows a loading toast.
        if (shortDramaRewardUnlockRunning) {
            Toast.makeText(this, R.string.chapter_reward_loading, Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a started ad SDK the pending switch is dropped and the SDK-not-ready message
        // shown.
        if (!GroMoreAds.isSdkStarted()) {
            clearEpisodeUnlockPendingState();
            toastShortDramaRewardFailed("sdk_not_ready");
            return;
        }
        shortDramaRewardUnlockRunning = true;
        boolean singleEpisodeSeries = ShortDramaEpisodeAccess.isSingleEpisodeSeries(episodes.size());
        ShortDramaRewardUnlockFlows.Listener unlockListener =
                new ShortDramaRewardUnlockFlows.Listener() {
                    @Override
                    public void onUnlocked() {
                        runOnUiIfAlive(() -> {
                            shortDramaRewardUnlockRunning = false;
                            // Reapplies VIP flags first so the list badges and the next access
                            // checks see the new unlock before the continuation runs.
                            applyEpisodeVipRules();
                            Toast.makeText(VodPlayActivity.this, R.string.short_drama_unlocked_today, Toast.LENGTH_SHORT).show();
                            // Fields are cleared before running the continuation, so a
                            // continuation that opens another dialog is not wiped afterwards.
                            Runnable cont = pendingAfterUnlockAction;
                            pendingAfterUnlockAction = null;
                            pendingPlayFallbackM3u8 = null;
                            pendingUnlockEpisode = null;
                            if (cont != null) {
                                cont.run();
                            }
                        });
                    }

                    @Override
                    public void onFailed(String reason) {
                        runOnUiIfAlive(() -> {
                            shortDramaRewardUnlockRunning = false;
                            // Same rule as dismissal: a failure before any player exists closes
                            // the screen.
                            boolean notStarted = player == null && pendingPlayFallbackM3u8 != null;
                            clearEpisodeUnlockPendingState();
                            toastShortDramaRewardFailed(reason);
                            if (notStarted) {
                                finish();
                            }
                        });
                    }
                };
        if (singleEpisodeSeries) {
            ShortDramaRewardUnlockFlows.startSingleSeriesUnlock(
                    this, shortDramaWorkId, unlockListener);
        } else {
            ShortDramaRewardUnlockFlows.startMultiEpisodeUnlock(
                    this, shortDramaWorkId, item.no, unlockListener);
        }
    }

    /**
     * Two known reason strings have their own message; any other reason, including null, gets the
     * generic load-failure text.
     */
    private void toastShortDramaRewardFailed(String reason) {
        int res = R.string.chapter_reward_load_failed;
        if ("sdk_not_ready".equals(reason)) {
            res = R.string.chapter_reward_sdk_not_ready;
        } else if ("need_complete".equals(reason)) {
            res = R.string.chapter_reward_need_complete;
        }
        Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
    }

    /** 播放一次全屏广告，关闭或加载/渲染失败后执行 after。 */
    private void showFullScreenInterstitialThen(Runnable after) {
        GroMoreAds.loadFullScreenVideo(this, false, new GroMoreAds.SimpleAdCallback() {
            @Override
            public void onShown() {
            }

            @Override
            public void onClosed() {
                runOnUiIfAlive(after);
            }

            @Override
            public void onLoadFail(int code, String message) {
                Log.w(TAG, "post-reward fullscreen: load fail code=" + code + " msg=" + message);
                runOnUiIfAlive(after);
            }

            @Override
            public void onRenderFail(String message) {
                Log.w(TAG, "post-reward fullscreen: render fail " + message);
                runOnUiIfAlive(after);
            }

            @Override
            public void onClick() {
            }
        });
    }

    private void markShortDramaRewardUnlockedForCurrentEpisode() {
        if (shortDramaWorkId <= 0) {
            return;
        }
        EpisodeItem ep = findEpisodeByNo(currentEpisodeNo);
        if (ep == null) {
            return;
        }
        AppPreferences prefs = new AppPreferences(this);
        prefs.markShortDramaRewardUnlockedToday(shortDramaWorkId, ep.no);
        prefs.markShortDramaDailyPlaybackUnlockedToday(shortDramaWorkId);
    }

    /**
     * Returns the first episode number at or above the request, else the last number. Example:
     * numbers 1, 2, 5 with request 3 give 5, request 9 gives 5, and an empty list gives 1. Needs
     * the list sorted.
     */
    private int resolveStartEpisodeNo(int requestedEpisodeNo) {
        if (episodes.isEmpty()) {
            return 1;
        }
        for (EpisodeItem ep : episodes) {
            // Relies on ascending order; on an unsorted list this would stop at the wrong episode.
            if (ep.no >= requestedEpisodeNo) {
                return ep.no;
            }
        }
        return episodes.get(episodes.size() - 1).no;
    }

    /** 按 API 返回的分集构建列表，再套用 VIP 规则 */
    private void buildEpisodesFromJson(JSONArray arr) {
        // Clears before parsing, so a null array leaves an empty list and the caller falls back to
        // placeholders.
        episodes.clear();
        if (arr == null) {
            return;
        }
        for (int i = 0; i < arr.length(); i++) {
            JSONObject e = arr.optJSONObject(i);
            if (e == null) {
                continue;
            }
            // A missing episode_no uses position + 1; is_vip counts only when exactly 1; null
            // entries are skipped.
            int no = e.optInt("episode_no", i + 1);
            String epTitle = e.optString("title", "").trim();
            String url = e.optString("m3u8_url", "");
            boolean vip = e.optInt("is_vip", 0) == 1;
            episodes.add(new EpisodeItem(no, epTitle, url, vip));
        }
        // Sorting makes list positions match playlist positions in initPlayer; VIP rules then
        // rewrite flags on the sorted list.
        sortEpisodesByNo();
        applyEpisodeVipRules();
    }

    private void sortEpisodesByNo() {
        Collections.sort(episodes, (a, b) -> Integer.compare(a.no, b.no));
    }

    /**
     * The access helper rewrites the episodes' flags in place from stored unlocks, login state and
     * the work id; an empty list is left alone.
     */
    private void applyEpisodeVipRules() {
        if (episodes.isEmpty()) {
            return;
        }
        ShortDramaEpisodeAccess.applyVipFlagsToPlayEpisodes(
                new AppPreferences(this),
                shortDramaWorkId,
                hasAuthToken(),
                episodes);
    }

    /**
     * Linear search; an unknown number returns 0, not -1. Example: list 1, 2, 5 and number 3 gives
     * index 0, so callers land on the first episode.
     */
    private int indexOfEpisodeNo(int episodeNo) {
        for (int i = 0; i < episodes.size(); i++) {
            if (episodes.get(i).no == episodeNo) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Because indexOfEpisodeNo returns a valid index for any non-empty list, this returns null
     * only when the list is empty.
     */
    private @Nullable EpisodeItem findEpisodeByNo(int no) {
        if (episodes.isEmpty()) {
            return null;
        }
        int idx = indexOfEpisodeNo(no);
        if (idx >= 0 && idx < episodes.size()) {
            return episodes.get(idx);
        }
        return null;
    }

    /**
     * Null stats show zeros; icons are redrawn from the current liked and favorited flags.
     */
    private void applyStats(@Nullable JSONObject stats) {
        if (binding == null) {
            return;
        }
        int like = 0;
        int fav = 0;
        int share = 0;
        if (stats != null) {
            like = stats.optInt("like_count", 0);
            fav = stats.optInt("collect_count", 0);
            share = stats.optInt("share_count", 0);
        }
        binding.vodCountLike.setText(String.valueOf(like));
        binding.vodCountFav.setText(String.valueOf(fav));
        binding.vodCountShare.setText(String.valueOf(share));
        updateSocialIcons();
    }

    /**
     * Builds a fresh player with every episode as one playlist, starts at currentEpisodeNo and
     * attaches all control handlers. A previous player is released first and preview state reset,
     * so a rebuilt player starts unlocked.
     */
    @OptIn(markerClass = UnstableApi.class)
    private void initPlayer(String m3u8Url) {
        if (player != null) {
            stopSingleEpisodeProgressWatcher();
            player.removeListener(playbackStateListener);
            player.release();
            player = null;
        }
        singleEpisodePreviewLocked = false;
        singleEpisodePaywallDialogShowing = false;
        // Default used for every episode with a blank URL and for the one-item list when there are
        // no episodes.
        String defaultUrl = (m3u8Url == null || m3u8Url.trim().isEmpty()) ? FALLBACK_M3U8 : m3u8Url.trim();
        DefaultDataSource.Factory upstreamFactory = new DefaultDataSource.Factory(this);
        // Wraps the default data source in the playlist ad-filtering factory, so each manifest
        // load passes through it.
        M3u8PlaylistAdFilteringDataSourceFactory dataSourceFactory =
                new M3u8PlaylistAdFilteringDataSourceFactory(upstreamFactory);
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
        player = new ExoPlayer.Builder(this).setMediaSourceFactory(mediaSourceFactory).build();
        // Pausing at each item end lets the listener run the access check and switch animation
        // instead of the player moving on by itself.
        player.setPauseAtEndOfMediaItems(true);
        binding.vodPlayerView.setPlayer(player);
        setupSpeedUi();
        setupSkipControls();
        setupControllerAndBottomInfoSync();
        setupPlayPauseShowsFullscreenAd();
        List<MediaItem> mediaItems = new ArrayList<>();
        for (EpisodeItem ep : episodes) {
            String url = (ep.playUrl == null || ep.playUrl.trim().isEmpty()) ? defaultUrl : ep.playUrl.trim();
            mediaItems.add(MediaItem.fromUri(url));
        }
        // Keeps the player usable when the list is empty.
        if (mediaItems.isEmpty()) {
            mediaItems.add(MediaItem.fromUri(defaultUrl));
        }
        player.setMediaItems(mediaItems);
        player.addListener(playbackStateListener);
        // The initial index seek below is marked as internal so it shows no seek ad.
        suppressNextSeekHalfInterstitial();
        int index = indexOfEpisodeNo(currentEpisodeNo);
        // Index 0 when the episode is not found; C.TIME_UNSET starts at the item's default
        // position.
        player.seekTo(Math.max(0, index), C.TIME_UNSET);
        player.prepare();
        player.setPlayWhenReady(true);
        // Called directly because onIsPlayingChanged only fires once playback actually starts;
        // this runs the gate and starts the watcher now.
        syncControllerBehavior(true);
        binding.vodPlayerView.showController();
        binding.playBottomInfo.setVisibility(View.VISIBLE);
        binding.vodRightActions.setVisibility(View.VISIBLE);
        // Social listeners bind only once; liked state and history are refreshed on every rebuild.
        bindSocialActionsOnce();
        loadShortDramaMineState();
        reportShortDramaHistoryAsync();
    }

    private boolean hasAuthToken() {
        return !new AppPreferences(this).getToken().isEmpty();
    }

    /** 绑定点赞 / 追剧 / 分享按钮，只绑定一次 */
    private void bindSocialActionsOnce() {
        // Also skips when binding is gone, leaving socialBound false so a later call can still
        // bind.
        if (socialBound || binding == null) {
            return;
        }
        socialBound = true;
        binding.vodBtnLike.setOnClickListener(v -> toggleLike());
        binding.vodBtnFav.setOnClickListener(
                v -> GroMoreAds.runAfterFullScreenInterstitialOrNow(this, () -> toggleFavorite(null)));
        binding.vodBtnShare.setOnClickListener(v -> shareDrama());
    }

    /**
     * Guests get both icons off without a request; logged-in users get the server flags, and any
     * failure leaves the icons as they are.
     */
    private void loadShortDramaMineState() {
        if (shortDramaWorkId <= 0 || binding == null) {
            return;
        }
        if (!hasAuthToken()) {
            userLiked = false;
            userFavorited = false;
            updateSocialIcons();
            return;
        }
        executeIo(() -> {
            try {
                JSONObject resp = ApiClient.get("user/short_drama_mine?work_id=" + shortDramaWorkId);
                if (resp.optInt("code", -1) != 0) {
                    return;
                }
                JSONObject data = resp.optJSONObject("data");
                if (data == null) {
                    return;
                }
                runOnUiIfAlive(() -> {
                    if (binding == null) {
                        return;
                    }
                    userLiked = data.optBoolean("liked", false);
                    userFavorited = data.optBoolean("favorited", false);
                    updateSocialIcons();
                });
            } catch (Exception ignored) {
            }
        });
    }

    private void updateSocialIcons() {
        if (binding == null) {
            return;
        }
        binding.vodBtnLike.setImageResource(
            userLiked ? R.drawable.ic_vod_like_on : R.drawable.ic_vod_like_off);
        binding.vodBtnFav.setImageResource(
            userFavorited ? R.drawable.ic_vod_fav_on : R.drawable.ic_vod_fav_off);
    }

    /**
     * Sends the inverse of the current flag; the UI changes only after the server answers, using
     * the returned flag and counts. A non-zero code shows the server message, or a generic one
     * when it is empty.
     */
    private void toggleLike() {
        if (shortDramaWorkId <= 0) {
            return;
        }
        if (!hasAuthToken()) {
            Toast.makeText(this, R.string.vod_interact_need_login, Toast.LENGTH_SHORT).show();
            return;
        }
        final boolean nextLiked = !userLiked;
        executeIo(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("work_id", shortDramaWorkId);
                body.put("work_type", "shortdrama");
                body.put("add", nextLiked);
                JSONObject resp = ApiClient.postJson("user/like", body);
                if (resp.optInt("code", -1) != 0) {
                    String msg = resp.optString("msg");
                    String text = msg.isEmpty() ? getString(R.string.vod_action_failed) : msg;
                    runOnUiIfAlive(
                            () -> Toast.makeText(
                                    this,
                                    text,
                                    Toast.LENGTH_SHORT)
                                    .show());
                    return;
                }
                JSONObject data = resp.optJSONObject("data");
                runOnUiIfAlive(() -> applySocialActionResponse(data, true, false));
            } catch (Exception e) {
                runOnUiIfAlive(
                        () -> Toast.makeText(this, R.string.vod_action_failed, Toast.LENGTH_SHORT).show());
            }
        });
    }

    private void toggleFavorite() {
        toggleFavorite(null);
    }

    /** @param afterFavoriteToggle 收藏操作结束（无论成败）后在主线程执行 */
    private void toggleFavorite(@Nullable Runnable afterFavoriteToggle) {
        // Early returns and both request outcomes run the callback, so the follow button in the
        // episode sheet gets re-enabled.
        if (shortDramaWorkId <= 0) {
            if (afterFavoriteToggle != null) {
                afterFavoriteToggle.run();
            }
            return;
        }
        // When the login dialog is shown nothing is sent.
        if (LoginPromptUi.showFavoriteLoginDialog(this)) {
            if (afterFavoriteToggle != null) {
                afterFavoriteToggle.run();
            }
            return;
        }
        final boolean nextFavorited = !userFavorited;
        executeIo(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("work_id", shortDramaWorkId);
                body.put("work_type", "shortdrama");
                body.put("add", nextFavorited);
                JSONObject resp = ApiClient.postJson("user/favorites", body);
                if (resp.optInt("code", -1) != 0) {
                    String msg = resp.optString("msg");
                    String text = msg.isEmpty() ? getString(R.string.vod_action_failed) : msg;
                    runOnUiIfAlive(
                            () -> {
                                Toast.makeText(
                                                this,
                                                text,
                                                Toast.LENGTH_SHORT)
                                        .show();
                                if (afterFavoriteToggle != null) {
                                    afterFavoriteToggle.run();
                                }
                            });
                    return;
                }
                JSONObject data = resp.optJSONObject("data");
                runOnUiIfAlive(
                        () -> {
                            applySocialActionResponse(data, false, true);
                            if (afterFavoriteToggle != null) {
                                afterFavoriteToggle.run();
                            }
                        });
            } catch (Exception e) {
                runOnUiIfAlive(
                        () -> {
                            Toast.makeText(this, R.string.vod_action_failed, Toast.LENGTH_SHORT).show();
                            if (afterFavoriteToggle != null) {
                                afterFavoriteToggle.run();
                            }
                        });
            }
        });
    }

    /**
     * Only the flag matching the action is read, and only when present; counts update whenever
     * present, then icons are redrawn.
     */
    private void applySocialActionResponse(@Nullable JSONObject data, boolean likeAction, boolean favAction) {
        if (binding == null || data == null) {
            return;
        }
        if (likeAction && data.has("liked")) {
            userLiked = data.optBoolean("liked", userLiked);
        }
        if (favAction && data.has("favorited")) {
            userFavorited = data.optBoolean("favorited", userFavorited);
        }
        if (data.has("like_count")) {
            binding.vodCountLike.setText(String.valueOf(data.optInt("like_count")));
        }
        if (data.has("collect_count")) {
            binding.vodCountFav.setText(String.valueOf(data.optInt("collect_count")));
        }
        if (data.has("share_count")) {
            binding.vodCountShare.setText(String.valueOf(data.optInt("share_count")));
        }
        updateSocialIcons();
    }

    /**
     * Picks the share link in order: remote config value, then the string resource, then a link
     * derived from the API base.
     */
    private String resolveVodShareApkUrl() {
        if (!TextUtils.isEmpty(SysConfig.vodShareApkUrl)) {
            return SysConfig.vodShareApkUrl.trim();
        }
        String res = getString(R.string.vod_share_apk_url);
        if (!TextUtils.isEmpty(res)) {
            return res.trim();
        }
        String build = "";
        if (!TextUtils.isEmpty(build)) {
            return build.trim();
        }
        return deriveApkUrlFromApiBase(ApiClient.getApiBaseUrl());
    }

    /** https://host/api → https://host/app.apk */
    private static String deriveApkUrlFromApiBase(String apiRoot) {
        // Trailing slashes are removed before and after stripping a case-insensitive /api suffix;
        // a blank input or an empty result gives an empty string. Example: a base ending in /API/
        // becomes the host root plus /app.apk.
        if (apiRoot == null) {
            return "";
        }
        String t = apiRoot.trim();
        if (t.isEmpty()) {
            return "";
        }
        while (t.endsWith("/")) {
            t = t.substring(0, t.length() - 1);
        }
        String tail = t.toLowerCase(Locale.US);
        if (tail.endsWith("/api")) {
            t = t.substring(0, t.length() - "/api".length());
        }
        while (t.endsWith("/")) {
            t = t.substring(0, t.length() - 1);
        }
        if (t.isEmpty()) {
            return "";
        }
        return t + "/app.apk";
    }

    /**
     * The share sheet opens at once; the server share count is reported in the background only for
     * logged-in users and updates the counter only on success.
     */
    private void shareDrama() {
        if (shortDramaWorkId <= 0) {
            return;
        }
        // Without a title the app name plus a fixed suffix is used; otherwise title and app name
        // are joined.
        String title = TextUtils.isEmpty(dramaTitle) ? getString(R.string.app_name) + "·短剧" : dramaTitle + " · " + getString(R.string.app_name);
        String apkUrl = resolveVodShareApkUrl();
        String shareText = title;
        if (!TextUtils.isEmpty(apkUrl)) {
            shareText = shareText + "\n" + apkUrl;
        }

        if (hasAuthToken()) {
            executeIo(() -> {
                try {
                    JSONObject body = new JSONObject();
                    body.put("work_id", shortDramaWorkId);
                    JSONObject resp = ApiClient.postJson("user/short_drama_share", body);
                    if (resp.optInt("code", -1) == 0) {
                        JSONObject data = resp.optJSONObject("data");
                        if (data != null && data.has("share_count")) {
                            runOnUiIfAlive(() -> {
                                if (binding != null) {
                                    binding.vodCountShare.setText(String.valueOf(data.optInt("share_count")));
                                }
                            });
                        }
                    }
                } catch (Exception ignored) {
                }
            });
        }

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(send, getString(R.string.vod_share_chooser)));
    }

    /**
     * Ties the bottom info and right action bar to the controller visibility, and makes taps on
     * the player a sticky show/hide toggle.
     */
    private void setupControllerAndBottomInfoSync() {
        binding.vodPlayerView.setControllerVisibilityListener((PlayerView.ControllerVisibilityListener) visibility -> {
            if (binding == null) {
                return;
            }
            controllerVisible = visibility == View.VISIBLE;
            // 左侧剧集 + 右侧社交栏同进退
            binding.playBottomInfo.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
            binding.vodRightActions.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
            if (!controllerVisible && desiredControlsVisible) {
                // 用户要求常显时，控制栏被自动隐藏后立即重新显示
                binding.vodPlayerView.post(() -> {
                    // The flag is checked again because the user may have turned controls off
                    // before this post runs.
                    if (binding != null && desiredControlsVisible) {
                        binding.vodPlayerView.showController();
                    }
                });
            }
        });
        // Taps arrive through performClick from the swipe touch listener on ACTION_UP when no
        // fling was detected.
        binding.vodPlayerView.setOnClickListener(v -> {
            if (binding == null) {
                return;
            }
            desiredControlsVisible = !desiredControlsVisible;
            if (desiredControlsVisible) {
                binding.vodPlayerView.showController();
                binding.playBottomInfo.setVisibility(View.VISIBLE);
                binding.vodRightActions.setVisibility(View.VISIBLE);
            } else {
                binding.vodPlayerView.hideController();
                binding.playBottomInfo.setVisibility(View.GONE);
                binding.vodRightActions.setVisibility(View.GONE);
            }
        });
    }

    /** 底栏播放/暂停：非会员点继续播放时先拉全屏广告，关闭或失败后再续播。 */
    private void setupPlayPauseShowsFullscreenAd() {
        // Replaces the default handler of the Media3 play/pause button in the controller layout;
        // if that button is missing nothing changes.
        if (binding == null) {
            return;
        }
        View playPause = binding.vodPlayerView.findViewById(androidx.media3.ui.R.id.exo_play_pause);
        if (playPause == null) {
            return;
        }
        playPause.setOnClickListener(v -> {
            if (!isUiAlive() || player == null) {
                return;
            }
            // Pausing is never gated by an ad.
            if (player.isPlaying()) {
                player.pause();
                return;
            }
            // Repeated taps while an ad is loading or showing are ignored.
            if (playButtonFullscreenAdInFlight) {
                return;
            }
            // Members resume without an ad, and so does everyone when the ad SDK has not started.
            if (ContentVipAdGate.hasShortDramaVip(this, currentShortDramaVipAccess)) {
                player.play();
                return;
            }
            if (!GroMoreAds.isSdkStarted()) {
                player.play();
                return;
            }
            playButtonFullscreenAdInFlight = true;
            GroMoreAds.loadFullScreenVideo(this, false, new GroMoreAds.SimpleAdCallback() {
                @Override
                public void onShown() {
                }

                @Override
                public void onClick() {
                }

                // Close, load failure and render failure each clear the flag and resume, so a
                // failed ad still leads back to playback.
                @Override
                public void onClosed() {
                    playButtonFullscreenAdInFlight = false;
                    runOnUiIfAlive(() -> {
                        if (player != null) {
                            player.play();
                        }
                    });
                }

                @Override
                public void onLoadFail(int code, String message) {
                    playButtonFullscreenAdInFlight = false;
                    runOnUiIfAlive(() -> {
                        if (player != null) {
                            player.play();
                        }
                    });
                }

                @Override
                public void onRenderFail(String message) {
                    playButtonFullscreenAdInFlight = false;
                    runOnUiIfAlive(() -> {
                        if (player != null) {
                            player.play();
                        }
                    });
                }
            });
        });
    }

    /** 程序自身发起的 seek 前调用，跳过下一次拖动插屏判断。 */
    private void suppressNextSeekHalfInterstitial() {
        suppressSeekHalfInterstitialOnce = true;
    }

    /**
     * Checks run in order; the suppress flag is consumed before the reason check, so any
     * discontinuity reaching that point, not only a seek, uses it up.
     */
    private void considerShowingNonMemberSeekHalfInterstitial(
            int reason,
            @NonNull Player.PositionInfo oldPosition,
            @NonNull Player.PositionInfo newPosition) {
        // Skips during teardown when the player or binding is already gone.
        if (binding == null || player == null || isFinishing()) {
            return;
        }
        // A seek into the locked preview area is handled by the gate, so no ad is shown and the
        // suppress flag stays set.
        if (shouldSuppressSeekInterstitialForSingleEpisodePreview(newPosition.positionMs)) {
            return;
        }
        if (suppressSeekHalfInterstitialOnce) {
            suppressSeekHalfInterstitialOnce = false;
            return;
        }
        if (episodeSwitchAnimating) {
            return;
        }
        if (reason != Player.DISCONTINUITY_REASON_SEEK && reason != Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT) {
            return;
        }
        // Example: a jump from 12,000 ms to 12,800 ms (800 ms) is ignored; 12,000 to 40,000 ms
        // passes.
        long delta = Math.abs(newPosition.positionMs - oldPosition.positionMs);
        if (delta < SEEK_HALF_INTERSTITIAL_MIN_POSITION_DELTA_MS) {
            return;
        }
        if (!nonMemberShortDramaSeekHalfInterstitialEligible()) {
            return;
        }
        if (seekHalfInterstitialInFlight) {
            return;
        }
        long now = System.currentTimeMillis();
        // A zero timestamp means no seek ad has closed yet; with the last close at time t, the
        // next may start at t + 35 s.
        if (lastSeekHalfInterstitialShownAt > 0L
                && now - lastSeekHalfInterstitialShownAt < SEEK_HALF_INTERSTITIAL_MIN_INTERVAL_MS) {
            return;
        }
        if (!GroMoreAds.isSdkStarted()) {
            return;
        }
        seekHalfInterstitialInFlight = true;
        GroMoreAds.loadFullScreenVideo(this, true, new GroMoreAds.SimpleAdCallback() {
            @Override
            public void onShown() {
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onClosed() {
                seekHalfInterstitialInFlight = false;
                lastSeekHalfInterstitialShownAt = System.currentTimeMillis();
            }

            @Override
            public void onLoadFail(int code, String message) {
                seekHalfInterstitialInFlight = false;
            }

            @Override
            public void onRenderFail(String message) {
                seekHalfInterstitialInFlight = false;
            }
        });
    }

    /**
     * True only with no series access, no VIP flag in preferences and no daily unlock for this
     * work; enforceSingleEpisodePreviewGate tests the same set.
     */
    private boolean nonMemberShortDramaSeekHalfInterstitialEligible() {
        AppPreferences prefs = new AppPreferences(this);
        return !currentShortDramaVipAccess
                && !prefs.isVipVodActive()
                && !prefs.isVip()
                && !(shortDramaWorkId > 0
                && prefs.isShortDramaDailyPlaybackUnlockedToday(shortDramaWorkId));
    }

    /**
     * Shows a fullscreen ad when a non-member pauses. The filters drop lifecycle pauses, the
     * one-shot suppression, an open paywall, end of playback and stalls where playWhenReady is
     * still true.
     */
    private void considerShowingPauseHalfInterstitial() {
        if (binding == null || player == null || isFinishing()) {
            return;
        }
        if (ContentVipAdGate.hasShortDramaVip(this, currentShortDramaVipAccess)) {
            return;
        }
        if (pauseFromLifecycle) {
            return;
        }
        // Set by the end-of-item handler and the preview gate; consumed here so only the next
        // pause is skipped.
        if (suppressPauseInterstitialOnce) {
            suppressPauseInterstitialOnce = false;
            return;
        }
        if (singleEpisodePaywallDialogShowing) {
            return;
        }
        if (player.getPlaybackState() == Player.STATE_ENDED) {
            return;
        }
        // isPlaying also turns false while buffering; only a false playWhenReady counts as a
        // pause.
        if (player.getPlayWhenReady()) {
            return;
        }
        if (pauseInterstitialInFlight) {
            return;
        }
        long now = System.currentTimeMillis();
        if (lastPauseInterstitialShownAt > 0L
                && now - lastPauseInterstitialShownAt < PAUSE_INTERSTITIAL_MIN_INTERVAL_MS) {
            return;
        }
        if (!GroMoreAds.isSdkStarted()) {
            return;
        }
        pauseInterstitialInFlight = true;
        GroMoreAds.loadFullScreenVideo(this, false, new GroMoreAds.SimpleAdCallback() {
            @Override
            public void onShown() {
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onClosed() {
                pauseInterstitialInFlight = false;
                lastPauseInterstitialShownAt = System.currentTimeMillis();
            }

            @Override
            public void onLoadFail(int code, String message) {
                pauseInterstitialInFlight = false;
            }

            @Override
            public void onRenderFail(String message) {
                pauseInterstitialInFlight = false;
            }
        });
    }

    /**
     * Manages the preview watcher: on play it first runs the gate, which may pause right away, and
     * starts the watcher only when the gate did not trip.
     */
    private void syncControllerBehavior(boolean playing) {
        if (binding == null) {
            return;
        }
        if (playing) {
            if (enforceSingleEpisodePreviewGate()) {
                return;
            }
            startSingleEpisodeProgressWatcher();
        } else {
            stopSingleEpisodeProgressWatcher();
        }
    }

    /**
     * Looks the speed label up in the player's controller layout; each tap cycles 1x, 1.25x, 1.5x,
     * 2x, then 1x, and applies it to the current player.
     */
    private void setupSpeedUi() {
        View raw = binding.vodPlayerView.findViewById(R.id.vod_speed);
        if (!(raw instanceof TextView)) {
            return;
        }
        TextView speedView = (TextView) raw;
        speedView.setText(formatSpeed(speedSteps[speedIndex]));
        speedView.setOnClickListener(v -> {
            if (player == null) {
                return;
            }
            speedIndex = (speedIndex + 1) % speedSteps.length;
            float speed = speedSteps[speedIndex];
            player.setPlaybackParameters(new PlaybackParameters(speed));
            speedView.setText(formatSpeed(speed));
        });
    }

    private void setupSkipControls() {
        if (binding == null) {
            return;
        }
        View rew = binding.vodPlayerView.findViewById(R.id.vod_skip_rewind);
        View fwd = binding.vodPlayerView.findViewById(R.id.vod_skip_forward);
        if (rew != null) {
            rew.setOnClickListener(v -> seekPlaybackByOffset(-VOD_SKIP_STEP_MS));
        }
        if (fwd != null) {
            fwd.setOnClickListener(v -> seekPlaybackByOffset(VOD_SKIP_STEP_MS));
        }
    }

    /**
     * Example: at 50 s in a 70 s episode, forward gives min(70 s, 80 s) = 70 s; at 10 s, rewind
     * gives max(0, -20 s) = 0. An unknown or zero duration means no seek.
     */
    private void seekPlaybackByOffset(long deltaMs) {
        if (player == null) {
            return;
        }
        long duration = player.getDuration();
        if (duration == C.TIME_UNSET || duration <= 0) {
            return;
        }
        long next = player.getCurrentPosition() + deltaMs;
        // 限制在本集 [0, duration] 范围内
        long clamped = Math.max(0L, Math.min(duration, next));
        // No-op at the edge, which also avoids setting the suppress flag for a seek that produces
        // no discontinuity.
        if (clamped == player.getCurrentPosition()) {
            return;
        }
        suppressNextSeekHalfInterstitial();
        player.seekTo(clamped);
        // Runs the gate on the next main-loop turn, so a forward skip past the preview limit
        // pauses without waiting for the watcher.
        binding.vodPlayerView.post(this::enforceSingleEpisodePreviewGate);
    }

    /**
     * Whole speeds print with one decimal, e.g. 2.0x; others use Float.toString, e.g. 1.25x.
     */
    private static String formatSpeed(float speed) {
        if (Math.abs(speed - Math.round(speed)) < 0.001f) {
            return ((int) speed) + ".0x";
        }
        return speed + "x";
    }

    /**
     * Fills the list with placeholder episodes sharing one URL: 60 for a positive id, 30
     * otherwise, with episodes above 6 marked VIP before the access rules rewrite the flags.
     */
    private void buildMockEpisodes(long workId, String defaultUrl) {
        episodes.clear();
        String base = (defaultUrl == null || defaultUrl.trim().isEmpty()) ? FALLBACK_M3U8 : defaultUrl.trim();
        int count = (workId > 0) ? 60 : 30;
        for (int i = 1; i <= count; i++) {
            episodes.add(new EpisodeItem(i, "第" + i + "集", base, i > 6));
        }
        sortEpisodesByNo();
        applyEpisodeVipRules();
    }

    /**
     * Builds the episode picker sheet: header with cover, title, count and follow button, range
     * labels of up to 30 episodes, and a grid for the active range, which starts at the range
     * holding the current episode.
     */
    private void showEpisodeDialog() {
        View sheetView = LayoutInflater.from(this).inflate(R.layout.dialog_vod_episode, null, false);
        ImageView cover = sheetView.findViewById(R.id.vod_episode_cover);
        TextView dialogTitle = sheetView.findViewById(R.id.vod_episode_title);
        TextView total = sheetView.findViewById(R.id.vod_episode_total);
        TextView tabEpisode = sheetView.findViewById(R.id.vod_tab_episode);
        TextView tabUnderline = sheetView.findViewById(R.id.vod_tab_underline);
        ImageView btnFollow = sheetView.findViewById(R.id.vod_episode_follow);
        HorizontalScrollView rangeScroll = sheetView.findViewById(R.id.vod_episode_range_scroll);
        LinearLayout rangeContainer = sheetView.findViewById(R.id.vod_episode_range_container);
        TextView rangeUnderline = sheetView.findViewById(R.id.vod_episode_range_underline);
        RecyclerView recycler = sheetView.findViewById(R.id.vod_episode_list);

        int totalEpisodes = episodes.size();
        List<int[]> ranges = buildEpisodeRanges(totalEpisodes);
        if (dramaCoverUrl != null && !dramaCoverUrl.trim().isEmpty()) {
            Glide.with(this)
                    .load(dramaCoverUrl.trim())
                    .placeholder(R.drawable.img_mine_avatar_default)
                    .centerCrop()
                    .into(cover);
        } else {
            cover.setImageResource(R.drawable.img_mine_avatar_default);
        }
        dialogTitle.setText(dramaTitle == null || dramaTitle.isEmpty() ? "短剧" : dramaTitle);
        total.setText("已完结 共" + totalEpisodes + "集");
        updateEpisodeFollowIcon(btnFollow);

        // The button is disabled until the favorite request finishes, then the icon is redrawn
        // from userFavorited.
        btnFollow.setOnClickListener(v -> {
            if (LoginPromptUi.showFavoriteLoginDialog(this)) {
                return;
            }
            btnFollow.setEnabled(false);
            GroMoreAds.runAfterFullScreenInterstitialOrNow(this,
                    () -> toggleFavorite(() -> {
                        if (binding == null) {
                            return;
                        }
                        updateEpisodeFollowIcon(btnFollow);
                        btnFollow.setEnabled(true);
                    }));
        });

        recycler.setLayoutManager(new GridLayoutManager(this, resolveEpisodeGridSpanCount()));
        applyEpisodeListResponsiveHeight(recycler);

        // One-element array so the label click lambdas can change the active range.
        final int[] activeRange = new int[] { findRangeIndexForEpisode(currentEpisodeNo, ranges) };
        int[] firstRange = ranges.get(activeRange[0]);
        List<EpisodeItem> range = episodeRange(firstRange[0], firstRange[1]);

        // This listener is replaced below once the dialog exists, so a selection can also close
        // the sheet.
        EpisodeAdapter adapter = new EpisodeAdapter(range, currentEpisodeNo, item -> switchEpisode(item, 0));
        recycler.setAdapter(adapter);

        // Recolors range labels, moves both underlines and scrolls the active label into view; run
        // on open, on tab tap and on each range change.
        Runnable refreshTabs = () -> {
            tabEpisode.setTextColor(ContextCompat.getColor(this, android.R.color.black));
            alignUnderlineToLabelCenter(tabUnderline, tabEpisode, true);
            rangeScroll.setVisibility(View.VISIBLE);
            // With a single range the underline is hidden but keeps its space.
            rangeUnderline.setVisibility(ranges.size() > 1 ? View.VISIBLE : View.INVISIBLE);
            recycler.setVisibility(View.VISIBLE);

            for (int i = 0; i < rangeContainer.getChildCount(); i++) {
                View child = rangeContainer.getChildAt(i);
                if (child instanceof TextView) {
                    TextView tv = (TextView) child;
                    int color = i == activeRange[0] ? android.R.color.black : android.R.color.darker_gray;
                    tv.setTextColor(ContextCompat.getColor(this, color));
                }
            }
            View activeRangeView = rangeContainer.getChildAt(activeRange[0]);
            alignUnderlineToLabelCenter(rangeUnderline, activeRangeView, true);
            centerRangeLabel(rangeScroll, activeRangeView);
        };

        // Labels are added in range order, so child index equals range index when refreshTabs
        // colors them.
        for (int i = 0; i < ranges.size(); i++) {
            final int index = i;
            int[] r = ranges.get(i);
            TextView label = new TextView(this);
            label.setText(formatRangeLabel(r[0], r[1]));
            label.setTextSize(14f);
            label.setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                lp.setMarginStart(dp(28));
            }
            label.setLayoutParams(lp);
            label.setOnClickListener(v -> {
                activeRange[0] = index;
                int[] rr = ranges.get(index);
                adapter.updateData(episodeRange(rr[0], rr[1]));
                refreshTabs.run();
            });
            rangeContainer.addView(label);
        }
        tabEpisode.setOnClickListener(v -> refreshTabs.run());
        refreshTabs.run();

        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(sheetView);
        // Closes the sheet when switchEpisode accepts, which includes opening the unlock dialog;
        // it refuses only while another switch is underway.
        adapter.setOnEpisodeSelectedListener(item -> {
            boolean ok = switchEpisode(item, 0);
            if (ok) {
                dialog.dismiss();
            }
            return ok;
        });
        dialog.show();
    }

    /**
     * Inclusive bounds by episode number, returning a new list that the adapter then owns.
     */
    private List<EpisodeItem> episodeRange(int from, int to) {
        List<EpisodeItem> list = new ArrayList<>();
        for (EpisodeItem e : episodes) {
            if (e.no >= from && e.no <= to) {
                list.add(e);
            }
        }
        return list;
    }

    /**
     * Splits 1..max into blocks of 30, where max is the larger of the count and the highest
     * number, at least 1. Example: 65 episodes give 1-30, 31-60, 61-65; an empty list gives one
     * range 1-1.
     */
    private List<int[]> buildEpisodeRanges(int total) {
        List<int[]> list = new ArrayList<>();
        int highestNo = episodes.isEmpty() ? 0 : episodes.get(episodes.size() - 1).no;
        int max = Math.max(Math.max(total, highestNo), 1);
        for (int start = 1; start <= max; start += 30) {
            int end = Math.min(start + 29, max);
            list.add(new int[] { start, end });
        }
        return list;
    }

    /**
     * An unknown number maps to the first range.
     */
    private int findRangeIndexForEpisode(int episodeNo, List<int[]> ranges) {
        for (int i = 0; i < ranges.size(); i++) {
            int[] r = ranges.get(i);
            if (episodeNo >= r[0] && episodeNo <= r[1]) {
                return i;
            }
        }
        return 0;
    }

    private String formatRangeLabel(int from, int to) {
        return from + "-" + to;
    }

    /**
     * Posted so layout positions are known. Example: label left 600, width 80, scroll width 360
     * gives 600 - 140 = 460; negative targets clamp to 0.
     */
    private void centerRangeLabel(HorizontalScrollView scrollView, View label) {
        scrollView.post(() -> {
            int labelLeft = label.getLeft();
            int targetX = Math.max(
                labelLeft - (scrollView.getWidth() - label.getWidth()) / 2,
                0);
            scrollView.smoothScrollTo(targetX, 0);
        });
    }

    private int dp(int value) {
        float d = getResources().getDisplayMetrics().density;
        return Math.round(value * d);
    }

    private int resolveEpisodeGridSpanCount() {
        float density = getResources().getDisplayMetrics().density;
        // Example: 1080 px at density 2.625 is about 411 dp, giving 6 columns; 460 dp or more
        // gives 7, under 400 dp gives 5.
        float widthDp = getResources().getDisplayMetrics().widthPixels / Math.max(1f, density);
        // 按屏幕宽度自适应列数，让一屏尽量显示更多集。
        if (widthDp >= 460f) {
            return 7;
        }
        if (widthDp >= 400f) {
            return 6;
        }
        return 5;
    }

    private void applyEpisodeListResponsiveHeight(RecyclerView recyclerView) {
        // Target height is half the screen, capped at 360 dp and at least 220 dp. Example: 2400 px
        // at density 3 gives min(1200, 1080) = 1080 px, above 660 px, so 1080 px.
        int screenH = getResources().getDisplayMetrics().heightPixels;
        // 更高展示区域，尽量让一屏展示更多集；最小 220dp 保证可用性
        int target = Math.max(Math.min((int) (screenH * 0.50f), dp(360)), dp(220));
        ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
        if (lp != null) {
            lp.height = target;
            recyclerView.setLayoutParams(lp);
        }
    }

    private void updateEpisodeFollowIcon(ImageView followView) {
        followView.setImageResource(userFavorited ? R.drawable.ic_star_outline : R.drawable.ic_star_gray);
        followView.setContentDescription(getString(userFavorited
            ? R.string.chapter_cd_favorite_remove : R.string.chapter_cd_favorite_add));
    }

    /**
     * Computes the underline x from screen positions relative to the underline's parent, so it
     * centers under the label even when they sit in different containers. Example: label 100 px
     * right of the parent, 80 wide, underline 20 wide gives 130.
     */
    private void alignUnderlineToLabelCenter(View underline, View label, boolean animated) {
        underline.post(() -> {
            View container = (View) underline.getParent();
            if (container == null) {
                return;
            }
            int[] containerLoc = new int[2];
            int[] labelLoc = new int[2];
            container.getLocationOnScreen(containerLoc);
            label.getLocationOnScreen(labelLoc);
            float targetX = (labelLoc[0] - containerLoc[0]) + ((label.getWidth() - underline.getWidth()) / 2f);
            // Cancels a running move so rapid taps end at the latest target.
            underline.animate().cancel();
            if (animated) {
                underline.animate()
                    .x(targetX)
                    .setDuration(120)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
            } else {
                underline.setX(targetX);
            }
        });
    }

    @OptIn(markerClass = UnstableApi.class)
    private boolean switchEpisode(EpisodeItem ep) {
        return switchEpisode(ep, 0, 0f);
    }

    @OptIn(markerClass = UnstableApi.class)
    private boolean switchEpisode(EpisodeItem ep, int swipeDirection) {
        return switchEpisode(ep, swipeDirection, 0f);
    }

    /**
     * Returns false only when a switch is already in progress. A locked episode sets the guard,
     * stores the animation as the continuation and shows the unlock dialog; an open episode
     * animates right away.
     */
    @OptIn(markerClass = UnstableApi.class)
    private boolean switchEpisode(EpisodeItem ep, int swipeDirection, float swipeSpeedPxPerSec) {
        if (episodeSwitchAnimating) {
            return false;
        }
        AppPreferences prefs = new AppPreferences(this);
        boolean loggedIn = ShortDramaEpisodeAccess.hasAuthToken(this);
        int total = episodes.size();
        if (!ShortDramaEpisodeAccess.canStartPlaybackWithoutUnlockDialog(
                prefs, shortDramaWorkId, ep.no, ep.vip, total, currentShortDramaVipAccess, loggedIn)) {
            episodeSwitchAnimating = true;
            pendingUnlockEpisode = ep;
            pendingAfterUnlockAction = () -> runEpisodeSwitchAnimation(ep, swipeDirection, swipeSpeedPxPerSec);
            showShortDramaUnlockDialogForEpisode(ep);
            return true;
        }
        runEpisodeSwitchAnimation(ep, swipeDirection, swipeSpeedPxPerSec);
        return true;
    }

    /**
     * Updates number, subtitle, saved last episode and history first, then slides or fades the
     * player out, seeks to the new item and slides it back in. The guard stays set until the
     * incoming animation ends.
     */
    @OptIn(markerClass = UnstableApi.class)
    private void runEpisodeSwitchAnimation(EpisodeItem ep, int swipeDirection, float swipeSpeedPxPerSec) {
        episodeSwitchAnimating = true;
        currentEpisodeNo = ep.no;
        binding.vodSubtitle.setText(vodEpisodeLabelForSubtitle(ep));
        if (shortDramaWorkId > 0) {
            new AppPreferences(this).setShortDramaLastChapterNo(shortDramaWorkId, ep.no);
        }
        reportShortDramaHistoryAsync();
        showEpisodeCenterHint(ep);
        showControls();
        // Without a player the state changes above still apply, but the guard is cleared and
        // nothing animates.
        if (player == null || binding == null) {
            episodeSwitchAnimating = false;
            return;
        }
        // Falls back to the root height before the player view has been laid out.
        float playerH = binding.vodPlayerView.getHeight();
        if (playerH <= 0) {
            playerH = binding.getRoot().getHeight();
        }
        long outDuration;
        long inDuration;
        float outTranslateY;
        float inStartTranslateY;
        // Positive direction (next episode) moves the old frame up and brings the new one from
        // below, negative does the reverse, and 0 (used by the picker) fades in place.
        if (swipeDirection > 0) {
            outDuration = durationBySwipeSpeed(swipeSpeedPxPerSec, 260, 130);
            inDuration = durationBySwipeSpeed(swipeSpeedPxPerSec, 300, 150);
            outTranslateY = -playerH;
            inStartTranslateY = playerH;
        } else if (swipeDirection < 0) {
            outDuration = durationBySwipeSpeed(swipeSpeedPxPerSec, 260, 130);
            inDuration = durationBySwipeSpeed(swipeSpeedPxPerSec, 300, 150);
            outTranslateY = playerH;
            inStartTranslateY = -playerH;
        } else {
            outDuration = 160L;
            inDuration = 220L;
            outTranslateY = 0f;
            inStartTranslateY = 0f;
        }
        final float inStartTranslateYFinal = inStartTranslateY;
        final long inDurationFinal = inDuration;
        // Slides keep full alpha; only the fade case dips to 0.2.
        binding.vodPlayerView.animate()
            .alpha(swipeDirection == 0 ? 0.2f : 1f)
            .translationY(outTranslateY)
            .setDuration(outDuration)
            .withEndAction(() -> {
                // The screen may have been destroyed during the slide-out, releasing the player.
                if (player == null || binding == null) {
                    return;
                }
                int target = Math.max(0, indexOfEpisodeNo(ep.no));
                // The playlist normally holds every episode, so this is an index seek marked as
                // internal; otherwise the playlist is replaced with this episode's URL alone.
                if (player.getMediaItemCount() > target) {
                    suppressNextSeekHalfInterstitial();
                    player.seekTo(target, C.TIME_UNSET);
                    player.play();
                } else {
                    player.setMediaItem(MediaItem.fromUri(ep.playUrl));
                    player.prepare();
                    player.play();
                }
                binding.vodPlayerView.setTranslationY(inStartTranslateYFinal);
                binding.vodPlayerView.setAlpha(swipeDirection == 0 ? 0.2f : 1f);
                binding.vodPlayerView.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(inDurationFinal)
                    .withEndAction(() -> episodeSwitchAnimating = false)
                    .start();
            })
            .start();
    }

    /**
     * Also sets the sticky flag, overriding an earlier user hide.
     */
    private void showControls() {
        if (binding == null) {
            return;
        }
        desiredControlsVisible = true;
        binding.vodPlayerView.showController();
        binding.playBottomInfo.setVisibility(View.VISIBLE);
        binding.vodRightActions.setVisibility(View.VISIBLE);
    }

    /**
     * Pops the hint in over 120 ms from 92% scale, holds 380 ms, fades over 180 ms and hides it;
     * the cancel at the start lets a new switch restart the sequence.
     */
    private void showEpisodeCenterHint(EpisodeItem ep) {
        if (binding == null) {
            return;
        }
        TextView hintView = binding.vodEpisodeHintCenter;
        hintView.animate().cancel();
        hintView.setText(vodEpisodeLabelForHint(ep));
        hintView.setVisibility(View.VISIBLE);
        hintView.setAlpha(0f);
        hintView.setScaleX(0.92f);
        hintView.setScaleY(0.92f);
        hintView
            .animate()
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(120)
            .withEndAction(
                () -> {
                    if (binding == null || hintView.getParent() == null) {
                        return;
                    }
                    hintView
                        .animate()
                        .alpha(0f)
                        .setStartDelay(380)
                        .setDuration(180)
                        .withEndAction(
                            () -> {
                                if (binding == null || hintView.getParent() == null) {
                                    return;
                                }
                                hintView.setVisibility(View.GONE);
                            })
                        .start();
                })
            .start();
    }

    /**
     * Vertical flings on the player switch episodes; other touches fall through, and ACTION_UP
     * becomes a click that drives the controls toggle.
     */
    @OptIn(markerClass = UnstableApi.class)
    private void setupEpisodeSwipeGesture() {
        gestureDetector =
                new GestureDetector(
                        this,
                        new GestureDetector.SimpleOnGestureListener() {
                            // Both thresholds are in raw pixels and pixels per second.
                            private static final int MIN_FLING_DISTANCE = 120;
                            private static final int MIN_FLING_VELOCITY = 220;

                            @Override
                            public boolean onDown(MotionEvent e) {
                                // Returning true from onDown is needed for the detector to report
                                // the later fling.
                                return true;
                            }

                            @Override
                            public boolean onFling(
                                    MotionEvent e1,
                                    MotionEvent e2,
                                    float velocityX,
                                    float velocityY) {
                                if (e1 == null || e2 == null) {
                                    return false;
                                }
                                float dy = e2.getY() - e1.getY();
                                // Distance and speed must both pass; e.g. a 150 px drag at 180
                                // px/s is ignored.
                                if (Math.abs(dy) < MIN_FLING_DISTANCE
                                        || Math.abs(velocityY) < MIN_FLING_VELOCITY) {
                                    return false;
                                }
                                float absVelocityY = Math.abs(velocityY);
                                // An upward fling (negative dy) goes to the next episode, downward
                                // to the previous one.
                                if (dy < 0) {
                                    switchEpisodeByOffset(1, absVelocityY);
                                } else {
                                    switchEpisodeByOffset(-1, absVelocityY);
                                }
                                return true;
                            }
                        });
        binding.vodPlayerView.setOnTouchListener(
                (v, event) -> {
                    boolean consumed = gestureDetector.onTouchEvent(event);
                    if (consumed) {
                        return true;
                    }
                    // ACTION_UP is consumed and forwarded as performClick so the player click
                    // listener still toggles controls.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.performClick();
                        return true;
                    }
                    return false;
                });
    }

    private void switchEpisodeByOffset(int offset) {
        switchEpisodeByOffset(offset, 0f);
    }

    /**
     * Moves by list position from the current episode; at either end a toast is shown and nothing
     * switches.
     */
    private void switchEpisodeByOffset(int offset, float swipeSpeedPxPerSec) {
        if (episodes.isEmpty()) {
            Toast.makeText(this, "暂无分集可切换", Toast.LENGTH_SHORT).show();
            return;
        }
        int currentIndex = indexOfEpisodeNo(currentEpisodeNo);
        int targetIndex = currentIndex + offset;
        if (targetIndex < 0) {
            Toast.makeText(this, "已经是第一集了", Toast.LENGTH_SHORT).show();
            return;
        }
        if (targetIndex >= episodes.size()) {
            Toast.makeText(this, "已经是最后一集了", Toast.LENGTH_SHORT).show();
            return;
        }
        switchEpisode(episodes.get(targetIndex), offset, swipeSpeedPxPerSec);
    }

    /**
     * Prefers the player's item index, since currentEpisodeNo can lag a player transition. Returns
     * false with no next episode or while a switch runs, and true once switchEpisode accepts,
     * including when it shows the unlock dialog.
     */
    @OptIn(markerClass = UnstableApi.class)
    private boolean autoSwitchToNextEpisode() {
        if (episodes.isEmpty() || player == null || episodeSwitchAnimating) {
            return false;
        }
        int currentPlayerIndex = player.getCurrentMediaItemIndex();
        int baseIndex = currentPlayerIndex >= 0 && currentPlayerIndex < episodes.size()
            ? currentPlayerIndex
            : indexOfEpisodeNo(currentEpisodeNo);
        int nextIndex = baseIndex + 1;
        if (nextIndex < 0 || nextIndex >= episodes.size()) {
            return false;
        }
        EpisodeItem next = episodes.get(nextIndex);
        return switchEpisode(next, 1);
    }

    private boolean canPlayEpisode(@Nullable EpisodeItem ep) {
        if (ep == null) {
            return false;
        }
        return ShortDramaEpisodeAccess.canStartPlaybackWithoutUnlockDialog(
                new AppPreferences(this),
                shortDramaWorkId,
                ep.no,
                ep.vip,
                episodes.size(),
                currentShortDramaVipAccess,
                ShortDramaEpisodeAccess.hasAuthToken(this));
    }

    /**
     * Applies only to a one-episode series: always when the episode-VIP switch is off, otherwise
     * only when that episode is marked VIP.
     */
    private boolean shouldApplySingleEpisodePreviewGate() {
        if (episodes.size() != 1) {
            return false;
        }
        if (!SysConfig.dramaEpisodeVip) {
            return true;
        }
        EpisodeItem ep = episodes.get(0);
        return ep != null && ep.vip;
    }

    /**
     * Tells whether a seek target is in the locked area for a non-member; an open paywall counts
     * as locked whatever the position.
     */
    private boolean shouldSuppressSeekInterstitialForSingleEpisodePreview(long nextPositionMs) {
        if (!shouldApplySingleEpisodePreviewGate()) {
            return false;
        }
        if (!nonMemberShortDramaSeekHalfInterstitialEligible()) {
            return false;
        }
        if (singleEpisodePaywallDialogShowing) {
            return true;
        }
        long limitMs = getSingleEpisodePreviewLimitMs();
        if (limitMs == Long.MAX_VALUE) {
            return false;
        }
        return nextPositionMs >= limitMs;
    }

    /**
     * Example: 300,000 ms at 10% gives 30,000 ms; the percent is clamped to 1..100 and the result
     * is at least 1 ms. Long.MAX_VALUE means no player or unknown duration, and callers treat it
     * as no limit.
     */
    private long getSingleEpisodePreviewLimitMs() {
        if (player == null) {
            return Long.MAX_VALUE;
        }
        long duration = player.getDuration();
        if (duration <= 0) {
            return Long.MAX_VALUE;
        }
        int percent = Math.max(1, Math.min(100, SysConfig.dramaTryseePercent));
        return Math.max(1L, (long) (duration * (percent / 100d)));
    }

    /**
     * Uses preview_percent when the key exists (10 when it is not a number), clamped to 1..100;
     * otherwise keeps the current config value, also clamped.
     */
    private int resolvePreviewPercent(@Nullable JSONObject access) {
        if (access != null && access.has("preview_percent")) {
            return Math.max(1, Math.min(100, access.optInt("preview_percent", 10)));
        }
        return Math.max(1, Math.min(100, SysConfig.dramaTryseePercent));
    }

    /**
     * Returns true when it paused the player and showed the paywall. Any access clears the lock;
     * once the position reaches the limit the lock sets and stays set.
     */
    private boolean enforceSingleEpisodePreviewGate() {
        if (!shouldApplySingleEpisodePreviewGate()) {
            singleEpisodePreviewLocked = false;
            return false;
        }
        AppPreferences prefs = new AppPreferences(this);
        if (currentShortDramaVipAccess
            || prefs.isVipVodActive()
            || prefs.isVip()
            || (shortDramaWorkId > 0 && prefs.isShortDramaDailyPlaybackUnlockedToday(shortDramaWorkId))) {
            singleEpisodePreviewLocked = false;
            return false;
        }
        if (player == null) {
            return false;
        }
        long limitMs = getSingleEpisodePreviewLimitMs();
        if (limitMs == Long.MAX_VALUE) {
            return false;
        }
        if (!singleEpisodePreviewLocked && player.getCurrentPosition() >= limitMs) {
            singleEpisodePreviewLocked = true;
        }
        if (!singleEpisodePreviewLocked) {
            return false;
        }
        // Suppression is set before pausing so the pause it causes shows no ad.
        suppressPauseInterstitialOnce = true;
        player.pause();
        player.setPlayWhenReady(false);
        // Moves back only when past the limit; e.g. a seek to 45 s with a 30 s limit returns to 30
        // s, marked as an internal seek.
        if (player.getCurrentPosition() > limitMs) {
            suppressNextSeekHalfInterstitial();
            player.seekTo(limitMs);
        }
        showSingleEpisodePaywallDialog();
        return true;
    }

    /**
     * The continuation stored here resumes the existing player instead of rebuilding it, and
     * replaces any pending switch continuation.
     */
    private void showSingleEpisodePaywallDialog() {
        if (singleEpisodePaywallDialogShowing || isFinishing()) {
            return;
        }
        singleEpisodePaywallDialogShowing = true;
        EpisodeItem firstEp = episodes.isEmpty() ? null : episodes.get(0);
        if (firstEp == null) {
            singleEpisodePaywallDialogShowing = false;
            return;
        }
        pendingAfterUnlockAction = () -> {
            singleEpisodePreviewLocked = false;
            singleEpisodePaywallDialogShowing = false;
            if (player != null) {
                player.setPlayWhenReady(true);
                player.play();
            }
        };
        ShortDramaUnlockDialog.show(this, 1, "vod_player", new ShortDramaUnlockDialog.Listener() {
            @Override
            public void onWatchAdChosen() {
                // Cleared before the reward flow so the later dismiss callback and ad checks are
                // not left blocked by this flag.
                singleEpisodePaywallDialogShowing = false;
                beginShortDramaRewardUnlock(firstEp);
            }

            @Override
            public void onDismissed() {
                // Dismissing keeps the lock, so the next play attempt or watcher tick pauses and
                // shows the dialog again.
                singleEpisodePaywallDialogShowing = false;
            }
        });
    }

    /**
     * Removes a queued run first so only one loop exists.
     */
    private void startSingleEpisodeProgressWatcher() {
        if (binding == null) {
            return;
        }
        stopSingleEpisodeProgressWatcher();
        binding.vodPlayerView.postDelayed(singleEpisodeProgressWatcher, 300);
    }

    private void stopSingleEpisodeProgressWatcher() {
        if (binding == null) {
            return;
        }
        binding.vodPlayerView.removeCallbacks(singleEpisodeProgressWatcher);
    }

    /**
     * Skipped when the number already matches, so a switch that already updated state does not
     * report history twice.
     */
    private void syncEpisodeUiByPlayerIndex() {
        if (player == null || binding == null || episodes.isEmpty()) {
            return;
        }
        int idx = player.getCurrentMediaItemIndex();
        if (idx < 0 || idx >= episodes.size()) {
            return;
        }
        EpisodeItem ep = episodes.get(idx);
        if (currentEpisodeNo == ep.no) {
            return;
        }
        currentEpisodeNo = ep.no;
        binding.vodSubtitle.setText(vodEpisodeLabelForSubtitle(ep));
        if (shortDramaWorkId > 0) {
            new AppPreferences(this).setShortDramaLastChapterNo(shortDramaWorkId, ep.no);
        }
        reportShortDramaHistoryAsync();
    }

    /**
     * Labels and cover are read on the main thread before the post is queued; guests and
     * non-server series send nothing, and failures are ignored.
     */
    private void reportShortDramaHistoryAsync() {
        if (shortDramaWorkId <= 0) {
            return;
        }
        AppPreferences prefs = new AppPreferences(this);
        if (TextUtils.isEmpty(prefs.getToken())) {
            return;
        }
        EpisodeItem ep = findEpisodeByNo(currentEpisodeNo);
        String chapterLabel = ep != null ? vodEpisodeLabelForHint(ep) : "第" + currentEpisodeNo + "集";
        String title = dramaTitle != null ? dramaTitle : "";
        String cover = dramaCoverUrl != null ? dramaCoverUrl : "";
        executeIo(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("work_id", shortDramaWorkId);
                body.put("work_type", "shortdrama");
                body.put("title", title);
                body.put("chapter_title", chapterLabel);
                body.put("subtitle_line", chapterLabel);
                body.put("cover_url", cover);
                ApiClient.postJson("user/history", body);
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Trimmed exact match against the marker title; null gives false.
     */
    private static boolean vodIsQuanJi(@Nullable String sectionTitle) {
        return sectionTitle != null && sectionTitle.trim().equals("全集");
    }

    /**
     * A marker title shows the marker instead of a number; a null episode shows episode 1.
     */
    private static String vodEpisodeLabelForSubtitle(@Nullable EpisodeItem ep) {
        if (ep != null && vodIsQuanJi(ep.title)) {
            return "全集";
        }
        return "第" + (ep != null ? ep.no : 1) + "集";
    }

    private static String vodEpisodeLabelForHint(@Nullable EpisodeItem ep) {
        if (ep != null && vodIsQuanJi(ep.title)) {
            return "全集";
        }
        return "第" + (ep != null ? ep.no : 1) + "集";
    }

    /**
     * Linear interpolation from slow to fast over 220..4200 px/s. Example: 2210 px/s gives ratio
     * 0.5, so 260 and 130 yield 195 ms; zero or negative speed gives the slow value.
     */
    private static long durationBySwipeSpeed(float speedPxPerSec, long slowMs, long fastMs) {
        if (speedPxPerSec <= 0f) {
            return slowMs;
        }
        final float minSpeed = 220f;
        final float maxSpeed = 4200f;
        float clamped = Math.max(minSpeed, Math.min(maxSpeed, speedPxPerSec));
        float ratio = (clamped - minSpeed) / (maxSpeed - minSpeed);
        return (long) (slowMs - (slowMs - fastMs) * ratio);
    }

    private boolean isUiAlive() {
        return binding != null && !isFinishing() && !isDestroyed();
    }

    /**
     * Liveness is checked when the action runs on the main thread, not when posted, so work
     * arriving after onDestroy is dropped.
     */
    private void runOnUiIfAlive(@Nullable Runnable action) {
        if (action == null) {
            return;
        }
        runOnUiThread(() -> {
            if (!isUiAlive()) {
                return;
            }
            action.run();
        });
    }

    /**
     * Drops tasks once io is shut down, including the case where shutdown happens between the
     * check and execute.
     */
    private void executeIo(@Nullable Runnable task) {
        if (task == null || io.isShutdown() || io.isTerminated()) {
            return;
        }
        try {
            io.execute(task);
        } catch (RejectedExecutionException ignored) {
        }
    }

    /**
     * VIP 悬浮按钮：可在浮层内拖动；未超过触摸阈值的点按进入会员页。
     * 拖动期间禁止父级拦截触摸事件。
     */
    private void setupVodVipFloat() {
        // The float layer is the bounds for dragging; the touch slop from the system decides
        // whether a gesture is a drag or a tap.
        final ViewGroup floatRoot = binding.vodFloatLayer;
        final View anchor = binding.vodVipFloatBtn;
        final int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        // One-element arrays hold per-gesture state that the lambda updates.
        final float[] touchDownRawX = new float[1];
        final float[] touchDownRawY = new float[1];
        final float[] translationXStart = new float[1];
        final float[] translationYStart = new float[1];
        final boolean[] dragMoved = new boolean[1];
        anchor.setOnTouchListener(
                (v, event) -> {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownRawX[0] = event.getRawX();
                            touchDownRawY[0] = event.getRawY();
                            translationXStart[0] = v.getTranslationX();
                            translationYStart[0] = v.getTranslationY();
                            dragMoved[0] = false;
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            float dx = event.getRawX() - touchDownRawX[0];
                            float dy = event.getRawY() - touchDownRawY[0];
                            // Moving beyond the slop marks a drag so the release does not open the
                            // VIP page; the button follows the finger even within the slop.
                            if (Math.hypot(dx, dy) > touchSlop) {
                                dragMoved[0] = true;
                            }
                            v.setTranslationX(translationXStart[0] + dx);
                            v.setTranslationY(translationYStart[0] + dy);
                            // Clamped after every move so the button cannot leave the layer.
                            clampVodVipFloat(v, floatRoot);
                            return true;
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            if (!dragMoved[0]) {
                                openVodVipEntry();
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
     * Bounds translation so the button stays inside its parent. Example: parent 1080 wide, button
     * at left 900 and 150 wide allows translation X from -900 to 30.
     */
    private void clampVodVipFloat(View fab, ViewGroup parent) {
        Runnable startClamp =
                () -> {
                    int w = parent.getWidth();
                    int h = parent.getHeight();
                    int fw = fab.getWidth();
                    int fh = fab.getHeight();
                    if (w <= 0 || h <= 0 || fw <= 0 || fh <= 0) {
                        return;
                    }
                    int left = fab.getLeft();
                    int top = fab.getTop();
                    float tx = fab.getTranslationX();
                    float ty = fab.getTranslationY();
                    float minTx = (-left);
                    float maxTx = (w - left - fw);
                    float minTy = (-top);
                    float maxTy = (h - top - fh);
                    tx = Math.max(minTx, Math.min(maxTx, tx));
                    ty = Math.max(minTy, Math.min(maxTy, ty));
                    fab.setTranslationX(tx);
                    fab.setTranslationY(ty);
                };
        // Before layout the sizes are zero, so the clamp is posted to run later.
        if (parent.getWidth() > 0 && fab.getWidth() > 0) {
            startClamp.run();
            return;
        }
        parent.post(startClamp);
    }

    /**
     * Runs through the session helper, which then opens the VIP page for short content with a
     * return marker of vod_player.
     */
    private void openVodVipEntry() {
        SessionHelper.runWithSession(
                this,
                () -> {
                    Intent i = VipActivity.intent(this, "short");
                    i.putExtra("extra_pay_return_dest", "vod_player");
                    startActivity(i);
                });
    }

    /**
     * The layer is always shown; the button is hidden when
     * VipGroupStatusHelper.hasTripleComboAllActive reports true.
     */
    private void updateVodVipFloatVisibility() {
        if (binding == null) {
            return;
        }
        binding.vodFloatLayer.setVisibility(View.VISIBLE);
        AppPreferences prefs = new AppPreferences(this);
        if (VipGroupStatusHelper.hasTripleComboAllActive(prefs)) {
            binding.vodVipFloatBtn.setVisibility(View.GONE);
        } else {
            binding.vodVipFloatBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Guests have group status cleared and the button updated at once; then both guests and users
     * refresh from the server, and the button is updated again after the request whatever the
     * outcome.
     */
    private void refreshVodVipFloatState() {
        AppPreferences prefs = new AppPreferences(this);
        boolean guest = TextUtils.isEmpty(prefs.getToken());
        if (guest) {
            VipGroupStatusHelper.applyGroupStatusMap(null, prefs);
            runOnUiIfAlive(this::updateVodVipFloatVisibility);
        }
        executeIo(
                () -> {
                    try {
                        // Sets the shared client token, empty for guests, before the request.
                        ApiClient.setAuthToken(guest ? "" : prefs.getToken());
                        JSONObject resp = ApiClient.get("vip/group_status");
                        if (resp.optInt("code", -1) == 0) {
                            JSONObject data = resp.optJSONObject("data");
                            JSONObject map = data != null ? data.optJSONObject("map") : null;
                            VipGroupStatusHelper.applyGroupStatusMap(map, prefs);
                        } else if (guest) {
                            VipGroupStatusHelper.applyGroupStatusMap(null, prefs);
                        }
                    } catch (Exception ignored) {
                        if (guest) {
                            VipGroupStatusHelper.applyGroupStatusMap(null, prefs);
                        }
                    }
                    runOnUiIfAlive(this::updateVodVipFloatVisibility);
                });
    }

    /**
     * Paid or unlocked users lose the preview lock and the dialog flag at once; series access and
     * the gate are then refreshed in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshVodVipFloatState();
        AppPreferences prefs = new AppPreferences(this);
        if (prefs.isVip()
                || prefs.isVipVodActive()
                || (shortDramaWorkId > 0 && prefs.isShortDramaDailyPlaybackUnlockedToday(shortDramaWorkId))) {
            singleEpisodePreviewLocked = false;
            singleEpisodePaywallDialogShowing = false;
        }
        refreshShortDramaAccessRuntime();
    }

    /**
     * Refetches group status and series access, then on the main thread updates access, preview
     * percent and VIP flags and reruns the gate, which either unlocks or pauses again.
     */
    private void refreshShortDramaAccessRuntime() {
        if (shortDramaWorkId <= 0) {
            return;
        }
        executeIo(
                () -> {
                    try {
                        AppPreferences prefs = new AppPreferences(this);
                        String token = prefs.getToken();
                        boolean loggedIn = !TextUtils.isEmpty(token);
                        if (loggedIn) {
                            ApiClient.setAuthToken(token);
                            JSONObject group = ApiClient.get("vip/group_status");
                            if (group.optInt("code", -1) == 0) {
                                JSONObject data = group.optJSONObject("data");
                                JSONObject map = data != null ? data.optJSONObject("map") : null;
                                VipGroupStatusHelper.applyGroupStatusMap(map, prefs);
                            }
                        }
                        JSONObject detail = ApiClient.get("content/short_drama_detail?id=" + shortDramaWorkId);
                        if (detail.optInt("code", -1) != 0) {
                            return;
                        }
                        JSONObject data = detail.optJSONObject("data");
                        JSONObject access = data != null ? data.optJSONObject("access") : null;
                        if (access == null) {
                            return;
                        }
                        final int preview = resolvePreviewPercent(access);
                        final boolean vipAccessNow = access.optBoolean("vip_access", false);
                        runOnUiIfAlive(
                                () -> {
                                    currentShortDramaVipAccess = vipAccessNow;
                                    SysConfig.dramaTryseePercent = preview;
                                    applyEpisodeVipRules();
                                    enforceSingleEpisodePreviewGate();
                                });
                    } catch (Exception ignored) {
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared before playing so later user pauses can show ads again; playback resumes even if
        // it was paused before leaving.
        pauseFromLifecycle = false;
        if (player != null) {
            player.play();
        }
    }

    @Override
    protected void onStop() {
        // Set before pausing so the resulting isPlaying change is ignored by the pause-ad check.
        pauseFromLifecycle = true;
        stopSingleEpisodeProgressWatcher();
        if (player != null) {
            player.pause();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // io is shut down first so no new requests start, the watcher is removed while binding is
        // still set, and binding is cleared last so pending callbacks see a dead screen.
        rewardSdkWaitHandler.removeCallbacksAndMessages(null);
        io.shutdown();
        stopSingleEpisodeProgressWatcher();
        if (player != null) {
            player.removeListener(playbackStateListener);
            player.release();
            player = null;
        }
        binding = null;
        super.onDestroy();
    }

    /**
     * Number, title and URL are fixed; vip and the badge flag are rewritten in place by the access
     * rules.
     */
    static final class EpisodeItem {
        final int no;
        final String title;
        final String playUrl;
        boolean vip;
        /** 为 true 时列表显示「已解锁」标，优先于 VIP 标。 */
        boolean adDayUnlockedShowBadge;

        EpisodeItem(int no, String title, String playUrl, boolean vip) {
            this.no = no;
            // Title is trimmed and never null; playUrl may be null or blank, in which case
            // initPlayer uses its default URL.
            this.title = title != null ? title.trim() : "";
            this.playUrl = playUrl;
            this.vip = vip;
            this.adDayUnlockedShowBadge = false;
        }
    }

    /**
     * Grid adapter over a list it refills in place; the selected cell is matched by episode
     * number, not position.
     */
    static final class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.Holder> {
        interface OnEpisodeSelectedListener {
            /** @return true 表示已切集或已弹出解锁框，可关闭集数面板 */
            boolean onSelect(EpisodeItem item);
        }

        private final List<EpisodeItem> data;
        private int selectedNo;
        private OnEpisodeSelectedListener listener;

        EpisodeAdapter(List<EpisodeItem> data, int selectedNo, OnEpisodeSelectedListener listener) {
            this.data = data;
            this.selectedNo = selectedNo;
            this.listener = listener;
        }

        void setOnEpisodeSelectedListener(OnEpisodeSelectedListener listener) {
            this.listener = listener;
        }

        /**
         * Clears and refills the list given to the constructor, so that list must be mutable and
         * separate from the activity's episodes list.
         */
        void updateData(List<EpisodeItem> newData) {
            data.clear();
            data.addAll(newData);
            notifyDataSetChanged();
        }

        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_episode, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // The unlocked badge wins over the VIP badge; with neither the tag is hidden.
            EpisodeItem item = data.get(position);
            holder.tv.setText(vodIsQuanJi(item.title) ? "全集" : String.valueOf(item.no));
            boolean selected = item.no == selectedNo;
            holder.itemView.setBackgroundResource(
                selected ? R.drawable.bg_vod_episode_cell_selected : R.drawable.bg_vod_episode_cell);
            holder.tv.setTextColor(
                ContextCompat.getColor(
                    holder.tv.getContext(), selected ? android.R.color.white : android.R.color.black));
            if (item.adDayUnlockedShowBadge) {
                holder.vipTag.setText(R.string.vod_episode_unlocked_badge);
                holder.vipTag.setVisibility(View.VISIBLE);
            } else if (item.vip) {
                holder.vipTag.setText(R.string.vod_episode_vip_badge);
                holder.vipTag.setVisibility(View.VISIBLE);
            } else {
                holder.vipTag.setVisibility(View.GONE);
            }
            // The highlight moves only when the listener accepts or no listener is set; a refused
            // switch leaves the old cell selected.
            holder.tv.setOnClickListener(v -> {
                OnEpisodeSelectedListener l = listener;
                if (l != null) {
                    boolean shouldDismiss = l.onSelect(item);
                    if (!shouldDismiss) {
                        return;
                    }
                }
                selectedNo = item.no;
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Holds the number label and the badge label of one grid cell.
         */
        static final class Holder extends RecyclerView.ViewHolder {
            final TextView tv;
            final TextView vipTag;

            Holder(View itemView) {
                super(itemView);
                tv = itemView.findViewById(R.id.vod_episode_item_text);
                vipTag = itemView.findViewById(R.id.vod_episode_item_vip);
            }
        }
    }
}
