/*
 * Turns a JSON map of group states into the three locally stored VIP flags for comic, book and
 * video, and reads them back as one combined check. Each apply method reads the entry under its
 * own key ("comic", "book" or "vod") and sets its flag true only when that entry is an object
 * whose "state" equals "active". A null map or a missing entry clears the flag.
 * hasTripleComboAllActive reads the stored flags, so it reflects whatever the apply methods last
 * wrote.
 */
package com.minolia.mqd.net;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minolia.mqd.data.prefs.AppPreferences;

import org.json.JSONObject;

/** 根据分组状态同步本地 VIP 开关。 */
public final class VipGroupStatusHelper {

    private VipGroupStatusHelper() {
    }

    /** 根据分组状态更新漫画/书籍/视频 VIP 标记（组缺失视为未开通）。 */
    public static void applyGroupStatusMap(@Nullable JSONObject groups, @NonNull AppPreferences prefs) {
        // The three updates touch separate flags, so their order does not matter; with a null
        // prefs each one returns without writing.
        applyComicVipFromMap(groups, prefs);
        applyBookVipFromMap(groups, prefs);
        applyVodVipFromMap(groups, prefs);
    }

    public static void applyBookVipFromMap(@Nullable JSONObject groups, @NonNull AppPreferences prefs) {
        if (prefs == null) {
            return;
        }
        if (groups == null) {
            prefs.setVipBookActive(false);
            return;
        }
        JSONObject book = groups.optJSONObject("book");
        // A missing "state" falls back to the empty string, which never equals "active"; for
        // example {"book":{"state":"expired"}} or {"book":"active"} both store false.
        prefs.setVipBookActive(book != null && "active".equals(book.optString("state", "")));
    }

    /** 本地记录的漫画 / 书籍 / 视频 VIP 是否均为生效（任一不为 true 即 false）。 */
    public static boolean hasTripleComboAllActive(@Nullable AppPreferences prefs) {
        if (prefs == null) {
            return false;
        }
        // Short-circuits on the first flag that is false, e.g. comic true, book false skips the
        // video check and returns false.
        return prefs.isVipComicActive() && prefs.isVipBookActive() && prefs.isVipVodActive();
    }

    public static void applyComicVipFromMap(@Nullable JSONObject groups, @NonNull AppPreferences prefs) {
        if (prefs == null) {
            return;
        }
        if (groups == null) {
            prefs.setVipComicActive(false);
            return;
        }
        JSONObject comic = groups.optJSONObject("comic");
        prefs.setVipComicActive(comic != null && "active".equals(comic.optString("state", "")));
    }

    public static void applyVodVipFromMap(@Nullable JSONObject groups, @NonNull AppPreferences prefs) {
        if (prefs == null) {
            return;
        }
        if (groups == null) {
            prefs.setVipVodActive(false);
            return;
        }
        JSONObject vod = groups.optJSONObject("vod");
        prefs.setVipVodActive(vod != null && "active".equals(vod.optString("state", "")));
    }
}
