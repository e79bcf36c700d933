// Stand-in for the GroMore / Pangle ad SDK, which no package registry serves: render callbacks
// of an express (SDK-rendered) feed ad.
package com.bytedance.sdk.openadsdk.mediation.ad;

import android.view.View;

public interface MediationExpressRenderListener {

    void onRenderSuccess(View adView, float width, float height, boolean isExpress);

    void onRenderFail(View adView, String msg, int code);

    void onAdShow();

    void onAdClick();
}
