// Stand-in for the GroMore / Pangle ad SDK, which no package registry serves: SDK entry point of
// an always-filled stand-in ad network (no network access, no real ad UI). init does nothing and
// start reports success at once.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private TTAdSdk() {
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config) {
    }

    public static void start(Callback callback) {
        callback.success();
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
