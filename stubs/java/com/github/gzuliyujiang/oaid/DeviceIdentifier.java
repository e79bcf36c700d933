// Stand-in for the Android_CN_OAID library (gzu-liyujiang), which no package registry serves:
// a device without any OAID provider. register does nothing and getOAID returns "", so callers
// fall back to their other device ids.
package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;

public final class DeviceIdentifier {

    private DeviceIdentifier() {
    }

    public static void register(Application application) {
    }

    public static String getOAID(Context context) {
        return "";
    }
}
