/*
 * Settings page with rows that open the password screen and log out after a confirmation dialog,
 * plus one feed ad card and one bottom banner. Both ads are tried in onCreate and again in
 * onResume. Each ad has a loading flag and a loaded flag, so at most one request per ad is made
 * for each activity instance, and only after the ad SDK reports started. Ad callbacks switch to
 * the UI thread, update the flags, show the container and scroll back to the top. Logout clears
 * the stored session, resets auth in ApiClient, and restarts MainActivity in a fresh task.
 */
package com.minolia.mqd.ui.settings;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.minolia.mqd.R;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.databinding.ActivitySettingsBinding;
import com.minolia.mqd.databinding.DialogLogoutConfirmBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.ui.main.MainActivity;
import com.minolia.mqd.util.Toast;

/**
 * 设置中心：修改密码；退出登录需二次确认；页面内展示信息流与横幅广告。
 */
public class SettingsActivity extends BaseActivity {

	private ActivitySettingsBinding binding;

	/**
	 * Loading is true while a banner request is outstanding. Loaded turns true after any outcome,
	 * success or failure, so the banner is never requested twice.
	 */
	private boolean settingsBannerAdLoading;
	private boolean settingsBannerAdLoaded;
	/** 进入页面首次尝试拉取信息流广告后置位，避免 onResume 重复请求。 */
	private boolean settingsFeedAdLoading;
	private boolean settingsFeedAdLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = ActivitySettingsBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		binding.settingsBack.setOnClickListener(v -> finish());

		binding.settingsRowChangePassword.setOnClickListener(
				v -> startActivity(new Intent(this, ChangePasswordActivity.class)));

		binding.settingsRowLogout.setOnClickListener(v -> showLogoutConfirmDialog());

		// 底部横幅容器需要单独处理系统栏 Inset
		GroMoreAds.applyStandardBottomBannerInsets(this, binding.settingsBannerAdContainer);
		tryShowSettingsFeedAd();
		tryShowSettingsBannerAd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up ads that onCreate skipped because the SDK had not started yet. Once an attempt
		// has begun, the flags turn these calls into no-ops.
		tryShowSettingsFeedAd();
		tryShowSettingsBannerAd();
	}

	/** 设置页一条信息流广告。 */
	private void tryShowSettingsFeedAd() {
		if (binding == null || settingsFeedAdLoaded || settingsFeedAdLoading) {
			return;
		}
		// No flag is set here, so a later onResume can try again once the SDK has started.
		if (!GroMoreAds.isSdkStarted()) {
			return;
		}
		settingsFeedAdLoading = true;
		GroMoreAds.loadFeedAd(this, new GroMoreAds.FeedBinderCallback() {
			@Override
			public void onError(int code, String msg) {
				runOnUiThread(
						() -> {
							settingsFeedAdLoading = false;
							// An error also marks the ad as loaded, so a failed feed ad is not
							// retried on later resumes.
							settingsFeedAdLoaded = true;
						});
			}

			@Override
			public void onFeedRenderSuccess(TTFeedAd ad, View view) {
				runOnUiThread(
						() -> {
							settingsFeedAdLoading = false;
							settingsFeedAdLoaded = true;
							// The activity may have lost its binding by the time this posted block
							// runs.
							if (binding == null) {
								return;
							}
							GroMoreAds.attachAdViewInPageCard(
									binding.settingsFeedAdContainer,
									view,
									GroMoreAds.functionalPageCardRadiusPx(SettingsActivity.this));
							binding.settingsFeedAdContainer.setVisibility(View.VISIBLE);
							// Inserting the ad card can shift the scroll position, so the menu is
							// scrolled back to the top.
							scrollSettingsToMenuTop();
						});
			}

			@Override
			public void onFeedRenderFail(String msg) {
				runOnUiThread(
						() -> {
							settingsFeedAdLoading = false;
							settingsFeedAdLoaded = true;
						});
			}
		});
	}

	private void tryShowSettingsBannerAd() {
		if (binding == null || settingsBannerAdLoaded || settingsBannerAdLoading) {
			return;
		}
		if (!GroMoreAds.isSdkStarted()) {
			return;
		}
		settingsBannerAdLoading = true;
		GroMoreAds.loadBanner(
				this,
				binding.settingsBannerAdContainer,
				new GroMoreAds.SimpleAdCallback() {
					@Override
					public void onLoadFail(int code, String msg) {
						// Load and render failures end the attempt the same way success does.
						// finishSettingsBannerAttempt then decides visibility from the container's
						// children.
						runOnUiThread(SettingsActivity.this::finishSettingsBannerAttempt);
					}

					@Override
					public void onRenderFail(String msg) {
						runOnUiThread(SettingsActivity.this::finishSettingsBannerAttempt);
					}

					@Override
					public void onBannerViewReady() {
						runOnUiThread(
								() -> {
									finishSettingsBannerAttempt();
									scrollSettingsToMenuTop();
								});
					}

					@Override
					public void onShown() {}

					@Override
					public void onClick() {}

					@Override
					public void onClosed() {}
				});
	}

	private void finishSettingsBannerAttempt() {
		settingsBannerAdLoading = false;
		settingsBannerAdLoaded = true;
		// The container is shown only when loadBanner actually added a child view. A failed
		// attempt leaves its visibility unchanged.
		if (binding != null && binding.settingsBannerAdContainer.getChildCount() > 0) {
			binding.settingsBannerAdContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 信息流/横幅渲染完成后滚动回顶部。
	 */
	private void scrollSettingsToMenuTop() {
		if (binding == null) {
			return;
		}
		// Posting makes the scroll run after work already queued on the view, such as the layout
		// caused by the new ad views.
		binding.settingsScroll.post(() -> binding.settingsScroll.scrollTo(0, 0));
	}

	private void showLogoutConfirmDialog() {
		DialogLogoutConfirmBinding dlg = DialogLogoutConfirmBinding.inflate(getLayoutInflater());
		AlertDialog dialog =
				new AlertDialog.Builder(this, R.style.Theme_Manqu_Dialog_Alert)
						.setView(dlg.getRoot())
						.create();
		dlg.dialogLogoutCancel.setOnClickListener(v -> dialog.dismiss());
		dlg.dialogLogoutConfirm.setOnClickListener(v -> {
			// The stored session is cleared first. Then guest mode is turned off and the token is
			// emptied, so later ApiClient requests carry no auth.
			new AppPreferences(SettingsActivity.this).clearSession();
			ApiClient.setGuestMode(false);
			ApiClient.setAuthToken("");
			Toast.makeText(SettingsActivity.this, R.string.toast_logout_done, Toast.LENGTH_SHORT)
					.show();
			Intent i = new Intent(SettingsActivity.this, MainActivity.class);
			// NEW_TASK with CLEAR_TASK drops the existing back stack, so Back cannot return to
			// logged-in screens.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			dialog.dismiss();
			finish();
		});
		dialog.show();
		// The window is fetched after show(). Its background is made transparent so only the
		// dialog layout's own background is visible.
		Window w = dialog.getWindow();
		if (w != null) {
			w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}
}
