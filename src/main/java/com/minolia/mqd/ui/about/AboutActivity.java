/*
 * About screen: shows the version, opens four bundled HTML pages in WebViewActivity, and tries to
 * load one feed ad and one bottom banner through GroMoreAds. Each ad has a loading flag and a
 * loaded flag. Loading blocks overlapping requests, and loaded is set on success and on failure
 * alike, so each activity instance makes at most one completed attempt per ad. Attempts run in
 * onCreate and again in onResume, so an ad SDK that had not started at creation still gets a later
 * try.
 */
package com.minolia.mqd.ui.about;

import android.os.Bundle;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.minolia.mqd.R;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.databinding.ActivityAboutBinding;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.ui.common.WebViewActivity;

public class AboutActivity extends BaseActivity {

    private ActivityAboutBinding binding;
    /**
     * The flags are written inside runOnUiThread callbacks and read on the UI thread in the
     * tryShow methods, so they are only touched from that thread.
     */
    private boolean aboutFeedAdLoaded;
    private boolean aboutFeedAdLoading;
    private boolean aboutBannerAdLoaded;
    private boolean aboutBannerAdLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAboutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.aboutBack.setOnClickListener(v -> finish());
        // The version name and code are fixed literals passed into the format string.
        binding.aboutVersion.setText(getString(
                R.string.about_version_fmt, "1.0.2", 2));

        binding.aboutRowUserAgreement.setOnClickListener(v ->
                WebViewActivity.open(this, getString(R.string.user_agreement_title),
                        "file:///android_asset/legal/user_agreement.html"));
        binding.aboutRowPrivacy.setOnClickListener(v ->
                WebViewActivity.open(this, getString(R.string.privacy_policy_title),
                        "file:///android_asset/legal/privacy_policy.html"));
        binding.aboutRowCopyright.setOnClickListener(v ->
                WebViewActivity.open(this, getString(R.string.about_copyright_statement),
                        "file:///android_asset/legal/copyright_statement.html"));
        binding.aboutRowIntro.setOnClickListener(v ->
                WebViewActivity.open(this, getString(R.string.mine_about),
                        "file:///android_asset/legal/about_intro.html"));
        // Banner insets are applied before any banner load is attempted.
        GroMoreAds.applyStandardBottomBannerInsets(this, binding.aboutBannerAdContainer);

        tryShowAboutFeedAd();
        tryShowAboutBannerAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start onResume runs right after onCreate; a request started there has already
        // set loading, so this call returns early.
        tryShowAboutFeedAd();
        tryShowAboutBannerAd();
    }

    private void tryShowAboutFeedAd() {
        if (binding == null || aboutFeedAdLoaded || aboutFeedAdLoading) {
            return;
        }
        // Returning here leaves both flags false, so a later onResume tries again.
        if (!GroMoreAds.isSdkStarted()) {
            return;
        }
        aboutFeedAdLoading = true;
        GroMoreAds.loadFeedAd(this, new GroMoreAds.FeedBinderCallback() {
            @Override
            public void onError(int code, String message) {
                runOnUiThread(() -> {
                    aboutFeedAdLoading = false;
                    // An error still marks the feed ad as loaded, so it is not requested again for
                    // this instance.
                    aboutFeedAdLoaded = true;
                });
            }

            @Override
            public void onFeedRenderSuccess(TTFeedAd ad, View adView) {
                runOnUiThread(() -> {
                    aboutFeedAdLoading = false;
                    aboutFeedAdLoaded = true;
                    if (binding == null) {
                        return;
                    }
                    // Only a successful render places the ad in a rounded card and makes the
                    // container visible; failures leave the container's visibility unchanged.
                    GroMoreAds.attachAdViewInPageCard(binding.aboutFeedAdContainer,
                            adView,
                            GroMoreAds.functionalPageCardRadiusPx(AboutActivity.this));
                    binding.aboutFeedAdContainer.setVisibility(View.VISIBLE);
                });
            }

            @Override
            public void onFeedRenderFail(String msg) {
                runOnUiThread(() -> {
                    aboutFeedAdLoading = false;
                    aboutFeedAdLoaded = true;
                });
            }
        });
    }

    private void tryShowAboutBannerAd() {
        if (binding == null || aboutBannerAdLoaded || aboutBannerAdLoading) {
            return;
        }
        if (!GroMoreAds.isSdkStarted()) {
            return;
        }
        aboutBannerAdLoading = true;
        // The banner container is handed to loadBanner, which gets the same container whose insets
        // were set in onCreate.
        GroMoreAds.loadBanner(this, binding.aboutBannerAdContainer, new GroMoreAds.SimpleAdCallback() {
            @Override
            public void onLoadFail(int code, String message) {
                runOnUiThread(AboutActivity.this::finishAboutBannerAttempt);
            }

            @Override
            public void onRenderFail(String message) {
                runOnUiThread(AboutActivity.this::finishAboutBannerAttempt);
            }

            // Load failure, render failure and banner-ready all end the attempt the same way;
            // onShown, onClick and onClosed leave the flags alone.
            @Override
            public void onBannerViewReady() {
                runOnUiThread(AboutActivity.this::finishAboutBannerAttempt);
            }

            @Override
            public void onShown() {
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onClosed() {
            }
        });
    }

    /**
     * Marks the banner as done so tryShowAboutBannerAd returns early from then on, whether or not
     * the banner appeared.
     */
    private void finishAboutBannerAttempt() {
        aboutBannerAdLoading = false;
        aboutBannerAdLoaded = true;
    }
}
