/*
 * Runs the phone-number and SMS-code sign-in screen, which also offers guest entry, an
 * account-password route, password recovery and a dialog for choosing the API base URL. onCreate
 * wires the views and may leave the screen at once, either when a token is already stored or when
 * a background device session succeeds. Network calls run on the single-thread executor io and
 * post their results back with runOnUiThread. A successful login stores the token and user id in
 * AppPreferences and ApiClient. navigateAfterLogin then opens the VIP page when the target extra
 * is "vip", or SessionHelper's intent otherwise.
 */
package com.minolia.mqd.ui.auth;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.minolia.mqd.R;
import com.minolia.mqd.config.SysConfig;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.databinding.ActivityLoginBinding;
import com.minolia.mqd.databinding.DialogApiSettingsBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.net.DeviceAuthHelper;
import com.minolia.mqd.net.SessionHelper;
import com.minolia.mqd.net.UserProfileHelper;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.ui.common.WebViewActivity;
import com.minolia.mqd.ui.main.MainActivity;
import com.minolia.mqd.ui.vip.VipActivity;
import com.minolia.mqd.util.Toast;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONObject;

/**
 * 手机号 + 验证码登录。
 */
public class LoginActivity extends BaseActivity {
    /**
     * Intent extra naming where to go after login. When it is non-empty,
     * maybeBootstrapDeviceSessionAndSkip stops early, so the screen always shows.
     */
    public static final String EXTRA_POST_LOGIN_TARGET = "extra_post_login_target";
    /**
     * Extra passed unchanged to VipActivity.intent when the target is VIP, and forwarded to the
     * account-password screen.
     */
    public static final String EXTRA_POST_LOGIN_SOURCE_TAB = "extra_post_login_source_tab";
    public static final String TARGET_VIP = "vip";
    private static final String TAG = "LoginActivity";

    private ActivityLoginBinding binding;
    private AppPreferences prefs;
    /**
     * Kept so a new countdown, or onDestroy, can cancel the running one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Has one worker thread, so SMS sends, logins, device-session setup and profile fetches run
     * strictly in submission order. It is shut down in onDestroy, after which executeIo drops new
     * tasks.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    /**
     * Holds the running header animation so it can be cancelled before a restart and on destroy.
     */
    private AnimatorSet headerAvatarAnimator;

    /**
     * Builds an intent that sets the post-login target to TARGET_VIP. sourceTab may be null, and
     * navigateAfterLogin later passes it to VipActivity.intent as is.
     */
    public static Intent intentForVipAfterLogin(@NonNull Context context, @Nullable String sourceTab) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_POST_LOGIN_TARGET, TARGET_VIP);
        intent.putExtra(EXTRA_POST_LOGIN_SOURCE_TAB, sourceTab);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Registered right after setContentView so the insets listener is in place before the
        // first insets dispatch.
        applyLoginFullBleedBackgroundInsets();

        prefs = new AppPreferences(this);
        // Refreshes the base URL before the bootstrap below, because that bootstrap may issue
        // requests on the io thread.
        ApiClient.refreshBaseUrl(this);
        // This call may start the next activity and finish this one. The rest of onCreate still
        // runs afterwards.
        maybeBootstrapDeviceSessionAndSkip();

        // Deferred through the root view's message queue so the pending restriction dialog is
        // shown once the content view is in place, not in the middle of onCreate.
        binding.getRoot().post(() -> RiskBlockUi.showPendingRestrictionDialog(this, prefs));

        String lastSmsPhone = prefs.getLastSmsLoginPhone();
        // Prefills the phone last used for a successful SMS login. The cursor is placed at its end
        // so typing appends.
        if (!lastSmsPhone.isEmpty()) {
            binding.loginPhone.setText(lastSmsPhone);
            binding.loginPhone.setSelection(lastSmsPhone.length());
        }

        Glide.with(this)
                .load(R.drawable.img_mine_avatar_default)
                .circleCrop()
                .placeholder(R.drawable.bg_avatar_circle_black)
                .into(binding.loginAvatar);

        binding.loginBack.setOnClickListener(v -> finish());
        binding.loginGetCode.setOnClickListener(v -> requestSmsCode());
        binding.loginSubmit.setOnClickListener(v -> submitLogin());
        binding.loginGuestSubmit.setOnClickListener(v -> enterAsGuest());
        // Forwards the post-login extras only when they are non-empty, so an account-password
        // login reaches the same target as this screen would.
        binding.loginFooterAccount.setOnClickListener(v -> {
            Intent intent = new Intent(this, AccountPasswordLoginActivity.class);
            String postLoginTarget = getIntent().getStringExtra(EXTRA_POST_LOGIN_TARGET);
            String sourceTab = getIntent().getStringExtra(EXTRA_POST_LOGIN_SOURCE_TAB);
            if (!TextUtils.isEmpty(postLoginTarget)) {
                intent.putExtra(EXTRA_POST_LOGIN_TARGET, postLoginTarget);
            }
            if (!TextUtils.isEmpty(sourceTab)) {
                intent.putExtra(EXTRA_POST_LOGIN_SOURCE_TAB, sourceTab);
            }
            startActivity(intent);
        });
        binding.loginFooterSettings.setOnClickListener(v -> showApiSettingsDialog());
        binding.loginFooterRecover.setOnClickListener(v ->
                startActivity(new Intent(this, ForgotPasswordActivity.class)));

        // Also run on every onResume, so the settings entry follows the cached remote config.
        refreshRemoteConfigAndApplyUi();
        setupAgreementText();
        // Always starts unchecked. Both submitLogin and enterAsGuest refuse to continue until the
        // user ticks it.
        binding.loginAgreementCheck.setChecked(false);
        startHeaderAvatarAnimation();
    }

    /** 已有登录态直接跳转；否则后台尝试建立设备会话，成功后跳转。带登录后目标或有待提示的风控消息时不跳过。 */
    private void maybeBootstrapDeviceSessionAndSkip() {
        // The checks run in order. An explicit post-login target, then a pending risk-block
        // message, each keep the user on this screen. A stored token navigates at once. Only then
        // is a device session attempted.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_POST_LOGIN_TARGET))) {
            return;
        }
        if (!TextUtils.isEmpty(prefs.getPendingRiskBlockMessage())) {
            return;
        }
        if (!TextUtils.isEmpty(prefs.getToken())) {
            navigateAfterLogin();
            return;
        }
        // The blocking device-session call runs on the io thread. Navigation is posted back to the
        // UI thread only when it returns true; on false the screen simply stays.
        executeIo(() -> {
            if (DeviceAuthHelper.ensureDeviceSessionBlocking(this)) {
                runOnUiThread(this::navigateAfterLogin);
            }
        });
    }

    private void applySettingsEntryVisibility() {
        // Reads the static flag that refreshRemoteConfigAndApplyUi may have just updated. The
        // settings link and both of its dividers are hidden or shown together.
        int visibility = SysConfig.isHidenSettings ? View.GONE : View.VISIBLE;
        binding.loginFooterSettings.setVisibility(visibility);
        binding.loginFooterDividerBeforeSettings.setVisibility(visibility);
        binding.loginFooterDividerAfterSettings.setVisibility(visibility);
    }

    private void refreshRemoteConfigAndApplyUi() {
        try {
            // Parses the cached remote parameters. Any exception, such as malformed JSON, leaves
            // SysConfig unchanged, but the visibility below is still applied.
            SysConfig.applyRemoteParams(new JSONObject(prefs.getSysConfigParamsJson()));
        } catch (Exception ignored) {
            // 缓存配置解析失败时忽略
        }
        applySettingsEntryVisibility();
    }

    /** 根布局不留内边距；内容区 paddingTop 避让状态栏并加额外间距。 */
    private void applyLoginFullBleedBackgroundInsets() {
        final int extraTop = getResources().getDimensionPixelSize(R.dimen.manqu_status_bar_extra_padding_top);
        // Pads the content host by the status-bar height plus extraTop. For example, a 63 px
        // status bar with a 24 px extra gives a top padding of 87 px.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            // Clears any padding on the root so its background runs under the status bar.
            binding.getRoot().setPadding(0, 0, 0, 0);
            Insets status = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            binding.loginContentHost.setPadding(0, status.top + extraTop, 0, 0);
            // Returns the insets unconsumed so child views still receive them.
            return insets;
        });
        // Forces an insets pass so the listener runs even if the first dispatch has already
        // happened.
        ViewCompat.requestApplyInsets(binding.getRoot());
    }

    private void setupAgreementText() {
        String full = getString(R.string.login_agreement);
        SpannableString s = new SpannableString(full);
        int linkColor = ContextCompat.getColor(this, R.color.manqu_link_teal);
        // indexOf finds only the first occurrence. If a title is missing from the localized
        // string, that part stays plain text.
        int i1 = full.indexOf("《用户协议》");
        int i2 = full.indexOf("《隐私政策》");
        if (i1 >= 0) {
            // The end index is exclusive. For example, with i1 = 5 and a title of 6 characters,
            // the span covers indices 5 to 10.
            int end1 = i1 + "《用户协议》".length();
            s.setSpan(new ForegroundColorSpan(linkColor), i1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    WebViewActivity.open(LoginActivity.this,
                            getString(R.string.user_agreement_title),
                            "file:///android_asset/legal/user_agreement.html");
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Keeps the link color from the ForegroundColorSpan but removes
                    // ClickableSpan's default underline.
                    ds.setUnderlineText(false);
                }
            }, i1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (i2 >= 0) {
            int end2 = i2 + "《隐私政策》".length();
            s.setSpan(new ForegroundColorSpan(linkColor), i2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    WebViewActivity.open(LoginActivity.this,
                            getString(R.string.privacy_policy_title),
                            "file:///android_asset/legal/privacy_policy.html");
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, i2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        binding.loginAgreementText.setText(s);
        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        binding.loginAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showApiSettingsDialog() {
        DialogApiSettingsBinding d = DialogApiSettingsBinding.inflate(getLayoutInflater());
        // Prefills the field with the URL now in effect, not just the stored override.
        d.dialogApiUrl.setText(prefs.getEffectiveApiBaseUrl());
        bindApiCandidates(d);
        final androidx.appcompat.app.AlertDialog dialog =
                new androidx.appcompat.app.AlertDialog.Builder(this, R.style.Theme_Manqu_Dialog_Alert)
                        .setView(d.getRoot())
                        .create();
        d.dialogApiSave.setOnClickListener(v -> {
            // Trims the input so stray spaces do not fail the scheme check.
            String raw = d.dialogApiUrl.getText() != null ? d.dialogApiUrl.getText().toString().trim() : "";
            if (!isValidHttpUrl(raw)) {
                Toast.makeText(this, R.string.hint_api_url_invalid, Toast.LENGTH_SHORT).show();
                return;
            }
            prefs.setApiBaseUrl(raw);
            ApiClient.refreshBaseUrl(this);
            // Rebuilds the candidate rows so the checked radio matches the newly saved URL before
            // the dialog closes.
            bindApiCandidates(d);
            dialog.dismiss();
            Toast.makeText(this, R.string.toast_api_saved, Toast.LENGTH_SHORT).show();
        });
        d.dialogApiReset.setOnClickListener(v -> {
            // Stores an empty override, then reads back whatever prefs now resolve as effective.
            // Unlike Save, this keeps the dialog open.
            prefs.setApiBaseUrl("");
            ApiClient.refreshBaseUrl(this);
            d.dialogApiUrl.setText(prefs.getEffectiveApiBaseUrl());
            bindApiCandidates(d);
            Toast.makeText(this, R.string.toast_api_reset, Toast.LENGTH_SHORT).show();
        });
        dialog.show();
        Window w = dialog.getWindow();
        if (w != null) {
            // Set after show(), when the window exists. A ColorDrawable with color 0 is fully
            // transparent, so only the inflated layout's own background shows.
            w.setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    private static boolean isValidHttpUrl(@NonNull String s) {
        if (s.isEmpty()) {
            return false;
        }
        return s.startsWith("http://") || s.startsWith("https://");
    }

    /**
     * 候选 API 列表：[radio 选择] [URL 文本] [删除]。
     * 点 radio 即时生效并回显到输入框；删除即时持久化；URL 文本仅显示。
     */
    private void bindApiCandidates(@NonNull DialogApiSettingsBinding d) {
        // Clears old rows first, because this method runs again after every select, save, reset or
        // delete.
        d.dialogApiRadioGroup.removeAllViews();
        List<String> candidates = prefs.getApiBaseUrlCandidates();
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels, with truncation. At a density of 2.75, 10 dp gives 27.5, which
        // becomes 27 px.
        int verticalPadPx = (int) (10 * density);
        int urlStartMarginPx = (int) (8 * density);
        // A state list uses the first matching entry. Checked radios are teal, and the empty state
        // set matches every other case, giving the hint color.
        ColorStateList tintList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{
                        ContextCompat.getColor(this, R.color.manqu_link_teal),
                        ContextCompat.getColor(this, R.color.manqu_text_hint)
                });

        // With no candidates, a single hint line replaces the list and no rows are built.
        if (candidates.isEmpty()) {
            TextView hint = new TextView(this);
            hint.setText(R.string.login_api_candidates_empty);
            hint.setTextColor(ContextCompat.getColor(this, R.color.manqu_text_hint));
            hint.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.manqu_type_footnote));
            int pad = (int) (6 * density);
            hint.setPadding(pad, pad, pad, pad);
            hint.setLineSpacing(3f * density, 1f);
            d.dialogApiRadioGroup.addView(hint);
            return;
        }

        // Read once. Each row is then compared with it by exact string equality, so a URL that
        // differs only by a trailing slash is left unchecked.
        String currentEffective = prefs.getEffectiveApiBaseUrl();

        for (String url : candidates) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            RadioGroup.LayoutParams rowLp = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(rowLp);
            row.setPadding(0, verticalPadPx, 0, verticalPadPx);

            RadioButton rb = new RadioButton(this);
            // Each row nests its RadioButton inside a LinearLayout. RadioGroup only manages direct
            // RadioButton children, so which button is checked comes from the equals test and the
            // full rebuild after each click, not from the group.
            rb.setId(View.generateViewId());
            LinearLayout.LayoutParams rbLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rb.setLayoutParams(rbLp);
            rb.setButtonTintList(tintList);
            rb.setMinWidth(0);
            rb.setPadding(0, 0, 0, 0);
            rb.setChecked(url.equals(currentEffective));
            // Captures this row's url. Selecting it saves it as the override, refreshes the client
            // and echoes it into the input field.
            rb.setOnClickListener(v -> {
                prefs.setApiBaseUrl(url);
                ApiClient.refreshBaseUrl(this);
                d.dialogApiUrl.setText(url);
                bindApiCandidates(d);
                Toast.makeText(this, R.string.toast_api_saved, Toast.LENGTH_SHORT).show();
            });

            TextView urlTv = new TextView(this);
            urlTv.setText(url);
            urlTv.setTextColor(ContextCompat.getColor(this, R.color.manqu_text_primary));
            urlTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.manqu_type_callout));
            urlTv.setMaxLines(3);
            urlTv.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams urlLp = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            urlLp.setMarginStart(urlStartMarginPx);
            urlTv.setLayoutParams(urlLp);

            TextView deleteTv = new TextView(this);
            deleteTv.setText(R.string.login_api_candidate_delete);
            deleteTv.setTextColor(ContextCompat.getColor(this, R.color.manqu_vip_red));
            deleteTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.manqu_type_label));
            TypedValue ripple = new TypedValue();
            // Resolves the theme's borderless ripple attribute to a resource id, used as the
            // delete label's pressed feedback.
            getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, ripple, true);
            deleteTv.setBackgroundResource(ripple.resourceId);
            int deletePadH = (int) (12 * density);
            deleteTv.setPadding(deletePadH, verticalPadPx, deletePadH, verticalPadPx);
            deleteTv.setOnClickListener(v -> {
                // Removes the candidate from prefs and then re-reads the effective URL. If the
                // deleted entry was the active one, the field shows whatever prefs now resolve.
                prefs.removeApiBaseUrlCandidate(url);
                ApiClient.refreshBaseUrl(this);
                d.dialogApiUrl.setText(prefs.getEffectiveApiBaseUrl());
                bindApiCandidates(d);
                Toast.makeText(this, R.string.toast_api_candidate_removed, Toast.LENGTH_SHORT).show();
            });

            row.addView(rb);
            row.addView(urlTv);
            row.addView(deleteTv);
            d.dialogApiRadioGroup.addView(row);
        }
    }

    private void requestSmsCode() {
        String phone = binding.loginPhone.getText() != null
                ? binding.loginPhone.getText().toString().trim() : "";
        // Only the length is checked, so any 11 characters pass to the server.
        if (phone.length() != 11) {
            Toast.makeText(this, R.string.hint_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled so the request cannot be sent twice. It is re-enabled on every failure path, or
        // by the countdown's onFinish after a success.
        binding.loginGetCode.setEnabled(false);
        // Read on the UI thread before the task is queued, so the request and the autofill below
        // use the same value.
        final boolean smsDebugOn = prefs.isSmsDebugEnabled();
        executeIo(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("phone", phone);
                body.put("scene", "login");
                body.put("debug", smsDebugOn);
                JSONObject json = ApiClient.postJson("sms/send", body);
                // A response without "code" yields -1 and falls to the generic failure branch.
                int code = json.optInt("code", -1);
                runOnUiThread(() -> {
                    if (code == 0) {
                        JSONObject data = json.optJSONObject("data");
                        // optString gives "" when debug_code is absent, so the autofill below is
                        // skipped.
                        String debugCode = data != null ? data.optString("debug_code") : "";
                        if (SysConfig.isDebug && data != null) {
                            Log.d(TAG, "sms/send provider=" + data.optString("sms_provider", "")
                                    + " code=" + data.optString("sms_provider_code", "")
                                    + " raw=" + data.optString("sms_provider_raw", ""));
                        }
                        if (smsDebugOn && !debugCode.isEmpty()) {
                            binding.loginCode.setText(debugCode);
                            binding.loginCode.setSelection(debugCode.length());
                        }
                        Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show();
                        startCountdown();
                    } else if (code == 403) {
                        binding.loginGetCode.setEnabled(true);
                        RiskBlockUi.showLoginForbiddenDialog(this, json.optString("msg", ""));
                    } else {
                        binding.loginGetCode.setEnabled(true);
                        Toast.makeText(this, json.optString("msg", "发送失败"), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                // Any exception, from building the JSON to the request itself, re-enables the
                // button and shows a network error.
                runOnUiThread(() -> {
                    binding.loginGetCode.setEnabled(true);
                    Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    private void startCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs 60 seconds in 1-second ticks, and the button stays disabled throughout. Integer
        // division shows 59,400 ms as "59s".
        countDownTimer = new CountDownTimer(60_000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long sec = millisUntilFinished / 1000;
                binding.loginGetCode.setText(getString(R.string.action_get_code) + "(" + sec + "s)");
            }

            @Override
            public void onFinish() {
                binding.loginGetCode.setEnabled(true);
                binding.loginGetCode.setText(R.string.action_get_code);
            }
        }.start();
    }

    private void submitLogin() {
        if (!binding.loginAgreementCheck.isChecked()) {
            Toast.makeText(this, "请先同意协议", Toast.LENGTH_SHORT).show();
            return;
        }
        String phone = binding.loginPhone.getText() != null
                ? binding.loginPhone.getText().toString().trim() : "";
        String code = binding.loginCode.getText() != null
                ? binding.loginCode.getText().toString().trim() : "";
        // Requires an 11-character phone and a code of at least 4 characters. A 3-character code
        // such as "123" is rejected before any request.
        if (phone.length() != 11 || code.length() < 4) {
            Toast.makeText(this, "请填写手机号与验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled until the response arrives, so a second tap cannot queue a second login.
        binding.loginSubmit.setEnabled(false);
        executeIo(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("phone", phone);
                body.put("code", code);
                JSONObject json = ApiClient.postJson("auth/sms_login", body);
                int resultCode = json.optInt("code", -1);
                JSONObject data = json.optJSONObject("data");
                runOnUiThread(() -> {
                    // Re-enabled before branching. On success, navigation then finishes the
                    // activity.
                    binding.loginSubmit.setEnabled(true);
                    if (resultCode == 0 && data != null) {
                        // Clears any stored risk-block message. A message left in place would show
                        // its dialog again and would stop auto-skip the next time this screen
                        // opens.
                        prefs.clearPendingRiskBlockMessage();
                        String token = data.optString("token");
                        prefs.setGuestMode(false);
                        // The token is stored in both prefs and ApiClient before the profile
                        // fetch, so the user/me request below carries it.
                        prefs.setToken(token);
                        ApiClient.setGuestMode(false);
                        ApiClient.setAuthToken(token);
                        prefs.setUserId(data.optLong("user_id"));
                        prefs.setLastSmsLoginPhone(phone);
                        // Queued on the same single io thread, so it runs after the current task
                        // completes.
                        executeIo(() -> {
                            try {
                                JSONObject me = ApiClient.get("user/me");
                                if (me.optInt("code", -1) == 0) {
                                    UserProfileHelper.applyMe(me.optJSONObject("data"), prefs);
                                }
                            } catch (Exception ignored) {
                                // 资料拉取失败不阻塞登录流程
                            }
                            // Navigation happens whether or not the profile fetch succeeded.
                            runOnUiThread(this::navigateAfterLogin);
                        });
                        return;
                    }
                    if (resultCode == 403) {
                        RiskBlockUi.showLoginForbiddenDialog(this, json.optString("msg", ""));
                        return;
                    }
                    // Any other result code, or code 0 without a data object, ends up here with
                    // the server message or a default.
                    Toast.makeText(this, json.optString("msg", "登录失败"), Toast.LENGTH_SHORT).show();
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    binding.loginSubmit.setEnabled(true);
                    Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * Guest entry still requires the agreement. It clears the token, sets user id 0 and goes
     * straight to MainActivity, skipping navigateAfterLogin.
     */
    private void enterAsGuest() {
        if (!binding.loginAgreementCheck.isChecked()) {
            Toast.makeText(this, "请先同意协议", Toast.LENGTH_SHORT).show();
            return;
        }
        prefs.setGuestMode(true);
        prefs.setToken("");
        prefs.setUserId(0L);
        ApiClient.setGuestMode(true);
        ApiClient.setAuthToken("");
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    private void executeIo(Runnable task) {
        // Drops the task instead of throwing once onDestroy has shut the executor down. A shutdown
        // that races past this check is caught below.
        if (task == null || io.isShutdown() || io.isTerminated()) {
            return;
        }
        try {
            io.execute(task);
        } catch (RejectedExecutionException ignored) {
            // Activity 销毁清理后，忽略迟到任务投递。
        }
    }

    /** 登录后跳转：目标为 VIP 时进入 VIP 页，否则按会话状态跳转。 */
    private void navigateAfterLogin() {
        // Cleared here so that every route into the app, including the auto-skip paths, leaves no
        // pending risk-block message.
        prefs.clearPendingRiskBlockMessage();
        Intent origin = getIntent();
        String postLogin = origin.getStringExtra(EXTRA_POST_LOGIN_TARGET);
        String sourceTab = origin.getStringExtra(EXTRA_POST_LOGIN_SOURCE_TAB);
        Intent next;
        // equals is called on the constant, so a null extra safely selects the session-based
        // branch.
        if (TARGET_VIP.equals(postLogin)) {
            next = VipActivity.intent(this, sourceTab);
        } else {
            next = SessionHelper.intentAfterAuth(this);
        }
        startActivity(next);
        // Finished so that Back from the next screen does not return to login.
        finish();
    }

    private void startHeaderAvatarAnimation() {
        // Guards against a call made before the binding exists. Any running set is stopped first,
        // so repeated calls never stack animators.
        if (binding == null) {
            return;
        }
        stopHeaderAvatarAnimation();

        // Offsets are in pixels. The 2600 ms float and the 2200 ms pulse have different periods,
        // so the avatar's motion drifts in and out of phase.
        ObjectAnimator float1 = ObjectAnimator.ofFloat(
                binding.loginAvatar, View.TRANSLATION_Y, 0f, -3f, 0f);
        float1.setDuration(2600);
        float1.setRepeatCount(ValueAnimator.INFINITE);
        float1.setRepeatMode(ValueAnimator.RESTART);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(binding.loginAvatar, View.SCALE_X, 1f, 1.035f, 1f);
        scaleX.setDuration(2200);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleX.setRepeatMode(ValueAnimator.RESTART);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(binding.loginAvatar, View.SCALE_Y, 1f, 1.035f, 1f);
        scaleY.setDuration(2200);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatMode(ValueAnimator.RESTART);

        ObjectAnimator helloFloat = ObjectAnimator.ofFloat(
                binding.loginHi, View.TRANSLATION_Y, 0f, -2f, 0f);
        helloFloat.setDuration(2200);
        helloFloat.setRepeatCount(ValueAnimator.INFINITE);
        helloFloat.setRepeatMode(ValueAnimator.RESTART);

        headerAvatarAnimator = new AnimatorSet();
        // Runs all four infinite animators together. They stop only through
        // stopHeaderAvatarAnimation.
        headerAvatarAnimator.playTogether(float1, scaleX, scaleY, helloFloat);
        headerAvatarAnimator.start();
    }

    private void stopHeaderAvatarAnimation() {
        if (headerAvatarAnimator != null) {
            headerAvatarAnimator.cancel();
            headerAvatarAnimator = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopHeaderAvatarAnimation();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Interrupts any running task and discards queued ones. Any later executeIo call returns
        // early.
        io.shutdownNow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the cached config each time the screen returns, so the settings entry follows
        // config that was saved while another screen was on top.
        refreshRemoteConfigAndApplyUi();
    }
}
