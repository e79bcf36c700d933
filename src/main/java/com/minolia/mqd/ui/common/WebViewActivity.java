/*
 * Displays one URL in a WebView with a title bar, both passed as extras by open. JavaScript and
 * DOM storage are enabled only for http or https URLs, and LegalDocuments gets the first chance to
 * load the URL before the WebView loads it directly. Back steps through the WebView's history
 * before closing the screen.
 */
package com.minolia.mqd.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;

import com.minolia.mqd.databinding.ActivityWebviewBinding;
import com.minolia.mqd.ui.base.BaseActivity;

public class WebViewActivity extends BaseActivity {

    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_URL = "extra_url";

    private ActivityWebviewBinding binding;

    public static void open(Context context, String title, String url) {
        Intent i = new Intent(context, WebViewActivity.class);
        i.putExtra(EXTRA_TITLE, title);
        i.putExtra(EXTRA_URL, url);
        context.startActivity(i);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityWebviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String url = getIntent().getStringExtra(EXTRA_URL);

        binding.webToolbarTitle.setText(title == null ? "" : title);
        // The toolbar back button goes through the dispatcher, so it follows the same
        // history-first rule as the system back gesture.
        binding.webBack.setOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());

        WebSettings s = binding.webView.getSettings();
        boolean httpUrl = url != null && (url.startsWith("http://") || url.startsWith("https://"));
        s.setJavaScriptEnabled(httpUrl);
        s.setDomStorageEnabled(httpUrl);
        s.setAllowFileAccess(true);
        binding.webView.setWebChromeClient(new WebChromeClient());
        binding.webView.setWebViewClient(new WebViewClient());
        // When loadLegalAssetIfApplicable returns true it has already loaded the page, so loadUrl
        // is skipped; a null URL loads nothing at all.
        if (url != null && !LegalDocuments.loadLegalAssetIfApplicable(binding.webView, url)) {
            binding.webView.loadUrl(url);
        }

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Goes back one page while the WebView has history, and finishes the activity only
                // when there is none left.
                if (binding.webView.canGoBack()) {
                    binding.webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }
}
