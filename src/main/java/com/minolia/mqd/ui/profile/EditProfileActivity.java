/*
 * Lets the user change their nickname. On create, the field shows the locally stored nickname, or
 * a hint built from the stored user id if there is none. A `user/me` request on a background
 * thread may then replace that text. Saving checks the trimmed input and posts it to
 * `user/profile` on the same single-thread executor. Results return to the UI thread, and on
 * success the nickname is stored locally and the screen closes. The executor is shut down in
 * `onDestroy`.
 */
package com.minolia.mqd.ui.profile;

import android.os.Bundle;

import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.databinding.ActivityEditProfileBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.util.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class EditProfileActivity extends BaseActivity {

    private ActivityEditProfileBinding binding;
    /**
     * One worker thread runs the initial fetch and any save in the order they were submitted, so a
     * save never runs at the same time as the fetch.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityEditProfileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.editProfileBack.setOnClickListener(v -> finish());

        // The cached value fills the field at once so it is not blank while the network request is
        // in flight.
        AppPreferences sp = new AppPreferences(this);
        String local = sp.getNickname();
        if (local != null && !local.isEmpty()) {
            binding.editNickname.setText(local);
        } else {
            binding.editNickname.setHint("用户" + sp.getUserId());
        }

        binding.editSave.setOnClickListener(v -> save());

        // Any exception, a non-zero code or an empty nickname leaves the local value in place;
        // only a non-empty server nickname replaces the text.
        io.execute(() -> {
            try {
                JSONObject r = ApiClient.get("user/me");
                // A missing `code` defaults to -1, so it counts as failure.
                if (r.optInt("code", -1) == 0) {
                    JSONObject d = r.optJSONObject("data");
                    String nick = d != null ? d.optString("nickname") : "";
                    if (!nick.isEmpty()) {
                        runOnUiThread(() -> binding.editNickname.setText(nick));
                    }
                }
            } catch (Exception ignored) {
            }
        });
    }

    private void save() {
        // Trimming makes whitespace-only input empty, which is then rejected before any request is
        // made.
        String nick = binding.editNickname.getText() != null
                ? binding.editNickname.getText().toString().trim() : "";
        if (nick.isEmpty()) {
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
            return;
        }
        // The button is disabled to block repeat submissions, and every outcome below (success,
        // server error, exception) enables it again.
        binding.editSave.setEnabled(false);
        io.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("nickname", nick);
                JSONObject r = ApiClient.postJson("user/profile", body);
                int code = r.optInt("code", -1);
                runOnUiThread(() -> {
                    binding.editSave.setEnabled(true);
                    if (code == 0) {
                        // The local cache changes only after the server returns code 0, so a
                        // failed save never alters the stored nickname.
                        new AppPreferences(this).setNickname(nick);
                        Toast.makeText(this, "已保存", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // The server's `msg` is shown, with a fixed fallback text when the
                        // response has none.
                        Toast.makeText(this, r.optString("msg", "失败"), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                // Network and JSON exceptions both land here: the button is enabled again and a
                // generic retry message is shown.
                runOnUiThread(() -> {
                    binding.editSave.setEnabled(true);
                    Toast.makeText(this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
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
