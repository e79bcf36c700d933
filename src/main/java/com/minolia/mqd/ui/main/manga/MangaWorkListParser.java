/*
 * Turns a JSON array of work objects into adapter items for the cover list and the recent-update
 * list. A null array gives an empty list, and entries that are not objects are skipped. Missing
 * fields fall back to the org.json defaults, such as 0 for id and an empty string for text. The
 * recent path also builds a one-line meta label and a Monday-based weekday, both taken from
 * last_chapter_sync_at when present and from update_time otherwise.
 */
package com.minolia.mqd.ui.main.manga;

import androidx.annotation.Nullable;

import com.minolia.mqd.util.MangaCoverUrls;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 将作品 JSON 数组解析为列表 Item。
 */
public final class MangaWorkListParser {

    private MangaWorkListParser() {
    }

    public static List<MangaCoverAdapter.Item> parseCoverItems(JSONArray data) {
        List<MangaCoverAdapter.Item> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject o = data.optJSONObject(i);
            if (o == null) {
                continue;
            }
            list.add(new MangaCoverAdapter.Item(
                    o.optLong("id"),
                    o.optString("comic_id"),
                    o.optString("title"),
                    o.optString("tags"),
                    MangaCoverUrls.listCover(o)));
        }
        return list;
    }

    static List<MangaRecentUpdateAdapter.Item> parseRecentItems(JSONArray data) {
        List<MangaRecentUpdateAdapter.Item> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject o = data.optJSONObject(i);
            if (o == null) {
                continue;
            }
            String latestChapter = o.optString("latest_chapter", "");
            // isNull is checked first because optString on a JSON null gives the text "null",
            // which would pass the emptiness checks below.
            String lastSync = o.isNull("last_chapter_sync_at") ? "" : o.optString("last_chapter_sync_at", "");
            String updateTime = o.optString("update_time", "");
            String dateShort = formatRecentUpdateLabel(lastSync, updateTime);
            // Same priority as the label: the sync time when it is non-empty, otherwise
            // update_time. The weekday parser does its own trimming.
            String effectiveUpdateRaw = !lastSync.isEmpty() ? lastSync : updateTime;
            int weekdayMon0 = weekdayMon0FromUpdateTime(effectiveUpdateRaw);
            String meta;
            // Example: chapter "12" with a date label gives "更新至 12 · " followed by the label, and
            // chapter "12" alone gives "更新至 12". With no chapter only the label is used, and with
            // neither the meta is empty.
            if (!latestChapter.isEmpty()) {
                meta = "更新至 " + latestChapter;
                if (!dateShort.isEmpty()) {
                    meta += " · " + dateShort;
                }
            } else if (!dateShort.isEmpty()) {
                meta = dateShort;
            } else {
                meta = "";
            }
            list.add(new MangaRecentUpdateAdapter.Item(
                    o.optLong("id"),
                    o.optString("comic_id"),
                    o.optString("title"),
                    meta,
                    o.optString("description", ""),
                    MangaCoverUrls.listCover(o),
                    weekdayMon0));
        }
        return list;
    }

    /**
     * 最近更新列表时间标签：优先章节同步时间（截取前 16 或 10 个字符），否则用 update_time。
     */
    private static String formatRecentUpdateLabel(@Nullable String lastChapterSyncAt, @Nullable String updateTime) {
        String raw;
        // Example: a 19-character value in yyyy-MM-dd HH:mm:ss form is cut to its first 16
        // characters, which drops the seconds. A 12-character value keeps its first 10, and
        // shorter values stay whole. update_time is only trimmed, never cut.
        if (lastChapterSyncAt != null && !lastChapterSyncAt.trim().isEmpty()) {
            raw = lastChapterSyncAt.trim();
            if (raw.length() >= 16) {
                return raw.substring(0, 16);
            }
            if (raw.length() >= 10) {
                return raw.substring(0, 10);
            }
            return raw;
        }
        if (updateTime != null) {
            return updateTime.trim();
        }
        return "";
    }

    /**
     * 由更新时间（秒/毫秒时间戳或日期字符串）推算「更新周」，0=周一 … 6=周日；无法解析返回 -1。
     */
    static int weekdayMon0FromUpdateTime(@Nullable String raw) {
        if (raw == null) {
            return -1;
        }
        String s = raw.trim();
        if (s.isEmpty()) {
            return -1;
        }
        // Exactly ten digits are read as epoch seconds and thirteen as epoch milliseconds.
        // All-digit values of other lengths fall through to the patterns, which all need
        // separators, so they return -1.
        if (s.matches("\\d{10}")) {
            try {
                long sec = Long.parseLong(s);
                return weekdayMon0FromMillis(sec * 1000L);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        if (s.matches("\\d{13}")) {
            try {
                long ms = Long.parseLong(s);
                return weekdayMon0FromMillis(ms);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        String[] patterns = {
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH:mm",
                "yyyy-MM-dd",
                "yyyy/MM/dd HH:mm:ss",
                "yyyy/MM/dd HH:mm",
                "yyyy/MM/dd",
                "yyyy.MM.dd HH:mm:ss",
                "yyyy.MM.dd"
        };
        // Patterns are tried in order with strict parsing, so out-of-range fields such as month 13
        // fail. parse(String) ignores text after the match, so a longer value can still match an
        // earlier pattern. Parsing and the Calendar both use the device default time zone.
        for (String p : patterns) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(p, Locale.CHINA);
                sdf.setLenient(false);
                Date d = sdf.parse(s);
                if (d != null) {
                    return weekdayMon0FromMillis(d.getTime());
                }
            } catch (ParseException ignored) {
            }
        }
        return -1;
    }

    /** 0=周一 … 6=周日。 */
    private static int weekdayMon0FromMillis(long timeMs) {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setTimeInMillis(timeMs);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so Monday 2 gives (2+5)%7=0, Saturday 7
        // gives 5 and Sunday 1 gives 6.
        return (dayOfWeek + 5) % 7;
    }
}
