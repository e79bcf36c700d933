// Stand-in for the GroMore / Pangle ad SDK, which no package registry serves: a loaded reward
// video ad. Showing it plays nothing: it reports show, video complete, a verified reward (with
// the name and amount of the request) and close, so the ad counts as fully watched.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.UUID;

public final class TTRewardVideoAd {

    private final AdSlot slot;
    private final MediationBaseManager manager = StandInAds.manager();
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public MediationBaseManager getMediationManager() {
        return manager;
    }

    public void showRewardVideoAd(Activity activity) {
        RewardAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        MediationAdSlot m = slot.mediationAdSlot;
        int amount = m != null ? m.getRewardAmount() : 0;
        String name = m != null ? m.getRewardName() : "";
        Bundle extra = new Bundle();
        extra.putBoolean("isGroMoreServerSideVerify", false);
        extra.putInt("reason", 0);
        extra.putInt("errorCode", 0);
        extra.putString("errorMsg", "");
        extra.putString("gromoreExtra", "");
        extra.putString("transId", UUID.randomUUID().toString().replace("-", ""));
        StandInAds.post(l::onAdShow);
        StandInAds.post(l::onVideoComplete);
        StandInAds.post(() -> l.onRewardVerify(true, amount, name, 0, ""));
        StandInAds.post(() -> l.onRewardArrived(true, 0, extra));
        StandInAds.post(l::onAdClose);
    }
}
