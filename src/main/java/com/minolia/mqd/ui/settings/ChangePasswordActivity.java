/*
 * Lets a logged-in user change their password by sending the old and new password to the server. A
 * stored login token is required: without one the page shows a toast, opens the login screen and
 * closes itself. Otherwise save() checks that both fields have at least 6 characters and disables
 * the button. It then posts a JSON body on one background thread and returns to the UI thread to
 * react to the reply's code. The executor is shut down when the activity is destroyed.
 */
package com.minolia.mqd.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.minolia.mqd.R;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.databinding.ActivityChangePasswordBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.ui.auth.ForgotPasswordActivity;
import com.minolia.mqd.ui.auth.LoginActivity;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.util.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/** 登录后设置页「修改密码」：输入原密码与新密码。 */
public class ChangePasswordActivity extends BaseActivity {

  private ActivityChangePasswordBinding binding;
  /**
   * One worker thread, so saves run one after another. shutdownNow in onDestroy interrupts work
   * still running.
   */
  private final ExecutorService io = Executors.newSingleThreadExecutor();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppPreferences prefs = new AppPreferences(this);
    String token = prefs.getToken();
    // The check runs before inflating, so a logged-out user never sees the form. The early return
    // also skips listener setup, which leaves binding null.
    if (TextUtils.isEmpty(token)) {
      Toast.makeText(this, R.string.toast_login_required_for_password, Toast.LENGTH_SHORT).show();
      startActivity(new Intent(this, LoginActivity.class));
      finish();
      return;
    }
    binding = ActivityChangePasswordBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    binding.changePwdBack.setOnClickListener(v -> finish());
    binding.changePwdLinkForgot.setOnClickListener(
        v -> startActivity(new Intent(this, ForgotPasswordActivity.class)));
    binding.settingsSave.setOnClickListener(v -> save());
  }

  private void save() {
    // Null text becomes an empty string, which then fails the length check below.
    String oldPassword = binding.settingsOldPwd.getText() != null
        ? binding.settingsOldPwd.getText().toString() : "";
    String newPassword = binding.settingsNewPwd.getText() != null
        ? binding.settingsNewPwd.getText().toString() : "";
    // Both passwords need at least 6 characters. For example, "abc12" (5) is rejected here and no
    // request is sent.
    if (oldPassword.length() < 6 || newPassword.length() < 6) {
      Toast.makeText(this, R.string.toast_change_password_min_length, Toast.LENGTH_SHORT).show();
      return;
    }
    // The button stays disabled until the reply or an exception is handled, which blocks duplicate
    // submissions.
    binding.settingsSave.setEnabled(false);
    io.execute(() -> {
      try {
        JSONObject body = new JSONObject();
        body.put("old_password", oldPassword);
        body.put("new_password", newPassword);
        JSONObject root = ApiClient.postJson("user/change_password", body);
        // A missing or non-numeric "code" becomes -1, so it is treated as a failure.
        int code = root.optInt("code", -1);
        runOnUiThread(() -> {
          binding.settingsSave.setEnabled(true);
          if (code == 0) {
            Toast.makeText(this, R.string.toast_password_changed_success, Toast.LENGTH_SHORT).show();
            finish();
          } else {
            Toast.makeText(this, root.optString("msg", "失败"), Toast.LENGTH_SHORT).show();
          }
        });
      } catch (Exception e) {
        // Any failure while building the body, sending the request or parsing the reply lands
        // here. The button is re-enabled so the user can try again.
        runOnUiThread(() -> {
          binding.settingsSave.setEnabled(true);
          Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
        });
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    io.shutdownNow();
  }
}
