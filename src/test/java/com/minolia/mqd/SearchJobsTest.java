/*
 * Exercises the search and filter screens under Robolectric: the hot list, keyword history kept
 * per work type, result lists for a match and for no match, the category filter with status and
 * sort labels, paging a filter list to its end, and the empty-keyword check. Each test reaches a
 * screen by clicking its entry on a main tab or the rankings page, then waits on list contents.
 * Helpers type and submit a keyword, lay out the whole window at 1080×1920, click a view by its
 * text and collect titles from bound list items.
 */
package com.minolia.mqd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.chip.ChipGroup;
import com.minolia.mqd.ui.detail.ChapterDirectoryActivity;
import com.minolia.mqd.ui.main.MainActivity;
import com.minolia.mqd.ui.main.manga.MangaHomeFragment;
import com.minolia.mqd.ui.main.manga.MangaPageFragment;
import com.minolia.mqd.ui.rank.RankingsActivity;
import com.minolia.mqd.ui.search.FilterSearchActivity;
import com.minolia.mqd.ui.search.SearchActivity;
import com.minolia.mqd.ui.search.SearchResultActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SearchJobsTest extends AppTestBase {

    @Test
    public void mangaSearchShowsHotListAndKeepsKeywordHistoryPerScope() {
        MainActivity main = mainOnTab("manga");
        waitUntil("manga tab", () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("manga");
            return f instanceof MangaHomeFragment && f.isVisible();
        });
        main.findViewById(R.id.manga_search).performClick();
        SearchActivity search = follow(SearchActivity.class);
        RecyclerView hot = search.findViewById(R.id.search_hot_list);
        // hot_search.manga, first 6
        waitUntil("hot list", () -> titles(hot, R.id.hot_title).size() == 6);
        assertEquals(Arrays.asList("星途剑客", "青丘狐缘", "雾港侦探社", "月下魔法学院", "龙骨荒原", "云端甜品屋"),
                titles(hot, R.id.hot_title));

        submit(search, "校园");
        SearchResultActivity result = follow(SearchResultActivity.class);
        assertEquals("校园", ((TextView) result.findViewById(R.id.search_result_keyword)).getText().toString());
        // The chips are read on the search page left behind the result screen, so they reflect the
        // submit just made.
        ChipGroup chips = search.findViewById(R.id.search_history_chips);
        assertEquals(Collections.singletonList("校园"), visibleTexts(chips));

        // a history chip searches again; the novel scope keeps its own (empty) history
        chips.getChildAt(0).performClick();
        SearchResultActivity again = follow(SearchResultActivity.class);
        assertEquals("校园", ((TextView) again.findViewById(R.id.search_result_keyword)).getText().toString());
        // SearchActivity.intent builds the launch intent for the given scope; this one is "novel",
        // unlike the manga history above.
        SearchActivity novelSearch = launch(SearchActivity.class, SearchActivity.intent(search, "novel"));
        assertEquals(0, ((ChipGroup) novelSearch.findViewById(R.id.search_history_chips)).getChildCount());

        search.findViewById(R.id.search_history_clear).performClick();
        assertEquals(0, chips.getChildCount());
        assertEquals(View.GONE, search.findViewById(R.id.search_history_clear).getVisibility());
        // prefs() reads the stored history, so this shows the clear reached storage and not just
        // the chips.
        assertTrue(prefs().getSearchHistory("manga").isEmpty());
    }

    @Test
    public void novelSearchListsMatchesOpensWorkAndShowsEmptyListForNoMatch() {
        MainActivity main = mainOnTab("novel");
        waitUntil("novel tab", () -> main.findViewById(R.id.novel_search) != null
                && main.findViewById(R.id.novel_search).isShown());
        main.findViewById(R.id.novel_search).performClick();
        SearchActivity search = follow(SearchActivity.class);

        // no match: the answer leaves the code's empty grid under the keyword, no failure toast
        submit(search, "没有这部作品");
        // The result activity is built by hand from the started intent so the observer can be
        // attached after create and before start.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<SearchResultActivity> c = Robolectric.buildActivity(SearchResultActivity.class, next).create();
        RecyclerView noneList = c.get().findViewById(R.id.search_result_list);
        boolean[] answered = new boolean[1];
        // Only onChanged is overridden, so the wait ends on a whole-dataset change; with zero
        // items there is no other sign that the answer arrived.
        noneList.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                answered[0] = true;
            }
        });
        c.start().resume().visible();
        waitUntil("search answer", () -> answered[0]);
        // Zero items and no toast: an empty answer shows as an empty list under the keyword, not
        // as an error.
        assertEquals(0, noneList.getAdapter().getItemCount());
        assertEquals("没有这部作品", ((TextView) c.get().findViewById(R.id.search_result_keyword)).getText().toString());
        assertNull(ShadowToast.getLatestToast());
        // The hand-built activity is torn down before searching again from the same search page.
        c.pause().stop().destroy();

        submit(search, "玄幻");
        SearchResultActivity result = follow(SearchResultActivity.class);
        RecyclerView list = result.findViewById(R.id.search_result_list);
        // novels tagged 玄幻, by popularity
        waitUntil("results", () -> titles(list, R.id.hot_title).size() == 2);
        assertEquals(Arrays.asList("九州问道录", "灵剑少年"), titles(list, R.id.hot_title));
        // Position 1 is 灵剑少年, work 206; the directory also receives the work type "novel".
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ChapterDirectoryActivity dir = follow(ChapterDirectoryActivity.class);
        assertEquals(206L, dir.getIntent().getLongExtra(ChapterDirectoryActivity.EXTRA_WORK_ID, 0));
        assertEquals("novel", dir.getIntent().getStringExtra(ChapterDirectoryActivity.EXTRA_WORK_TYPE));
    }

    @Test
    public void mangaChannelCategoryEntryFiltersByCategoryStatusAndSort() {
        MainActivity main = mainOnTab("manga");
        // Channel page 1 holds the category entry; the window is laid out so the entry has a size
        // before it is clicked.
        View page = channelPage(main, 1);
        layout(page);
        page.findViewById(R.id.manga_channel_entry_category).performClick();
        FilterSearchActivity filter = follow(FilterSearchActivity.class);
        assertEquals(filter.getString(R.string.filter_title_manga),
                ((TextView) filter.findViewById(R.id.filter_title)).getText().toString());
        View categories = filter.findViewById(R.id.filter_category_row);
        // Seven labels: 全部 plus six categories.
        waitUntil("categories", () -> visibleTexts(categories).size() == 7);
        assertEquals(Arrays.asList("全部", "热血", "奇幻", "恋爱", "悬疑", "日常", "古风"), visibleTexts(categories));
        RecyclerView list = filter.findViewById(R.id.filter_list);
        // all manga, hottest first (a first page of 30)
        waitUntil("all works", () -> list.getAdapter().getItemCount() == 30);
        assertEquals("星途剑客", titles(list, R.id.more_item_title).get(0));

        // The filters stack: finished narrows the list to three works, latest reorders those
        // three, and 奇幻 narrows them to one, work 107.
        filter.findViewById(R.id.filter_label_status_finished).performClick();
        waitUntil("finished", () -> titles(list, R.id.more_item_title)
                .equals(Arrays.asList("龙骨荒原", "云端甜品屋", "恋爱手账")));
        filter.findViewById(R.id.filter_label_sort_latest).performClick();
        waitUntil("latest", () -> titles(list, R.id.more_item_title)
                .equals(Arrays.asList("恋爱手账", "云端甜品屋", "龙骨荒原")));
        // clickText fails unless exactly one view inside the category row shows 奇幻.
        clickText(categories, "奇幻");
        waitUntil("fantasy", () -> titles(list, R.id.more_item_title).equals(Collections.singletonList("龙骨荒原")));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ChapterDirectoryActivity dir = follow(ChapterDirectoryActivity.class);
        assertEquals(107L, dir.getIntent().getLongExtra(ChapterDirectoryActivity.EXTRA_WORK_ID, 0));
        assertEquals("manga", dir.getIntent().getStringExtra(ChapterDirectoryActivity.EXTRA_WORK_TYPE));
    }

    @Test
    public void ganhuoAndNovelCategoryEntriesPageToTheEndAndOpenWork() throws Exception {
        // After signing in and buyVip("comic"), the featured tab's ganhuo search opens the manga
        // filter list.
        signIn();
        buyVip("comic");
        MainActivity main = mainOnTab("featured");
        waitUntil("干货 tab", () -> main.findViewById(R.id.ganhuo_search) != null
                && main.findViewById(R.id.ganhuo_search).isShown());
        main.findViewById(R.id.ganhuo_search).performClick();
        FilterSearchActivity manga = follow(FilterSearchActivity.class);
        RecyclerView mangaList = manga.findViewById(R.id.filter_list);
        TextView mangaHint = manga.findViewById(R.id.filter_paging_hint);
        waitUntil("manga first page", () -> mangaList.getAdapter().getItemCount() == 30
                && mangaHint.getText().toString().equals(manga.getString(R.string.paging_tap_load_more)));
        // Laying out before the large scroll lets the list move, which loads the rest: 30 becomes
        // 33, and the hint changes from tap-to-load to no more.
        layout(mangaList);
        mangaList.scrollBy(0, 1_000_000);
        waitUntil("manga to the end", () -> mangaList.getAdapter().getItemCount() == 33
                && mangaHint.isShown() && mangaHint.getText().toString().equals(manga.getString(R.string.paging_no_more)));

        MainActivity novelMain = mainOnTab("novel");
        waitUntil("novel tab", () -> novelMain.findViewById(R.id.novel_entry_category) != null
                && novelMain.findViewById(R.id.novel_entry_category).isShown());
        novelMain.findViewById(R.id.novel_entry_category).performClick();
        FilterSearchActivity novel = follow(FilterSearchActivity.class);
        assertEquals(novel.getString(R.string.filter_title_novel),
                ((TextView) novel.findViewById(R.id.filter_title)).getText().toString());
        View categories = novel.findViewById(R.id.filter_category_row);
        waitUntil("novel categories", () -> visibleTexts(categories).size() == 6);
        assertEquals(Arrays.asList("全部", "玄幻", "都市", "言情", "科幻", "历史"), visibleTexts(categories));
        RecyclerView list = novel.findViewById(R.id.filter_list);
        TextView hint = novel.findViewById(R.id.filter_paging_hint);
        // The novel list reaches all 26 works and ends on the no-more hint without any scroll in
        // this test.
        waitUntil("novels to the end", () -> list.getAdapter().getItemCount() == 26
                && hint.isShown() && hint.getText().toString().equals(novel.getString(R.string.paging_no_more)));
        assertEquals(Arrays.asList("九州问道录", "星海拾荒者", "春日来信", "长安旧梦", "城市夜航", "灵剑少年"),
                titles(list, R.id.more_item_title).subList(0, 6));

        // Position 1 in this list is 星海拾荒者, work 204.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ChapterDirectoryActivity dir = follow(ChapterDirectoryActivity.class);
        assertEquals(204L, dir.getIntent().getLongExtra(ChapterDirectoryActivity.EXTRA_WORK_ID, 0));
        assertEquals("novel", dir.getIntent().getStringExtra(ChapterDirectoryActivity.EXTRA_WORK_TYPE));
    }

    @Test
    public void rankingsSearchWithEmptyKeywordAsksForOne() {
        RankingsActivity rank = launch(RankingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RankingsActivity.class));
        rank.findViewById(R.id.rank_search).performClick();
        SearchActivity search = follow(SearchActivity.class);
        // A keyword of only spaces counts as empty: a prompt toast, no activity started and no
        // history entry.
        submit(search, "   ");
        assertEquals("请输入关键词", toastText());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertTrue(prefs().getSearchHistory("manga").isEmpty());
    }

    /** Types the keyword and presses the keyboard's search key. */
    private static void submit(Activity search, String keyword) {
        EditText input = search.findViewById(R.id.search_input);
        input.setText(keyword);
        // IME_ACTION_SEARCH goes to the field's editor-action handling, the same path as the
        // keyboard's search key.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String toastText() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // Null when no toast has been shown, so callers can assertNull or compare directly.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static void clickText(View root, String text) {
        ArrayList<View> out = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, so the
        // size check below rejects ambiguous labels.
        root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, out.size());
        out.get(0).performClick();
    }

    private static void layout(View v) {
        // This measures the whole window from the root view, so the given view is placed inside
        // its real hierarchy instead of being sized alone.
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Texts of the given view id in each laid-out item of the list, in adapter order. */
    private static List<String> titles(RecyclerView rv, int titleId) {
        layout(rv);
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter<?> a = rv.getAdapter();
        // Only bound holders are read, so a long list yields just the rows that fit in the
        // laid-out window, in adapter order.
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            TextView t = h == null ? null : h.itemView.findViewById(titleId);
            // Items whose title is hidden or empty are skipped, so size-based waits count only
            // filled-in titles.
            if (t != null && t.getVisibility() == View.VISIBLE && t.length() > 0) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }
}
