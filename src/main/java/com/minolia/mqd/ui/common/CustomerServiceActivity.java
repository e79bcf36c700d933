/*
 * Shows customer-service contact text and opens the feedback screen, with a full-screen video ad
 * step in between when the ad SDK is running. The text shown is the configured value when it is
 * not blank, and otherwise a bundled string resource.
 */
package com.minolia.mqd.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.minolia.mqd.R;
import com.minolia.mqd.config.SysConfig;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.ui.feedback.FeedbackActivity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 「客服与反馈」：展示说明文案，并提供进入反馈建议的入口。
 */
public class CustomerServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.minolia.mqd.databinding.ActivityCustomerServiceBinding vb =
                com.minolia.mqd.databinding.ActivityCustomerServiceBinding.inflate(getLayoutInflater());
        setContentView(vb.getRoot());

        String body = SysConfig.contactCustomerServiceText;
        // A null or whitespace-only config value counts as empty, because trimming "   " gives "",
        // so the resource string is shown instead. A non-blank value is shown untrimmed.
        if (TextUtils.isEmpty(body != null ? body.trim() : "")) {
            body = getString(R.string.customer_service_contact_body);
        }
        vb.csContactText.setText(body);

        vb.csBack.setOnClickListener(v -> finish());
        vb.csFeedback.setOnClickListener(v -> {
            // The intent is built before the ad step, and the callback passed to
            // showFullScreenInterstitialThen captures it.
            Intent intent = new Intent(this, FeedbackActivity.class);
            showFullScreenInterstitialThen(() -> startActivity(intent));
        });
    }

    /** 进入反馈页前播放全屏视频；未就绪/出错/关闭后继续；UI 线程。 */
    private void showFullScreenInterstitialThen(@NonNull Runnable onProceed) {
        // If the activity is already finishing, neither the ad nor the feedback screen is started.
        if (isFinishing()) {
            return;
        }
        // When the SDK has not started, the feedback screen opens at once and the ad step is
        // skipped.
        if (!com.minolia.mqd.ads.GroMoreAds.isSdkStarted()) {
            onProceed.run();
            return;
        }
        // done makes proceed one-shot. Load failure, render failure and close can each call it,
        // but only the first compareAndSet from false to true runs onProceed, so a render failure
        // followed by onClosed opens the feedback screen once.
        AtomicBoolean done = new AtomicBoolean(false);
        Runnable proceed = () -> {
            if (!done.compareAndSet(false, true)) {
                return;
            }
            // This is checked again because the user may have left the screen while the ad was
            // loading or showing.
            if (!isFinishing()) {
                onProceed.run();
            }
        };
        com.minolia.mqd.ads.GroMoreAds.loadFullScreenVideo(this, false, new com.minolia.mqd.ads.GroMoreAds.SimpleAdCallback() {
            @Override
            public void onLoadFail(int code, String msg) {
                // runOnUiThread keeps startActivity on the main thread, whichever thread the ad
                // callback arrives on.
                runOnUiThread(proceed);
            }

            @Override
            public void onRenderFail(String msg) {
                runOnUiThread(proceed);
            }

            @Override
            public void onClosed() {
                runOnUiThread(proceed);
            }

            // Showing or clicking the ad does not proceed. Only a close or one of the two failure
            // callbacks opens the feedback screen.
            @Override
            public void onShown() {
            }

            @Override
            public void onClick() {
            }
        });
    }
}
