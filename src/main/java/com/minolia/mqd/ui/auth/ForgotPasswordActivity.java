/*
 * Resets a password using a phone number, an SMS code and a new password. requestSmsCode posts a
 * "reset" scene request; on success it starts a 60-second countdown on the button and, when debug
 * sending is on, fills in the returned code. reset() validates all three fields, posts them, and
 * closes the screen on success. Both requests run on one background thread and post their results
 * back to the main thread. onDestroy cancels the timer and shuts the executor down.
 */
package com.minolia.mqd.ui.auth;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Log;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.minolia.mqd.R;
import com.minolia.mqd.config.SysConfig;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.databinding.ActivityForgotPasswordBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.util.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/** 忘记密码：手机 + 验证码 + 新密码 */
public class ForgotPasswordActivity extends BaseActivity {

    /**
     * Used only for the provider log written when SysConfig.isDebug is set.
     */
    private static final String TAG = "ForgotPasswordActivity";

    private ActivityForgotPasswordBinding binding;
    /**
     * One worker thread, so SMS and reset requests queue in the order they were tapped.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    /**
     * At most one timer lives at a time; it is replaced in startCountdown and cancelled in
     * onDestroy.
     */
    private CountDownTimer countDownTimer;
    private boolean fpNewPasswordVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityForgotPasswordBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        applyAuthBackgroundInsets();

        // Runs before any listener is attached, so it completes before this screen sends a
        // request.
        ApiClient.refreshBaseUrl(this);

        binding.fpBack.setOnClickListener(v -> finish());
        binding.fpGetCode.setOnClickListener(v -> requestSmsCode());
        binding.fpSubmit.setOnClickListener(v -> reset());
        binding.fpNewPwdToggle.setOnClickListener(v -> {
            fpNewPasswordVisible = !fpNewPasswordVisible;
            // Selection is saved so the cursor survives the input type change; it is clamped to
            // the new length afterwards.
            int start = binding.fpNewPwd.getSelectionStart();
            int end = binding.fpNewPwd.getSelectionEnd();
            if (fpNewPasswordVisible) {
                binding.fpNewPwd.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                binding.fpNewPwdToggle.setImageResource(R.drawable.ic_visibility_off);
            } else {
                binding.fpNewPwd.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                binding.fpNewPwdToggle.setImageResource(R.drawable.ic_visibility);
            }
            int len = binding.fpNewPwd.length();
            binding.fpNewPwd.setSelection(Math.max(0, Math.min(start, len)), Math.max(0, Math.min(end, len)));
        });
    }

    private void applyAuthBackgroundInsets() {
        int statusExtraPx = getResources().getDimensionPixelSize(R.dimen.manqu_status_bar_extra_padding_top);
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (view, windowInsets) -> {
            binding.getRoot().setPadding(0, 0, 0, 0);
            Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
            binding.fpContentHost.setPadding(0, bars.top + statusExtraPx, 0, 0);
            return windowInsets;
        });
        ViewCompat.requestApplyInsets(binding.getRoot());
    }

    private void requestSmsCode() {
        String phone = binding.fpPhone.getText() != null ? binding.fpPhone.getText().toString().trim() : "";
        // Only the length is checked, not whether the input is digits. An 11-character entry
        // passes, while 10 characters show the phone hint.
        if (phone.length() != 11) {
            Toast.makeText(this, R.string.hint_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays disabled through the countdown, and is enabled again on failure or when the timer
        // finishes.
        binding.fpGetCode.setEnabled(false);
        // Read once on the main thread; the same value sets the request flag and gates the
        // autofill below.
        boolean sendDebug = new AppPreferences(this).isSmsDebugEnabled();
        io.execute(() -> {
            try {
                JSONObject o = new JSONObject();
                o.put("phone", phone);
                o.put("scene", "reset");
                o.put("debug", sendDebug);
                JSONObject res = ApiClient.postJson("sms/send", o);
                int code = res.optInt("code", -1);
                runOnUiThread(() -> {
                    if (code == 0) {
                        JSONObject data = res.optJSONObject("data");
                        // Becomes "" when data is absent, which also disables the autofill.
                        String dbg = data != null ? data.optString("debug_code") : "";
                        if (SysConfig.isDebug && data != null) {
                            Log.d(
                                    TAG,
                                    "sms/send provider="
                                            + data.optString("sms_provider", "")
                                            + " code="
                                            + data.optString("sms_provider_code", "")
                                            + " raw="
                                            + data.optString("sms_provider_raw", ""));
                        }
                        // Autofills only when debug sending was requested and the server returned
                        // a non-empty code.
                        if (sendDebug && !dbg.isEmpty()) {
                            binding.fpCode.setText(dbg);
                            binding.fpCode.setSelection(dbg.length());
                        }
                        Toast.makeText(this, R.string.toast_sms_sent, Toast.LENGTH_SHORT).show();
                        // The button stays disabled here; only onFinish enables it again.
                        startCountdown();
                    } else {
                        binding.fpGetCode.setEnabled(true);
                        Toast.makeText(this, res.optString("msg", "发送失败"), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    binding.fpGetCode.setEnabled(true);
                    Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    private void startCountdown() {
        // The old timer is cancelled so two timers never write the button text at once.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer =
                new CountDownTimer(60_000, 1000) {
                    @Override
                    public void onTick(long ms) {
                        // Integer division truncates, e.g. 59,400 ms shows "59s".
                        long s = ms / 1000;
                        binding.fpGetCode.setText(getString(R.string.action_get_code) + "(" + s + "s)");
                    }

                    @Override
                    public void onFinish() {
                        // Runs after 60 s, allowing another code request.
                        binding.fpGetCode.setEnabled(true);
                        binding.fpGetCode.setText(R.string.action_get_code);
                    }
                }.start();
    }

    private void reset() {
        String phone = binding.fpPhone.getText() != null ? binding.fpPhone.getText().toString().trim() : "";
        String smsCode = binding.fpCode.getText() != null ? binding.fpCode.getText().toString().trim() : "";
        String newPassword = binding.fpNewPwd.getText() != null ? binding.fpNewPwd.getText().toString() : "";
        // Requires an 11-character phone, a code of at least 4 characters and a password of at
        // least 6. For example, code "123" or password "12345" is rejected; the password is not
        // trimmed.
        if (phone.length() != 11 || smsCode.length() < 4 || newPassword.length() < 6) {
            Toast.makeText(this, "请完整填写手机号、验证码与新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Enabled again on every outcome, including the exception path.
        binding.fpSubmit.setEnabled(false);
        io.execute(() -> {
            try {
                JSONObject o = new JSONObject();
                o.put("phone", phone);
                o.put("code", smsCode);
                o.put("password", newPassword);
                JSONObject res = ApiClient.postJson("auth/reset_password", o);
                int code = res.optInt("code", -1);
                runOnUiThread(() -> {
                    binding.fpSubmit.setEnabled(true);
                    if (code == 0) {
                        Toast.makeText(this, "已重置，请使用新密码登录", Toast.LENGTH_SHORT).show();
                        // Closes this screen after the success toast.
                        finish();
                    } else {
                        Toast.makeText(this, res.optString("msg", "失败"), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    binding.fpSubmit.setEnabled(true);
                    Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so onTick cannot touch the views after destruction.
        if (countDownTimer != null) countDownTimer.cancel();
        io.shutdownNow();
    }
}
