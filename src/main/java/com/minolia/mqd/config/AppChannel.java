/*
 * Resolves the app's distribution channel from the manifest meta-data entry named by META_KEY and
 * returns it either raw or reduced to a restricted character set. bind supplies the Application
 * and clears the cache. Before any bind, get logs and returns "default" without caching it. The
 * first get after a bind reads the manifest under the class lock and stores the result in
 * cachedRaw, and getForGroMore sanitizes whatever get returns.
 */
package com.minolia.mqd.config;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 与 {@code AndroidManifest} 中 {@code android:name="UMENG_CHANNEL"} 的 {@code meta-data} 对齐。
 * 只读清单。
 */
public final class AppChannel {

    private static final String TAG = "AppChannel";
    private static final String META_KEY = "UMENG_CHANNEL";
    /** Gromore 渠道名最大长度 */
    private static final int GRO_MORE_MAX_LEN = 64;

    private static volatile Application app;
    /**
     * Null means the manifest has not been read yet. A fallback "default" from a failed read is
     * cached too and stays until the next bind.
     */
    private static volatile String cachedRaw;

    private AppChannel() {}

    public static void bind(Application application) {
        app = application.getApplicationContext() instanceof Application
                ? (Application) application.getApplicationContext()
                : application;
        cachedRaw = null;
    }

    /**
     * 渠道标识。
     * <p>无绑定或读取失败时返回 {@code "default"}。</p>
     */
    @NonNull
    public static String get() {
        // This is the lock-free fast path. The re-check inside the synchronized block means
        // concurrent first calls read the manifest only once per bind.
        String c = cachedRaw;
        if (c != null) {
            return c;
        }
        Application a = app;
        if (a == null) {
            Log.w(TAG, "AppChannel not bound, fallback default");
            return "default";
        }
        synchronized (AppChannel.class) {
            if (cachedRaw != null) {
                return cachedRaw;
            }
            cachedRaw = readFromManifest(a);
            Log.i(TAG, "UMENG_CHANNEL from manifest=" + cachedRaw);
            return cachedRaw;
        }
    }

    /**
     * 面向 Gromore 的渠道名：
     * 仅保留 [a-zA-Z0-9_]（'-' 转为 '_'）、最长 {@value #GRO_MORE_MAX_LEN}、避免空串。
     */
    @NonNull
    public static String getForGroMore() {
        return sanitizeForGroMore(get());
    }

    private static String readFromManifest(Context ctx) {
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(
                    ctx.getPackageName(),
                    PackageManager.GET_META_DATA
            );
            if (ai.metaData == null) {
                return "default";
            }
            String v = ai.metaData.getString(META_KEY);
            // A purely numeric manifest value is stored as a number, so getString yields null. The
            // untyped get plus String.valueOf then turns it into text, e.g. 123 becomes "123".
            if (v == null) {
                Object o = ai.metaData.get(META_KEY);
                v = o == null ? null : String.valueOf(o);
            }
            if (v != null) {
                String t = v.trim();
                if (!t.isEmpty()) {
                    return t;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "read UMENG_CHANNEL failed: " + e.getMessage());
        }
        return "default";
    }

    @NonNull
    private static String sanitizeForGroMore(@Nullable String raw) {
        if (TextUtils.isEmpty(raw)) {
            return "default";
        }
        StringBuilder sb = new StringBuilder(Math.min(raw.length(), GRO_MORE_MAX_LEN));
        // Letters, digits and '_' are kept, '-' becomes '_' and everything else is dropped,
        // stopping once 64 characters are kept. For example, "my-chan.v2" gives "my_chanv2", while
        // input made only of unsupported characters ends empty and becomes "default".
        for (int i = 0; i < raw.length() && sb.length() < GRO_MORE_MAX_LEN; i++) {
            char ch = raw.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '_') {
                sb.append(ch);
            } else if (ch == '-') {
                sb.append('_');
            }
        }
        if (sb.length() == 0) {
            return "default";
        }
        return sb.toString();
    }
}
