package com.minolia.mqd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.ui.detail.ChapterDirectoryActivity;
import com.minolia.mqd.ui.main.MainActivity;
import com.minolia.mqd.ui.main.novel.NovelGuessGridWithFeedAdapter;
import com.minolia.mqd.ui.main.novel.NovelHomeFragment;
import com.minolia.mqd.ui.reader.ReaderPlaceholderActivity;
import com.minolia.mqd.ui.search.FilterSearchActivity;
import com.minolia.mqd.ui.search.SearchActivity;
import com.minolia.mqd.ui.vip.VipActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSeekBar;
import org.robolectric.shadows.ShadowToast;

public class NovelJobsTest extends AppTestBase {

    @Test
    public void novelTabShowsBannersPicksSectionsGuessGridAndEntries() {
        NovelHomeFragment tab = openNovelTab();
        View root = tab.requireView();
        RecyclerView editor = root.findViewById(R.id.novel_grid_editor);
        RecyclerView guess = root.findViewById(R.id.novel_guess_grid);
        ViewGroup sections = root.findViewById(R.id.novel_category_sections);
        TextView footer = root.findViewById(R.id.novel_guess_footer);
        waitUntil("novel home", () -> sections.getChildCount() == 5
                && ((NovelGuessGridWithFeedAdapter) guess.getAdapter()).getDataCount() == 6
                && footer.getVisibility() == View.VISIBLE);
        // 主编力荐 = novel_home.editor_pick；分类区块按类别；「猜你喜欢」一页取完全部 6 部，页脚提示到底
        assertEquals(Arrays.asList("星海拾荒者", "九州问道录", "长安旧梦"), titlesIn(editor, 3));
        for (int i = 0; i < 5; i++) {
            assertEquals(Arrays.asList("玄幻", "都市", "言情", "科幻", "历史").get(i),
                    ((TextView) sections.getChildAt(i).findViewById(R.id.novel_category_section_title)).getText().toString());
        }
        assertTrue(visibleTexts(guess).containsAll(Arrays.asList("九州问道录", "城市夜航", "春日来信", "星海拾荒者", "长安旧梦", "灵剑少年")));
        assertEquals("没有更多了", footer.getText().toString());

        // 顶部轮播：首张为 novel_home 的第一个 banner（链接九州问道录）
        ViewPager2 banner = root.findViewById(R.id.novel_banner_pager);
        RecyclerView bannerRv = (RecyclerView) banner.getChildAt(0);
        bannerRv.findViewHolderForAdapterPosition(banner.getCurrentItem()).itemView.performClick();
        ChapterDirectoryActivity dir = follow(ChapterDirectoryActivity.class);
        assertEquals(201L, dir.getIntent().getLongExtra(ChapterDirectoryActivity.EXTRA_WORK_ID, 0));

        root.findViewById(R.id.novel_search).performClick();
        assertEquals("novel", follow(SearchActivity.class).getIntent().getStringExtra(SearchActivity.EXTRA_WORK_TYPE));
        root.findViewById(R.id.novel_entry_category).performClick();
        assertTrue(visibleTexts(follow(FilterSearchActivity.class).getWindow().getDecorView()).contains("小说分类"));
        root.findViewById(R.id.novel_editor_more).performClick();
        assertTrue(visibleTexts(follow(FilterSearchActivity.class).getWindow().getDecorView()).contains("小说分类"));
    }

    @Test
    public void chapterDirectoryListsSortsAndTogglesFavourite() throws Exception {
        signIn();
        ChapterDirectoryActivity dir = openDirectoryFromEditorPick(0);
        RecyclerView list = dir.findViewById(R.id.chapter_list);
        // 星海拾荒者：18 章，前 6 章免费，一页（150 条）取完，无加载脚
        assertEquals("全部章节（18）", ((TextView) dir.findViewById(R.id.chapter_all_count)).getText().toString());
        assertEquals(18, list.getAdapter().getItemCount());
        assertTrue(rowText(dir, 0).startsWith("第1章"));
        assertEquals(View.GONE, row(dir, 5).findViewById(R.id.chapter_row_lock_chip).getVisibility());
        assertEquals(View.VISIBLE, row(dir, 6).findViewById(R.id.chapter_row_lock_chip).getVisibility());

        dir.findViewById(R.id.chapter_sort_desc).performClick();
        waitUntil("descending list", () -> rowText(dir, 0).startsWith("第18章"));
        assertTrue(rowText(dir, 17).startsWith("第1章"));

        dir.findViewById(R.id.chapter_favorite).performClick();
        waitUntil("favourite added", () -> "已加入收藏".equals(toast()));
        assertEquals(1, favourites().length());
        assertEquals(204L, favourites().getJSONObject(0).getLong("work_id"));
        dir.findViewById(R.id.chapter_favorite).performClick();
        waitUntil("favourite removed", () -> "已取消收藏".equals(toast()));
        assertEquals(0, favourites().length());
    }

    // ---------------------------------------------------------------------------------------

    private NovelHomeFragment openNovelTab() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("extra_tab", "novel");
        MainActivity main = launch(MainActivity.class, i);
        waitUntil("novel tab", () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("novel");
            return f instanceof NovelHomeFragment && f.isVisible();
        });
        return (NovelHomeFragment) main.getSupportFragmentManager().findFragmentByTag("novel");
    }

    /** 小说页点「主编力荐」第 i 本，进入其目录并等章节列表到齐。 */
    private ChapterDirectoryActivity openDirectoryFromEditorPick(int i) {
        RecyclerView editor = openNovelTab().requireView().findViewById(R.id.novel_grid_editor);
        waitUntil("editor picks", () -> editor.getAdapter().getItemCount() == 3
                && editor.findViewHolderForAdapterPosition(i) != null);
        editor.findViewHolderForAdapterPosition(i).itemView.performClick();
        ChapterDirectoryActivity dir = follow(ChapterDirectoryActivity.class);
        waitUntil("chapter list", () -> row(dir, 0) != null);
        return dir;
    }

    private static List<String> titlesIn(RecyclerView rv, int n) {
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < n; i++) {
            out.add(visibleTexts(rv.findViewHolderForAdapterPosition(i).itemView).get(0));
        }
        return out;
    }

    /** 目录第 pos 行（排好版后）；未到齐时为 null。 */
    private static View row(Activity a, int pos) {
        RecyclerView rv = a.findViewById(R.id.chapter_list);
        layout(rv);
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(pos);
        if (vh == null) {
            rv.scrollToPosition(pos);
            layout(rv);
            vh = rv.findViewHolderForAdapterPosition(pos);
        }
        return vh != null && vh.itemView.findViewById(R.id.chapter_row_title) != null ? vh.itemView : null;
    }

    private static String rowText(Activity a, int pos) {
        View r = row(a, pos);
        return r == null ? "" : ((TextView) r.findViewById(R.id.chapter_row_title)).getText().toString();
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    private static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? "" : t.toString();
    }

    private static JSONArray favourites() throws Exception {
        return ApiClient.get("user/favorites?type=novel").getJSONObject("data").getJSONArray("list");
    }
}
