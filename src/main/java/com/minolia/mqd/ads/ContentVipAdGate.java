/*
 * Decides whether a content action runs at once or only after an interstitial video ad. Each run
 * method checks the VIP flag for its content type, then either calls the Runnable directly on the
 * calling thread or passes it to GroMoreAds, which controls when it runs. The has* checks open a
 * new AppPreferences on every call, so they reflect the flag at that moment with no caching.
 * findActivity lets callers holding only a Context reach the Activity these methods need.
 */
package com.minolia.mqd.ads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.Nullable;

import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.ui.main.vod.ShortDramaEpisodeAccess;

/**
 * 内容页广告门控：漫画 / 小说 / 短剧各自的 VIP 生效时直接执行，否则先播全屏或半屏视频广告再执行。
 * <p>VIP 标记取自 {@link AppPreferences}：漫画 {@code isVipComicActive}，小说 {@code isVipBookActive}，
 * 短剧与 {@link ShortDramaEpisodeAccess#hasVipPlaybackAccess} 同一规则。
 */
public final class ContentVipAdGate {

    private ContentVipAdGate() {
    }

    /** 沿 {@link ContextWrapper#getBaseContext()} 向内找 Activity；找不到返回 null */
    @Nullable
    public static Activity findActivity(@Nullable Context context) {
        Context c = context;
        while (c != null) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            // A Context that is neither an Activity nor a wrapper has no base to unwrap, so the
            // search ends here; for example, a ContextThemeWrapper around an Activity returns that
            // Activity on the second pass.
            if (!(c instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) c).getBaseContext();
            // Without this check, a wrapper whose base is itself would loop forever.
            if (base == c) {
                return null;
            }
            c = base;
        }
        return null;
    }

    /** 漫画 VIP 是否生效 */
    public static boolean hasMangaVip(Context context) {
        return new AppPreferences(context).isVipComicActive();
    }

    /** 小说 VIP 是否生效 */
    public static boolean hasNovelVip(Context context) {
        return new AppPreferences(context).isVipBookActive();
    }

    /** 短剧 VIP：本地短剧 VIP、通用 VIP 或服务端下发的 VIP 权限任一成立 */
    public static boolean hasShortDramaVip(Context context, boolean serverVipAccess) {
        return ShortDramaEpisodeAccess.hasVipPlaybackAccess(new AppPreferences(context), serverVipAccess);
    }

    /**
     * 阅读页底部横幅：小说 / 漫画未开通对应 VIP 时展示；其它类型不走内容广告，不展示。
     */
    public static boolean shouldShowReaderBottomBanner(Context context, @Nullable String workType) {
        // Because the comparison starts from the literal, a null workType falls through both
        // checks and returns false, with no exception.
        if ("novel".equals(workType)) {
            return !hasNovelVip(context);
        }
        if ("manga".equals(workType)) {
            return !hasMangaVip(context);
        }
        return false;
    }

    /** 漫画 VIP 直接执行，否则全屏视频广告结束后执行 */
    public static void runAfterFullScreenUnlessMangaVip(Activity activity, Runnable then) {
        // The VIP check comes before any ad call, so for a VIP user the Runnable runs
        // synchronously inside this call; otherwise its timing is left to GroMoreAds.
        if (hasMangaVip(activity)) {
            then.run();
            return;
        }
        GroMoreAds.runAfterFullScreenInterstitialOrNow(activity, then);
    }

    /** 小说 VIP 直接执行，否则全屏视频广告结束后执行 */
    public static void runAfterFullScreenUnlessNovelVip(Activity activity, Runnable then) {
        if (hasNovelVip(activity)) {
            then.run();
            return;
        }
        GroMoreAds.runAfterFullScreenInterstitialOrNow(activity, then);
    }

    /** 漫画 VIP 直接执行，否则半屏视频广告结束后执行 */
    public static void runAfterHalfScreenUnlessMangaVip(Activity activity, Runnable then) {
        if (hasMangaVip(activity)) {
            then.run();
            return;
        }
        GroMoreAds.runAfterHalfScreenInterstitialOrNow(activity, then);
    }

    /** 小说 VIP 直接执行，否则半屏视频广告结束后执行 */
    public static void runAfterHalfScreenUnlessNovelVip(Activity activity, Runnable then) {
        if (hasNovelVip(activity)) {
            then.run();
            return;
        }
        GroMoreAds.runAfterHalfScreenInterstitialOrNow(activity, then);
    }

    /** 短剧 VIP（含服务端 VIP 权限）直接执行，否则全屏视频广告结束后执行 */
    public static void runAfterFullScreenUnlessShortDramaVip(Activity activity, boolean serverVipAccess, Runnable then) {
        if (hasShortDramaVip(activity, serverVipAccess)) {
            then.run();
            return;
        }
        GroMoreAds.runAfterFullScreenInterstitialOrNow(activity, then);
    }
}
