/*
 * Picks a cover URL from a manga card JSON by priority. List covers try cover_thumb_url, then
 * cover_url, then image_url. Detail covers try cover_url_hd, then cover_url. Values are trimmed
 * and blank ones are skipped.
 */
package com.minolia.mqd.util;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * 统一封面地址选择口径：
 * - 列表优先 cover_thumb_url，回退 cover_url、image_url
 * - 大图入口优先 cover_url_hd，回退 cover_url
 * - 缺失字段时逐级回退
 */
public final class MangaCoverUrls {

    private MangaCoverUrls() {}

    @NonNull
    public static String listCover(@NonNull JSONObject card) {
        String t = card.optString("cover_thumb_url", "").trim();
        if (!t.isEmpty()) {
            return t;
        }
        String c = card.optString("cover_url", "").trim();
        if (!c.isEmpty()) {
            return c;
        }
        // The last fallback is returned even if empty, so callers get an empty string rather than
        // null.
        return card.optString("image_url", "").trim();
    }

    @NonNull
    public static String detailCover(@NonNull JSONObject card) {
        String hd = card.optString("cover_url_hd", "").trim();
        if (!hd.isEmpty()) {
            return hd;
        }
        return card.optString("cover_url", "").trim();
    }
}
