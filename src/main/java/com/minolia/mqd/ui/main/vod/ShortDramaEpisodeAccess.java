/*
 * Decides whether a short-drama episode may start, must show the unlock dialog, shows as locked in
 * the episode list, or carries the unlocked badge. It draws on VIP state in AppPreferences, the
 * free-episode count from SysConfig, a per-drama daily pass for single-episode dramas, and
 * per-episode ad unlocks for multi-episode dramas. Every gate method except
 * shouldShowUnlockedBadge checks VIP first. Each one then splits on whether the drama has exactly
 * one episode, then on whether the episode is inside the free range, and only then reads the
 * ad-unlock flags. applyVipFlagsToPlayEpisodes writes the same rules onto the player's episode
 * items.
 */
package com.minolia.mqd.ui.main.vod;

import android.content.Context;

import androidx.annotation.Nullable;

import com.minolia.mqd.config.SysConfig;
import com.minolia.mqd.data.prefs.AppPreferences;

/**
 * 已登录 + 免费集数 + VIP + 单集看广告免费 + 单剧连看包日 = 可播；否则弹窗。
 */
public final class ShortDramaEpisodeAccess {

    /** 单集剧包日连看需观看的激励广告次数 */
    public static final int SINGLE_SERIES_REWARD_AD_COUNT = 3;

    private ShortDramaEpisodeAccess() {
    }

    /** 本地是否持有登录凭证 */
    public static boolean hasAuthToken(@Nullable Context context) {
        // Without a context no token can be read, so the user counts as logged out.
        if (context == null) {
            return false;
        }
        return !new AppPreferences(context).getToken().isEmpty();
    }

    /** VIP 全免费 */
    public static boolean hasVipPlaybackAccess(@Nullable AppPreferences prefs, boolean episodeVip) {
        if (prefs == null) {
            // Without prefs the account's VIP state cannot be read, so only the episode flag
            // passed in can grant access.
            return episodeVip;
        }
        return episodeVip || prefs.isVipVodActive() || prefs.isVip();
    }

    public static int freeEpisodeCount(boolean loggedIn) {
        // The floor of one keeps at least the first episode free even if the config value is 0 or
        // negative; for example, guestDramaChapters = 0 gives 1.
        return Math.max(1, loggedIn ? SysConfig.userDramaChapters : SysConfig.guestDramaChapters);
    }

    public static boolean isSingleEpisodeSeries(int episodeCount) {
        return episodeCount == 1;
    }

    /** 多集剧集中，前 N 集是否为免费集 */
    public static boolean isFreeEpisodeInMultiSeries(int episodeNo, int episodeCount, boolean loggedIn) {
        // Single-episode dramas never use the free range, and episode numbers of 0 or less are
        // never free.
        if (episodeCount <= 1 || episodeNo <= 0) {
            return false;
        }
        return episodeNo <= freeEpisodeCount(loggedIn);
    }

    /** 在 VIP 与看广告未叠加前，是否因剧集规则需要解锁 */
    public static boolean isBaseVipEpisode(int episodeNo, int episodeCount, boolean loggedIn) {
        // A single-episode drama is always paid at the base level. Otherwise, with a free count of
        // 3, episode 3 of 10 is free and episode 4 is paid.
        if (episodeCount <= 1) {
            return true;
        }
        return episodeNo > freeEpisodeCount(loggedIn);
    }

    /** 单集剧：今日是否已开通「看广告包日连看」 */
    public static boolean isDailyFullSeriesUnlockedToday(@Nullable AppPreferences prefs, long dramaId) {
        // An id of 0 or less is never unlocked, and prefs are not read in that case.
        return dramaId > 0 && prefs != null && prefs.isShortDramaDailyPlaybackUnlockedToday(dramaId);
    }

    /**
     * 多集剧：该集是否已看广告解锁（今日有效）。
     */
    public static boolean isEpisodeRewardUnlockedToday(@Nullable AppPreferences prefs, long dramaId, int episodeNo) {
        return dramaId > 0 && episodeNo > 0 && prefs != null
                && prefs.isShortDramaRewardUnlockedToday(dramaId, episodeNo);
    }

    /**
     * 不弹解锁窗即可起播：VIP、未收费集、单集包日今日已开通、或多集当前集已看广告解锁。
     */
    public static boolean canStartPlaybackWithoutUnlockDialog(
            @Nullable AppPreferences prefs,
            long dramaId,
            int episodeNo,
            boolean hasSelectedEpisode,
            int episodeCount,
            boolean episodeVip,
            boolean loggedIn) {
        // The order is VIP, then the single-episode daily pass, then selection, then the free
        // range, and last the per-episode ad unlock for that day.
        if (hasVipPlaybackAccess(prefs, episodeVip)) {
            return true;
        }
        if (isSingleEpisodeSeries(episodeCount)) {
            return isDailyFullSeriesUnlockedToday(prefs, dramaId);
        }
        // In a multi-episode drama with no episode selected yet, playback may start without the
        // dialog.
        if (!hasSelectedEpisode) {
            return true;
        }
        if (!isFreeEpisodeInMultiSeries(episodeNo, episodeCount, loggedIn)) {
            return isEpisodeRewardUnlockedToday(prefs, dramaId, episodeNo);
        }
        return true;
    }

    /**
     * 起播前是否必须先弹解锁窗：仅多集剧「当前选中集」收费且今日未看广告解锁时为 true。
     */
    public static boolean shouldShowUnlockDialogBeforePlay(
            @Nullable AppPreferences prefs,
            long dramaId,
            int episodeNo,
            boolean hasSelectedEpisode,
            int episodeCount,
            boolean episodeVip,
            boolean loggedIn) {
        // Unlike canStartPlaybackWithoutUnlockDialog, a single-episode drama returns false here
        // whether or not its daily pass is active. Both methods can therefore be false for it at
        // the same time.
        if (hasVipPlaybackAccess(prefs, episodeVip)) {
            return false;
        }
        if (isSingleEpisodeSeries(episodeCount)) {
            return false;
        }
        if (!hasSelectedEpisode) {
            return false;
        }
        if (!isFreeEpisodeInMultiSeries(episodeNo, episodeCount, loggedIn)) {
            return !isEpisodeRewardUnlockedToday(prefs, dramaId, episodeNo);
        }
        return false;
    }

    /**
     * No selection flag is taken, so every paid episode of a multi-episode drama that has not been
     * ad-unlocked today shows as locked.
     */
    public static boolean isChapterLockedInDirectory(
            @Nullable AppPreferences prefs,
            long dramaId,
            int episodeNo,
            int episodeCount,
            boolean episodeVip,
            boolean loggedIn) {
        if (hasVipPlaybackAccess(prefs, episodeVip)) {
            return false;
        }
        if (isSingleEpisodeSeries(episodeCount)) {
            return !isDailyFullSeriesUnlockedToday(prefs, dramaId);
        }
        if (isFreeEpisodeInMultiSeries(episodeNo, episodeCount, loggedIn)) {
            return false;
        }
        return !isEpisodeRewardUnlockedToday(prefs, dramaId, episodeNo);
    }

    /**
     * 选集角标「已免费」：单集剧需包日生效；多集剧仅收费集已看广告解锁时显示。
     */
    public static boolean shouldShowUnlockedBadge(
            @Nullable AppPreferences prefs,
            long dramaId,
            int episodeNo,
            int episodeCount,
            boolean loggedIn) {
        // VIP is not checked here, so the badge appears only for a daily pass or an ad unlock,
        // never for VIP alone or for free-range episodes.
        if (isSingleEpisodeSeries(episodeCount)) {
            return isDailyFullSeriesUnlockedToday(prefs, dramaId);
        }
        if (isFreeEpisodeInMultiSeries(episodeNo, episodeCount, loggedIn)) {
            return false;
        }
        return isEpisodeRewardUnlockedToday(prefs, dramaId, episodeNo);
    }

    /** 单集包日已生效 → 全集免费展示；多集 → 今日已看广告解锁的收费集 vip=false、角标免费 */
    public static void applyVipFlagsToPlayEpisodes(
            @Nullable AppPreferences prefs,
            long dramaId,
            boolean loggedIn,
            Iterable<VodPlayActivity.EpisodeItem> items) {
        if (items == null) {
            return;
        }
        // Iterable has no size, so the items are counted in a first pass. They are walked again
        // below, so the iterable must yield the same elements each time.
        int count = 0;
        for (VodPlayActivity.EpisodeItem ignored : items) {
            count++;
        }
        if (count == 0) {
            return;
        }
        for (VodPlayActivity.EpisodeItem ep : items) {
            // Both flags are reset first so a badge from an earlier call cannot linger. For
            // example, with 10 items and a free count of 2, episodes 1–2 get vip=false and 3–10
            // get vip=true.
            ep.vip = isBaseVipEpisode(ep.no, count, loggedIn);
            ep.adDayUnlockedShowBadge = false;
        }
        // With no prefs or no valid drama id, only the base flags set above remain.
        if (prefs == null || dramaId <= 0) {
            return;
        }
        if (isSingleEpisodeSeries(count)) {
            if (isDailyFullSeriesUnlockedToday(prefs, dramaId)) {
                for (VodPlayActivity.EpisodeItem ep : items) {
                    ep.adDayUnlockedShowBadge = true;
                    ep.vip = false;
                }
            }
            return;
        }
        // 多集：收费集若今日已看广告解锁 → 免费；其余集继续受 isBaseVipEpisode 约束
        for (VodPlayActivity.EpisodeItem ep : items) {
            // Free episodes already have vip=false; they are skipped so they never get the badge.
            if (!ep.vip) {
                continue;
            }
            if (isEpisodeRewardUnlockedToday(prefs, dramaId, ep.no)) {
                ep.adDayUnlockedShowBadge = true;
                ep.vip = false;
            }
        }
    }
}
