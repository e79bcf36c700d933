// Stand-in for the GroMore / Pangle ad SDK, which no package registry serves: a loaded feed ad.
// It is an express ad: render() reports a plain "广告" placeholder view as rendered and shown.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

import java.util.List;

public final class TTFeedAd implements TTNativeAd {

    /** 占位信息流的最小高度 */
    private static final int MIN_HEIGHT_DP = 80;

    private final Context context;
    private final AdSlot slot;
    private final MediationNativeManager manager = StandInAds.manager();
    private MediationExpressRenderListener expressRenderListener;
    private View adView;

    TTFeedAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public MediationNativeManager getMediationManager() {
        return manager;
    }

    public void setExpressRenderListener(MediationExpressRenderListener listener) {
        this.expressRenderListener = listener;
    }

    public View getAdView() {
        if (adView == null) {
            adView = StandInAds.placeholder(context, MIN_HEIGHT_DP);
        }
        return adView;
    }

    public void render() {
        MediationExpressRenderListener l = expressRenderListener;
        if (l == null) {
            return;
        }
        // The requested express size is reported as the rendered size, and onAdShow fires right
        // after render instead of when the view is actually on screen as in the real SDK.
        StandInAds.post(() -> l.onRenderSuccess(getAdView(),
                slot.expressWidthDp, slot.expressHeightDp, true));
        StandInAds.post(l::onAdShow);
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews,
                                           List<View> creativeViews, AdInteractionListener listener) {
        if (listener != null) {
            StandInAds.post(() -> listener.onAdShow(this));
        }
    }
}
