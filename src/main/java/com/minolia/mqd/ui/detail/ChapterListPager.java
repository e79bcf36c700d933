/*
 * Builds chapter list request paths, fetches one page of chapters and parses it into Rows and a
 * Page. Servers answer in one of two shapes. A response with has_more is passed through with its
 * own paging fields. A response without paging fields is treated as the full catalog; when it is
 * longer than the requested limit, it is kept in a small shared LRU cache and pages are cut from
 * it locally, so later fetches for the same work skip the network. The offset helpers compute
 * which page holds a given chapter.
 */
package com.minolia.mqd.ui.detail;

import android.net.Uri;
import android.text.TextUtils;

import com.minolia.mqd.net.ApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Chapter catalog paging for comic and novel detail APIs. */
public final class ChapterListPager {

    /**
     * The map is access-ordered (the third constructor argument is true) and drops its eldest
     * entry once it holds more than six, so it keeps the six most recently used full catalogs. The
     * synchronized wrapper lets the fetch methods run on any thread.
     */
    private static final int LEGACY_CACHE_MAX = 6;
    private static final java.util.Map<String, java.util.List<Row>> LEGACY_FULL_CACHE =
            Collections.synchronizedMap(new LinkedHashMap<String, java.util.List<Row>>(
                    LEGACY_CACHE_MAX, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, java.util.List<Row>> eldest) {
                    return size() > LEGACY_CACHE_MAX;
                }
            });

    /**
     * One catalog entry. Null strings become empty strings, so callers need no null checks on the
     * text fields.
     */
    public static final class Row {
        public final int chapterNo;
        public final String title;
        public final String date;
        public final String thumbUrl;
        public final boolean locked;

        public Row(int chapterNo, String title, String date, String thumbUrl, boolean locked) {
            this.chapterNo = chapterNo;
            this.title = title != null ? title : "";
            this.date = date != null ? date : "";
            this.thumbUrl = thumbUrl != null ? thumbUrl : "";
            this.locked = locked;
        }
    }

    public static final class WorkMeta {
        public final String description;
        public final String tags;
        public final String status;

        WorkMeta(String description, String tags, String status) {
            this.description = description != null ? description : "";
            this.tags = tags != null ? tags : "";
            this.status = status != null ? status : "";
        }
    }

    /**
     * fromLocalCache is true only for pages cut from the in-memory catalog cache. Such pages have
     * a null work when they are served from an earlier fetch.
     */
    public static final class Page {
        public final List<Row> rows;
        public final int total;
        public final int offset;
        public final int limit;
        public final boolean hasMore;
        public final int nextOffset;
        public final WorkMeta work;
        public final boolean fromLocalCache;

        Page(
                List<Row> rows,
                int total,
                int offset,
                int limit,
                boolean hasMore,
                int nextOffset,
                WorkMeta work,
                boolean fromLocalCache) {
            this.rows = rows != null ? rows : new ArrayList<Row>();
            this.total = total;
            this.offset = offset;
            this.limit = limit;
            this.hasMore = hasMore;
            this.nextOffset = nextOffset;
            this.work = work;
            this.fromLocalCache = fromLocalCache;
        }
    }

    public static final int DEFAULT_LIMIT = 150;

    private ChapterListPager() {
    }

    /**
     * Offset is clamped to at least 0 and limit to at least 1 before encoding, so
     * buildNovelPath(7, -5, 0, true) requests offset 0, limit 1, order desc.
     */
    public static String buildNovelPath(long workId, int offset, int limit, boolean descOrder) {
        Uri.Builder b = new Uri.Builder()
                .appendQueryParameter("id", String.valueOf(workId))
                .appendQueryParameter("offset", String.valueOf(Math.max(0, offset)))
                .appendQueryParameter("limit", String.valueOf(Math.max(1, limit)))
                .appendQueryParameter("order", descOrder ? "desc" : "asc");
        return "content/novel_chapters" + toQuerySuffix(b.build().getEncodedQuery());
    }

    public static String buildMangaPath(
            long workId, String comicId, int offset, int limit, boolean descOrder) {
        Uri.Builder b = new Uri.Builder()
                .appendQueryParameter("offset", String.valueOf(Math.max(0, offset)))
                .appendQueryParameter("limit", String.valueOf(Math.max(1, limit)))
                .appendQueryParameter("order", descOrder ? "desc" : "asc");
        // A non-empty comicId replaces the numeric id; the two are never sent together.
        if (!TextUtils.isEmpty(comicId)) {
            b.appendQueryParameter("comic_id", comicId);
        } else {
            b.appendQueryParameter("id", String.valueOf(workId));
        }
        return "content/manga_chapters" + toQuerySuffix(b.build().getEncodedQuery());
    }

    /**
     * Returns the start of the ascending page that holds a chapter. Chapter 301 with page size 150
     * gives (300 / 150) * 150 = 300; chapter 150 gives 0.
     */
    public static int offsetForChapterAsc(int chapterNo, int pageSize) {
        if (chapterNo <= 1 || pageSize <= 0) {
            return 0;
        }
        return ((chapterNo - 1) / pageSize) * pageSize;
    }

    public static int offsetForChapter(int chapterNo, int total, int pageSize, boolean descOrder) {
        if (pageSize <= 0) {
            return 0;
        }
        if (!descOrder) {
            return offsetForChapterAsc(chapterNo, pageSize);
        }
        if (total <= 0) {
            return 0;
        }
        // In descending order, chapter n sits at index total - n. With total 400 and page size
        // 150, chapter 1 has index 399 and offset 300, and chapter 400 has index 0 and offset 0. A
        // chapter above total gives a negative index, which ends up as 0.
        int probeIndex = total - Math.max(1, chapterNo);
        return Math.max(0, (probeIndex / pageSize) * pageSize);
    }

    public static Page fetchNovel(long workId, int offset, int limit, boolean descOrder)
            throws Exception {
        // A cached full catalog is used instead of the network for any offset, limit and order,
        // because the key holds only the type and id.
        String dataKey = legacyDataKey("novel", workId, "");
        java.util.List<Row> cached = LEGACY_FULL_CACHE.get(dataKey);
        if (cached != null) {
            return sliceFromLegacyCache(cached, offset, limit, descOrder, null);
        }
        JSONObject root = ApiClient.get(buildNovelPath(workId, offset, limit, descOrder));
        return parsePage(root, "章", offset, limit, descOrder, dataKey);
    }

    public static Page fetchManga(
            long workId, String comicId, int offset, int limit, boolean descOrder)
            throws Exception {
        String dataKey = legacyDataKey("manga", workId, comicId);
        java.util.List<Row> cached = LEGACY_FULL_CACHE.get(dataKey);
        if (cached != null) {
            return sliceFromLegacyCache(cached, offset, limit, descOrder, null);
        }
        JSONObject root = ApiClient.get(buildMangaPath(workId, comicId, offset, limit, descOrder));
        return parsePage(root, "话", offset, limit, descOrder, dataKey);
    }

    /**
     * Manga keys use the trimmed comicId when one is given; otherwise the workId is used, with
     * negative ids folded to 0.
     */
    private static String legacyDataKey(String type, long workId, String comicId) {
        String id = "manga".equals(type) && !TextUtils.isEmpty(comicId)
                ? comicId.trim()
                : String.valueOf(Math.max(0L, workId));
        return type + ":" + id;
    }

    private static Page sliceFromLegacyCache(
            java.util.List<Row> full,
            int offset,
            int limit,
            boolean descOrder,
            WorkMeta work) {
        int total = full.size();
        int safeOffset = Math.max(0, offset);
        int start;
        int end;
        // Ascending order takes indexes from offset to offset + limit, clamped to the list. With
        // 400 rows, offset 300 and limit 150 this gives rows 300 to 399, which is 100 rows, and no
        // further page.
        if (!descOrder) {
            start = Math.min(safeOffset, total);
            end = Math.min(start + limit, total);
        } else {
            end = total - Math.min(safeOffset, total);
            start = Math.max(0, end - limit);
        }
        java.util.List<Row> rows = start < end
                ? new ArrayList<>(full.subList(start, end))
                : new ArrayList<Row>();
        boolean hasMore = descOrder ? start > 0 : end < total;
        return new Page(rows, total, offset, limit, hasMore, offset + rows.size(), work, true);
    }

    private static Page parsePage(
            JSONObject root,
            String unitZh,
            int requestOffset,
            int requestLimit,
            boolean descOrder,
            String legacyCacheKey)
            throws Exception {
        // Missing data or a missing list gives an empty page rather than an error, and list
        // entries that are not objects are skipped.
        JSONObject data = root.optJSONObject("data");
        JSONArray list = data != null ? data.optJSONArray("list") : null;
        java.util.List<Row> rows = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                // Without chapter_no, a row is numbered by its position in this response plus one,
                // which matches the real chapter only when the response starts at chapter 1.
                int chapterNo = o.optInt("chapter_no", i + 1);
                String title = o.optString("title", "");
                if (title.isEmpty()) {
                    // An empty title becomes a label built from the chapter number and the unit
                    // the caller passes in.
                    title = "第" + chapterNo + unitZh;
                }
                rows.add(new Row(
                        chapterNo,
                        title,
                        o.optString("date", ""),
                        o.optString("thumb_url", ""),
                        o.optInt("is_locked", 0) == 1));
            }
        }
        WorkMeta work = null;
        if (data != null) {
            JSONObject workObj = data.optJSONObject("work");
            if (workObj != null) {
                work = new WorkMeta(
                        workObj.optString("description", ""),
                        workObj.optString("tags", ""),
                        workObj.optString("status", ""));
            }
        }
        // The presence of has_more marks a paged response. Its paging fields are used as given,
        // with the request values and the row count as defaults.
        boolean hasPaging = data != null && data.has("has_more");
        if (hasPaging) {
            int total = data.optInt("total", rows.size());
            int off = data.optInt("offset", requestOffset);
            int lim = data.optInt("limit", requestLimit);
            boolean hasMore = data.optBoolean("has_more", false);
            int nextOffset = data.optInt("next_offset", off + rows.size());
            return new Page(rows, total, off, lim, hasMore, nextOffset, work, false);
        }
        // An unpaged response longer than the limit is treated as the whole catalog: it is cached
        // under the work key, and the requested page is cut from it locally.
        if (rows.size() > requestLimit) {
            LEGACY_FULL_CACHE.put(legacyCacheKey, rows);
            return sliceFromLegacyCache(rows, requestOffset, requestLimit, descOrder, work);
        }
        // A short unpaged response is returned whole as one final page whose limit equals its row
        // count.
        int total = rows.size();
        return new Page(rows, total, requestOffset, total, false, total, work, false);
    }

    private static String toQuerySuffix(String query) {
        return query == null || query.isEmpty() ? "" : "?" + query;
    }
}
