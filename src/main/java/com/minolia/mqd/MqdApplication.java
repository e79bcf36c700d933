/*
 * Runs app startup: it reads preferences, sets up device identification and the API base URL, and
 * routes 403 risk messages into preferences, all on the main thread. A background thread then
 * fetches the remote system config, applies and stores its params, and only afterwards hands ad
 * SDK setup back to the main thread, so ads start once the config attempt has finished, whether it
 * succeeded or not.
 */
package com.minolia.mqd;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.config.SysConfig;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.device.OaidBootstrap;
import com.minolia.mqd.net.ApiClient;

import org.json.JSONObject;

/**
 * 应用入口：设备标识与请求头、接口地址、风控提示、远程配置，最后初始化广告 SDK。
 * 远程配置须在 {@link GroMoreAds#init} 之前应用（可能下发广告位 ID）。
 */
public class MqdApplication extends Application {
    private static final String TAG = "MqdApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        AppPreferences prefs = new AppPreferences(this);
        OaidBootstrap.init(this);
        ApiClient.refreshBaseUrl(this);
        // 403 风控消息暂存，登录页展示
        ApiClient.setRiskBlockUiHandler(prefs::setPendingRiskBlockMessage);
        // ApiClient.get returns its JSON synchronously, so the fetch gets its own thread and
        // onCreate returns without waiting for it.
        new Thread(() -> {
            try {
                JSONObject sys = ApiClient.get("sys/config?build_type=release");
                // Only a code of 0 counts; a missing code defaults to -1, so a malformed reply
                // leaves params null and nothing is applied or stored.
                JSONObject data = sys.optInt("code", -1) == 0 ? sys.optJSONObject("data") : null;
                JSONObject params = data != null ? data.optJSONObject("params") : null;
                if (params != null) {
                    SysConfig.applyRemoteParams(params);
                    prefs.setSysConfigParamsJson(params.toString());
                }
            } catch (Exception e) {
                // 保持本地 SysConfig 默认值
                Log.w(TAG, "sys/config failed: " + e.getMessage());
            }
            // This is posted outside the try, so it runs after success and failure alike, and any
            // params are already applied when init runs.
            new Handler(Looper.getMainLooper()).post(() -> GroMoreAds.init(this, new GroMoreAds.InitCallback() {
                @Override
                public void onSuccess() {
                    Log.i(TAG, "ads ready");
                }

                @Override
                public void onFail(int code, String msg) {
                    Log.w(TAG, "ads init failed code=" + code + " msg=" + msg);
                }
            }));
        }, "sys-config").start();
    }
}
