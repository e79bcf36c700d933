/*
 * Static HTTP client for the app's JSON API that keeps process-wide state in volatile fields: base
 * URL, bearer token, device identifier headers and an optional risk-block callback. Each GET or
 * POST appends build_type and channel query parameters, attaches the stored headers through
 * applyAuth, and uses 15-second timeouts. It reads the whole body as UTF-8 and, on HTTP 403 with a
 * JSON body, passes its msg to the risk-block handler. postJsonWithHttp returns status, raw text
 * and parsed JSON or null, while postJson and get throw when the body is not JSON.
 */
package com.minolia.mqd.net;

import android.content.Context;
import android.util.Log;

import com.minolia.mqd.config.AppChannel;
import com.minolia.mqd.config.SysConfig;
import com.minolia.mqd.data.prefs.AppPreferences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {
  private static final String TAG = "ApiClient";
  /**
   * Response bodies longer than this many characters are cut in debug logs and marked as
   * truncated.
   */
  private static final int LOG_BODY_MAX_CHARS = 1200;

  /**
   * Called on whichever thread performed the request, with the server's msg or a default text.
   */
  public interface RiskBlockUiHandler {
    void onRiskBlocked(String message);
  }

  /** POST 原始结果：业务 JSON 可能为 null（非法 JSON）。 */
  public static final class PostResult {
    public final int httpStatus;
    public final JSONObject json;
    /**
     * Full body as read, with line breaks removed; never null.
     */
    public final String raw;

    PostResult(int httpStatus, JSONObject json, String raw) {
      this.httpStatus = httpStatus;
      this.json = json;
      this.raw = raw == null ? "" : raw;
    }
  }

  /**
   * Empty means no Authorization header is sent; values are read at request time, so a change
   * applies to the next request.
   */
  private static volatile String authToken = "";
  private static volatile String clientDeviceId = "";
  private static volatile String clientAndroidId = "";
  private static volatile String clientOaid = "";
  private static volatile String clientImei = "";
  private static volatile String clientDeviceFingerprintHex = "";
  /** 是否为访客模式；仅在调试日志中输出。 */
  private static volatile boolean guestMode;
  /** 默认地址；{@link #refreshBaseUrl(Context)} 会以偏好中的有效地址覆盖。 */
  private static volatile String baseUrl = "http://api.web.example/api/";
  private static volatile RiskBlockUiHandler riskBlockUiHandler;

  public static void setRiskBlockUiHandler(RiskBlockUiHandler handler) {
    riskBlockUiHandler = handler;
  }

  private ApiClient() {}

  public static void setAuthToken(String token) {
    authToken = token == null ? "" : token;
  }

  public static void setGuestMode(boolean isGuest) {
    guestMode = isGuest;
  }

  public static void setClientFingerprint(String deviceId, String androidId, String oaid, String imei) {
    // Each value is trimmed; an empty result suppresses the matching header in applyAuth.
    clientDeviceId = deviceId == null ? "" : deviceId.trim();
    clientAndroidId = androidId == null ? "" : androidId.trim();
    clientOaid = oaid == null ? "" : oaid.trim();
    clientImei = imei == null ? "" : imei.trim();
  }

  /** {@link com.minolia.mqd.device.DeviceFingerprint#sha256HexV1(String, String, String)}，与请求头 X-Device-Fingerprint 一致。 */
  public static void setDeviceFingerprintHex(String hex) {
    // Normalized to trimmed lowercase so it matches the output of DeviceFingerprint.sha256HexV1.
    clientDeviceFingerprintHex = hex == null ? "" : hex.trim().toLowerCase();
  }

  public static void refreshBaseUrl(Context context) {
    AppPreferences prefs = new AppPreferences(context);
    // Paths such as "user/me" are appended directly to this value, so the base is expected to end
    // with a slash, as the default does.
    baseUrl = prefs.getEffectiveApiBaseUrl();
  }

  private static String getBase() {
    return baseUrl;
  }

  public static String getApiBaseUrl() {
    String base = getBase();
    return base == null ? "" : base;
  }

  private static void applyAuth(HttpURLConnection conn) {
    // Each identifier header is added only when its value is non-empty, while X-App-Version is
    // always set.
    boolean hasAuthorization = authToken != null && !authToken.isEmpty();
    if (hasAuthorization) {
      conn.setRequestProperty("Authorization", "Bearer " + authToken);
    }
    if (clientDeviceId != null && !clientDeviceId.isEmpty()) {
      conn.setRequestProperty("X-Device-Id", clientDeviceId);
    }
    if (clientAndroidId != null && !clientAndroidId.isEmpty()) {
      conn.setRequestProperty("X-Android-Id", clientAndroidId);
    }
    if (clientOaid != null && !clientOaid.isEmpty()) {
      conn.setRequestProperty("X-OAID", clientOaid);
    }
    if (clientImei != null && !clientImei.isEmpty()) {
      conn.setRequestProperty("X-IMEI", clientImei);
    }
    if (clientDeviceFingerprintHex != null && !clientDeviceFingerprintHex.isEmpty()) {
      conn.setRequestProperty("X-Device-Fingerprint", clientDeviceFingerprintHex);
    }
    conn.setRequestProperty("X-App-Version", "1.0.2 (2)");
    if (SysConfig.isDebug) {
      // Logs only flags, never the token itself.
      Log.d(TAG, "auth-state guestMode=" + guestMode + " hasAuthorization=" + hasAuthorization);
    }
  }

  public static JSONObject postJson(String path, JSONObject body) throws Exception {
    PostResult pr = postJsonWithHttp(path, body);
    // A non-JSON body becomes a JSONException that carries the status. A JSON error body, for
    // example with HTTP 500, is still returned, so callers must check its code field.
    if (pr.json == null) {
      throw new JSONException("invalid json, http=" + pr.httpStatus);
    }
    return pr.json;
  }

  public static PostResult postJsonWithHttp(String path, JSONObject body) throws Exception {
    // The path gets build_type and channel before it is joined to the base.
    URL url = new URL(getBase() + withBuildType(path));
    dbgReq("POST", url.toString(), body != null ? body.toString() : "");
    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    final long startMs = System.currentTimeMillis();
    try {
      conn.setConnectTimeout(15000);
      conn.setReadTimeout(15000);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      applyAuth(conn);
      // Must be set before getOutputStream so that the connection sends a request body.
      conn.setDoOutput(true);

      byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);
      try (OutputStream os = conn.getOutputStream()) {
        // The stream is closed before the response is read.
        os.write(payload);
      }
      return readPostResult(conn, "POST", url.toString(), startMs);
    } catch (Exception e) {
      // Logged in debug builds and rethrown unchanged; finally still disconnects.
      dbgErr("POST", url.toString(), e, startMs);
      throw e;
    } finally {
      conn.disconnect();
    }
  }

  private static PostResult readPostResult(HttpURLConnection conn, String method, String urlStr, long startMs) throws Exception {
    int code = conn.getResponseCode();
    // For status 400 and above the body is on the error stream, because getInputStream throws for
    // those codes.
    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
    if (in == null) {
      throw new IllegalStateException("empty response, code=" + code);
    }
    StringBuilder sb = new StringBuilder();
    try (BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
      String line;
      while ((line = br.readLine()) != null) {
        // readLine drops line breaks; JSON still parses, but raw differs from the exact bytes
        // sent.
        sb.append(line);
      }
    }
    String raw = sb.toString();
    dbgResp(method, urlStr, code, raw, startMs);
    JSONObject json = null;
    try {
      json = new JSONObject(raw);
    } catch (JSONException ignored) {
      /* 非 JSON（HTML 等） */
    }
    // The callback fires only when the 403 body parsed as JSON; a 403 HTML page reports nothing.
    if (json != null && code == 403) {
      String msg = json.optString("msg", "").trim();
      if (msg.isEmpty()) {
        msg = "访问受限";
      }
      // Copied to a local so that a concurrent setRiskBlockUiHandler(null) between the check and
      // the call cannot cause a null dereference.
      RiskBlockUiHandler h = riskBlockUiHandler;
      if (h != null) {
        h.onRiskBlocked(msg);
      }
    }
    return new PostResult(code, json, raw);
  }

  public static JSONObject get(String path) throws Exception {
    URL url = new URL(getBase() + withBuildType(path));
    dbgReq("GET", url.toString(), "");
    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    final long startMs = System.currentTimeMillis();
    try {
      conn.setConnectTimeout(15000);
      conn.setReadTimeout(15000);
      conn.setRequestMethod("GET");
      applyAuth(conn);
      return readJson(conn, "GET", url.toString(), startMs);
    } catch (Exception e) {
      dbgErr("GET", url.toString(), e, startMs);
      throw e;
    } finally {
      conn.disconnect();
    }
  }

  private static JSONObject readJson(HttpURLConnection conn, String method, String urlStr, long startMs) throws Exception {
    int code = conn.getResponseCode();
    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
    if (in == null) {
      throw new IllegalStateException("empty response, code=" + code);
    }
    StringBuilder sb = new StringBuilder();
    try (BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
      String line;
      while ((line = br.readLine()) != null) {
        sb.append(line);
      }
    }
    String raw = sb.toString();
    dbgResp(method, urlStr, code, raw, startMs);
    // Unlike readPostResult, a non-JSON body throws JSONException here, so a 403 without JSON
    // never reaches the handler.
    JSONObject json = new JSONObject(raw);
    if (code == 403) {
      String msg = json.optString("msg", "").trim();
      if (msg.isEmpty()) {
        msg = "访问受限";
      }
      RiskBlockUiHandler h = riskBlockUiHandler;
      if (h != null) {
        h.onRiskBlocked(msg);
      }
    }
    return json;
  }

  /** 请求日志：当前不输出。 */
  private static void dbgReq(String method, String url, String body) {
  }

  /**
   * Logs only in debug builds. len is the trimmed length before truncation, so a 5000-character
   * body logs len=5000 with only the first 1200 characters shown.
   */
  private static void dbgResp(String method, String url, int code, String body, long startMs) {
    if (!SysConfig.isDebug) {
      return;
    }
    String raw = body == null ? "" : body.trim();
    String preview = raw;
    int len = raw.length();
    if (preview.length() > LOG_BODY_MAX_CHARS) {
      preview = preview.substring(0, LOG_BODY_MAX_CHARS) + "...(truncated)";
    }
    // Clamped at zero in case the wall clock moves backwards.
    long costMs = Math.max(0L, System.currentTimeMillis() - startMs);
    Log.d(TAG, "HTTP " + method + " " + url + " -> " + code + " costMs=" + costMs + " len=" + len + " body=" + preview);
  }

  private static void dbgErr(String method, String url, Exception e, long startMs) {
    if (!SysConfig.isDebug) {
      return;
    }
    long costMs = Math.max(0L, System.currentTimeMillis() - startMs);
    Log.w(TAG, "HTTP " + method + " " + url + " failed costMs=" + costMs
        + " err=" + e.getClass().getSimpleName() + ": " + e.getMessage());
  }

  /**
   * For example, "user/me" becomes "user/me?build_type=release&channel=…" and "list?page=2"
   * becomes "list?page=2&build_type=release…". An empty path stays empty, so the request goes to
   * the bare base URL.
   */
  private static String withBuildType(String path) {
    String p = path == null ? "" : path.trim();
    if (p.isEmpty()) {
      return p;
    }
    // 避免重复追加：用户若已手动传 build_type，就保持不变
    if (!p.contains("build_type=")) {
      // Uses "?" or "&" depending on whether a query string is already present.
      p += (p.contains("?") ? "&" : "?") + "build_type=release";
    }
    // 未带 channel 时追加渠道
    if (!p.contains("channel=")) {
      String channel = AppChannel.get();
      // An empty channel adds no parameter.
      if (!channel.isEmpty()) {
        try {
          // URL-encoded so that characters such as spaces or "&" in the channel cannot split the
          // query.
          String enc = URLEncoder.encode(channel, StandardCharsets.UTF_8.name());
          p += (p.contains("?") ? "&" : "?") + "channel=" + enc;
        } catch (UnsupportedEncodingException e) {
          // UTF-8 is always supported by Java, so this raw fallback is not reached in practice.
          p += (p.contains("?") ? "&" : "?") + "channel=" + channel;
        }
      }
    }
    return p;
  }
}
