/*
 * Collects free-text feedback, checks that it is long enough and posts it as JSON on a single
 * background thread. The result is reported with toasts back on the UI thread. The submit button
 * stays disabled while a request is in flight, and the executor is shut down together with the
 * activity.
 */
package com.minolia.mqd.ui.feedback;

import android.os.Bundle;

import com.minolia.mqd.databinding.ActivityFeedbackBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.util.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

    private ActivityFeedbackBinding binding;
    private final ExecutorService io = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityFeedbackBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.feedbackBack.setOnClickListener(v -> finish());
        binding.feedbackSubmit.setOnClickListener(v -> submit());
    }

    private void submit() {
        String text = binding.feedbackContent.getText() != null
                ? binding.feedbackContent.getText().toString().trim()
                : "";
        // Length is measured after trimming, so surrounding spaces do not count toward the minimum
        // of 10 characters.
        if (text.length() < 10) {
            Toast.makeText(this, "请至少输入10个字", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabling the button before queuing stops repeated taps from posting duplicates. Both
        // outcome branches enable it again.
        binding.feedbackSubmit.setEnabled(false);
        io.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("content", text);
                JSONObject json = ApiClient.postJson("feedback", body);
                // A reply with no code reads as -1 and takes the failure branch, which shows the
                // server's msg or a default text.
                int code = json.optInt("code", -1);
                runOnUiThread(() -> {
                    binding.feedbackSubmit.setEnabled(true);
                    if (code == 0) {
                        Toast.makeText(this, "已提交", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(this, json.optString("msg", "提交失败"), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                // Any exception from building the body or sending the request ends up here and
                // shows a network error toast.
                runOnUiThread(() -> {
                    binding.feedbackSubmit.setEnabled(true);
                    Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a request that is running and drops any that are still queued.
        io.shutdownNow();
    }
}
