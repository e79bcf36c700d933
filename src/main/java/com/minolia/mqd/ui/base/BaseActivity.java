/*
 * Base for the app's activities. On creation it draws edge to edge with a transparent status bar.
 * When a token is stored, it refreshes the user profile and VIP group state in the background, at
 * most once a minute across all activities. Both setContentView overrides pad the content's top by
 * the live status-bar and cutout inset plus an extra dimension, so subclasses get the spacing just
 * by setting content. Each activity owns a single-thread executor that runs the refresh and is
 * shut down in onDestroy.
 */
package com.minolia.mqd.ui.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.minolia.mqd.R;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.net.UserProfileHelper;
import com.minolia.mqd.net.VipGroupStatusHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Activity 统一基类：
 * 1. 开启全面屏沉浸模式（Edge-to-Edge），内容通过 inset 留白避开状态栏
 * 2. 状态栏全透明，导航栏半透明
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * This 60,000 ms window is checked against a timestamp kept in SharedPreferences, so it holds
     * across activity instances, not just within one.
     */
    private static final long VIP_SYNC_MIN_INTERVAL_MS = 60 * 1000;
    private static final String KEY_LAST_VIP_SYNC_AT_MS = "last_vip_sync_at_ms";
    /**
     * One executor per activity instance, so its tasks run in order and off the main thread.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyImmersiveUi();
        syncVipStateIfLoggedIn();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyStatusBarInsetPadding(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // With a layout ID, the inflated root is the first child of android.R.id.content. If
        // nothing was inflated, no padding is applied.
        View decor = findViewById(android.R.id.content);
        if (decor instanceof ViewGroup && ((ViewGroup) decor).getChildCount() > 0) {
            applyStatusBarInsetPadding(((ViewGroup) decor).getChildAt(0));
        }
    }

    private void applyImmersiveUi() {
        // Content is laid out under the system bars, which is why applyStatusBarInsetPadding must
        // add the top inset back.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and later, content may extend into a display cutout on the short edges.
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        View decor = getWindow().getDecorView();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), decor);
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        controller.show(WindowInsetsCompat.Type.statusBars());
        // 状态栏透明，内容绘制到状态栏后方
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // ARGB black at alpha 0x33, about 20% opacity.
        getWindow().setNavigationBarColor(0x33000000);
    }

    private void applyStatusBarInsetPadding(View root) {
        if (root == null) {
            return;
        }
        // Both extras are read up front, but each call uses only one, depending on the branch
        // taken.
        final int mainExtraPx = getResources().getDimensionPixelSize(R.dimen.manqu_main_status_bar_extra_padding_top);
        final int functionalExtraPx = getResources().getDimensionPixelSize(R.dimen.manqu_status_bar_extra_padding_top);
        // If the tree holds a view with this ID, that view gets the padding instead of the root,
        // with the functional extra.
        View target = root.findViewById(R.id.functional_immersive_inset_top);
        if (target != null) {
            // The base padding is captured once, outside the listener, so repeated inset
            // dispatches do not stack. For example, top 8 + status 72 + extra 12 gives 92 px on
            // every dispatch.
            final int left = target.getPaddingLeft();
            final int top = target.getPaddingTop();
            final int right = target.getPaddingRight();
            final int bottom = target.getPaddingBottom();
            final int insetTypes = WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.displayCutout();
            ViewCompat.setOnApplyWindowInsetsListener(target, (v, insets) -> {
                int statusTop = insets.getInsets(insetTypes).top;
                // 功能子页统一加额外顶部留白。
                v.setPadding(left, top + statusTop + functionalExtraPx, right, bottom);
                return insets;
            });
            // Requests a fresh inset pass so the listener runs even if insets were already
            // dispatched.
            ViewCompat.requestApplyInsets(target);
            return;
        }

        // Same fixed-base scheme as above, applied to the root with the main extra.
        final int left = root.getPaddingLeft();
        final int top = root.getPaddingTop();
        final int right = root.getPaddingRight();
        final int bottom = root.getPaddingBottom();
        final int insetTypes = WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.displayCutout();
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            int statusTop = insets.getInsets(insetTypes).top;
            // 其他页面使用主流程的额外顶部留白。
            v.setPadding(left, top + statusTop + mainExtraPx, right, bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(root);
    }

    /**
     * 登录态校准：
     * - 无 Token：不请求
     * - 有 Token：后台拉取 user/me 与 vip/group_status 做轻量校准
     */
    private void syncVipStateIfLoggedIn() {
        AppPreferences prefs = new AppPreferences(this);
        String token = prefs.getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        long now = System.currentTimeMillis();
        android.content.SharedPreferences sp = getSharedPreferences("manqu_land_prefs", MODE_PRIVATE);
        long lastSyncAt = sp.getLong(KEY_LAST_VIP_SYNC_AT_MS, 0L);
        // 全局节流：60 秒内只允许同步一次，避免跨 Activity 重复刷新。
        if (now - lastSyncAt < VIP_SYNC_MIN_INTERVAL_MS) {
            return;
        }
        // The timestamp is written before the request, so other activities inside the window skip
        // it even if this request later fails.
        sp.edit().putLong(KEY_LAST_VIP_SYNC_AT_MS, now).apply();
        io.execute(() -> {
            try {
                // Sets the stored token on ApiClient from the background thread before both
                // requests.
                ApiClient.setAuthToken(token);
                JSONObject me = ApiClient.get("user/me");
                // A missing "code" defaults to -1, so only an explicit 0 updates the profile.
                if (me.optInt("code", -1) == 0) {
                    UserProfileHelper.applyMe(me.optJSONObject("data"), prefs);
                }
                JSONObject groupStatus = ApiClient.get("vip/group_status");
                if (groupStatus.optInt("code", -1) == 0) {
                    JSONObject mapData = groupStatus.optJSONObject("data");
                    // Missing "data" or "map" passes null on to the helper.
                    org.json.JSONObject map = mapData != null ? mapData.optJSONObject("map") : null;
                    VipGroupStatusHelper.applyGroupStatusMap(map, prefs);
                }
            } catch (Exception ignored) {
                // 校准失败不影响页面主流程。
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a sync still running. Because the timestamp is already saved, the
        // next attempt waits out the window.
        io.shutdownNow();
    }
}
