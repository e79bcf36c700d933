/*
 * Collects the install ID, Android ID and OAID, and pushes them into ApiClient's static
 * request-header state together with their SHA-256 fingerprint. init first applies headers from
 * cached values, registers the OAID library, and then reads the OAID on a background thread. A
 * non-empty OAID is stored, and the headers are applied again on the main thread. refreshHeaders
 * can be called at any time to rebuild the headers from the stored OAID without waiting for a new
 * lookup.
 */
package com.minolia.mqd.device;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.net.ApiClient;

/**
 * 启动时读取安装 ID、Android ID 与 OAID，写入请求头及设备指纹。
 * 须调用 {@link com.github.gzuliyujiang.oaid.DeviceIdentifier#register(android.app.Application)}。
 */
public final class OaidBootstrap {

  private OaidBootstrap() {
  }

  public static void init(Application application) {
    // Applies the cached values first; the background lookup below later overwrites them.
    refreshHeaders(application.getApplicationContext());
    try {
      // Registration failures are swallowed, so the OAID fetch below then falls back to the cached
      // value.
      DeviceIdentifier.register(application);
    } catch (Throwable ignored) {
    }

    AppPreferences prefs = new AppPreferences(application);
    String deviceId = prefs.getOrCreateInstallId();
    String androidId = Settings.Secure.getString(application.getContentResolver(),
        Settings.Secure.ANDROID_ID);
    if (androidId == null) {
      androidId = "";
    }
    String cachedOaid = prefs.getStoredOaid();
    // Lambdas need effectively final locals, hence this copy of the reassigned androidId.
    String androidIdFinal = androidId;
    new Thread(() -> {
      String oaid = cachedOaid;
      try {
        String got = DeviceIdentifier.getOAID(application);
        if (!TextUtils.isEmpty(got)) {
          oaid = got.trim();
          // Only a non-empty, trimmed OAID replaces the cache; an empty or failing lookup keeps
          // the previous value.
          prefs.setStoredOaid(oaid);
        }
      } catch (Throwable ignored) {
      }
      String oaidFinal = oaid == null ? "" : oaid;
      // Posts to the main looper, so the header update happens on the main thread some time after
      // init has returned.
      new Handler(Looper.getMainLooper()).post(() -> applyHeaders(deviceId, androidIdFinal, oaidFinal));
    }, "oaid-load").start();
  }

  /**
   * 从缓存刷新 OAID / ANDROID_ID 请求头，避免请求带空 deviceId。
   */
  public static void refreshHeaders(Context context) {
    AppPreferences prefs = new AppPreferences(context);
    String deviceId = prefs.getOrCreateInstallId();
    String androidId = Settings.Secure.getString(context.getContentResolver(),
        Settings.Secure.ANDROID_ID);
    if (androidId == null) {
      androidId = "";
    }
    String oaid = prefs.getStoredOaid();
    applyHeaders(deviceId, androidId, oaid == null ? "" : oaid);
  }

  private static void applyHeaders(String deviceId, String androidId, String oaid) {
    String oid = oaid == null ? "" : oaid;
    // The IMEI argument is always empty here, so no X-IMEI header results from this path.
    ApiClient.setClientFingerprint(deviceId, androidId, oid, "");
    ApiClient.setDeviceFingerprintHex(DeviceFingerprint.sha256HexV1(deviceId, androidId, oid));
  }
}
