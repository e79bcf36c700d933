package com.minolia.mqd.ui.main.novel;

import com.minolia.mqd.ui.main.manga.MangaCoverAdapter;
import com.minolia.mqd.util.NovelCoverUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 将小说作品 JSON 数组解析为列表 Item。
 */
public final class NovelWorkListParser {

    private NovelWorkListParser() {
    }

    /**
     * A null array gives an empty list, and entries that are not objects are skipped. A missing id
     * becomes 0 and a missing string becomes "". Novels have no string comic id.
     */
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
                    "",
                    o.optString("title"),
                    o.optString("tags"),
                    NovelCoverUrls.listCover(o)));
        }
        return list;
    }
}
