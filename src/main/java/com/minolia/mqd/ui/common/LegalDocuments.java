package com.minolia.mqd.ui.common;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minolia.mqd.R;
import com.minolia.mqd.config.SysConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** 客户端内置：用户协议、隐私政策（assets/legal/），通过 WebView 加载；接受路径为 file:// 的 URL。 */
public final class LegalDocuments {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    public static final String ASSET_USER_AGREEMENT = ASSET_PREFIX + "legal/user_agreement.html";
    public static final String ASSET_PRIVACY_POLICY = ASSET_PREFIX + "legal/privacy_policy.html";
    /**
     * This page is not listed in needsContactInjection, so loadLegalAssetIfApplicable returns
     * false for it.
     */
    public static final String ASSET_COPYRIGHT_STATEMENT = ASSET_PREFIX + "legal/copyright_statement.html";

    /** 「介绍」长文，内置离线展示，文中联系方式注入联系文案。 */
    public static final String ASSET_ABOUT_INTRO = ASSET_PREFIX + "legal/about_intro.html";

    /** 与 asset HTML 中占位行一致 */
    static final String CONTACT_PLACEHOLDER = "<!--MQ_LEGAL_CONTACT-->";

    private LegalDocuments() {
    }

    /**
     * 若 {@code url} 为 {@link #ASSET_USER_AGREEMENT} / {@link #ASSET_PRIVACY_POLICY} 等，在占位处注入联系文案（与 {@link com.minolia.mqd.config.SysConfig#contactCustomerServiceText} 一致）。
     *
     * @return 已由本方法接管加载则为 true
     */
    public static boolean loadLegalAssetIfApplicable(@NonNull WebView webView, @Nullable String url) {
        String path = assetPathFromUrl(url);
        // Only the three paths in needsContactInjection continue past this point. Every other
        // asset or non-asset URL returns false before any file is read.
        if (path == null || !needsContactInjection(path)) {
            return false;
        }
        try {
            String html = readAssetUtf8(webView.getContext(), path);
            // A page that lacks the placeholder returns false rather than being loaded here, even
            // though it was already read.
            if (!html.contains(CONTACT_PLACEHOLDER)) {
                return false;
            }
            String contact = resolveContactText(webView.getContext());
            html = injectContactBlock(html, contact);
            // The base URL is the legal/ asset folder, so relative links and resources in the HTML
            // resolve against that folder even though the content is passed as a string.
            webView.loadDataWithBaseURL(
                    ASSET_PREFIX + "legal/",
                    html,
                    "text/html",
                    "utf-8",
                    null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean needsContactInjection(@NonNull String assetPath) {
        return "legal/user_agreement.html".equals(assetPath)
                || "legal/privacy_policy.html".equals(assetPath)
                || "legal/about_intro.html".equals(assetPath);
    }

    @Nullable
    private static String assetPathFromUrl(@Nullable String url) {
        if (url == null || !url.startsWith(ASSET_PREFIX)) {
            return null;
        }
        String rest = url.substring(ASSET_PREFIX.length());
        int q = rest.indexOf('?');
        if (q >= 0) {
            rest = rest.substring(0, q);
        }
        int h = rest.indexOf('#');
        if (h >= 0) {
            rest = rest.substring(0, h);
        }
        return rest.isEmpty() ? null : rest;
    }

    @NonNull
    static String resolveContactText(@NonNull Context context) {
        String server = SysConfig.contactCustomerServiceText != null
                ? SysConfig.contactCustomerServiceText.trim()
                : "";
        if (!TextUtils.isEmpty(server)) {
            return server;
        }
        // The resource fallback is trimmed as well, so both sources yield text without leading or
        // trailing whitespace.
        return context.getString(R.string.customer_service_contact_body).trim();
    }

    @NonNull
    static String injectContactBlock(@NonNull String html, @NonNull String contactTextPlain) {
        return html.replace(CONTACT_PLACEHOLDER, formatContactHtmlBlock(contactTextPlain));
    }

    /** 联系方式占位：有内容时输出 HTML 段落，空则占位为空字符串。 */
    @NonNull
    static String formatContactHtmlBlock(@Nullable String rawText) {
        if (TextUtils.isEmpty(rawText)) {
            return "";
        }
        // Escaping comes before the newline conversion so the inserted <br> tags stay markup; "A &
        // B\nC" becomes "A &amp; B<br>C".
        String escaped = escapeHtml(rawText).replace("\n", "<br>");
        return "<p class=\"sub mq-legal-contact\">" + escaped + "</p>";
    }

    @NonNull
    private static String escapeHtml(@NonNull String s) {
        // The ampersand is replaced first so entities produced by later replacements are not
        // escaped twice: "<" becomes "&lt;", not "&amp;lt;".
        return s.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    @NonNull
    private static String readAssetUtf8(@NonNull Context context, @NonNull String assetRelativePath) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (InputStream in = context.getAssets().open(assetRelativePath);
             BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are rejoined with a single '\n' and no trailing newline. Because readLine
                // strips "\r\n", "\r" or "\n" terminators, the result always uses "\n".
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
        }
        return sb.toString();
    }
}
