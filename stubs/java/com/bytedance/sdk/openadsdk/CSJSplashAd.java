// Stand-in for the GroMore / Pangle ad SDK, which no package registry serves: a loaded splash ad.
// showSplashView puts a plain "广告" placeholder into the container, reports the show and closes
// itself after SHOW_MS.
package com.bytedance.sdk.openadsdk;

import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public final class CSJSplashAd {

    /** 占位开屏的展示时长 */
    private static final long SHOW_MS = 1500L;
    /** closeType：倒计时结束 */
    private static final int CLOSE_TYPE_COUNTDOWN = 1;

    private final MediationBaseManager manager = StandInAds.manager();
    private SplashAdListener listener;
    private boolean closed;

    CSJSplashAd() {
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public MediationBaseManager getMediationManager() {
        return manager;
    }

    public void showSplashView(ViewGroup container) {
        container.addView(StandInAds.placeholder(container.getContext(), 0),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onSplashAdShow(this);
        }
        StandInAds.postDelayed(() -> {
            if (closed) {
                return;
            }
            closed = true;
            if (listener != null) {
                listener.onSplashAdClose(this, CLOSE_TYPE_COUNTDOWN);
            }
        }, SHOW_MS);
    }
}
