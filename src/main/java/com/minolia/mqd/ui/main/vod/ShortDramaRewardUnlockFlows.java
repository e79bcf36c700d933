/*
 * Runs rewarded-ad unlock sequences for short dramas on top of ChapterRewardUnlockFlows and
 * records each success in AppPreferences before notifying the caller. A multi-episode unlock plays
 * one ad and marks that episode unlocked for today. A single-episode unlock chains ads, each
 * success callback starting the next. It marks the drama's daily pass only after
 * SINGLE_SERIES_REWARD_AD_COUNT ads have finished. A failure at any step goes straight to onFailed
 * and nothing is recorded.
 */
package com.minolia.mqd.ui.main.vod;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.ui.detail.ChapterRewardUnlockFlows;

public final class ShortDramaRewardUnlockFlows {

    private ShortDramaRewardUnlockFlows() {
    }

    public interface Listener {
        void onUnlocked();

        void onFailed(String message);
    }

    /** 多集：看一次广告解锁当前集 */
    public static void startMultiEpisodeUnlock(
            @NonNull Activity activity,
            long dramaId,
            int episodeNo,
            @NonNull Listener listener) {
        if (dramaId <= 0 || episodeNo <= 0) {
            // Invalid ids fail at once, and no ad is started.
            listener.onFailed("invalid");
            return;
        }
        ChapterRewardUnlockFlows.start(activity, new ChapterRewardUnlockFlows.Listener() {
            @Override
            public void onUnlocked() {
                // The unlock is stored before the caller is told, so a re-check inside onUnlocked
                // already sees it.
                new AppPreferences(activity).markShortDramaRewardUnlockedToday(dramaId, episodeNo);
                listener.onUnlocked();
            }

            @Override
            public void onFailed(String message) {
                listener.onFailed(message);
            }
        });
    }

    /** 单集剧：连续看 {@link ShortDramaEpisodeAccess#SINGLE_SERIES_REWARD_AD_COUNT} 次激励广告，全部完成后本剧今日连看免费 */
    public static void startSingleSeriesUnlock(
            @NonNull Activity activity,
            long dramaId,
            @NonNull Listener listener) {
        if (dramaId <= 0) {
            listener.onFailed("invalid");
            return;
        }
        playNextSingleSeriesReward(activity, dramaId, 0, listener);
    }

    /**
     * index is the number of ads finished so far. With a count of 3, indices 0, 1 and 2 each play
     * an ad, and index 3 stores the pass.
     */
    private static void playNextSingleSeriesReward(
            @NonNull Activity activity,
            long dramaId,
            int index,
            @NonNull Listener listener) {
        if (index >= ShortDramaEpisodeAccess.SINGLE_SERIES_REWARD_AD_COUNT) {
            new AppPreferences(activity).markShortDramaDailyPlaybackUnlockedToday(dramaId);
            listener.onUnlocked();
            return;
        }
        ChapterRewardUnlockFlows.start(activity, new ChapterRewardUnlockFlows.Listener() {
            @Override
            public void onUnlocked() {
                playNextSingleSeriesReward(activity, dramaId, index + 1, listener);
            }

            @Override
            public void onFailed(String message) {
                // A failure part-way drops the progress; a new startSingleSeriesUnlock call begins
                // again at index 0.
                listener.onFailed(message);
            }
        });
    }
}
