// Stand-in for the GroMore / Pangle ad SDK, which no package registry serves: the ad manager
// returned by TTAdSdk.getAdManager(), which only creates ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
