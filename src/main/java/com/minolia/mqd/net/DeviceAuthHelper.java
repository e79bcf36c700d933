/*
 * Establishes a device session for ApiClient. It reuses a stored token, or else logs in by device
 * through auth/device_login, identified only by the headers, with up to three attempts. On success
 * the token, user ID and display ID go into AppPreferences and ApiClient and guest mode is turned
 * off. It then fetches user/me to fill the stored profile.
 */
package com.minolia.mqd.net;

import android.content.Context;
import android.text.TextUtils;

import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.device.OaidBootstrap;

import org.json.JSONObject;

/**
 * 静默设备登录：恢复 {@link AppPreferences} 内的 token。
 * <ul>
 *   <li>{@link #ensureDeviceSessionBlocking}：在<strong>后台线程</strong>调用。
 *       <strong>没有 token</strong> 时才请求 {@code auth/device_login}；<strong>已有 token</strong> 时直接使用。</li>
 *   <li>{@link #recordAppLaunchBlocking}：在<strong>后台线程</strong>调用。
 *       <strong>已有 token</strong> 时用 token POST {@code user/app_launch}；
 *       <strong>无 token</strong> 时走 {@link #ensureDeviceSessionBlocking}。</li>
 * </ul>
 */
public final class DeviceAuthHelper {
  private static final String TAG = "DeviceAuth";
  /**
   * Counts the first try too; with 800 ms between tries, a full failure adds 1.6 s of sleep on top
   * of the request time.
   */
  private static final int MAX_ATTEMPTS = 3;
  private static final long RETRY_DELAY_MS = 800L;

  private DeviceAuthHelper() {
  }

  /**
   * 冷启动上报。
   * <ul>
   *   <li>有 token：添加 Authorization，POST app_launch；</li>
   *   <li>无 token：{@link #ensureDeviceSessionBlocking}（含 OAID）。</li>
   * </ul>
   *
   * @return 有 token 时业务码为 0 或请求异常返回 true；无 token 时返回设备登录结果。
   */
  public static boolean recordAppLaunchBlocking(Context context) {
    ApiClient.refreshBaseUrl(context);
    AppPreferences prefs = new AppPreferences(context);
    // Base URL and headers are refreshed first, so app_launch uses the current preferences and
    // cached OAID.
    OaidBootstrap.refreshHeaders(context);
    String token = prefs.getToken();
    if (!TextUtils.isEmpty(token)) {
      prefs.setGuestMode(false);
      ApiClient.setGuestMode(false);
      ApiClient.setAuthToken(token);
      try {
        JSONObject res = ApiClient.postJson("user/app_launch", new JSONObject());
        // A missing code reads as -1 and counts as failure.
        return res.optInt("code", -1) == 0;
      } catch (Exception e) {
        logWarn("app_launch failed, keep local token", e);
        // The token stays applied in ApiClient either way; only the return value differs from the
        // non-zero-code case.
        return true;
      }
    }
    return ensureDeviceSessionBlocking(context);
  }

  /**
   * @return 成功则铺好 ApiClient token 且 guestMode 为 false
   */
  public static boolean ensureDeviceSessionBlocking(Context context) {
    ApiClient.refreshBaseUrl(context);
    AppPreferences prefs = new AppPreferences(context);

    String existing = prefs.getToken();
    // An existing token returns without contacting the server, so its validity is not checked
    // here.
    if (!TextUtils.isEmpty(existing)) {
      prefs.setGuestMode(false);
      ApiClient.setGuestMode(false);
      ApiClient.setAuthToken(existing);
      return true;
    }

    for (int i = 1; i <= MAX_ATTEMPTS; i++) {
      // Re-read on each attempt, so an OAID that the background lookup stored between attempts
      // gets sent.
      OaidBootstrap.refreshHeaders(context);
      if (tryDeviceLoginOnce(context, prefs)) {
        return true;
      }
      // No sleep after the last attempt.
      if (i < MAX_ATTEMPTS) {
        try {
          Thread.sleep(RETRY_DELAY_MS);
        } catch (InterruptedException ie) {
          // Restores the interrupt flag and abandons the remaining attempts.
          Thread.currentThread().interrupt();
          return false;
        }
      }
    }
    return false;
  }

  private static boolean tryDeviceLoginOnce(Context context, AppPreferences prefs) {
    try {
      // postJsonWithHttp lets a non-JSON reply be logged with its status and raw text instead of
      // throwing. The body is empty because identity travels in the headers.
      ApiClient.PostResult pr = ApiClient.postJsonWithHttp(
          "auth/device_login",
          new JSONObject()
      );
      JSONObject res = pr.json;
      if (res == null) {
        logWarn("device_login invalid json http=" + pr.httpStatus + " raw=" + truncate(pr.raw), null);
        return false;
      }
      int code = res.optInt("code", -1);
      if (code != 0) {
        logWarn("device_login code=" + code + " msg=" + res.optString("msg"), null);
        return false;
      }
      JSONObject data = res.optJSONObject("data");
      if (data == null) {
        logWarn("device_login empty data", null);
        return false;
      }
      String sessionToken = data.optString("token");
      if (TextUtils.isEmpty(sessionToken)) {
        logWarn("device_login empty token", null);
        return false;
      }
      // Reached only after the code, data and token checks have all passed; every earlier failure
      // returns false, which lets the loop retry.
      prefs.setGuestMode(false);
      prefs.setToken(sessionToken);
      // A missing user_id stores 0.
      long uid = data.optLong("user_id");
      prefs.setUserId(uid);
      String deviceDisplay = data.optString("device_display");
      if (!deviceDisplay.isEmpty()) {
        prefs.setDeviceDisplayId(deviceDisplay);
      }
      ApiClient.setGuestMode(false);
      ApiClient.setAuthToken(sessionToken);

      // A failing profile fetch does not undo the login; true is still returned.
      try {
        JSONObject me = ApiClient.get("user/me");
        int meCode = me.optInt("code", -1);
        if (meCode == 0) {
          UserProfileHelper.applyMe(me.optJSONObject("data"), prefs);
        }
      } catch (Exception e) {
        logWarn("user/me after device_login failed", e);
      }
      return true;
    } catch (Exception e) {
      logWarn("device_login exception", e);
      return false;
    }
  }

  private static String truncate(String raw) {
    if (raw == null) {
      return "";
    }
    // For example, a 500-character body becomes its first 200 characters plus an ellipsis.
    return raw.length() > 200 ? raw.substring(0, 200) + "…" : raw;
  }

  /** 警告日志：当前不输出。 */
  private static void logWarn(String message, Throwable e) {
  }
}
