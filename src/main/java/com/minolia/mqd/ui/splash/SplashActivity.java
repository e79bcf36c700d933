/*
 * Launch screen that chooses between a splash ad and a short brand-only pause, then routes into
 * the app. On a likely emulator it shows a non-cancellable dialog whose OK button closes every
 * activity in the task. Otherwise, if a splash code id is configured and non-blank after trimming,
 * it polls every 50 ms for up to 4 s for the ad SDK to start, then loads the splash ad into the
 * page container. If no id is configured, it simply waits 600 ms. Every exit path calls goNext,
 * which runs only once. goNext waits for a device identity and records the launch on a background
 * thread, then picks the post-login screen or MainActivity on the main thread.
 */
package com.minolia.mqd.ui.splash;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.minolia.mqd.R;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.config.SysConfig;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.device.OaidBootstrap;
import com.minolia.mqd.net.DeviceAuthHelper;
import com.minolia.mqd.net.SessionHelper;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.ui.main.MainActivity;
import com.minolia.mqd.util.EmulatorDetector;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 开屏：模拟器上提示不支持并退出；{@link SysConfig#adSplashCodeId} 非空时等待 GroMore SDK 就绪后在
 * 本页 {@code splash_ad_container} 内展示开屏广告，否则短暂停留。
 * 广告关闭/失败或等待超时后上报启动，再按会话跳转登录后页面或 {@link MainActivity}。
 */
public class SplashActivity extends BaseActivity {

  /** 过滤：{@code adb logcat -s SplashAd:I} */
  private static final String TAG = "SplashAd";
  /**
   * Delay before moving on when no splash ad is configured.
   */
  private static final long BRAND_ONLY_MS = 600L;
  /**
   * The SDK is polled every 50 ms and given up on after 4000 ms, which is at most about 80 checks.
   */
  private static final long SDK_WAIT_TIMEOUT_MS = 4000L;
  private static final long SDK_WAIT_POLL_MS = 50L;

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Set by the first goNext call. Ad close, ad failure, SDK timeout and the brand delay can each
   * call goNext, but only the first one proceeds.
   */
  private final AtomicBoolean navigated = new AtomicBoolean(false);
  /** 等待 SDK 就绪期间每秒只打一条日志，避免刷屏 */
  private int lastLoggedWaitSecond = -1;
  /** 开始等待 SDK 时的 {@link SystemClock#elapsedRealtime()}，用于轮询超时计时，不依赖 handler 计数 */
  private long sdkWaitStartMs;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (EmulatorDetector.isLikelyEmulator(this)) {
      new AlertDialog.Builder(this)
          .setMessage(R.string.emulator_not_supported)
          .setCancelable(false)
          .setPositiveButton(
              android.R.string.ok,
              (d, w) -> {
                d.dismiss();
                finishAffinity();
              })
          .show();
      // Returns before setContentView and schedules no navigation, so the dialog button is the
      // only way out.
      return;
    }

    setContentView(R.layout.activity_splash);

    boolean enableAd = shouldShowSplashAd();
    if (enableAd) {
      String splashId = SysConfig.adSplashCodeId != null ? SysConfig.adSplashCodeId.trim() : "";
      Log.i(
          TAG,
          "尝试开屏广告(GroMore): splashCodeId=" + splashId);
      // Must be set before polling starts. Left at 0, elapsed would equal the time since boot and
      // would pass the 4 s limit at once.
      sdkWaitStartMs = SystemClock.elapsedRealtime();
      pollSdkThenShowSplashAd();
    } else {
      Log.i(
          TAG,
          "跳过开屏广告: splashCodeIdEmpty="
              + TextUtils.isEmpty(SysConfig.adSplashCodeId != null ? SysConfig.adSplashCodeId.trim() : ""));
      mainHandler.postDelayed(this::goNext, BRAND_ONLY_MS);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops pending poll and brand-delay runnables so they cannot fire after the activity is
    // destroyed.
    mainHandler.removeCallbacksAndMessages(null);
  }

  private boolean shouldShowSplashAd() {
    String splashId = SysConfig.adSplashCodeId != null ? SysConfig.adSplashCodeId.trim() : "";
    return !TextUtils.isEmpty(splashId);
  }

  private void pollSdkThenShowSplashAd() {
    // Stops the polling loop once the activity is finishing.
    if (isFinishing()) {
      return;
    }
    if (GroMoreAds.isSdkStarted()) {
      Log.i(TAG, "SDK 已就绪，发起 loadAndShowSplash（等待 GroMoreAds 日志）");
      FrameLayout container = findViewById(R.id.splash_ad_container);
      // Without a container the ad has nowhere to render, so the app moves on immediately.
      if (container == null) {
        Log.w(TAG, "splash_ad_container 未找到，直接进入主页");
        goNext();
        return;
      }
      container.setVisibility(View.VISIBLE);
      GroMoreAds.loadAndShowSplash(
          this,
          container,
          new GroMoreAds.SimpleAdCallback() {
            @Override
            public void onLoadFail(int code, String msg) {
              Log.w(TAG, "开屏 onLoadFail code=" + code + " msg=" + msg);
              // Ad callbacks may arrive on any thread, so hiding the container and navigating are
              // done on the main thread.
              runOnUiThreadIfNeeded(
                  () -> {
                    container.setVisibility(View.GONE);
                    goNext();
                  });
            }

            @Override
            public void onRenderFail(String msg) {
              Log.w(TAG, "开屏 onRenderFail msg=" + msg);
              runOnUiThreadIfNeeded(
                  () -> {
                    container.setVisibility(View.GONE);
                    goNext();
                  });
            }

            @Override
            public void onShown() {
              Log.i(TAG, "开屏 onShown");
            }

            @Override
            public void onClosed() {
              Log.i(TAG, "开屏 onClosed -> goNext");
              // goNext is called directly here. It only flips the atomic flag and starts a thread,
              // so the calling thread does not matter.
              goNext();
            }

            @Override
            public void onClick() {
              Log.i(TAG, "开屏 onClick");
            }
          });
      return;
    }
    long elapsed = SystemClock.elapsedRealtime() - sdkWaitStartMs;
    if (elapsed >= SDK_WAIT_TIMEOUT_MS) {
      Log.w(
          TAG,
          "等待 SDK 超时("
              + SDK_WAIT_TIMEOUT_MS
              + "ms)，仍未 isSdkStarted。 请查 GroMoreAds 是否 init skip 或 TTAdSdk.start FAIL");
      goNext();
      return;
    }
    // For example, elapsed 1230 ms gives sec 1 and is logged once as "2s / 4s". Later polls within
    // the same second skip the log.
    int sec = (int) (elapsed / 1000L);
    if (sec != lastLoggedWaitSecond) {
      lastLoggedWaitSecond = sec;
      Log.i(TAG, "等待 TTAdSdk.start… " + (sec + 1) + "s / 4s");
    }
    // Schedules the next check. This keeps repeating until the SDK starts, the timeout hits or the
    // activity finishes.
    mainHandler.postDelayed(this::pollSdkThenShowSplashAd, SDK_WAIT_POLL_MS);
  }

  private void runOnUiThreadIfNeeded(Runnable r) {
    // Runs inline when already on the main looper, and posts to the main handler otherwise.
    if (Looper.getMainLooper() == Looper.myLooper()) {
      r.run();
    } else {
      mainHandler.post(r);
    }
  }

  private void goNext() {
    // Only the first caller passes. Later calls from other exit paths return here.
    if (!navigated.compareAndSet(false, true)) {
      return;
    }
    new Thread(
            () -> {
              try {
                // These blocking calls run off the main thread. Any exception is swallowed so
                // navigation still happens.
                waitForDeviceIdentityReady();
                DeviceAuthHelper.recordAppLaunchBlocking(SplashActivity.this);
              } catch (Exception ignored) {
              }
              runOnUiThreadIfNeeded(
                  () -> {
                    // If the activity is already finishing, it does not start another screen.
                    if (isFinishing()) {
                      return;
                    }
                    // The token from preferences is applied first. The session check then chooses
                    // between the post-login intent and MainActivity.
                    SessionHelper.applyTokenFromPrefs(SplashActivity.this);
                    Intent next =
                        SessionHelper.hasSession(SplashActivity.this)
                            ? SessionHelper.intentAfterAuth(SplashActivity.this)
                            : new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(next);
                    finish();
                  });
            },
            "splash-device-auth")
        .start();
  }

  /** 最多等待 2.5 秒，直到拿到已存 OAID 或 android_id，并刷新请求头。 */
  private void waitForDeviceIdentityReady() {
    // Headers are refreshed once before waiting, whatever identity is available at that moment.
    OaidBootstrap.refreshHeaders(this);
    AppPreferences prefs = new AppPreferences(this);
    // The deadline is 2.5 s away. Each pass sleeps 50 ms, which gives roughly 50 checks.
    long end = SystemClock.elapsedRealtime() + 2500L;
    while (SystemClock.elapsedRealtime() < end) {
      // A stored OAID ends the wait first. Otherwise a non-empty ANDROID_ID found in the same pass
      // also ends it.
      if (!TextUtils.isEmpty(prefs.getStoredOaid())) {
        OaidBootstrap.refreshHeaders(this);
        return;
      }
      String aid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
      if (!TextUtils.isEmpty(aid)) {
        OaidBootstrap.refreshHeaders(this);
        return;
      }
      try {
        Thread.sleep(SDK_WAIT_POLL_MS);
      } catch (InterruptedException ie) {
        // Restores the interrupt flag and returns without the final header refresh.
        Thread.currentThread().interrupt();
        return;
      }
    }
    // On timeout the headers are still refreshed once with whatever identity is present.
    OaidBootstrap.refreshHeaders(this);
  }
}
