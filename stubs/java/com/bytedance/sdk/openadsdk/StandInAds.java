// Stand-in for the GroMore / Pangle ad SDK, which no package registry serves: pieces shared by
// the stand-in ad network (main-thread posting, the placeholder "广告" view, the mediation
// manager every stand-in ad reports). Not part of the SDK's API.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdLoadInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

import java.util.Collections;
import java.util.List;

final class StandInAds {

    /** 唯一的“广告源”名称 */
    static final String NETWORK = "standin";

    private StandInAds() {
    }

    /** SDK 回调统一投递到主线程 */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void postDelayed(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    /** 占位广告视图：纯色底上的“广告”二字 */
    static View placeholder(Context ctx, int minHeightDp) {
        TextView v = new TextView(ctx);
        v.setText("广告");
        v.setTextColor(Color.WHITE);
        v.setTextSize(16f);
        v.setGravity(Gravity.CENTER);
        v.setBackgroundColor(Color.parseColor("#9E9E9E"));
        v.setMinHeight(Math.round(minHeightDp * ctx.getResources().getDisplayMetrics().density));
        return v;
    }

    /** 替身广告始终就绪、始终为模板渲染（express），出价信息只有一个替身来源 */
    static MediationNativeManager manager() {
        return new MediationNativeManager() {
            @Override
            public MediationAdEcpmInfo getShowEcpm() {
                return ecpmInfo();
            }

            @Override
            public MediationAdEcpmInfo getBestEcpm() {
                return ecpmInfo();
            }

            @Override
            public List<MediationAdEcpmInfo> getMultiBiddingEcpm() {
                return Collections.emptyList();
            }

            @Override
            public List<MediationAdEcpmInfo> getCacheList() {
                return Collections.emptyList();
            }

            @Override
            public List<MediationAdLoadInfo> getAdLoadInfo() {
                return Collections.emptyList();
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public boolean isExpress() {
                return true;
            }
        };
    }

    private static MediationAdEcpmInfo ecpmInfo() {
        // Every ad reports the same fixed bid, ecpm "0" with one name for SDK, custom SDK and slot
        // id, where the real SDK reports the network and price that actually served.
        return new MediationAdEcpmInfo() {
            @Override
            public String getSdkName() {
                return NETWORK;
            }

            @Override
            public String getCustomSdkName() {
                return NETWORK;
            }

            @Override
            public String getSlotId() {
                return NETWORK;
            }

            @Override
            public String getEcpm() {
                return "0";
            }

            @Override
            public String getRitType() {
                return "";
            }
        };
    }
}
