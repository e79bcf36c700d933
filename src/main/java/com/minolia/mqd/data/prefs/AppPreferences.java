/*
 * Keeps the app's local state in one private SharedPreferences file. It stores the API base URL
 * and its recent candidates, the login session and user summary, VIP flags, per-title reading
 * progress, ad-reward unlock records that last one day, search history per scope, and device
 * identifiers. Setters write with apply(), so later reads on the same instance see the new value
 * at once. Lists and unlock records are stored as JSON strings, parsed on every read, and treated
 * as empty when parsing fails. clearSession() drops session and unlock keys but keeps install id,
 * cached OAID, API settings, reading progress and search history.
 */
package com.minolia.mqd.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minolia.mqd.config.SysConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地存 token 与用户摘要。
 */
public final class AppPreferences {

    /**
     * Name of the single preferences file that every key below lives in; clearSession scans this
     * whole file by key prefix, so any new prefixed key family is removed at logout only if it is
     * added to that scan.
     */
    private static final String PREF = "manqu_land_prefs";
    /** 内置默认接口根地址 */
    private static final String DEFAULT_API_BASE_URL = "http://api.comic.example/api/";
    /**
     * Explicit base URL chosen by the user; when absent, getEffectiveApiBaseUrl falls back to the
     * built-in default.
     */
    private static final String KEY_API_BASE_URL = "api_base_url";
    /**
     * JSON array string of normalized URLs, most recent first; saveApiBaseUrlCandidate trims it to
     * 20 entries on every write.
     */
    private static final String KEY_API_BASE_URL_CANDIDATES = "api_base_url_candidates";
    private static final String KEY_TOKEN = "token";
    /**
     * Written once by getOrCreateInstallId and not touched by clearSession, so it outlives
     * logouts.
     */
    private static final String KEY_INSTALL_ID = "install_id";
    /** OAID 缓存；与 token 清除时不同，见 {@link #clearSession()} 注释 */
    private static final String KEY_OAID_CACHED = "oaid_cached";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_AVATAR_URL = "avatar_url";
    private static final String KEY_IS_VIP = "is_vip";
    private static final String KEY_VIP_COMIC_ACTIVE = "vip_comic_active";
    private static final String KEY_VIP_VOD_ACTIVE = "vip_vod_active";
    private static final String KEY_VIP_BOOK_ACTIVE = "vip_book_active";
    private static final String KEY_VIP_EXPIRES_AT_SEC = "vip_expires_at_sec";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_DEVICE_DISPLAY = "device_display";
    private static final String KEY_PAY_PENDING_ORDER_NO = "pay_pending_order_no";
    private static final String KEY_PENDING_RISK_MESSAGE = "pending_risk_message";
    /**
     * Full key is prefix + trimmed channel + "_" + contentId, built by adUnlockKey; the value is a
     * JSON object with "day" and "chapters".
     */
    private static final String KEY_AD_UNLOCK_CHAPTERS_PREFIX = "ad_unlock_chapters_";
    /** 上次短信登录使用的手机号 */
    private static final String KEY_LAST_SMS_LOGIN_PHONE = "last_sms_login_phone";
    private static final String KEY_SMS_DEBUG = "sms_debug";
    /**
     * Stored exactly as given (not trimmed); the getter returns "{}" when nothing is stored.
     */
    private static final String KEY_SYS_CONFIG_PARAMS_JSON = "sys_config_params_json";
    private static final String KEY_GUEST_MODE = "guest_mode";
    private static final String KEY_GENDER_DONE = "gender_done";
    /**
     * Read with contains() by hasSyncedMeGenderForMangaTab, so a stored 0 means something
     * different from a key that was never written.
     */
    private static final String KEY_SYNCED_ME_GENDER_FOR_MANGA = "synced_me_gender_for_manga";
    /**
     * Full key is prefix + scope; the value is a JSON array of keywords, newest first.
     */
    private static final String KEY_SEARCH_HISTORY_PREFIX = "search_history_";
    /** 上次密码登录使用的账号 */
    private static final String KEY_LAST_PASSWORD_LOGIN_ACCOUNT = "last_password_login_account";
    /** 搜索历史最多条数 */
    private static final int SEARCH_HISTORY_MAX = 30;
    /** 每部漫画「上次阅读到第几话」：key=prefix+comicId */
    private static final String KEY_MANGA_LAST_CH_NO_PREFIX = "manga_last_ch_no_";
    /**
     * 按服务端 {@code comic_id}（字符串）存「上次阅读章数」：与 {@link #KEY_MANGA_LAST_CH_NO_PREFIX} 并行。
     */
    private static final String KEY_MANGA_LAST_CH_NO_CID_PREFIX = "manga_last_ch_no_cid_";
    /** 小说同理：{@code prefix + bookId} */
    private static final String KEY_NOVEL_LAST_CH_NO_PREFIX = "novel_last_ch_no_";
    /** 漫剧同理：{@code prefix + comicId} */
    private static final String KEY_SHORT_DRAMA_LAST_CH_NO_PREFIX = "short_drama_last_ch_no_";
    /** 漫剧剧集激励广告：{@code prefix + dramaId} -> {"day":"yyyy-MM-dd","eps":[...当天已解锁集数,去重]} */
    private static final String KEY_SHORT_DRAMA_REWARD_STATE_PREFIX = "short_drama_reward_state_";
    /** 漫剧全剧每日激励播放：{@code prefix + drama_id} -> yyyy-MM-dd */
    private static final String KEY_SHORT_DRAMA_DAILY_PLAY_PREFIX = "short_drama_daily_play_";

    /**
     * Opened through the application context, so this object holds no reference to the caller's
     * Activity or Service context.
     */
    private final SharedPreferences sp;

    public AppPreferences(Context ctx) {
        sp = ctx.getApplicationContext()
                .getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /** 保存接口根地址（末尾带 /） */
    public void setApiBaseUrl(String baseUrl) {
        // A null or blank argument removes the explicit URL, so the effective URL goes back to the
        // default; the candidate list is left as it was.
        if (baseUrl == null || baseUrl.trim().isEmpty()) {
            sp.edit().remove(KEY_API_BASE_URL).apply();
            return;
        }
        String normalized = normalizeApiBaseUrl(baseUrl.trim());
        sp.edit().putString(KEY_API_BASE_URL, normalized).apply();
        // Also moves the URL to the front of the candidate list, so a URL that was set explicitly
        // is always offered first.
        saveApiBaseUrlCandidate(normalized);
    }

    /** 显式保存的域名或 IP；空表示使用内置默认地址 */
    public String getStoredApiBaseUrl() {
        return sp.getString(KEY_API_BASE_URL, "");
    }

    /** 实际生效的接口地址（未保存时为内置默认地址） */
    public String getEffectiveApiBaseUrl() {
        String stored = getStoredApiBaseUrl();
        if (!stored.isEmpty()) {
            return normalizeApiBaseUrl(stored);
        }
        return normalizeApiBaseUrl(DEFAULT_API_BASE_URL);
    }

    /**
     * 接口地址候选列表：最近保存的地址优先，最多保留 20 条。
     */
    public List<String> getApiBaseUrlCandidates() {
        // Builds the list in three passes: persisted entries (normalized, duplicates dropped),
        // then the stored URL inserted at index 0 only if missing, then the default appended last
        // if missing. For example, persisted [a/, b/] with stored c/ gives [c/, a/, b/, default].
        List<String> out = new ArrayList<>();
        String raw = sp.getString(KEY_API_BASE_URL_CANDIDATES, "[]");
        // Malformed JSON leaves out empty, so the result then holds only the stored URL and the
        // default.
        try {
            JSONArray ja = new JSONArray(raw);
            for (int i = 0; i < ja.length(); i++) {
                String one = normalizeApiBaseUrl(ja.optString(i, ""));
                if (!one.isEmpty() && !out.contains(one)) {
                    out.add(one);
                }
            }
        } catch (JSONException ignored) {
        }
        // The stored URL is compared as stored; if it is already in the list it keeps its position
        // instead of moving to the front.
        String stored = getStoredApiBaseUrl();
        if (!stored.isEmpty() && !out.contains(stored)) {
            out.add(0, stored);
        }
        String fallback = normalizeApiBaseUrl(DEFAULT_API_BASE_URL);
        if (!fallback.isEmpty() && !out.contains(fallback)) {
            out.add(fallback);
        }
        return out;
    }

    /**
     * Works on the merged list from getApiBaseUrlCandidates, so the persisted array also picks up
     * the stored URL and the default. Blank input is ignored.
     */
    public void saveApiBaseUrlCandidate(String baseUrl) {
        String normalized = normalizeApiBaseUrl(baseUrl);
        if (normalized.isEmpty()) {
            return;
        }
        List<String> out = new ArrayList<>(getApiBaseUrlCandidates());
        // Remove and then insert at index 0 turns a repeated save into a move to the front. For
        // example, [a/, b/, c/] after saving c/ becomes [c/, a/, b/].
        out.remove(normalized);
        out.add(0, normalized);
        // Drops entries from the tail, so the least recently saved URLs fall off first once the
        // list passes 20.
        while (out.size() > 20) {
            out.remove(out.size() - 1);
        }
        JSONArray ja = new JSONArray();
        for (String one : out) {
            ja.put(one);
        }
        sp.edit().putString(KEY_API_BASE_URL_CANDIDATES, ja.toString()).apply();
    }

    /**
     * Returns without writing when the normalized URL is not in the merged list. Removing the
     * default only removes it from the persisted array, because getApiBaseUrlCandidates appends
     * the default again on every read.
     */
    public void removeApiBaseUrlCandidate(String baseUrl) {
        String normalized = normalizeApiBaseUrl(baseUrl);
        if (normalized.isEmpty()) {
            return;
        }
        List<String> out = new ArrayList<>(getApiBaseUrlCandidates());
        if (!out.remove(normalized)) {
            return;
        }
        JSONArray ja = new JSONArray();
        for (String one : out) {
            ja.put(one);
        }
        sp.edit().putString(KEY_API_BASE_URL_CANDIDATES, ja.toString()).apply();
        // If the removed URL was the explicit choice, that choice is cleared too, so the effective
        // URL falls back to the default.
        if (normalized.equals(getStoredApiBaseUrl())) {
            sp.edit().remove(KEY_API_BASE_URL).apply();
        }
    }

    private static String normalizeApiBaseUrl(String baseUrl) {
        if (baseUrl == null || baseUrl.isEmpty()) {
            return "";
        }
        String normalized = baseUrl.trim();
        if (!normalized.endsWith("/")) {
            normalized = normalized + "/";
        }
        return normalized;
    }

    public void setToken(String token) {
        sp.edit().putString(KEY_TOKEN, token).apply();
    }

    public String getToken() {
        return sp.getString(KEY_TOKEN, "");
    }

    public void setUserId(long userId) {
        sp.edit().putLong(KEY_USER_ID, userId).apply();
    }

    /**
     * Returns 0 when no user id has been saved, and again after clearSession removes it.
     */
    public long getUserId() {
        return sp.getLong(KEY_USER_ID, 0L);
    }

    /**
     * 记录「首次登录后用户已选过性别」。
     */
    public void setGenderGuideDone(boolean done) {
        sp.edit().putBoolean(KEY_GENDER_DONE, done).apply();
    }

    public boolean isFirstLoginGenderGuideCompleted() {
        return sp.getBoolean(KEY_GENDER_DONE, false);
    }

    /**
     * 是否要在登录成功后显示「首次性别」引导：与 {@link SysConfig#isGentderMode} 开关联动；
     * 为 0 时恒为 {@code true}；否则与用户是否已完成过该弹窗一致。
     */
    public boolean shouldShowGenderGuideAfterLogin() {
        // When the SysConfig flag equals 0 the guide is shown after every login, whatever the
        // completion flag says.
        if (SysConfig.isGentderMode == 0) {
            return true;
        }
        return !isFirstLoginGenderGuideCompleted();
    }

    /**
     * Uses contains() so callers can tell "never synced" apart from a synced gender value of 0.
     */
    public boolean hasSyncedMeGenderForMangaTab() {
        return sp.contains(KEY_SYNCED_ME_GENDER_FOR_MANGA);
    }

    public int getSyncedMeGenderForMangaTab() {
        return sp.getInt(KEY_SYNCED_ME_GENDER_FOR_MANGA, 0);
    }

    public void setSyncedMeGenderForMangaTab(int gender) {
        sp.edit().putInt(KEY_SYNCED_ME_GENDER_FOR_MANGA, gender).apply();
    }

    /** 漫画频道二级子 Tab 下标（0..2） */
    public static final String KEY_MANGA_CHANNEL_SUB_TAB_V2 = "manga_channel_sub_tab_v2";
    /**
     * Key read only when the V2 key is absent; setMangaChannelTabIndex writes the same index to
     * both keys.
     */
    private static final String KEY_MANGA_CHANNEL_TAB_INDEX = "manga_channel_tab_index";

    public void setMangaChannelTabIndex(int index) {
        // Indices outside 0..2 are clamped to 0. Because the V2 key is always written here,
        // getMangaChannelTabIndex stops using the four-tab mapping after the first call.
        if (index < 0 || index > 2) {
            index = 0;
        }
        sp.edit()
                .putInt(KEY_MANGA_CHANNEL_SUB_TAB_V2, index)
                .putInt(KEY_MANGA_CHANNEL_TAB_INDEX, index)
                .apply();
    }

    public int getMangaChannelTabIndex() {
        // The V2 value is range-checked again, so a stored 5 reads back as 0.
        if (sp.contains(KEY_MANGA_CHANNEL_SUB_TAB_V2)) {
            int v = sp.getInt(KEY_MANGA_CHANNEL_SUB_TAB_V2, 0);
            return v >= 0 && v <= 2 ? v : 0;
        }
        return legacyFourTabStoredValueToSubIndex(sp.getInt(KEY_MANGA_CHANNEL_TAB_INDEX, 0));
    }

    /**
     * SharedPreferences keeps listeners only weakly, so the caller must hold a strong reference to
     * the listener or it may stop receiving callbacks.
     */
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        sp.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        sp.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public void setNickname(String nick) {
        sp.edit().putString(KEY_NICKNAME, nick).apply();
    }

    public String getNickname() {
        return sp.getString(KEY_NICKNAME, "");
    }

    /**
     * Null removes the key, but an empty string is stored as it is; both read back as "".
     */
    public void setAvatarUrl(String url) {
        if (url == null) {
            sp.edit().remove(KEY_AVATAR_URL).apply();
        } else {
            sp.edit().putString(KEY_AVATAR_URL, url).apply();
        }
    }

    public String getAvatarUrl() {
        return sp.getString(KEY_AVATAR_URL, "");
    }

    /** VIP 汇总标记 */
    public void setVip(boolean vip) {
        sp.edit().putBoolean(KEY_IS_VIP, vip).apply();
    }

    public boolean isVip() {
        return sp.getBoolean(KEY_IS_VIP, false);
    }

    /** 漫画 VIP */
    public void setVipComicActive(boolean active) {
        sp.edit().putBoolean(KEY_VIP_COMIC_ACTIVE, active).apply();
    }

    public boolean isVipComicActive() {
        return sp.getBoolean(KEY_VIP_COMIC_ACTIVE, false);
    }

    /** 影视 VIP */
    public void setVipVodActive(boolean active) {
        sp.edit().putBoolean(KEY_VIP_VOD_ACTIVE, active).apply();
    }

    public boolean isVipVodActive() {
        return sp.getBoolean(KEY_VIP_VOD_ACTIVE, false);
    }

    /** 小说 VIP */
    public void setVipBookActive(boolean active) {
        sp.edit().putBoolean(KEY_VIP_BOOK_ACTIVE, active).apply();
    }

    public boolean isVipBookActive() {
        return sp.getBoolean(KEY_VIP_BOOK_ACTIVE, false);
    }

    /** VIP 到期时间（秒级时间戳；0=未知/未下发）。 */
    public void setVipExpiresAtSeconds(long tsSec) {
        // Non-positive timestamps remove the key, so the getter returns 0 for both "unknown" and
        // "cleared".
        if (tsSec <= 0L) {
            sp.edit().remove(KEY_VIP_EXPIRES_AT_SEC).apply();
        } else {
            sp.edit().putLong(KEY_VIP_EXPIRES_AT_SEC, tsSec).apply();
        }
    }

    public long getVipExpiresAtSeconds() {
        return sp.getLong(KEY_VIP_EXPIRES_AT_SEC, 0L);
    }

    public void setPhone(String phone) {
        // The number is stored trimmed, and blank input clears it.
        if (phone == null || phone.trim().isEmpty()) {
            sp.edit().remove(KEY_PHONE).apply();
        } else {
            sp.edit().putString(KEY_PHONE, phone.trim()).apply();
        }
    }

    public String getPhone() {
        return sp.getString(KEY_PHONE, "");
    }

    /**
     * 记录某部漫画「用户最近阅读到的话次」（仅记录大于 0 的话次）。
     */
    public void setMangaLastChapterNo(long comicId, int chapterNo) {
        // Invalid ids or chapter numbers are ignored without removing the existing record; for
        // example setMangaLastChapterNo(7, 0) leaves a stored 12 in place.
        if (comicId <= 0 || chapterNo <= 0) {
            return;
        }
        sp.edit().putInt(KEY_MANGA_LAST_CH_NO_PREFIX + comicId, chapterNo).apply();
    }

    /**
     * 未记录过则返回 0。
     */
    public int getMangaLastChapterNo(long comicId) {
        if (comicId <= 0) {
            return 0;
        }
        return sp.getInt(KEY_MANGA_LAST_CH_NO_PREFIX + comicId, 0);
    }

    /**
     * 按服务端 {@code comic_id}（字符串）记录话次。
     */
    public void setMangaLastChapterNoByComicId(@Nullable String serverComicId, int chapterNo) {
        // The id is trimmed before it goes into the key, so " 12 " and "12" refer to the same
        // record.
        String c = serverComicId != null ? serverComicId.trim() : "";
        if (c.isEmpty() || chapterNo <= 0) {
            return;
        }
        sp.edit().putInt(KEY_MANGA_LAST_CH_NO_CID_PREFIX + c, chapterNo).apply();
    }

    public int getMangaLastChapterNoByComicId(@Nullable String serverComicId) {
        String c = serverComicId != null ? serverComicId.trim() : "";
        if (c.isEmpty()) {
            return 0;
        }
        return sp.getInt(KEY_MANGA_LAST_CH_NO_CID_PREFIX + c, 0);
    }

    /**
     * Same rules as the manga variant: non-positive ids or chapters are ignored, and the getter
     * returns 0 when nothing is stored.
     */
    public void setNovelLastChapterNo(long bookId, int chapterNo) {
        if (bookId <= 0 || chapterNo <= 0) {
            return;
        }
        sp.edit().putInt(KEY_NOVEL_LAST_CH_NO_PREFIX + bookId, chapterNo).apply();
    }

    public int getNovelLastChapterNo(long bookId) {
        if (bookId <= 0) {
            return 0;
        }
        return sp.getInt(KEY_NOVEL_LAST_CH_NO_PREFIX + bookId, 0);
    }

    /**
     * Keyed by the short-drama prefix, so the same numeric id keeps progress separate from the
     * manga and novel records.
     */
    public void setShortDramaLastChapterNo(long comicId, int chapterNo) {
        if (comicId <= 0 || chapterNo <= 0) {
            return;
        }
        sp.edit().putInt(KEY_SHORT_DRAMA_LAST_CH_NO_PREFIX + comicId, chapterNo).apply();
    }

    public int getShortDramaLastChapterNo(long comicId) {
        if (comicId <= 0) {
            return 0;
        }
        return sp.getInt(KEY_SHORT_DRAMA_LAST_CH_NO_PREFIX + comicId, 0);
    }

    /**
     * 读取「今日已激励解锁」集数（渠道内、当天生效）。
     */
    @NonNull
    public List<Integer> getAdUnlockedChapters(@Nullable String channel, long contentId) {
        // Returns an empty list unless the record's "day" equals today's local date, so a record
        // stamped on a previous day counts as no unlocks. Non-positive and duplicate entries are
        // dropped and the result is sorted ascending; for example stored [5, 2, 5, 0] gives [2,
        // 5].
        List<Integer> out = new ArrayList<>();
        JSONObject root = readChapterAdUnlockState(channel, contentId);
        if (root == null) {
            return out;
        }
        String today = localCalendarDayString();
        String day = root.optString("day", "");
        if (!today.equals(day)) {
            return out;
        }
        JSONArray arr = root.optJSONArray("chapters");
        if (arr == null) {
            return out;
        }
        for (int i = 0; i < arr.length(); i++) {
            int n = arr.optInt(i, 0);
            if (n > 0 && !out.contains(n)) {
                out.add(n);
            }
        }
        Collections.sort(out);
        return out;
    }

    public boolean isChapterAdUnlockedToday(@Nullable String channel, long contentId, int chapterNo) {
        if (chapterNo <= 0) {
            return false;
        }
        // Reads through getAdUnlockedChapters, so a record from a previous day answers false.
        List<Integer> list = getAdUnlockedChapters(channel, contentId);
        return list.contains(chapterNo);
    }

    /**
     * 当天该剧的第 {@code episodeNo} 集是否已通过激励解锁。
     */
    public boolean isShortDramaRewardUnlockedToday(long dramaId, int episodeNo) {
        // Reads the short-drama record, which uses the "eps" field and its own key prefix, not the
        // chapter unlock record.
        if (dramaId <= 0 || episodeNo <= 0) {
            return false;
        }
        String today = localCalendarDayString();
        JSONObject root = readShortDramaRewardJson(dramaId);
        if (root == null) {
            return false;
        }
        if (!today.equals(root.optString("day", ""))) {
            return false;
        }
        JSONArray arr = root.optJSONArray("eps");
        if (arr == null) {
            return false;
        }
        for (int i = 0; i < arr.length(); i++) {
            if (arr.optInt(i, 0) == episodeNo) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores only today's date string; a later day no longer matches, so the daily unlock lapses
     * without any explicit cleanup.
     */
    public void markShortDramaDailyPlaybackUnlockedToday(long dramaId) {
        if (dramaId <= 0) {
            return;
        }
        sp.edit().putString(KEY_SHORT_DRAMA_DAILY_PLAY_PREFIX + dramaId, localCalendarDayString()).apply();
    }

    public boolean isShortDramaDailyPlaybackUnlockedToday(long dramaId) {
        if (dramaId <= 0) {
            return false;
        }
        // Plain string comparison against today's "yyyy-MM-dd"; a missing key reads as "" and
        // never matches.
        String d = sp.getString(KEY_SHORT_DRAMA_DAILY_PLAY_PREFIX + dramaId, "");
        return localCalendarDayString().equals(d);
    }

    public void markShortDramaRewardUnlockedToday(long dramaId, int episodeNo) {
        if (dramaId <= 0 || episodeNo <= 0) {
            return;
        }
        // If the old record is from today, its episodes other than episodeNo are kept and
        // episodeNo is appended last, so there is no duplicate. A record from another day is
        // discarded. For example, today's [3, 5] marked with 3 becomes [5, 3].
        String today = localCalendarDayString();
        String key = shortDramaRewardStateKey(dramaId);
        JSONObject oldRoot = readShortDramaRewardJson(dramaId);
        JSONArray mergedEps = new JSONArray();
        boolean sameDay = today.equals(oldRoot != null ? oldRoot.optString("day", "") : "");
        if (sameDay) {
            JSONArray oldArr = oldRoot != null ? oldRoot.optJSONArray("eps") : null;
            if (oldArr != null) {
                for (int i = 0; i < oldArr.length(); i++) {
                    int ep = oldArr.optInt(i, 0);
                    if (ep > 0 && ep != episodeNo) {
                        mergedEps.put(ep);
                    }
                }
            }
        }
        mergedEps.put(episodeNo);
        JSONObject root = new JSONObject();
        try {
            root.put("day", today);
            root.put("eps", mergedEps);
        } catch (JSONException e) {
            return;
        }
        sp.edit().putString(key, root.toString()).apply();
    }

    @Nullable
    private JSONObject readShortDramaRewardJson(long dramaId) {
        // An empty key means dramaId was not positive; missing, blank or unparsable values also
        // return null, which callers read as "nothing unlocked".
        String key = shortDramaRewardStateKey(dramaId);
        if (key.isEmpty()) {
            return null;
        }
        String raw = sp.getString(key, "");
        if (raw == null || raw.trim().isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(raw);
        } catch (JSONException ignored) {
            return null;
        }
    }

    @NonNull
    private static String shortDramaRewardStateKey(long dramaId) {
        if (dramaId <= 0) {
            return "";
        }
        return KEY_SHORT_DRAMA_REWARD_STATE_PREFIX + dramaId;
    }

    @NonNull
    private static String localCalendarDayString() {
        // Uses the device's default time zone. Calendar.MONTH is zero-based, hence the +1, so
        // January gives "01". Locale.US keeps the digits ASCII, so stored and computed strings
        // compare equal.
        Calendar c = Calendar.getInstance();
        return String.format(Locale.US, "%04d-%02d-%02d",
                c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 记录某章为「今日已通过激励解锁」。
     */
    public void addAdUnlockedChapter(@Nullable String channel, long contentId, int chapterNo) {
        // No-op unless chapterNo, contentId and a trimmed channel are all valid.
        if (chapterNo <= 0) {
            return;
        }
        String key = adUnlockKey(channel, contentId);
        if (key.isEmpty()) {
            return;
        }
        String today = localCalendarDayString();
        // The old list comes from getAdUnlockedChapters, which is empty when the stored day is not
        // today, so the first unlock on a new day starts a fresh record instead of extending
        // yesterday's.
        List<Integer> old = new ArrayList<>(getAdUnlockedChapters(channel, contentId));
        if (!old.contains(chapterNo)) {
            old.add(chapterNo);
        }
        Collections.sort(old);
        JSONArray arr = new JSONArray();
        for (Integer x : old) {
            if (x != null && x > 0) {
                arr.put(x);
            }
        }
        JSONObject root = new JSONObject();
        try {
            root.put("day", today);
            root.put("chapters", arr);
        } catch (JSONException e) {
            return;
        }
        sp.edit().putString(key, root.toString()).apply();
    }

    /**
     * 移除某章节的激励解锁记录。
     */
    public void removeAdUnlockedChapter(@Nullable String channel, long contentId, int chapterNo) {
        if (chapterNo <= 0) {
            return;
        }
        String key = adUnlockKey(channel, contentId);
        if (key.isEmpty()) {
            return;
        }
        List<Integer> old = new ArrayList<>(getAdUnlockedChapters(channel, contentId));
        // Integer.valueOf makes this remove by value, not by index; with [2, 5], removing chapter
        // 5 must not call remove(5) on the index. If the chapter is not in today's list, nothing
        // is written.
        if (!old.remove(Integer.valueOf(chapterNo))) {
            return;
        }
        // The rewritten record is stamped with today's date; an emptied list is still stored as an
        // empty "chapters" array.
        String today = localCalendarDayString();
        JSONArray arr = new JSONArray();
        for (Integer x : old) {
            if (x != null && x > 0) {
                arr.put(x);
            }
        }
        JSONObject root = new JSONObject();
        try {
            root.put("day", today);
            root.put("chapters", arr);
        } catch (JSONException e) {
            return;
        }
        sp.edit().putString(key, root.toString()).apply();
    }

    @Nullable
    private JSONObject readChapterAdUnlockState(@Nullable String channel, long contentId) {
        String key = adUnlockKey(channel, contentId);
        if (key.isEmpty()) {
            return null;
        }
        String raw = sp.getString(key, "");
        if (raw == null || raw.trim().isEmpty()) {
            return null;
        }
        // A trimmed value that begins with "[" returns null, so readers see no unlocks and the
        // next addAdUnlockedChapter replaces it with the object form.
        String t = raw.trim();
        if (t.startsWith("[")) {
            // 旧版本只存数组（无按天），统一视为“未记录”。
            return null;
        }
        try {
            return new JSONObject(t);
        } catch (JSONException ignored) {
            return null;
        }
    }

    public void clearSession() {
        // All removals are collected on one editor and applied together, so listeners see a single
        // batch of changes.
        SharedPreferences.Editor e = sp.edit()
                .remove(KEY_TOKEN)
                .remove(KEY_USER_ID)
                .remove(KEY_NICKNAME)
                .remove(KEY_AVATAR_URL)
                .remove(KEY_IS_VIP)
                .remove(KEY_VIP_COMIC_ACTIVE)
                .remove(KEY_VIP_VOD_ACTIVE)
                .remove(KEY_VIP_EXPIRES_AT_SEC)
                .remove(KEY_PHONE)
                .remove(KEY_DEVICE_DISPLAY)
                .remove(KEY_GUEST_MODE)
                .remove(KEY_PAY_PENDING_ORDER_NO);
        // 清空章节激励解锁与漫剧剧集激励解锁记录
        for (String k : sp.getAll().keySet()) {
            // Keys are removed through the editor, not the map from getAll(), and the editor
            // applies them in the same batch as the fixed keys above.
            if (k == null) {
                continue;
            }
            // Only chapter unlock and short-drama episode records are removed here; daily-play
            // stamps, reading progress and search history are kept.
            if (k.startsWith(KEY_AD_UNLOCK_CHAPTERS_PREFIX) || k.startsWith(KEY_SHORT_DRAMA_REWARD_STATE_PREFIX)) {
                e.remove(k);
            }
        }
        e.apply();
        // 保留 install_id 与 API 设置
    }

    /**
     * Guest mode is removed by clearSession, so it reads false after logout.
     */
    public void setGuestMode(boolean guest) {
        sp.edit().putBoolean(KEY_GUEST_MODE, guest).apply();
    }

    public boolean isGuestMode() {
        return sp.getBoolean(KEY_GUEST_MODE, false);
    }

    public void setPayPendingOrderNo(@Nullable String orderNo) {
        // Only null or empty removes the order number; it is stored without trimming.
        if (orderNo == null || orderNo.isEmpty()) {
            sp.edit().remove(KEY_PAY_PENDING_ORDER_NO).apply();
        } else {
            sp.edit().putString(KEY_PAY_PENDING_ORDER_NO, orderNo).apply();
        }
    }

    @NonNull
    public String getPayPendingOrderNo() {
        return sp.getString(KEY_PAY_PENDING_ORDER_NO, "");
    }

    public void clearPayPendingOrderNo() {
        sp.edit().remove(KEY_PAY_PENDING_ORDER_NO).apply();
    }

    public void setPendingRiskBlockMessage(@Nullable String message) {
        // A blank message clears the pending message; otherwise it is stored trimmed.
        if (message == null || message.trim().isEmpty()) {
            sp.edit().remove(KEY_PENDING_RISK_MESSAGE).apply();
        } else {
            sp.edit().putString(KEY_PENDING_RISK_MESSAGE, message.trim()).apply();
        }
    }

    @NonNull
    public String getPendingRiskBlockMessage() {
        return sp.getString(KEY_PENDING_RISK_MESSAGE, "");
    }

    public void clearPendingRiskBlockMessage() {
        sp.edit().remove(KEY_PENDING_RISK_MESSAGE).apply();
    }

    // ——— 调试与上次登录手机号 ———
    @NonNull
    public String getLastSmsLoginPhone() {
        return sp.getString(KEY_LAST_SMS_LOGIN_PHONE, "");
    }

    public void setLastSmsLoginPhone(@Nullable String phone) {
        // A blank phone clears the remembered number; otherwise it is stored trimmed.
        if (phone == null || phone.trim().isEmpty()) {
            sp.edit().remove(KEY_LAST_SMS_LOGIN_PHONE).apply();
        } else {
            sp.edit().putString(KEY_LAST_SMS_LOGIN_PHONE, phone.trim()).apply();
        }
    }

    public boolean isSmsDebugEnabled() {
        // Until setSmsDebugEnabled is called, the value follows SysConfig.smsDebug; once written,
        // the stored value takes over.
        return sp.getBoolean(KEY_SMS_DEBUG, com.minolia.mqd.config.SysConfig.smsDebug);
    }

    public void setSmsDebugEnabled(boolean enabled) {
        sp.edit().putBoolean(KEY_SMS_DEBUG, enabled).apply();
    }

    /** sysConfig 返回的 params 原始 JSON */
    @NonNull
    public String getSysConfigParamsJson() {
        return sp.getString(KEY_SYS_CONFIG_PARAMS_JSON, "{}");
    }

    public void setSysConfigParamsJson(@Nullable String json) {
        // Blank input removes the stored JSON, so the getter goes back to "{}".
        if (json == null || json.trim().isEmpty()) {
            sp.edit().remove(KEY_SYS_CONFIG_PARAMS_JSON).apply();
        } else {
            sp.edit().putString(KEY_SYS_CONFIG_PARAMS_JSON, json).apply();
        }
    }

    @NonNull
    public String getLastPasswordLoginAccount() {
        return sp.getString(KEY_LAST_PASSWORD_LOGIN_ACCOUNT, "");
    }

    public void setLastPasswordLoginAccount(@Nullable String account) {
        // A blank account clears the remembered value; otherwise it is stored trimmed.
        if (account == null || account.trim().isEmpty()) {
            sp.edit().remove(KEY_LAST_PASSWORD_LOGIN_ACCOUNT).apply();
        } else {
            sp.edit().putString(KEY_LAST_PASSWORD_LOGIN_ACCOUNT, account.trim()).apply();
        }
    }

    /**
     * 搜索历史（按场景分别存储）。
     * @param scope 场景字符串
     */
    @NonNull
    public List<String> getSearchHistory(@NonNull String scope) {
        // The scope is put into the key as given, not trimmed. Unparsable JSON gives an empty
        // list, and empty entries are skipped. The returned list is a new, modifiable list.
        String json = sp.getString(KEY_SEARCH_HISTORY_PREFIX + scope, "[]");
        List<String> out = new ArrayList<>();
        try {
            JSONArray a = new JSONArray(json);
            for (int i = 0; i < a.length(); i++) {
                String s = a.optString(i, "");
                if (!s.isEmpty()) {
                    out.add(s);
                }
            }
        } catch (JSONException ignored) {
        }
        return out;
    }

    public void addSearchHistory(@NonNull String scope, @Nullable String keyword) {
        if (keyword == null) {
            return;
        }
        String k = keyword.trim();
        if (k.isEmpty()) {
            return;
        }
        // Removes any earlier copy and inserts at the front, then cuts the tail down to
        // SEARCH_HISTORY_MAX; for example, adding "b" to [a, b, c] gives [b, a, c].
        List<String> list = getSearchHistory(scope);
        list.remove(k);
        list.add(0, k);
        while (list.size() > SEARCH_HISTORY_MAX) {
            list.remove(list.size() - 1);
        }
        saveSearchHistory(scope, list);
    }

    public void removeSearchHistoryItem(@NonNull String scope, @Nullable String keyword) {
        if (keyword == null) {
            return;
        }
        List<String> list = getSearchHistory(scope);
        // Matches the trimmed keyword exactly and case-sensitively; nothing is written when no
        // entry matches.
        if (list.remove(keyword.trim())) {
            saveSearchHistory(scope, list);
        }
    }

    public void clearSearchHistory(@NonNull String scope) {
        sp.edit().remove(KEY_SEARCH_HISTORY_PREFIX + scope).apply();
    }

    /**
     * Writes the list in its given order, newest first as addSearchHistory builds it.
     */
    private void saveSearchHistory(@NonNull String scope, @NonNull List<String> list) {
        JSONArray a = new JSONArray();
        for (String s : list) {
            a.put(s);
        }
        sp.edit().putString(KEY_SEARCH_HISTORY_PREFIX + scope, a.toString()).apply();
    }

    @NonNull
    private static String adUnlockKey(@Nullable String channel, long contentId) {
        // Returns "" for a non-positive id or a blank channel, and every caller stops on that; for
        // example channel " comic " with id 42 becomes prefix + "comic_42".
        if (contentId <= 0) {
            return "";
        }
        String ch = channel != null ? channel.trim() : "";
        if (ch.isEmpty()) {
            return "";
        }
        return KEY_AD_UNLOCK_CHAPTERS_PREFIX + ch + "_" + contentId;
    }

    @NonNull
    public String getOrCreateInstallId() {
        // The first call creates a random UUID with its dashes removed (32 hex characters) and
        // saves it; later calls return the saved value.
        String existing = sp.getString(KEY_INSTALL_ID, "");
        if (existing != null && !existing.trim().isEmpty()) {
            return existing;
        }
        String installId = UUID.randomUUID().toString().replace("-", "");
        sp.edit().putString(KEY_INSTALL_ID, installId).apply();
        return installId;
    }

    /** 本机曾成功解析过的 OAID；登出时不清除 */
    @NonNull
    public String getStoredOaid() {
        // Returns the trimmed stored value, or "" if none has been saved.
        String s = sp.getString(KEY_OAID_CACHED, "");
        return s != null ? s.trim() : "";
    }

    public void setStoredOaid(@Nullable String oaid) {
        // Blank input is ignored rather than clearing the cache, so a failed lookup cannot erase
        // an OAID that was saved earlier.
        if (oaid == null || oaid.trim().isEmpty()) {
            return;
        }
        sp.edit().putString(KEY_OAID_CACHED, oaid.trim()).apply();
    }

    public void setDeviceDisplayId(@Nullable String d) {
        // Null or empty input removes the value; anything else is stored trimmed. clearSession
        // also removes it.
        if (d == null || d.isEmpty()) {
            sp.edit().remove(KEY_DEVICE_DISPLAY).apply();
        } else {
            sp.edit().putString(KEY_DEVICE_DISPLAY, d.trim()).apply();
        }
    }

    @NonNull
    public String getDeviceDisplayId() {
        String s = sp.getString(KEY_DEVICE_DISPLAY, "");
        return s != null ? s.trim() : "";
    }

    /**
     * 旧版四 Tab 存储值映射为子 Tab 下标：0、1 → 0，2 → 1，3 → 2，其余 → 0。
     */
    private static int legacyFourTabStoredValueToSubIndex(int legacy) {
        if (legacy < 0) {
            return 0;
        }
        if (legacy >= 4) {
            return 0;
        }
        if (legacy == 0) {
            return 0;
        }
        if (legacy == 1) {
            return 0;
        }
        if (legacy == 2) {
            return 1;
        }
        // Only a stored value of 3 reaches this line.
        return 2;
    }
}
