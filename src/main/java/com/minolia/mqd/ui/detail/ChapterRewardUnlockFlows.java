/*
 * Shows a rewarded video and tells a Listener whether the user earned a chapter unlock. start
 * loads the ad through the ad helper. Load and render failures are reported at once, and a valid
 * reward reports onUnlocked. Closing the ad starts a four-second grace timer on the main thread
 * that reports need_complete unless a reward has already arrived. Load, render and reward results
 * are posted to the activity's UI thread and are dropped once the activity is finishing.
 */
package com.minolia.mqd.ui.detail;

import android.app.Activity;
import android.os.Bundle;

import com.minolia.mqd.ads.GroMoreAds;

public final class ChapterRewardUnlockFlows {

    public interface Listener {
        void onUnlocked();

        void onFailed(String reason);
    }

    private static final int REWARD_CLOSE_GRACE_MS = 4000;

    private ChapterRewardUnlockFlows() {
    }

    private static final android.os.Handler MAIN =
            new android.os.Handler(android.os.Looper.getMainLooper());

    public static boolean supportsRewardChapterUnlock(String workType) {
        return "manga".equals(workType) || "novel".equals(workType);
    }

    public static void start(Activity activity, Listener listener) {
        // A finishing or destroyed activity gets no callback at all, so the listener may never
        // hear back.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!GroMoreAds.isSdkStarted()) {
            listener.onFailed("sdk_not_ready");
            return;
        }
        // The ad callbacks share granted and the one-slot closeCheck array. granted records a
        // valid reward, and closeCheck holds the pending grace check so that either callback can
        // cancel or replace it.
        java.util.concurrent.atomic.AtomicBoolean granted = new java.util.concurrent.atomic.AtomicBoolean(false);
        Runnable[] closeCheck = new Runnable[1];
        GroMoreAds.loadRewardVideo(activity, new GroMoreAds.RewardCallback() {
            @Override
            public void onLoadFail(int code, String message) {
                runOnUi(activity, () -> listener.onFailed("load_fail"));
            }

            @Override
            public void onRenderFail(String message) {
                runOnUi(activity, () -> listener.onFailed("render_fail"));
            }

            @Override
            public void onShown() {
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onReward(boolean rewardValid, int rewardAmount, Bundle extras) {
                // An invalid reward is only logged. It neither unlocks nor cancels the grace
                // check, so closing the ad still ends in need_complete.
                if (!rewardValid) {
                    logGrantSkipped("rewardValid=false");
                    return;
                }
                granted.set(true);
                if (closeCheck[0] != null) {
                    MAIN.removeCallbacks(closeCheck[0]);
                    closeCheck[0] = null;
                }
                runOnUi(activity, listener::onUnlocked);
            }

            @Override
            public void onClosed() {
                // Any earlier pending check is removed first, so repeated close events leave only
                // one timer.
                runOnUi(activity, () -> {
                    if (closeCheck[0] != null) {
                        MAIN.removeCallbacks(closeCheck[0]);
                    }
                    closeCheck[0] = () -> {
                        if (!granted.get()) {
                            listener.onFailed("need_complete");
                        }
                    };
                    MAIN.postDelayed(closeCheck[0], REWARD_CLOSE_GRACE_MS);
                });
            }
        });
    }

    private static void runOnUi(Activity activity, Runnable action) {
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(action);
    }

    private static void logGrantSkipped(String reason) {
        android.util.Log.w("ChapterRewardUnlock", "grant skipped: " + reason);
    }
}
