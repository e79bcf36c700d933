// Stand-in for the GroMore / Pangle ad SDK, which no package registry serves: a loaded banner
// (express) ad. render() reports a plain "广告" placeholder view as rendered, then as shown.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public final class TTNativeExpressAd {

    /** onAdShow 的 type 参数（替身不区分交互类型） */
    private static final int INTERACTION_TYPE = 0;

    private final Context context;
    private final AdSlot slot;
    private final MediationBaseManager manager = StandInAds.manager();
    private ExpressAdInteractionListener listener;
    private View expressAdView;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public MediationBaseManager getMediationManager() {
        return manager;
    }

    public View getExpressAdView() {
        if (expressAdView == null) {
            expressAdView = StandInAds.placeholder(context, 0);
        }
        return expressAdView;
    }

    /**
     * With a listener set, this stub always posts a render success with the slot's dp size, then a
     * show, on the placeholder view, and never posts onRenderFail or a click; the SDK renders a
     * real creative and can report a render failure.
     */
    public void render() {
        ExpressAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        StandInAds.post(() -> l.onRenderSuccess(getExpressAdView(),
                slot.expressWidthDp, slot.expressHeightDp));
        StandInAds.post(() -> l.onAdShow(getExpressAdView(), INTERACTION_TYPE));
    }
}
