/*
 * Picks a cover URL from a novel JSON object by priority, trimming values and skipping blank ones.
 * List covers try cover_thumb_url, cover_url, then image_url. Detail covers try cover_url_hd,
 * novel_cover_url, then cover_url.
 */
package com.minolia.mqd.util;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * 统一封面地址选择口径：
 * - 列表优先 cover_thumb_url，回退 cover_url、image_url
 * - 大图入口优先 cover_url_hd，回退 novel_cover_url、cover_url
 * - 缺失字段时逐级回退
 */
public final class NovelCoverUrls {

    private NovelCoverUrls() {}

    @NonNull
    public static String listCover(@NonNull JSONObject obj) {
        String t = obj.optString("cover_thumb_url", "").trim();
        if (!t.isEmpty()) {
            return t;
        }
        String c = obj.optString("cover_url", "").trim();
        if (!c.isEmpty()) {
            return c;
        }
        return obj.optString("image_url", "").trim();
    }

    @NonNull
    public static String detailCover(@NonNull JSONObject obj) {
        String hd = obj.optString("cover_url_hd", "").trim();
        if (!hd.isEmpty()) {
            return hd;
        }
        // novel_cover_url sits between the HD and plain covers; the other cover helpers have no
        // such step.
        String legacy = obj.optString("novel_cover_url", "").trim();
        if (!legacy.isEmpty()) {
            return legacy;
        }
        // An empty string is returned when none of the three fields has a value.
        return obj.optString("cover_url", "").trim();
    }
}
