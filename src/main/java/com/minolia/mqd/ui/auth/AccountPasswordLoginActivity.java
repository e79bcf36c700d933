/*
 * Signs a user in with an account and password. onCreate pre-fills the last account that logged
 * in, wires the buttons, shows any pending restriction dialog and builds the agreement text with
 * two tappable links. login() checks the agreement box and inputs, then posts the credentials on a
 * single background thread. On success it stores the token and user id, fetches the profile on the
 * same thread, and then opens either the VIP screen or the normal post-login screen. onDestroy
 * shuts the executor down, and the success path checks for that before queuing more work.
 */
package com.minolia.mqd.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.minolia.mqd.R;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.databinding.ActivityAccountPasswordBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.net.SessionHelper;
import com.minolia.mqd.net.UserProfileHelper;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.ui.common.WebViewActivity;
import com.minolia.mqd.ui.vip.VipActivity;
import com.minolia.mqd.util.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/** 账号 + 密码登录 */
public class AccountPasswordLoginActivity extends BaseActivity {

    /**
     * Set once in onCreate; every listener and callback reaches the views through it.
     */
    private ActivityAccountPasswordBinding binding;
    private AppPreferences prefs;
    /**
     * One worker thread, so the login request and the profile fetch it queues run strictly one
     * after the other.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    /**
     * Flipped on each tap of the eye button; it decides which input type that tap applies.
     */
    private boolean apPasswordVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAccountPasswordBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        prefs = new AppPreferences(this);

        String lastAccount = prefs.getLastPasswordLoginAccount();
        // Only set after a successful login, so a first launch leaves the field empty. The cursor
        // goes to the end, e.g. "alice" puts it at 5.
        if (!lastAccount.isEmpty()) {
            binding.apAccount.setText(lastAccount);
            binding.apAccount.setSelection(lastAccount.length());
        }

        applyAuthBackgroundInsets();

        binding.apBack.setOnClickListener(v -> finish());
        binding.apForgot.setOnClickListener(v -> startActivity(new Intent(this, ForgotPasswordActivity.class)));
        binding.apSubmit.setOnClickListener(v -> login());

        // post() defers the dialog until after onCreate finishes and the content view is in place.
        binding.getRoot().post(() -> RiskBlockUi.showPendingRestrictionDialog(this, prefs));

        setupAgreementText();
        // Always starts unticked, so the user must tick it again on every visit; login() refuses
        // while it is unticked.
        binding.apAgreementCheck.setChecked(false);

        binding.apPasswordToggle.setOnClickListener(v -> {
            apPasswordVisible = !apPasswordVisible;
            // Selection is saved before setInputType, which can move the cursor, and is restored
            // afterwards.
            int start = binding.apPassword.getSelectionStart();
            int end = binding.apPassword.getSelectionEnd();
            if (apPasswordVisible) {
                binding.apPassword.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                binding.apPasswordToggle.setImageResource(R.drawable.ic_visibility_off);
            } else {
                binding.apPassword.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                binding.apPasswordToggle.setImageResource(R.drawable.ic_visibility);
            }
            int len = binding.apPassword.length();
            // Clamps the saved positions to the new length, e.g. start 8 with length 5 gives 5,
            // and -1 gives 0.
            binding.apPassword.setSelection(Math.max(0, Math.min(start, len)), Math.max(0, Math.min(end, len)));
        });
    }

    /** 仅把内容区下移状态栏高度加额外间距；根布局内边距恒 0 */
    private void applyAuthBackgroundInsets() {
        // Read once, outside the listener, and reused on every insets pass.
        int statusExtraPx = getResources().getDimensionPixelSize(R.dimen.manqu_status_bar_extra_padding_top);
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (view, windowInsets) -> {
            // Root padding is zeroed on each pass so that only the content host moves down. For
            // example, a 24 px status bar plus 8 px extra gives a top padding of 32.
            binding.getRoot().setPadding(0, 0, 0, 0);
            Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
            binding.apContentHost.setPadding(0, bars.top + statusExtraPx, 0, 0);
            // Insets are returned unconsumed, so child views still receive them.
            return windowInsets;
        });
        // Forces a dispatch so the listener runs even if insets were delivered before it was set.
        ViewCompat.requestApplyInsets(binding.getRoot());
    }

    private void setupAgreementText() {
        String full = getString(R.string.login_agreement);
        SpannableString ss = new SpannableString(full);
        int teal = ContextCompat.getColor(this, R.color.manqu_link_teal);
        String ua = "《用户协议》";
        String pp = "《隐私政策》";
        // indexOf finds the bracketed titles in the localized string. A title that is missing
        // gives -1, and that link is skipped and left as plain text.
        int uaStart = full.indexOf(ua);
        int ppStart = full.indexOf(pp);
        if (uaStart >= 0) {
            int uaEnd = uaStart + ua.length();
            ss.setSpan(new ForegroundColorSpan(teal), uaStart, uaEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Opens the bundled asset page. Taps only reach this span because of the movement
            // method set at the end of this method.
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    WebViewActivity.open(AccountPasswordLoginActivity.this, getString(R.string.user_agreement_title),
                            "file:///android_asset/legal/user_agreement.html");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Drops the default underline, so only the teal colour marks the link.
                    ds.setUnderlineText(false);
                }
            }, uaStart, uaEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (ppStart >= 0) {
            int ppEnd = ppStart + pp.length();
            ss.setSpan(new ForegroundColorSpan(teal), ppStart, ppEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    WebViewActivity.open(AccountPasswordLoginActivity.this, getString(R.string.privacy_policy_title),
                            "file:///android_asset/legal/privacy_policy.html");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, ppStart, ppEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        binding.apAgreementText.setText(ss);
        binding.apAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void login() {
        if (!binding.apAgreementCheck.isChecked()) {
            Toast.makeText(this, "请先同意协议", Toast.LENGTH_SHORT).show();
            return;
        }
        // The account is trimmed but the password is not, so spaces around the password are sent
        // as typed.
        String account = binding.apAccount.getText() != null ? binding.apAccount.getText().toString().trim() : "";
        String pwd = binding.apPassword.getText() != null ? binding.apPassword.getText().toString() : "";
        if (account.isEmpty() || pwd.isEmpty()) {
            Toast.makeText(this, "请输入账号密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled to block duplicate submits; every result path, including the exception path,
        // enables it again.
        binding.apSubmit.setEnabled(false);
        io.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("account", account);
                body.put("password", pwd);
                // Blocking call on the worker thread; any exception from it or from put() lands in
                // the catch below.
                JSONObject res = ApiClient.postJson("auth/password_login", body);
                // A missing code becomes -1 and falls through to the generic failure toast.
                int code = res.optInt("code", -1);
                JSONObject data = res.optJSONObject("data");
                runOnUiThread(() -> {
                    binding.apSubmit.setEnabled(true);
                    // Success needs both code 0 and a data object; code 0 without data shows the
                    // message toast instead.
                    if (code == 0 && data != null) {
                        // The pending risk message is cleared so RiskBlockUi has nothing left to
                        // show after this login.
                        prefs.clearPendingRiskBlockMessage();
                        String token = data.optString("token");
                        prefs.setGuestMode(false);
                        prefs.setToken(token);
                        ApiClient.setGuestMode(false);
                        // The token goes into both prefs and ApiClient before the user/me request,
                        // so that request carries it. optString gives "" if the token is missing.
                        ApiClient.setAuthToken(token);
                        prefs.setUserId(data.optLong("user_id"));
                        // Read back by the next onCreate to pre-fill the account field.
                        prefs.setLastPasswordLoginAccount(account);
                        // The screen is already gone once the executor is shut down, so the
                        // stored session is kept and no further step runs.
                        if (io.isShutdown()) {
                            // Calling execute on a shut-down executor would throw
                            // RejectedExecutionException, so this returns instead.
                            return;
                        }
                        io.execute(() -> {
                            try {
                                // A failed or non-zero profile response is ignored; navigation
                                // below still happens.
                                JSONObject meRes = ApiClient.get("user/me");
                                if (meRes.optInt("code", -1) == 0) {
                                    UserProfileHelper.applyMe(meRes.optJSONObject("data"), prefs);
                                }
                            } catch (Exception ignored) {
                            }
                            runOnUiThread(() -> {
                                // Both extras come from whoever started this screen. Only the
                                // target "vip" picks VipActivity, and the source tab may be null.
                                String postTarget = getIntent().getStringExtra("extra_post_login_target");
                                String postSourceTab = getIntent().getStringExtra("extra_post_login_source_tab");
                                Intent after = "vip".equals(postTarget)
                                        ? VipActivity.intent(this, postSourceTab)
                                        : SessionHelper.intentAfterAuth(this);
                                startActivity(after);
                                // Finishing removes the login screen, so Back does not return to
                                // it.
                                finish();
                            });
                        });
                    } else if (code == 403) {
                        // Code 403 shows the forbidden dialog with the server message, or "" if
                        // there is none.
                        RiskBlockUi.showLoginForbiddenDialog(this, res.optString("msg", ""));
                    } else {
                        // Any other code shows the server message, falling back to "登录失败".
                        Toast.makeText(this, res.optString("msg", "登录失败"), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                // Covers network and JSON errors alike with the same toast.
                runOnUiThread(() -> {
                    binding.apSubmit.setEnabled(true);
                    Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a running request and discards queued tasks.
        io.shutdownNow();
    }
}
