/*
 * Builds fixed demo lists for the novel, short-drama and manga screens from hard-coded titles and
 * tag pools. Each method returns a new ArrayList of ten items whose id, tags and cover are derived
 * from the loop index, so repeated calls give equal content and share no state.
 */
package com.minolia.mqd.data.mock;

import com.minolia.mqd.ui.main.manga.MangaCoverAdapter;
import com.minolia.mqd.ui.main.novel.NovelEditorAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 示例内容：小说/短剧/漫画列表的模拟数据。
 */
public final class MockContent {

    private MockContent() {
    }

    public static List<NovelEditorAdapter.Item> mockNovelWorks() {
        List<NovelEditorAdapter.Item> out = new ArrayList<>();
        List<String> titles = Arrays.asList("雾海拾光", "星河入梦", "风起长安", "沉默的回声", "我的室友是仙人",
                "隔壁的猫会说话", "暗涌之城", "南方有雪", "你听见了吗", "白夜航线");
        List<String> tags = Arrays.asList("都市", "悬疑", "言情", "玄幻", "轻松", "热血", "治愈");
        for (int i = 0; i < titles.size(); i++) {
            long id = 20000L + i;
            String t = titles.get(i);
            // Pairs the tag at i with the one three places later in the seven-entry pool; e.g. i=0
            // gives the first and fourth tags, and i=7 repeats the pair for i=0.
            String tag = tags.get(i % tags.size()) + " · " + tags.get((i + 3) % tags.size());
            String a = "作者" + (char) ('A' + (i % 26));
            // The seed combines the kind and the id, so each item keeps the same 400x600 cover
            // across calls.
            String cover = "https://picsum.photos/seed/novel_" + id + "/400/600";
            out.add(new NovelEditorAdapter.Item(id, t, tag, a,
                    "这是一段用于预览排版的示例简介：节奏紧凑，人物鲜活，章节衔接自然，读起来很顺。",
                    cover));
        }
        return out;
    }

    public static List<NovelEditorAdapter.Item> mockShortDramas() {
        List<NovelEditorAdapter.Item> out = new ArrayList<>();
        List<String> titles = Arrays.asList("风起时见你", "二十四小时恋爱", "夜班便利店", "盛夏方程式", "别动我的剧本",
                "城市边缘", "回声咖啡馆", "霓虹背面", "半糖关系", "明日预告");
        List<String> tags = Arrays.asList("都市", "甜宠", "悬疑", "治愈", "职场", "青春", "反转");
        for (int i = 0; i < titles.size(); i++) {
            long id = 90000L + i;
            String t = titles.get(i);
            // The episode count cycles from 6 to 10: i=4 gives 10, and i=5 wraps back to 6.
            String tag = "全" + (6 + (i % 5)) + "集 · " + tags.get(i % tags.size());
            String cover = "https://picsum.photos/seed/short_" + id + "/400/600";
            // Uses the five-argument Item constructor, which takes no author, unlike the novel
            // list.
            out.add(new NovelEditorAdapter.Item(id, t, tag, "单集时长约 3～5 分钟，剧情紧凑，适合碎片时间观看。", cover));
        }
        return out;
    }

    public static List<MangaCoverAdapter.Item> mockMangaCovers() {
        List<MangaCoverAdapter.Item> out = new ArrayList<>();
        List<String> titles = Arrays.asList("天渊归来：我是天灾", "第九禁区", "红月余烬", "机械边境", "旧都夜行",
                "失序档案", "天穹裂隙", "次元边界", "微光之下", "猎星行动");
        List<String> tags = Arrays.asList("热血", "冒险", "科幻", "悬疑", "成长", "战斗", "末世");
        for (int i = 0; i < titles.size(); i++) {
            long id = 60000L + i;
            String t = titles.get(i);
            String tag = tags.get(i % tags.size()) + " · " + tags.get((i + 2) % tags.size());
            String cover = "https://picsum.photos/seed/manga_" + id + "/400/600";
            // The second argument is "mock_" plus the id, e.g. "mock_60000" for i=0.
            out.add(new MangaCoverAdapter.Item(id, "mock_" + id, t, tag, cover));
        }
        return out;
    }
}
