/*
 * Wraps the mediation ad SDK: it starts the SDK and loads and shows splash, feed, full-screen and
 * half-screen video, reward video and bottom banner ads, reporting progress through small callback
 * interfaces. init must succeed first, because its start callback sets SDK_STARTED, and every
 * loader checks that flag before it builds an AdSlot from the SysConfig code IDs. Feed loads share
 * static throttle state (a last-start time, an in-flight count and a queue), so they run one at a
 * time. Banners go into a fixed 300×150dp slot and can be mounted as a floating bottom overlay.
 * Reward videos follow server-verify or client rules, and each loaded ad grants at most once
 * through an AtomicBoolean.
 */
package com.minolia.mqd.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdLoadInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.google.android.material.card.MaterialCardView;
import com.minolia.mqd.R;
import com.minolia.mqd.config.AppChannel;
import com.minolia.mqd.config.SysConfig;
import com.minolia.mqd.data.prefs.AppPreferences;

import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GroMore / 穿山甲融合（Mediation）广告封装：开屏、信息流、全屏/半屏视频、激励视频、底部横幅（300×150dp）。
 * <p>展示时统一通过 {@link #logCurrAdId(String)} 输出 {@code currAdId = 位ID}；
 * Logcat 过滤 {@code GroMoreAds} 可查看初始化与各广告位加载、展示日志。
 * <p>客户端只持有 GroMore 的 CodeId，实际参与的 ADN 由 GroMore 后台各广告位配置决定。
 */
public final class GroMoreAds {

    /**
     * Used for the warning and error logs; logI and logV write under the same literal tag, so one
     * Logcat filter shows all output from this class.
     */
    private static final String TAG = "GroMoreAds";
    // 全局主线程 Handler：SDK 回调与 UI 操作切回主线程
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Becomes true only in the TTAdSdk.start success callback and is cleared on failure.
     * isSdkStarted, assertStarted and the repeat check in init all read it. While a first start is
     * still pending the flag is false, so a second init call in that window calls TTAdSdk.init
     * again.
     */
    private static final AtomicBoolean SDK_STARTED = new AtomicBoolean(false);

    /**
     * loadFeedAd compares the in-flight count against this value. With a limit of 1, feed requests
     * and their render callbacks run strictly one after another.
     */
    private static final int MAX_CONCURRENT_FEED_LOADS = 1;
    /**
     * Minimum gap between two feed load starts, measured with uptimeMillis so that it matches the
     * clock MAIN.postDelayed uses.
     */
    private static final long MIN_FEED_LOAD_INTERVAL_MS = 1500L;
    /**
     * Incremented when a feed load starts and decremented in releaseFeedLoadSlot. No lock guards
     * it, so loadFeedAd and the SDK feed callbacks must run on one thread for the count to stay
     * right.
     */
    private static int sFeedLoadsInFlight = 0;
    /**
     * Zero means no feed load has started yet, and the throttle check is then skipped.
     * loadFeedAdNow sets it when a load actually starts, not when the request is queued.
     */
    private static long sLastFeedLoadStartedAtMs = 0L;
    /**
     * FIFO queue of deferred loadFeedAdNow runnables. releaseFeedLoadSlot runs them one at a time
     * as slots free up. A queued load does not go through the interval check again, so it starts
     * as soon as the previous load finishes.
     */
    private static final Queue<Runnable> sFeedLoadQueue = new ArrayDeque<>();

    /** 标记已挂载为浮层的横幅 View */
    private static final Object FLOATING_BOTTOM_BANNER_TAG = new Object();

    /**
     * Callbacks always arrive on the main thread through runOnMain. onFail gets -2 when the app id
     * is empty and the SDK's own code when start fails.
     */
    public interface InitCallback {
        void onSuccess();
        void onFail(int code, String msg);
    }

    /** 通用广告生命周期回调 */
    public interface SimpleAdCallback {
        /**
         * Codes produced here: -10 when the SDK has not started, -11 when the code id is empty,
         * -100 when a splash load error is null, -103 for an empty banner list. Any other code
         * comes from the SDK.
         */
        void onLoadFail(int code, String msg);

        /**
         * Also used when the SDK hands back a null ad, when the mediation manager is not ready to
         * show, and when no express view exists after render.
         */
        void onRenderFail(String msg);

        void onShown();

        void onClick();

        /**
         * The runAfter helpers treat this, together with the two failure callbacks, as the end of
         * the ad and run their continuation then.
         */
        void onClosed();

        /** 横幅已成功挂到容器（{@link #loadBanner} 专用；其它类型可忽略） */
        default void onBannerViewReady() {}
    }

    /**
     * onReward goes through dispatchRewardOnce, so it fires at most once per loaded ad, always on
     * the main thread and always with isVerify true.
     */
    public interface RewardCallback extends SimpleAdCallback {
        /**
         * 用户完成激励。服务端验证模式下 bundle 为 SDK 下发的 extras（含
         * {@code isGroMoreServerSideVerify}、{@code transId} 等）；客户端模式下可能为 null。
         */
        void onReward(boolean isVerify, int rewardAmount, Bundle verifyBundle);
    }

    /** 信息流：成功后拿到 {@link TTFeedAd} 与可挂载的 {@link View} */
    public interface FeedBinderCallback {
        /**
         * For a self-rendered (non-express) ad, adView is an empty FrameLayout already registered
         * for clicks; the caller has to fill it.
         */
        void onFeedRenderSuccess(TTFeedAd ad, View adView);

        void onFeedRenderFail(String msg);

        /**
         * Receives -10 when the SDK has not started, -11 when the code id is empty, -102 for an
         * empty ad list, and SDK codes otherwise.
         */
        void onError(int code, String msg);
    }

    /**
     * Holds static members only, so it is never instantiated.
     */
    private GroMoreAds() {}

    /** 广告链路打点：统一输出到 Logcat（TAG {@code GroMoreAds}） */
    private static void logI(String msg) {
        // Always logs at info level, unlike logV, which is silent unless SysConfig.adDebugLog is
        // set.
        Log.i("GroMoreAds", msg);
    }

    /**
     * 当前展示的端侧广告位 ID（开屏 / 信息流 / 全屏 / 半屏 / 激励 / 横幅），非穿山甲 item_id。
     */
    private static void logCurrAdId(String adUnitId) {
        // Splash, fullscreen, feed, banner and reward call this once when the request is sent and
        // again from the show callback, so each shown ad prints its id twice.
        logI("currAdId = " + adUnitId);
    }

    /**
     * 展示成功后从 {@link MediationBaseManager} 读取实际展示的 ADN；若展示时尚未选定，会短暂延迟再取一次。
     */
    private static void logMediationShowNetwork(String adType, MediationBaseManager manager) {
        logMediationNetworkInternal(adType, manager, true);
    }

    /** 加载完成后输出最佳 ADN 与瀑布加载情况 */
    private static void logMediationLoadWaterfall(String adType, MediationBaseManager manager) {
        logMediationNetworkInternal(adType, manager, false);
    }

    /**
     * At show time, the actual show eCPM is logged if it names an ADN. Otherwise the best eCPM is
     * logged under the label show(bestEcpm). In both of those fallback cases a single retry is
     * scheduled. At load time only the best eCPM is logged. The debug-only bidding and cache lists
     * and then the waterfall follow. Any exception from the SDK getters is caught and logged only
     * in debug, so logging cannot break the ad flow.
     */
    private static void logMediationNetworkInternal(String adType, MediationBaseManager manager, boolean atShow) {
        if (manager == null) {
            logI(adType + ": mediationNetwork unknown (manager null)");
            return;
        }
        try {
            if (atShow) {
                MediationAdEcpmInfo show = manager.getShowEcpm();
                if (ecpmInfoHasAdn(show)) {
                    logI(adType + ": mediationNetwork " + formatEcpmLine("show", show));
                    return;
                }
                MediationAdEcpmInfo best = manager.getBestEcpm();
                if (ecpmInfoHasAdn(best)) {
                    logI(adType + ": mediationNetwork " + formatEcpmLine("show(bestEcpm)", best));
                    // The best eCPM is only an estimate at show time, so the retry still runs to
                    // log the real show network once the SDK fills it in.
                    scheduleMediationShowRetry(adType, manager);
                    return;
                }
                scheduleMediationShowRetry(adType, manager);
            } else {
                MediationAdEcpmInfo best = manager.getBestEcpm();
                if (ecpmInfoHasAdn(best)) {
                    logI(adType + ": mediationNetwork " + formatEcpmLine("loadBest", best));
                }
            }
            // The bidding and cache lists are verbose, so they print only when debug logging is
            // on.
            if (SysConfig.adDebugLog) {
                String bidding = formatEcpmInfoList("bidding", manager.getMultiBiddingEcpm());
                if (!bidding.isEmpty()) {
                    logI(adType + ": mediationNetwork " + bidding);
                }
                String cache = formatEcpmInfoList("cache", manager.getCacheList());
                if (!cache.isEmpty()) {
                    logI(adType + ": mediationNetwork " + cache);
                }
            }
            String waterfall = formatWaterfallLoadInfo(manager.getAdLoadInfo());
            if (!waterfall.isEmpty()) {
                logI(adType + ": mediationNetwork waterfall " + waterfall);
            } else if (atShow) {
                logI(adType + ": mediationNetwork showEcpm empty (retry scheduled)");
            }
        } catch (Throwable e) {
            // Uses logV, so a failure to read mediation data stays silent in release builds.
            logV(adType + ": mediationNetwork log fail " + e.getMessage());
        }
    }

    /**
     * Runs once, 400 ms later on the main thread, and logs only if the show eCPM now names an ADN.
     * There is no further retry, and exceptions are ignored. A null manager schedules nothing.
     */
    private static void scheduleMediationShowRetry(String adType, MediationBaseManager manager) {
        if (manager == null) {
            return;
        }
        MAIN.postDelayed(() -> {
            try {
                MediationAdEcpmInfo showEcpm = manager.getShowEcpm();
                if (ecpmInfoHasAdn(showEcpm)) {
                    logI(adType + ": mediationNetwork " + formatEcpmLine("show(retry)", showEcpm));
                }
            } catch (Throwable ignored) {
                // ignore
            }
        }, 400L);
    }

    /**
     * Returns true when either the built-in SDK name or the custom SDK name is non-empty. A null
     * info returns false.
     */
    private static boolean ecpmInfoHasAdn(MediationAdEcpmInfo info) {
        if (info == null) {
            return false;
        }
        return !TextUtils.isEmpty(info.getSdkName()) || !TextUtils.isEmpty(info.getCustomSdkName());
    }

    /**
     * Callers check ecpmInfoHasAdn first, so info is non-null and has a name. The built-in SDK
     * name wins over the custom one. For example, phase "show" with an empty SDK name, custom name
     * "myadn", slot "123", ecpm "850" and a null rit gives "show adn=myadn slotId=123 ecpm=850
     * rit=-".
     */
    private static String formatEcpmLine(String phase, MediationAdEcpmInfo info) {
        String adn = formatAdnLabel(!TextUtils.isEmpty(info.getSdkName())
                ? info.getSdkName() : info.getCustomSdkName());
        return phase
                + " adn=" + adn
                + " slotId=" + dashIfEmpty(info.getSlotId())
                + " ecpm=" + dashIfEmpty(info.getEcpm())
                + " rit=" + dashIfEmpty(info.getRitType());
    }

    /**
     * Produces "phase=[name@ecpm, ...]" and skips null entries and entries without a name. A null
     * or empty list returns "", so the caller prints nothing.
     */
    private static String formatEcpmInfoList(String phase, List<MediationAdEcpmInfo> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(phase).append("=[");
        for (MediationAdEcpmInfo item : list) {
            if (item == null || !ecpmInfoHasAdn(item)) {
                continue;
            }
            // The prefix "phase=[" is phase.length()+2 characters long, so any greater length
            // means an entry is already written. For phase "cache" (prefix of 7 chars), the second
            // entry is preceded by ", ".
            if (sb.length() > phase.length() + 2) {
                sb.append(", ");
            }
            sb.append(formatAdnLabel(!TextUtils.isEmpty(item.getSdkName())
                    ? item.getSdkName() : item.getCustomSdkName()))
                    .append('@').append(dashIfEmpty(item.getEcpm()));
        }
        sb.append(']');
        return sb.length() > phase.length() + 2 ? sb.toString() : "";
    }

    /** 加载瀑布：哪些 ADN 请求成功、失败及 errCode */
    private static String formatWaterfallLoadInfo(List<MediationAdLoadInfo> list) {
        // Each entry is the ADN name, or "?" when the name is empty, followed by "(ok)" when
        // errCode is 0 or "(err=code msg)" otherwise. For example, "myadn" succeeding and an
        // unnamed source failing with 40001 "no fill" gives "loadInfo=[myadn(ok), ?(err=40001 no
        // fill)]".
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder("loadInfo=[");
        for (MediationAdLoadInfo info : list) {
            if (info == null) {
                continue;
            }
            // "loadInfo=[" is 10 characters long, so any greater length means an earlier entry
            // needs a separator.
            if (sb.length() > 10) {
                sb.append(", ");
            }
            String adn = info.getAdnName();
            if (TextUtils.isEmpty(adn)) {
                sb.append("?");
            } else {
                sb.append(formatAdnLabel(adn));
            }
            if (info.getErrCode() != 0) {
                sb.append("(err=").append(info.getErrCode());
                String errMsg = info.getErrMsg();
                if (!TextUtils.isEmpty(errMsg)) {
                    sb.append(' ').append(errMsg);
                }
                sb.append(')');
            } else {
                sb.append("(ok)");
            }
        }
        sb.append(']');
        return sb.toString();
    }

    /** 已知 ADN 英文名补充中文渠道别名，便于对账 */
    private static String formatAdnLabel(String adn) {
        // Empty input gives "-". Matching uses the trimmed, lower-cased name, but the output keeps
        // the original text and appends the fixed alias, so " MyAdn " would still print with its
        // spaces. Names with no matching case are returned unchanged.
        if (TextUtils.isEmpty(adn)) {
            return "-";
        }
        String key = adn.trim().toLowerCase(Locale.US);
        switch (key) {
            case "pangle":
            case "csj":
            case "union":
                return adn + "(穿山甲)";
            case "gdt":
            case "qq":
                return adn + "(优量汇)";
            case "baidu":
                return adn + "(百度)";
            case "ks":
            case "kuaishou":
                return adn + "(快手)";
            default:
                return adn;
        }
    }

    /**
     * Only null and "" become "-"; whitespace-only strings are returned as they are.
     */
    private static String dashIfEmpty(String s) {
        return s == null || s.isEmpty() ? "-" : s;
    }

    private static void logV(String msg) {
        if (SysConfig.adDebugLog) {
            Log.d("GroMoreAds", msg);
        }
    }

    /** GroMore 服务端激励回调参数日志 */
    public static void logGroMoreServerRewardIfNeeded(boolean isRewardValid, int rewardType, Bundle verifyBundle) {
        // Prints only when the bundle exists and has isGroMoreServerSideVerify set to true. reason
        // and errorCode stay null when their keys are absent, so the log shows "null" rather than
        // a misleading 0.
        if (verifyBundle == null) {
            return;
        }
        boolean gromoreServerVerify = verifyBundle.getBoolean("isGroMoreServerSideVerify", false);
        if (!gromoreServerVerify) {
            return;
        }
        Integer reason = verifyBundle.containsKey("reason") ? verifyBundle.getInt("reason") : null;
        Integer errCode = verifyBundle.containsKey("errorCode") ? verifyBundle.getInt("errorCode") : null;
        String errMsg = verifyBundle.getString("errorMsg");
        String gromoreExtra = verifyBundle.getString("gromoreExtra");
        String transId = verifyBundle.getString("transId");
        logI("reward serverVerify rewardValid=" + isRewardValid
                + " type=" + rewardType
                + " reason=" + reason
                + " err=" + errCode
                + " errMsg=" + errMsg
                + " transId=" + transId
                + " gromoreExtra=" + gromoreExtra);
    }

    /**
     * A logged-in user (non-empty token and userId > 0) gets the numeric id, for example "42".
     * Anyone else gets "guest:" plus the install id that getOrCreateInstallId returns.
     * loadRewardVideo calls this even when server verification is off.
     */
    private static String rewardUserIdForServer(Activity activity) {
        AppPreferences prefs = new AppPreferences(activity);
        String token = prefs.getToken();
        if (token != null && !token.isEmpty() && prefs.getUserId() > 0) {
            return String.valueOf(prefs.getUserId());
        }
        return "guest:" + prefs.getOrCreateInstallId();
    }

    /**
     * Yields, for example, {"channel":"abc"} for channel "abc". If the JSON put fails, a fixed
     * literal with an empty channel is returned, so the slot always gets a string.
     */
    private static String buildRewardGroMoreExtraJson() {
        try {
            JSONObject o = new JSONObject();
            o.put("channel", AppChannel.get());
            return o.toString();
        } catch (JSONException e) {
            return "{\"channel\":\"\"}";
        }
    }

    /**
     * Every reward slot requests orientation 1 and unmuted audio at volume 1. In server-verify
     * mode it also carries the user id, a reward name (the trimmed config value, or the default
     * when blank), an amount clamped to zero or more, and the gromoreExtra JSON. In client mode
     * none of these are set.
     */
    private static AdSlot buildRewardAdSlot(String codeId, String rewardServerUserId) {
        AdSlot.Builder slotBuilder = new AdSlot.Builder()
                .setCodeId(codeId)
                .setOrientation(1);
        MediationAdSlot.Builder mediationBuilder = new MediationAdSlot.Builder()
                .setMuted(false)
                .setVolume(1f);
        if (SysConfig.adRewardServerVerifyEnabled) {
            slotBuilder.setUserID(rewardServerUserId);
            String rewardName = SysConfig.adRewardServerName != null
                    ? SysConfig.adRewardServerName.trim() : "";
            if (TextUtils.isEmpty(rewardName)) {
                rewardName = "short_drama_unlock";
            }
            // A negative configured amount such as -5 is sent as 0.
            int rewardAmount = Math.max(0, SysConfig.adRewardServerAmount);
            mediationBuilder.setRewardName(rewardName)
                    .setRewardAmount(rewardAmount)
                    .setExtraObject("gromoreExtra", buildRewardGroMoreExtraJson());
            logI("reward: server-verify slot userId=" + rewardServerUserId
                    + " name=" + rewardName);
        } else {
            logI("reward: client-only slot (no setUserID / rewardName)");
        }
        return slotBuilder.setMediationAdSlot(mediationBuilder.build()).build();
    }

    /**
     * The early get() only skips work. The real guard is the compareAndSet inside run, so two
     * callbacks racing, or a posted run arriving after another grant, still yield one onReward.
     * The runnable runs inline on the main thread and is posted from any other thread.
     */
    private static void dispatchRewardOnce(
            AtomicBoolean delivered,
            RewardCallback cb,
            int type,
            Bundle bundle,
            String source) {
        if (cb == null || delivered.get()) {
            return;
        }
        Runnable run = () -> {
            if (!delivered.compareAndSet(false, true)) {
                return;
            }
            logI("reward: grant via " + source);
            cb.onReward(true, type, bundle);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            MAIN.post(run);
        }
    }

    /**
     * Returns 0 while the show time is unset. Otherwise it returns elapsed realtime since show,
     * which keeps counting during sleep and ignores wall-clock changes. For example, shown at
     * 100000 and now 106200 gives 6200 ms.
     */
    private static long clientRewardWatchedMs(long adShowElapsedMs) {
        return adShowElapsedMs > 0L
                ? SystemClock.elapsedRealtime() - adShowElapsedMs
                : 0L;
    }

    /**
     * Watch time needed for a client-mode grant without completion or verification. onSkippedVideo
     * also uses it to decide whether a skip counts.
     */
    private static final long REWARD_CLIENT_MIN_WATCH_MS = 5_000L;

    /**
     * 客户端激励（非服务端验证）发奖决策：广告已展示，且已验证、已播完，
     * 或累计观看达到 {@link #REWARD_CLIENT_MIN_WATCH_MS}。
     */
    private static boolean shouldGrantClientReward(
            boolean verified,
            boolean adShown,
            boolean videoSkipped,
            boolean videoCompleted,
            long adShownElapsedMs) {
        // The order of checks matters: not shown blocks everything, verification or completion
        // wins even after a skip, and a skip blocks the time rule. For example, shown 6 s ago and
        // neither skipped nor completed gives true; the same at 3 s gives false.
        if (!adShown) {
            return false;
        }
        if (verified) {
            return true;
        }
        if (videoCompleted) {
            return true;
        }
        if (videoSkipped) {
            return false;
        }
        long watchedMs = clientRewardWatchedMs(adShownElapsedMs);
        return watchedMs >= REWARD_CLIENT_MIN_WATCH_MS;
    }

    /**
     * The segment carries the GroMore channel and, when it is non-empty, the install id. The
     * mediation backend can use these to split traffic.
     */
    private static MediationConfigUserInfoForSegment buildMediationUserInfoForSegment(Application app) {
        MediationConfigUserInfoForSegment segment = new MediationConfigUserInfoForSegment();
        segment.setChannel(AppChannel.getForGroMore());
        AppPreferences prefs = new AppPreferences(app);
        String installId = prefs.getOrCreateInstallId();
        if (installId != null && !installId.isEmpty()) {
            segment.setUserId(installId);
        }
        return segment;
    }

    private static void logApkSigningSha1IfDebug(Application app) {}

    /**
     * Hashes the signature bytes with SHA-1 and writes each byte as two upper-case hex digits
     * joined by colons. For example, bytes 0x0A,0xFF give "0A:FF". It throws if the SHA1 algorithm
     * is unavailable.
     */
    private static String sha1Hex(Signature sig) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA1").digest(sig.toByteArray());
        StringBuilder sb = new StringBuilder(digest.length * 3);
        for (int i = 0; i < digest.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format(Locale.US, "%02X", digest[i]));
        }
        return sb.toString();
    }

    /**
     * 初始化 GroMore SDK（融合模式需 {@link MediationConfig}，且须在 {@code useMediation(true)} 时使用）。
     * 成功后再调用 {@link #loadAndShowSplash} / 各 loadXxx，否则 load 会立刻回调失败。
     */
    public static void init(Application app, InitCallback cb) {
        // A missing or blank app id fails with -2 on the main thread and never touches the SDK.
        String appId = SysConfig.adCsjAppId != null ? SysConfig.adCsjAppId.trim() : "";
        if (TextUtils.isEmpty(appId)) {
            logI("init skip: adCsjAppId 为空");
            runOnMain(() -> {
                if (cb != null) {
                    cb.onFail(-2, "adCsjAppId empty");
                }
            });
            return;
        }
        // Runs on every call that has an app id, including the early-success path below, and
        // before the segment is built.
        AppChannel.bind(app);
        // Repeat calls after a successful start report success at once without re-initialising the
        // SDK.
        if (SDK_STARTED.get()) {
            logI("init skip: SDK 已启动（幂等）");
            runOnMain(() -> {
                if (cb != null) {
                    cb.onSuccess();
                }
            });
            return;
        }
        // Fixed to true because the MediationConfig passed below is used only in mediation mode.
        boolean useMediation = true;
        // 供应商 SDK 详细日志由 SysConfig.adDebugLog 控制
        boolean sdkLogDebug = SysConfig.adDebugLog;
        logI("init begin appId=" + appId
                + " useMediation=" + useMediation + "(GroMore)"
                + " sdkDebug=" + sdkLogDebug
                + " buildDebug=false");
        // GroMore 融合配置：按渠道与安装 ID 分流
        MediationConfigUserInfoForSegment segment = buildMediationUserInfoForSegment(app);
        // The mediation config carries only the segment info built above.
        MediationConfig mediationConfig = new MediationConfig.Builder()
                .setMediationConfigUserInfoForSegment(segment)
                .build();
        logI("init segment channel=" + segment.getChannel()
                + " userId(len)=" + (segment.getUserId() != null ? segment.getUserId().length() : 0));
        // 允许直接下载的网络类型
        TTAdSdk.init(
                app,
                new TTAdConfig.Builder()
                        .appId(appId)
                        .appName(TextUtils.isEmpty(SysConfig.adCsjAppName) ? "app" : SysConfig.adCsjAppName)
                        .useMediation(useMediation)
                        .setMediationConfig(mediationConfig)
                        .paid(false)
                        .keywords("")
                        .allowShowNotify(SysConfig.adAllowShowNotify)
                        .debug(sdkLogDebug)
                        .supportMultiProcess(false)
                        .directDownloadNetworkType(1, 3, 4)
                        .build());

        logI("TTAdSdk.init 已调用，等待 TTAdSdk.start 回调…");
        // init only configures the SDK; requests are allowed once this start callback reports
        // success. Both outcomes are delivered to cb on the main thread, and cb may be null.
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                // The flag is set before cb runs, so loaders called from onSuccess pass their
                // isSdkStarted check.
                SDK_STARTED.set(true);
                logI("TTAdSdk.start success — GroMore 融合可请求广告");
                logI("客户端已集成 ADN Adapter: pangle(穿山甲), gdt(优量汇), baidu(百度), ks(快手)；瀑布里实际参与哪些源由 GroMore 后台各广告位配置决定");
                logApkSigningSha1IfDebug(app);
                runOnMain(() -> {
                    if (cb != null) {
                        cb.onSuccess();
                    }
                });
            }

            @Override
            public void fail(int code, String msg) {
                // Clearing the flag lets a later init call go through the full init and start
                // again.
                SDK_STARTED.set(false);
                Log.e(TAG, "TTAdSdk.start FAIL code=" + code + " msg=" + msg
                        + "（常见：网络、AppId 错误、minSdk/ABI 不匹配；可看官方文档错误码）");
                runOnMain(() -> {
                    if (cb != null) {
                        cb.onFail(code, msg);
                    }
                });
            }
        });
    }

    public static boolean isSdkStarted() {
        return SDK_STARTED.get();
    }

    /**
     * 整面全屏视频：广告关闭、加载或渲染失败后执行 {@code thenAfterAd}（Activity 已结束则跳过）；
     * SDK 未启动时直接执行。
     */
    public static void runAfterFullScreenInterstitialOrNow(Activity activity, Runnable thenAfterAd) {
        // If the activity is already finishing, neither the ad nor thenAfterAd runs. safeThen
        // checks again when it actually runs, because the ad may outlive the activity. Load
        // failure, render failure and close each trigger it, while shown and click do nothing.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Runnable safeThen = () -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            thenAfterAd.run();
        };
        // Without a started SDK the continuation runs immediately, inline if already on the main
        // thread.
        if (!isSdkStarted()) {
            runOnMain(safeThen);
            return;
        }
        loadFullScreenVideo(activity, false, new SimpleAdCallback() {
            @Override
            public void onLoadFail(int code, String msg) {
                logI("runAfterFullScreen: load fail code=" + code);
                runOnMain(safeThen);
            }

            @Override
            public void onRenderFail(String msg) {
                logI("runAfterFullScreen: render fail " + msg);
                runOnMain(safeThen);
            }

            @Override
            public void onShown() {}

            @Override
            public void onClick() {}

            @Override
            public void onClosed() {
                runOnMain(safeThen);
            }
        });
    }

    /**
     * 半屏位全屏视频（{@link #loadFullScreenVideo} 的 half=true）：广告生命周期结束后执行 {@code thenAfterAd}。
     */
    public static void runAfterHalfScreenInterstitialOrNow(Activity activity, Runnable thenAfterAd) {
        // Same flow as the full-screen variant, but it requests the half-screen placement code id.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Runnable safeThen = () -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            thenAfterAd.run();
        };
        if (!isSdkStarted()) {
            runOnMain(safeThen);
            return;
        }
        loadFullScreenVideo(activity, true, new SimpleAdCallback() {
            @Override
            public void onLoadFail(int code, String msg) {
                logI("runAfterHalfScreen: load fail code=" + code);
                runOnMain(safeThen);
            }

            @Override
            public void onRenderFail(String msg) {
                logI("runAfterHalfScreen: render fail " + msg);
                runOnMain(safeThen);
            }

            @Override
            public void onShown() {}

            @Override
            public void onClick() {}

            @Override
            public void onClosed() {
                runOnMain(safeThen);
            }
        });
    }

    /**
     * The public loaders check isSdkStarted before reaching adNative, so this exception fires only
     * if a new caller skips that check.
     */
    private static void assertStarted() {
        if (!SDK_STARTED.get()) {
            throw new IllegalStateException("GroMoreAds.init 未完成或失败，请先初始化 SDK");
        }
    }

    /**
     * A new TTAdNative is created on each call, using the application context rather than the
     * activity.
     */
    private static TTAdNative adNative(Context ctx) {
        assertStarted();
        return TTAdSdk.getAdManager().createAdNative(ctx.getApplicationContext());
    }

    /**
     * All slots except the reward slot use empty mediation settings.
     */
    private static MediationAdSlot defaultMediationSlot() {
        return new MediationAdSlot.Builder().build();
    }

    /**
     * Runs synchronously when already on the main thread, so a callback may fire before the
     * caller's own method returns.
     */
    private static void runOnMain(Runnable r) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    /**
     * Screen width in pixels from the current resources' display metrics.
     */
    private static int screenWpx(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    private static int screenHpx(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    /** 底部横幅固定槽位宽度（dp→px，约 300dp，不超过屏宽） */
    private static int bannerBottomSlotWidthPx(Context ctx) {
        // For example, density 3 gives 900 px, and on a 720 px wide screen this is capped to 720.
        // The result is at least 1.
        float density = ctx.getResources().getDisplayMetrics().density;
        int slotWidth = Math.max(1, Math.round(BOTTOM_BANNER_WIDTH_DP * density));
        return Math.min(slotWidth, screenWpx(ctx));
    }

    /** 底部横幅固定槽位高度（dp→px，约 150dp） */
    private static int bannerBottomSlotHeightPx(Context ctx) {
        // For example, density 2.75 gives 412.5, which rounds to 413 px.
        float density = ctx.getResources().getDisplayMetrics().density;
        return Math.round(BOTTOM_BANNER_HEIGHT_DP * density);
    }

    /** 请求 SlotSize 与渲染槽位一致 */
    private static int bannerExpressSlotHeightPx(Context ctx, int slotWidthPx) {
        // Returns the fixed slot height; the width argument does not change the result.
        return bannerBottomSlotHeightPx(ctx);
    }

    /** 横幅最小展示高度，与槽位高度一致 */
    private static int bannerMinDisplayHeightPx(Context ctx) {
        return bannerBottomSlotHeightPx(ctx);
    }

    /** 功能页信息流卡片圆角 */
    public static float functionalPageCardRadiusPx(Context ctx) {
        // Returned as a float dimension for the card radius, while contentGridCardRadiusPx returns
        // whole pixels.
        return ctx.getResources().getDimension(R.dimen.manqu_functional_content_card_radius);
    }

    /** 内容网格卡片圆角，信息流与容器保持一致 */
    public static int contentGridCardRadiusPx(Context ctx) {
        return ctx.getResources().getDimensionPixelSize(R.dimen.mine_card_radius);
    }

    /** 信息流卡片外壳（使用资源中的颜色、尺寸与描边） */
    private static MaterialCardView createAdCardShell(Context context, float radius) {
        // The shell is flat (zero elevation), and its background, stroke width and stroke colour
        // all come from resources.
        MaterialCardView card = new MaterialCardView(context);
        card.setCardElevation(0f);
        card.setRadius(radius);
        card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.mine_lanhu_card_bg));
        card.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.mine_card_stroke_width));
        card.setStrokeColor(ContextCompat.getColor(context, R.color.mine_lanhu_card_stroke));
        card.setPreventCornerOverlap(false);
        return card;
    }

    /**
     * 功能页信息流：广告位 adView 窄于内容区时，外层缩小到实际广告宽度再居中，避免容器宽而广告居左留白。
     * @param borderRadiusPx {@link #functionalPageCardRadiusPx} 或 {@link #contentGridCardRadiusPx}
     */
    public static void attachAdViewInPageCard(ViewGroup adContainer, View adView, float borderRadiusPx) {
        // The view is detached from any other parent first, because a view with a parent cannot be
        // added again. removeAllViews also detaches it when it already sits in adContainer. For
        // example, a 1080 px container with 24 px padding on each side leaves 1032 px; a 900 px ad
        // then shrinks the card to 900 px, centred.
        ViewParent oldParent = adView.getParent();
        if (oldParent instanceof ViewGroup && oldParent != adContainer) {
            ((ViewGroup) oldParent).removeView(adView);
        }
        adContainer.removeAllViews();
        MaterialCardView card = createAdCardShell(adContainer.getContext(), borderRadiusPx);
        card.addView(adView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        adContainer.addView(card, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL));
        // 布局完成后按容器可用宽度收窄卡片
        adView.post(() -> {
            // This runs after the posted layout pass, so the container width is real; a width of 0
            // makes the shrink step do nothing.
            int avail = adContainer.getWidth()
                    - adContainer.getPaddingLeft()
                    - adContainer.getPaddingRight();
            shrinkWrapHorizontalIfNarrower(card, adView, avail);
        });
    }

    /** 横幅左右缩进 12dp */
    private static int bannerHorizontalPaddingPx(Context ctx) {
        float d = ctx.getResources().getDisplayMetrics().density;
        return Math.round(12f * d);
    }

    /**
     * The slot width and height in dp, used both for the express request size and for the pixel
     * slot computed from them.
     */
    private static final float BOTTOM_BANNER_WIDTH_DP = 300f;
    private static final float BOTTOM_BANNER_HEIGHT_DP = 150f;

    /**
     * Converted to pixels with the screen density and set as elevation, so the banner draws above
     * siblings that have lower elevation.
     */
    private static final float FLOATING_BOTTOM_BANNER_ELEVATION_DP = 8f;

    /** 浮层横幅挂载在当前 Activity 内容根节点，不参与页面滚动布局。 */
    public static void installFloatingBottomBanner(Activity activity, View banner) {
        // Nothing happens when the activity has no content ViewGroup to host the overlay.
        ViewGroup host = resolveActivityOverlayHost(activity);
        if (host == null) {
            return;
        }
        installFloatingBottomBanner(host, banner, overlayInsertIndex(host));
    }

    public static void installFloatingBottomBanner(ViewGroup parent, View banner) {
        // The banner goes at the reader_mask position if one is found, otherwise at the end.
        installFloatingBottomBanner(parent, banner, overlayInsertIndex(parent));
    }

    private static void installFloatingBottomBanner(
            ViewGroup parent, View banner, int insertIndex) {
        // The identity tag makes installation idempotent: a banner already installed is left
        // alone, even if a different parent is passed. Installing also overwrites any plain tag
        // the banner had.
        if (banner.getTag() == FLOATING_BOTTOM_BANNER_TAG) {
            return;
        }
        // The banner is detached from its current parent so it can be added to the new one.
        ViewParent oldParent = banner.getParent();
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(banner);
        }
        DisplayMetrics dm = banner.getResources().getDisplayMetrics();
        // Full width, anchored to the bottom and centred, with both relative and absolute side
        // margins set to zero so no inherited margin survives.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.setMarginStart(0);
        lp.setMarginEnd(0);
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        banner.setElevation(FLOATING_BOTTOM_BANNER_ELEVATION_DP * dm.density);
        // The index is clamped to the valid range 0 to childCount. For example, 5 with 3 children
        // becomes 3, and -1 becomes 0.
        parent.addView(banner, Math.max(0, Math.min(insertIndex, parent.getChildCount())), lp);
        banner.setTag(FLOATING_BOTTOM_BANNER_TAG);
    }

    /**
     * 浮层宿主：content 下唯一的 FrameLayout 子节点，否则为 content 本身。
     */
    private static ViewGroup resolveActivityOverlayHost(Activity activity) {
        // Returns the single FrameLayout child of the content view when there is one. Otherwise it
        // returns the content view itself, whether or not it is a FrameLayout, and null when there
        // is no content ViewGroup.
        View content = activity.findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) {
            return null;
        }
        ViewGroup contentGroup = (ViewGroup) content;
        if (contentGroup.getChildCount() == 1) {
            View child = contentGroup.getChildAt(0);
            if (child instanceof FrameLayout) {
                return (FrameLayout) child;
            }
        }
        if (content instanceof FrameLayout) {
            return (FrameLayout) content;
        }
        return contentGroup;
    }

    /** 存在 {@code reader_mask} 时插在其位置，否则追加到末尾 */
    private static int overlayInsertIndex(ViewGroup host) {
        // findViewById also searches deeper descendants, so indexOfChild returns -1 for a mask
        // that is not a direct child. The clamp during install turns that into index 0.
        View readerMask = host.findViewById(R.id.reader_mask);
        if (readerMask != null) {
            return host.indexOfChild(readerMask);
        }
        return host.getChildCount();
    }

    /** 挂载浮层横幅，并在 insets 变化时叠加导航栏高度。 */
    public static void applyFullWidthBottomBannerInsets(Activity activity, View banner) {
        // Mounts the banner as the overlay first, then hooks up the navigation-bar padding.
        installFloatingBottomBanner(activity, banner);
        applyFullWidthBottomBannerInsets(banner);
    }

    /** 需要页面显式管理浮层时，可先自行 installFloatingBottomBanner，再仅应用底部 inset。 */
    public static void applyFullWidthBottomBannerInsets(View banner) {
        // For example, at density 3 with a 126 px navigation bar, the padding is 12 px on top and
        // 36+126=162 px at the bottom. Left and right padding are forced to 0. The listener
        // replaces any earlier one on this view and returns the insets unconsumed.
        // requestApplyInsets makes the padding take effect even if insets were already dispatched.
        DisplayMetrics dm = banner.getResources().getDisplayMetrics();
        final int topPaddingPx = Math.round(4f * dm.density);
        final int bottomPaddingBasePx = Math.round(12f * dm.density);
        ViewCompat.setOnApplyWindowInsetsListener(banner, (v, insets) -> {
            Insets nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            // 盖底横幅占满宽、靠底；底侧为导航栏高度加少量留白
            v.setPadding(0, topPaddingPx, 0, bottomPaddingBasePx + nav.bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(banner);
    }

    /**
     * 标准底部横幅（{@link #BOTTOM_BANNER_WIDTH_DP}×{@link #BOTTOM_BANNER_HEIGHT_DP}），同全宽盖底横幅。
     */
    public static void applyStandardBottomBannerInsets(Activity activity, View banner) {
        // The standard banner is handled the same way as the full-width one.
        applyFullWidthBottomBannerInsets(activity, banner);
    }

    /** @see #applyStandardBottomBannerInsets(Activity,View) */
    public static void applyStandardBottomBannerInsets(ViewGroup parent, View banner) {
        // Uses the explicit parent instead of looking up the activity's content host.
        installFloatingBottomBanner(parent, banner);
        applyFullWidthBottomBannerInsets(banner);
    }

    /** 兼容旧调用签名，第二参数已忽略。 */
    @Deprecated
    public static void applyStandardBottomBannerInsets(View banner, boolean attachToScreenBottom) {
        // Only applies the padding; unlike the activity and parent variants, it does not mount the
        // banner.
        applyFullWidthBottomBannerInsets(banner);
    }

    /** 兼容旧调用签名；底部广告统一为全宽盖底。 */
    @Deprecated
    public static void applyStandardBottomBannerInsets(View banner) {
        applyFullWidthBottomBannerInsets(banner);
    }

    private static int bannerBottomContentWidthPx(ViewGroup host, Activity activity) {
        // Returns the fixed slot width computed from the activity.
        return bannerBottomSlotWidthPx(activity);
    }

    private static void resolveBannerRenderSizePx(Context ctx, int fillW,
                                                  float creativeWdp, float creativeHdp, int[] out) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        boolean reportedPx = creativeWdp > screenWpx(ctx) * 0.92f || creativeHdp > 280f;
        int renderW = reportedPx
                ? (int) (creativeWdp + 0.5f)
                : (int) (dm.density * creativeWdp + 0.5f);
        int renderH = reportedPx
                ? (int) (creativeHdp + 0.5f)
                : (int) (dm.density * creativeHdp + 0.5f);
        int minH = bannerMinDisplayHeightPx(ctx);
        renderW = Math.min(Math.max(renderW, 1), fillW);
        if (creativeWdp > 1f && creativeHdp > 1f) {
            int byRatio = Math.round(renderW * creativeHdp / creativeWdp);
            renderH = Math.max(renderH, byRatio);
        }
        renderH = Math.max(renderH, minH);
        out[0] = renderW;
        out[1] = renderH;
    }

    /**
     * 按宿主宽度横向缩放 ExpressView 铺满槽位；布局变化时重新适配。
     */
    private static void fitBannerExpressViewFullBleed(ViewGroup host, View adView) {
        // fit scales the ad horizontally to the host width, with the pivot at the top-left and the
        // Y scale kept at 1. For example, a 900 px host and an 840 px ad give scaleX of about
        // 1.071. A ratio within 2% of 1 resets the scale to avoid slight blur. It returns early
        // while either width is still 0.
        Runnable fit = () -> {
            int hostW = host.getWidth();
            if (hostW <= 0) {
                return;
            }
            int adW = adView.getWidth();
            if (adW <= 0) {
                adW = adView.getMeasuredWidth();
            }
            if (adW <= 0) {
                return;
            }
            // Translations are cleared so that only the scale decides the position relative to the
            // top-left pivot.
            adView.setTranslationX(0f);
            adView.setTranslationY(0f);
            float scaleX = (float) hostW / adW;
            if (Math.abs(scaleX - 1f) < 0.02f) {
                adView.setScaleX(1f);
                adView.setScaleY(1f);
                return;
            }
            adView.setPivotX(0f);
            adView.setPivotY(0f);
            adView.setScaleX(scaleX);
            adView.setScaleY(1f);
            logV("banner: fitFullBleed targetW=" + hostW
                    + " adW=" + adW + " scaleX=" + scaleX);
        };
        // The previous listener is kept in a view tag, so attaching again removes it before adding
        // a new one and listeners do not pile up.
        Object oldListener = adView.getTag(R.id.tag_banner_fit_listener);
        if (oldListener instanceof View.OnLayoutChangeListener) {
            adView.removeOnLayoutChangeListener((View.OnLayoutChangeListener) oldListener);
        }
        // The fit runs again on every layout of adView, for example when the SDK resizes its
        // express view after attaching.
        View.OnLayoutChangeListener layoutListener = (v, l, t, r, b, ol, ot, or, ob) -> fit.run();
        adView.setTag(R.id.tag_banner_fit_listener, layoutListener);
        adView.addOnLayoutChangeListener(layoutListener);
        // The fit is posted on both views because either may finish layout first; any early run
        // with zero width just returns.
        host.post(fit);
        adView.post(fit);
    }

    /**
     * 内容实际宽度小于可用宽度时，将外层收窄到内容宽度。
     */
    private static void shrinkWrapHorizontalIfNarrower(View wrapper, View content, int availableWidth) {
        // Only ever narrows the wrapper. It does nothing when the available width is unknown, when
        // the content is as wide or wider, or when the wrapper has no layout params. For example,
        // content 900 px with 1032 px available gives a 900 px wrapper.
        if (availableWidth <= 0) {
            return;
        }
        int cw = content.getWidth();
        if (cw <= 0) {
            cw = content.getMeasuredWidth();
        }
        if (cw <= 0 || cw >= availableWidth) {
            return;
        }
        ViewGroup.LayoutParams lp = wrapper.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.width = cw;
        wrapper.setLayoutParams(lp);
    }

    /**
     * creativeWdp and creativeHdp are only logged; the size of the view comes from the fixed slot.
     */
    private static void attachBannerExpressView(Activity activity, ViewGroup container, View adView,
                                                float creativeWdp, float creativeHdp) {
        // 容器裁剪子视图、背景透明
        container.setClipChildren(true);
        container.setClipToPadding(true);
        container.setBackground(null);
        // The whole attach runs as a runnable so it can wait for the container's first layout. It
        // is skipped if the activity has gone away in the meantime.
        Runnable apply = () -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // The container is cleared so that each attach leaves exactly one slot holding the ad
            // view.
            container.removeAllViews();
            ViewGroup.LayoutParams containerLp = container.getLayoutParams();
            if (containerLp != null) {
                containerLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                container.setLayoutParams(containerLp);
            }
            // The slot size is computed from the activity's display metrics, so it is the same on
            // every attach.
            int slotW = bannerBottomContentWidthPx(container, activity);
            int slotH = bannerBottomSlotHeightPx(activity);
            // 复用视图时清除上次的缩放，按当前槽位重新铺满
            adView.setScaleX(1f);
            adView.setScaleY(1f);
            adView.setTranslationX(0f);
            adView.setTranslationY(0f);
            // This inner FrameLayout is the host whose width the scaling fits to, and it clips the
            // scaled ad to the slot.
            FrameLayout inner = new FrameLayout(activity);
            inner.setClipChildren(true);
            inner.setClipToPadding(true);
            container.addView(inner, new FrameLayout.LayoutParams(
                    slotW, slotH, Gravity.CENTER_HORIZONTAL));
            inner.addView(adView, new FrameLayout.LayoutParams(
                    slotW, slotH, Gravity.START | Gravity.TOP));
            container.setVisibility(View.VISIBLE);
            adView.requestLayout();
            fitBannerExpressViewFullBleed(inner, adView);
            logI("banner: attach slot=" + slotW + "x" + slotH
                    + " render=" + creativeWdp + "x" + creativeHdp);
        };
        // A container that has not been laid out yet gets the attach posted, so it runs after
        // layout.
        if (container.getWidth() > 0) {
            apply.run();
        } else {
            container.post(apply);
        }
    }

    /**
     * 开屏：渲染成功后 {@link CSJSplashAd#showSplashView}，由融合 SDK 在 container 内展示并管理关闭。
     */
    public static void loadAndShowSplash(Activity activity, ViewGroup container, SimpleAdCallback cb) {
        // The size is sent in pixels, and the fetch timeout falls back to 3500 ms when the
        // configured value is 0 or less.
        if (!isSdkStarted()) {
            logI("splash: abort sdkNotStarted（请先等到 TTAdSdk.start success）");
            if (cb != null) {
                cb.onLoadFail(-10, "sdk not started");
            }
            return;
        }
        String codeId = SysConfig.adSplashCodeId != null ? SysConfig.adSplashCodeId.trim() : "";
        if (TextUtils.isEmpty(codeId)) {
            logI("splash: abort adSplashCodeId 为空");
            if (cb != null) {
                cb.onLoadFail(-11, "adSplashCodeId empty");
            }
            return;
        }
        // For example, a 1080×2340 px screen requests max(2340, 810) = 2340 px of height.
        int w = screenWpx(activity);
        // 请求高度取屏高与 0.75 倍屏宽的较大值
        int h = Math.max(screenHpx(activity), (int) (w * 0.75f));
        int timeout = SysConfig.adSplashFetchTimeoutMs > 0 ? SysConfig.adSplashFetchTimeoutMs : 3500;
        logI("splash: request loadSplashAd codeId=" + codeId + " sizePx=" + w + "x" + h + " timeoutMs=" + timeout);

        logCurrAdId(codeId);
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(w, h)
                .setMediationAdSlot(defaultMediationSlot())
                .build();

        // Loading only makes the material ready; the ad is shown from onSplashRenderSuccess. A
        // null load error is reported as -100. A render failure passes only its message, using
        // -101 in the log when the error is null.
        adNative(activity).loadSplashAd(slot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                logI("splash: onSplashLoadSuccess（物料就绪，等待渲染）");
                logV("splash: CSJSplashAd=" + ad);
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                int code = error != null ? error.getCode() : -100;
                String msg = error != null ? error.getMsg() : null;
                Log.w(TAG, "splash: onSplashLoadFail code=" + code + " msg=" + msg);
                if (cb != null) {
                    cb.onLoadFail(code, msg);
                }
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                // A render success with no ad object is turned into a render failure so the caller
                // can move on.
                if (ad == null) {
                    logI("splash: onSplashRenderSuccess but ad=null");
                    if (cb != null) {
                        cb.onRenderFail("null ad");
                    }
                    return;
                }
                logI("splash: onSplashRenderSuccess — showSplashView");
                // The listener is attached before showSplashView, so the show, click and close
                // events reach cb.
                ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        logI("splash: onSplashAdShow");
                        logCurrAdId(codeId);
                        if (csjSplashAd != null) {
                            logMediationShowNetwork("splash", csjSplashAd.getMediationManager());
                        }
                        if (cb != null) {
                            cb.onShown();
                        }
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        logV("splash: onSplashAdClick");
                        if (cb != null) {
                            cb.onClick();
                        }
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                        logI("splash: onSplashAdClose closeType=" + i);
                        if (cb != null) {
                            cb.onClosed();
                        }
                    }
                });
                // The container is cleared so that the splash view is its only child.
                container.removeAllViews();
                ad.showSplashView(container);
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                int code = error != null ? error.getCode() : -101;
                String msg = error != null ? error.getMsg() : null;
                Log.w(TAG, "splash: onSplashRenderFail code=" + code + " msg=" + msg);
                if (cb != null) {
                    cb.onRenderFail(msg);
                }
            }
        }, timeout);
    }

    /**
     * 信息流：成功后将 {@code adView} 交给调用方 {@link FeedBinderCallback#onFeedRenderSuccess} 自行 {@code addView}。
     * 请求之间至少间隔 {@link #MIN_FEED_LOAD_INTERVAL_MS}，同时最多 {@link #MAX_CONCURRENT_FEED_LOADS} 个，其余排队。
     */
    public static void loadFeedAd(Activity activity, FeedBinderCallback cb) {
        // Flow: check the SDK and code id, apply the start interval, then either take the single
        // load slot or queue the request.
        if (!isSdkStarted()) {
            logI("feed: abort sdkNotStarted");
            if (cb != null) {
                cb.onError(-10, "sdk not started");
            }
            return;
        }
        String feedCodeId = SysConfig.adFeedCodeId != null ? SysConfig.adFeedCodeId.trim() : "";
        if (TextUtils.isEmpty(feedCodeId)) {
            logI("feed: abort adFeedCodeId 为空");
            if (cb != null) {
                cb.onError(-11, "adFeedCodeId empty");
            }
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Throttle, using uptimeMillis to match postDelayed's clock. Example: last start at 10000
        // ms and a call at 10600 ms gives a delay of 1500 - 600 = 900 ms. The retry re-enters
        // loadFeedAd, so the SDK-started and feedCodeId checks run again.
        if (sLastFeedLoadStartedAtMs > 0L
                && now - sLastFeedLoadStartedAtMs < MIN_FEED_LOAD_INTERVAL_MS) {
            long delay = MIN_FEED_LOAD_INTERVAL_MS - (now - sLastFeedLoadStartedAtMs);
            MAIN.postDelayed(() -> loadFeedAd(activity, cb), delay);
            logV("feed: throttled delayMs=" + delay);
            return;
        }
        // Wrapped in a runnable so the same work can either run now or wait in the queue.
        Runnable load = () -> loadFeedAdNow(activity, cb);
        if (sFeedLoadsInFlight >= MAX_CONCURRENT_FEED_LOADS) {
            sFeedLoadQueue.add(load);
            logV("feed: queued inFlight=" + sFeedLoadsInFlight
                    + " queue=" + sFeedLoadQueue.size());
            return;
        }
        // The slot is counted before the load runs, so any call made while it runs sees the slot
        // as taken and queues.
        sFeedLoadsInFlight++;
        load.run();
    }

    /**
     * Every completion path in loadFeedAdNow calls this once, inside a finally block so it runs
     * even if cb throws. The next queued load then runs synchronously inside that SDK callback,
     * and the count never goes below 0.
     */
    private static void releaseFeedLoadSlot() {
        sFeedLoadsInFlight = Math.max(0, sFeedLoadsInFlight - 1);
        Runnable next = sFeedLoadQueue.poll();
        if (next != null) {
            sFeedLoadsInFlight++;
            next.run();
        }
    }

    private static void loadFeedAdNow(Activity activity, FeedBinderCallback cb) {
        // The start time is recorded when the load actually begins, so queued loads also move the
        // throttle window.
        sLastFeedLoadStartedAtMs = SystemClock.uptimeMillis();
        // The code id is read again because a queued run may execute long after loadFeedAd checked
        // it.
        String feedCodeId = SysConfig.adFeedCodeId != null ? SysConfig.adFeedCodeId.trim() : "";
        logI("feed: loadFeedAd codeId=" + feedCodeId
                + " expressDp=" + SysConfig.adFeedExpressWidthDp + "x" + SysConfig.adFeedExpressHeightDp);
        logCurrAdId(feedCodeId);
        // 宽度未配置时取 360dp；高度未配置时传 0
        float ew = SysConfig.adFeedExpressWidthDp > 0 ? SysConfig.adFeedExpressWidthDp : 360f;
        float eh = SysConfig.adFeedExpressHeightDp > 0 ? SysConfig.adFeedExpressHeightDp : 0f;
        AdSlot.Builder feedBuilder = new AdSlot.Builder()
                .setCodeId(feedCodeId)
                .setAdCount(1)
                .setMediationAdSlot(defaultMediationSlot());
        if (eh > 0f) {
            feedBuilder.setExpressViewAcceptedSize(ew, eh);
        } else {
            feedBuilder.setExpressViewAcceptedSize(ew, 0f);
        }
        AdSlot slot = feedBuilder.build();

        // The load slot stays held until render succeeds or fails, not just until load, so at most
        // one feed ad is rendering at any time.
        adNative(activity).loadFeedAd(slot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.w(TAG, "feed: onError code=" + code + " msg=" + msg);
                try {
                    if (cb != null) {
                        cb.onError(code, msg);
                    }
                } finally {
                    releaseFeedLoadSlot();
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // A null or empty result is reported as -102 and frees the slot.
                if (ads == null || ads.isEmpty()) {
                    logI("feed: onFeedAdLoad empty list");
                    try {
                        if (cb != null) {
                            cb.onError(-102, "empty feed list");
                        }
                    } finally {
                        releaseFeedLoadSlot();
                    }
                    return;
                }
                // Only the first ad is used, which matches the request's ad count of 1.
                TTFeedAd ad = ads.get(0);
                // A missing mediation manager makes the ad count as self-rendered.
                boolean express = ad.getMediationManager() != null && ad.getMediationManager().isExpress();
                logI("feed: onFeedAdLoad count=" + ads.size() + " isExpress=" + express);
                if (SysConfig.adDebugLog) {
                    logMediationLoadWaterfall("feed(load)", ad.getMediationManager());
                }
                if (express) {
                    ad.setExpressRenderListener(new MediationExpressRenderListener() {
                        @Override
                        public void onRenderSuccess(View adView, float w, float h, boolean isExpress) {
                            logI("feed: express onRenderSuccess size=" + w + "x" + h);
                            // 优先使用 ad.getAdView()，为空时回退到回调参数
                            View expressView = adView;
                            if (ad.getAdView() != null) {
                                expressView = ad.getAdView();
                            }
                            try {
                                if (expressView == null) {
                                    logI("feed: express getAdView null");
                                    if (cb != null) {
                                        cb.onFeedRenderFail("express view null");
                                    }
                                } else if (cb != null) {
                                    cb.onFeedRenderSuccess(ad, expressView);
                                }
                            } finally {
                                releaseFeedLoadSlot();
                            }
                        }

                        @Override
                        public void onRenderFail(View adView, String msg, int code) {
                            Log.w(TAG, "feed: express onRenderFail code=" + code + " msg=" + msg);
                            try {
                                if (cb != null) {
                                    cb.onFeedRenderFail(msg);
                                }
                            } finally {
                                releaseFeedLoadSlot();
                            }
                        }

                        @Override
                        public void onAdShow() {
                            logCurrAdId(feedCodeId);
                            logMediationShowNetwork("feed", ad.getMediationManager());
                        }

                        @Override
                        public void onAdClick() {}
                    });
                    // render triggers the render listener set above, which delivers the view and
                    // frees the slot.
                    ad.render();
                } else {
                    logI("feed: native(自渲染) 占位容器，请业务完善布局");
                    try {
                        // 自渲染：此处仅给占位容器
                        FrameLayout root = new FrameLayout(activity);
                        List<View> clickViews = new ArrayList<>();
                        clickViews.add(root);
                        ad.registerViewForInteraction(root, clickViews, clickViews, new TTNativeAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, TTNativeAd nativeAd) {
                            }

                            @Override
                            public void onAdCreativeClick(View view, TTNativeAd nativeAd) {
                            }

                            @Override
                            public void onAdShow(TTNativeAd nativeAd) {
                                logCurrAdId(feedCodeId);
                                logMediationShowNetwork("feed", ad.getMediationManager());
                            }
                        });
                        if (cb != null) {
                            cb.onFeedRenderSuccess(ad, root);
                        }
                    } finally {
                        releaseFeedLoadSlot();
                    }
                }
            }
        });
    }

    /**
     * 全屏视频：缓存完成且就绪后调用 {@link TTFullScreenVideoAd#showFullScreenVideoAd(Activity)} 播放。
     *
     * @param useHalfScreenPlacement true 时使用 {@link SysConfig#adInterstitialHalfCodeId}；
     *                               false 时使用 {@link SysConfig#adInterstitialFullCodeId}。
     */
    public static void loadFullScreenVideo(Activity activity, boolean useHalfScreenPlacement, SimpleAdCallback cb) {
        // The half flag selects which SysConfig code id is used. A missing or blank id fails with
        // -11 before any request is sent.
        if (!isSdkStarted()) {
            logI("fullScreen: abort sdkNotStarted");
            if (cb != null) {
                cb.onLoadFail(-10, "sdk not started");
            }
            return;
        }
        String codeId = "";
        if (useHalfScreenPlacement) {
            if (SysConfig.adInterstitialHalfCodeId != null) {
                codeId = SysConfig.adInterstitialHalfCodeId.trim();
            }
        } else {
            if (SysConfig.adInterstitialFullCodeId != null) {
                codeId = SysConfig.adInterstitialFullCodeId.trim();
            }
        }
        if (TextUtils.isEmpty(codeId)) {
            logI("fullScreen: abort codeId 空 half=" + useHalfScreenPlacement);
            if (cb != null) {
                cb.onLoadFail(-11, "interstitial codeId empty");
            }
            return;
        }
        logI("fullScreen: loadFullScreenVideoAd codeId=" + codeId + " halfPlacement=" + useHalfScreenPlacement);
        logCurrAdId(codeId);
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setOrientation(1)
                .setMediationAdSlot(defaultMediationSlot())
                .build();
        // codeId is reassigned above, so the callbacks need this separate final copy to capture.
        String shownCodeId = codeId;

        // Only the cached overload that receives an ad reference shows the video; the load
        // callback and the no-argument cached callback only log.
        adNative(activity).loadFullScreenVideoAd(slot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.w(TAG, "fullScreen: onError code=" + code + " msg=" + msg);
                if (cb != null) {
                    cb.onLoadFail(code, msg);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                logV("fullScreen: onFullScreenVideoAdLoad");
            }

            @Override
            public void onFullScreenVideoCached() {
                logV("fullScreen: onFullScreenVideoCached (no ad ref)");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                logI("fullScreen: onFullScreenVideoCached ready=" + (ad != null));
                // A null ad from the SDK is reported as a render failure.
                if (ad == null) {
                    if (cb != null) {
                        cb.onRenderFail("null full screen ad");
                    }
                    return;
                }
                // Set before showing so that the show, click and close events reach cb. Completion
                // and skip are only logged.
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        logI("fullScreen: onAdShow");
                        logCurrAdId(shownCodeId);
                        logMediationShowNetwork(useHalfScreenPlacement ? "halfScreen" : "fullScreen",
                                ad.getMediationManager());
                        if (cb != null) {
                            cb.onShown();
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if (cb != null) {
                            cb.onClick();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        logI("fullScreen: onAdClose");
                        if (cb != null) {
                            cb.onClosed();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        logV("fullScreen: onVideoComplete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        logV("fullScreen: onSkippedVideo");
                    }
                });
                // If the mediation manager is missing or not ready, the ad is not shown and cb
                // receives onRenderFail.
                if (ad.getMediationManager() != null && ad.getMediationManager().isReady()) {
                    logI("fullScreen: showFullScreenVideoAd");
                    ad.showFullScreenVideoAd(activity);
                } else {
                    logI("fullScreen: not ready (mediationManager null or !isReady)");
                    if (cb != null) {
                        cb.onRenderFail("full screen not ready");
                    }
                }
            }
        });
    }

    /**
     * 底部横幅：<b>{@value #BOTTOM_BANNER_WIDTH_DP}×{@value #BOTTOM_BANNER_HEIGHT_DP}dp</b> 槽位；
     * 槽位宽度不超过屏宽，高度 150dp。
     * <p><b>展示层级：</b>
     * <ol>
     *   <li>{@code container}（横幅承载层，背景透明）</li>
     *   <li>其内子 {@code FrameLayout}（约 300×150dp）装穿山甲 {@code ExpressView}</li>
     * </ol>
     */
    public static void loadBanner(Activity activity, ViewGroup container, SimpleAdCallback cb) {
        // The request passes both the slot size in pixels and the 300×150 express size in dp. Load
        // errors and an empty list go to onLoadFail. Render results go to onRenderFail or, after
        // attach, to onBannerViewReady.
        if (!isSdkStarted()) {
            logI("banner: abort sdkNotStarted");
            if (cb != null) {
                cb.onLoadFail(-10, "sdk not started");
            }
            return;
        }
        String codeId = SysConfig.adBannerCodeId != null ? SysConfig.adBannerCodeId.trim() : "";
        if (TextUtils.isEmpty(codeId)) {
            logI("banner: abort adBannerCodeId 为空");
            if (cb != null) {
                cb.onLoadFail(-11, "adBannerCodeId empty");
            }
            return;
        }
        // The slot width is capped to the screen width, while the express request still asks for
        // the full 300dp.
        int slotW = bannerBottomSlotWidthPx(activity);
        int slotH = bannerExpressSlotHeightPx(activity, slotW);
        float expDp = BOTTOM_BANNER_WIDTH_DP;
        float expDpH = BOTTOM_BANNER_HEIGHT_DP;
        activity.getResources().getDisplayMetrics();
        logI("banner: loadBannerExpressAd codeId=" + codeId
                + " sizePx=" + slotW + "x" + slotH
                + " expressDp=" + expDp + "x" + expDpH);
        logCurrAdId(codeId);
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(codeId)
                // 请求尺寸与固定 300×150dp 槽位一致
                .setImageAcceptedSize(slotW, slotH)
                .setExpressViewAcceptedSize(expDp, expDpH)
                .setMediationAdSlot(defaultMediationSlot())
                .build();

        adNative(activity).loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.w(TAG, "banner: onError code=" + code + " msg=" + msg);
                if (cb != null) {
                    cb.onLoadFail(code, msg);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result is reported as -103.
                if (ads == null || ads.isEmpty()) {
                    logI("banner: onNativeExpressAdLoad empty");
                    if (cb != null) {
                        cb.onLoadFail(-103, "empty banner list");
                    }
                    return;
                }
                logI("banner: onNativeExpressAdLoad count=" + ads.size());
                // Only the first express ad is used.
                TTNativeExpressAd ad = ads.get(0);
                // The listener is attached before render so that render and show events reach cb.
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if (cb != null) {
                            cb.onClick();
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        logI("banner: onAdShow");
                        logCurrAdId(codeId);
                        logMediationShowNetwork("banner", ad.getMediationManager());
                        if (cb != null) {
                            cb.onShown();
                        }
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.w(TAG, "banner: onRenderFail code=" + code + " msg=" + msg);
                        if (cb != null) {
                            cb.onRenderFail(msg);
                        }
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        logI("banner: onRenderSuccess size=" + width + "x" + height);
                        // 优先使用 getExpressAdView，为空时回退到回调参数
                        View adView = ad.getExpressAdView();
                        if (adView == null) {
                            adView = view;
                        }
                        if (adView == null) {
                            logI("banner: express view null after render");
                            if (cb != null) {
                                cb.onRenderFail("express view null after render");
                            }
                            return;
                        }
                        View finalAdView = adView;
                        // Attach and onBannerViewReady run on the main thread and only while the
                        // activity is alive; if the activity is gone, neither happens.
                        runOnMain(() -> {
                            if (activity.isFinishing() || activity.isDestroyed()) {
                                return;
                            }
                            logI("banner: express view attached to container");
                            attachBannerExpressView(activity, container, finalAdView, width, height);
                            if (cb != null) {
                                cb.onBannerViewReady();
                            }
                        });
                    }
                });
                // render leads to onRenderSuccess or onRenderFail on the listener above.
                ad.render();
            }
        });
    }

    /**
     * 激励视频：缓存完成且就绪后展示。
     * <p>服务端验证模式仅在 {@code onRewardArrived} 有效时发奖；客户端模式在播完、验证通过或观看达到
     * {@link #REWARD_CLIENT_MIN_WATCH_MS} 后通过 {@link RewardCallback#onReward(boolean,int,Bundle)} 发奖（只发一次）。
     */
    public static void loadRewardVideo(Activity activity, RewardCallback cb) {
        // Code id and SDK checks match the other loaders. The slot also carries the reward
        // settings from buildRewardAdSlot.
        if (!isSdkStarted()) {
            logI("reward: abort sdkNotStarted");
            if (cb != null) {
                cb.onLoadFail(-10, "sdk not started");
            }
            return;
        }
        String codeId = SysConfig.adRewardCodeId != null ? SysConfig.adRewardCodeId.trim() : "";
        if (TextUtils.isEmpty(codeId)) {
            logI("reward: abort adRewardCodeId 为空");
            if (cb != null) {
                cb.onLoadFail(-11, "adRewardCodeId empty");
            }
            return;
        }
        logI("reward: loadRewardVideoAd codeId=" + codeId
                + " serverVerify=" + SysConfig.adRewardServerVerifyEnabled);
        logCurrAdId(codeId);
        // Computed on every call, but it is put on the slot only in server-verify mode.
        String rewardUserId = rewardUserIdForServer(activity);
        // The mode is read once at load time, so a config change while the ad is playing cannot
        // mix the two grant rules.
        boolean serverVerify = SysConfig.adRewardServerVerifyEnabled;
        AdSlot slot = buildRewardAdSlot(codeId, rewardUserId);

        adNative(activity).loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.w(TAG, "reward: onError code=" + code + " msg=" + msg);
                if (cb != null) {
                    cb.onLoadFail(code, msg);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                logV("reward: onRewardVideoAdLoad");
            }

            @Override
            public void onRewardVideoCached() {
                logV("reward: onRewardVideoCached (no ad ref)");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                logI("reward: onRewardVideoCached ready=" + (ad != null));
                if (ad == null) {
                    if (cb != null) {
                        cb.onRenderFail("null reward ad");
                    }
                    return;
                }
                // Per-ad state shared by all the listener callbacks below. The one-element long
                // array lets those callbacks change the show time.
                final AtomicBoolean rewardGranted = new AtomicBoolean(false);
                final AtomicBoolean videoComplete = new AtomicBoolean(false);
                final AtomicBoolean videoSkipped = new AtomicBoolean(false);
                final AtomicBoolean adShown = new AtomicBoolean(false);
                final long[] adShownElapsedMs = new long[]{0L};
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        logI("reward: onAdShow");
                        adShown.set(true);
                        // Starts the watch clock that clientRewardWatchedMs and the 5 s rule
                        // measure from.
                        adShownElapsedMs[0] = SystemClock.elapsedRealtime();
                        logCurrAdId(codeId);
                        logMediationShowNetwork("reward", ad.getMediationManager());
                        if (cb != null) {
                            cb.onShown();
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if (cb != null) {
                            cb.onClick();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        // The watch time is computed for the log only; the grant decision below
                        // reads the raw show time again when it runs.
                        long watchedMs = clientRewardWatchedMs(adShownElapsedMs[0]);
                        logI("reward: onAdClose granted=" + rewardGranted.get()
                                + " completed=" + videoComplete.get()
                                + " skipped=" + videoSkipped.get()
                                + " shown=" + adShown.get()
                                + " watchedMs=" + watchedMs);
                        // Posting defers the decision behind anything already queued on the main
                        // thread, such as a reward dispatch posted by an earlier callback, so
                        // onReward comes before onClosed in that case.
                        MAIN.post(() -> {
                            // Client-mode fallback when the ad closes. For example, an ad shown 7
                            // s ago and not skipped grants with type 0 and a null bundle, then
                            // onClosed follows.
                            if (!serverVerify && !rewardGranted.get()
                                    && shouldGrantClientReward(false,
                                    adShown.get(), videoSkipped.get(), videoComplete.get(),
                                    adShownElapsedMs[0])) {
                                dispatchRewardOnce(rewardGranted, cb, 0, null, "onAdClose(client)");
                            }
                            if (cb != null) {
                                cb.onClosed();
                            }
                        });
                    }

                    @Override
                    public void onVideoComplete() {
                        logI("reward: onVideoComplete");
                        // Passing completed=true means any shown ad grants in client mode, whether
                        // or not it was skipped.
                        videoComplete.set(true);
                        if (!serverVerify && shouldGrantClientReward(false,
                                adShown.get(), videoSkipped.get(), true, adShownElapsedMs[0])) {
                            dispatchRewardOnce(rewardGranted, cb, 0, null, "onVideoComplete");
                        }
                    }

                    @Override
                    public void onVideoError() {
                        Log.w(TAG, "reward: onVideoError");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
                        logI("reward: onRewardVerify verify=" + rewardVerify
                                + " err=" + code + " msg=" + msg);
                        // In client mode the SDK's verify result is enough to grant; server mode
                        // ignores this callback.
                        if (!serverVerify && rewardVerify) {
                            dispatchRewardOnce(rewardGranted, cb, 0, null, "onRewardVerify");
                        }
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        logI("reward: onRewardArrived valid=" + isRewardValid + " type=" + rewardType);
                        logGroMoreServerRewardIfNeeded(isRewardValid, rewardType, extraInfo);
                        // Server mode grants only when onRewardArrived reports a valid reward, and
                        // it forwards the SDK bundle. Client mode treats isRewardValid as verified
                        // in the shared rule.
                        if (serverVerify) {
                            if (isRewardValid) {
                                dispatchRewardOnce(rewardGranted, cb, rewardType, extraInfo, "onRewardArrived(server)");
                            }
                        } else if (shouldGrantClientReward(isRewardValid, adShown.get(),
                                videoSkipped.get(), videoComplete.get(), adShownElapsedMs[0])) {
                            dispatchRewardOnce(rewardGranted, cb, rewardType, extraInfo, "onRewardArrived(client)");
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        // A skip counts only when the video is not complete and less than 5 s was
                        // watched. For example, a skip at 6 s leaves skipped false, so the close
                        // can still grant. If the show time was never set, watched time is 0 and
                        // the skip always counts.
                        long watchedMs = clientRewardWatchedMs(adShownElapsedMs[0]);
                        logI("reward: onSkippedVideo completed=" + videoComplete.get()
                                + " watchedMs=" + watchedMs);
                        if (!videoComplete.get() && watchedMs < REWARD_CLIENT_MIN_WATCH_MS) {
                            videoSkipped.set(true);
                        }
                    }
                });

                // An ad that is not ready is never shown and cb receives onRenderFail, so no
                // reward can be granted for it.
                if (ad.getMediationManager() != null && ad.getMediationManager().isReady()) {
                    logI("reward: showRewardVideoAd");
                    ad.showRewardVideoAd(activity);
                } else {
                    logI("reward: not ready");
                    if (cb != null) {
                        cb.onRenderFail("reward not ready");
                    }
                }
            }
        });
    }
}
