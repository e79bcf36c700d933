/*
 * Drives the novel side of the app under Robolectric: the novel home tab, a work's chapter
 * directory, the reader with its catalog and settings, unlocking a locked chapter, and paging a
 * long chapter list. Each test opens screens by clicking real views, then waits on UI state or
 * queries the API through ApiClient to confirm what the server stored. The helpers lay
 * RecyclerViews out at a fixed 1080×1920 so view holders exist, find chapter rows, replay user
 * scrolls and seek-bar drags, and read back the WebView document and the latest toast.
 */
package com.minolia.mqd;

import static org.junit.Assert.assertEquals;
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

import androidx.core.widget.NestedScrollView;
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

import java.util.ArrayList;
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
        NovelGuessGridWithFeedAdapter guessData = (NovelGuessGridWithFeedAdapter) guess.getAdapter();
        // Both conditions are needed because the category blocks and the guess grid fill
        // independently; 24 is the guess grid's first page.
        waitUntil("novel home", () -> sections.getChildCount() == 5 && guessData.getDataCount() == 24);
        // 主编力荐 = novel_home.editor_pick；分类区块按类别；「猜你喜欢」首页 24 部，滚到底再取其余 2 部，页脚提示到底
        assertEquals(Arrays.asList("星海拾荒者", "九州问道录", "长安旧梦"), titlesIn(editor, 3));
        for (int i = 0; i < 5; i++) {
            assertEquals(Arrays.asList("玄幻", "都市", "言情", "科幻", "历史").get(i),
                    ((TextView) sections.getChildAt(i).findViewById(R.id.novel_category_section_title)).getText().toString());
        }
        assertTrue(visibleTexts(guess).containsAll(Arrays.asList("九州问道录", "城市夜航", "春日来信", "星海拾荒者", "长安旧梦", "灵剑少年")));
        NestedScrollView scroll = root.findViewById(R.id.novel_scroll);
        // Scrolling by the content child's full height puts the scroll view at its bottom, which
        // pulls the guess grid's next page: 24 becomes 26, and the footer then shows its end text.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        waitUntil("guess second page", () -> guessData.getDataCount() == 26
                && footer.isShown() && "没有更多了".equals(footer.getText().toString()));

        // 顶部轮播：首张为 novel_home 的第一个 banner（链接九州问道录）
        ViewPager2 banner = root.findViewById(R.id.novel_banner_pager);
        // ViewPager2 keeps its pages in an internal RecyclerView as its first child, so the
        // current page's holder is reached through it.
        RecyclerView bannerRv = (RecyclerView) banner.getChildAt(0);
        waitUntil("banner page", () -> bannerRv.findViewHolderForAdapterPosition(banner.getCurrentItem()) != null);
        bannerRv.findViewHolderForAdapterPosition(banner.getCurrentItem()).itemView.performClick();
        ChapterDirectoryActivity dir = follow(ChapterDirectoryActivity.class);
        // The first banner links to work 201; 0 is the default when the extra is absent, so a
        // missing id fails here.
        assertEquals(201L, dir.getIntent().getLongExtra(ChapterDirectoryActivity.EXTRA_WORK_ID, 0));

        root.findViewById(R.id.novel_search).performClick();
        assertEquals("novel", follow(SearchActivity.class).getIntent().getStringExtra(SearchActivity.EXTRA_WORK_TYPE));
        // The category entry and the editor "more" link both land on the filter screen showing
        // 小说分类.
        root.findViewById(R.id.novel_entry_category).performClick();
        assertTrue(visibleTexts(follow(FilterSearchActivity.class).getWindow().getDecorView()).contains("小说分类"));
        root.findViewById(R.id.novel_editor_more).performClick();
        assertTrue(visibleTexts(follow(FilterSearchActivity.class).getWindow().getDecorView()).contains("小说分类"));
    }

    @Test
    public void chapterDirectoryListsSortsAndTogglesFavourite() throws Exception {
        // Signing in comes first because the favourite toggle changes the user's favourites, which
        // are read back through user/favorites.
        signIn();
        ChapterDirectoryActivity dir = openDirectoryFromEditorPick(0);
        RecyclerView list = dir.findViewById(R.id.chapter_list);
        // 星海拾荒者：18 章，前 6 章免费，一页（150 条）取完，无加载脚
        assertEquals("全部章节（18）", ((TextView) dir.findViewById(R.id.chapter_all_count)).getText().toString());
        assertEquals(18, list.getAdapter().getItemCount());
        assertTrue(rowText(dir, 0).startsWith("第1章"));
        // Row indices are 0-based: row 5 is chapter 6, the last free one, and row 6 is chapter 7,
        // the first locked one.
        assertEquals(View.GONE, row(dir, 5).findViewById(R.id.chapter_row_lock_chip).getVisibility());
        assertEquals(View.VISIBLE, row(dir, 6).findViewById(R.id.chapter_row_lock_chip).getVisibility());

        // Descending order reverses all 18 rows, so chapter 18 comes first and row 17 holds
        // chapter 1.
        dir.findViewById(R.id.chapter_sort_desc).performClick();
        waitUntil("descending list", () -> rowText(dir, 0).startsWith("第18章"));
        assertTrue(rowText(dir, 17).startsWith("第1章"));

        // Each tap toggles: the first adds work 204 to the server-side favourites and the second
        // removes it; the list is read only after the matching toast appears.
        dir.findViewById(R.id.chapter_favorite).performClick();
        waitUntil("favourite added", () -> "已加入收藏".equals(toast()));
        assertEquals(1, favourites().length());
        assertEquals(204L, favourites().getJSONObject(0).getLong("work_id"));
        dir.findViewById(R.id.chapter_favorite).performClick();
        waitUntil("favourite removed", () -> "已取消收藏".equals(toast()));
        assertEquals(0, favourites().length());
    }

    @Test
    public void readerShowsChapterTextTurnsChaptersUsesCatalogAndRecordsHistory() throws Exception {
        signIn();
        // Editor pick 1 opens work 201, and row 0 opens its first chapter.
        ReaderPlaceholderActivity reader = openReader(openDirectoryFromEditorPick(1), 0);
        // 九州问道录第 1 章：正文取自 content/novel_chapter，载入 WebView
        waitForChapter(reader, 201, 1, "第1章 残经现世");

        reader.findViewById(R.id.reader_btn_next).performClick();
        waitForChapter(reader, 201, 2, "第2章 初入宗门");
        reader.findViewById(R.id.reader_btn_prev).performClick();
        waitForChapter(reader, 201, 1, "第1章 残经现世");
        // 在第一章再点「上一章」：代码自己拦下并提示
        reader.findViewById(R.id.reader_btn_prev).performClick();
        assertEquals("已经是第一章了", toast());

        // The catalog panel opens over the reader; for work 201 it lists 20 chapters in a single
        // page.
        reader.findViewById(R.id.reader_btn_catalog).performClick();
        RecyclerView catalog = reader.findViewById(R.id.reader_catalog_list);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.reader_catalog_panel).getVisibility());
        waitUntil("catalog", () -> catalog.getAdapter().getItemCount() == 20);
        // Laying out, resetting to the top and laying out again leaves position 3, which is
        // chapter 4, with a bound holder to click.
        layout(catalog);
        catalog.scrollToPosition(0);
        layout(catalog);
        catalog.findViewHolderForAdapterPosition(3).itemView.performClick();
        waitForChapter(reader, 201, 4, "第4章 秘境开启");
        // Choosing a catalog entry both loads that chapter and closes the panel.
        assertEquals(View.GONE, reader.findViewById(R.id.reader_catalog_panel).getVisibility());

        // 首次显示正文后上报的阅读历史
        waitUntil("history", () -> {
            try {
                // Exactly one entry, for chapter 1, is expected even though chapters 2 and 4 were
                // shown afterwards. Any exception, such as a failed request, makes this check
                // report false.
                JSONArray h = ApiClient.get("user/history?type=novel").getJSONObject("data").getJSONArray("list");
                return h.length() == 1 && h.getJSONObject(0).getLong("work_id") == 201
                        && "第1章 残经现世".equals(h.getJSONObject(0).getString("chapter_title"));
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void readerSettingsApplyPersistAndReset() {
        signIn();
        ChapterDirectoryActivity dir = openDirectoryFromEditorPick(2);
        ReaderPlaceholderActivity reader = openReader(dir, 0);
        // A null title means only the body's first line is matched for work 205.
        waitForChapter(reader, 205, 1, null);
        reader.findViewById(R.id.reader_btn_settings).performClick();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.reader_settings_panel).getVisibility());
        drag(reader, R.id.reader_seek_font, 28);        // 15 + 28/4 = 22sp
        drag(reader, R.id.reader_seek_spacing, 10);     // 1.2 + 10/10 = 2.2
        // Brightness progress 40 becomes a window screenBrightness of 0.4, checked below.
        drag(reader, R.id.reader_seek_brightness, 40);
        reader.findViewById(R.id.reader_mode_slide).performClick();
        reader.findViewById(R.id.reader_theme_sepia).performClick();
        // The font and spacing drags show up in the inline style of the document last loaded into
        // the WebView; sepia sets background #F6EED8.
        assertTrue(doc(reader).contains("font-size:22.0px;line-height:2.2"));
        assertTrue(doc(reader).contains("background:#F6EED8"));
        assertEquals(0.4f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        // The theme button switches to the dark background #121212, and a second tap returns to
        // sepia rather than to the default theme.
        reader.findViewById(R.id.reader_btn_theme).performClick();
        assertTrue(doc(reader).contains("background:#121212"));
        reader.findViewById(R.id.reader_btn_theme).performClick();
        assertTrue(doc(reader).contains("background:#F6EED8"));
        // Finishing the first reader before opening another shows that the settings outlive the
        // activity.
        reader.finish();

        // 重新打开阅读器：设置从 novel_reader_settings 读回
        ReaderPlaceholderActivity again = openReader(dir, 1);
        waitForChapter(again, 205, 2, null);
        assertTrue(doc(again).contains("font-size:22.0px;line-height:2.2"));
        assertTrue(doc(again).contains("background:#F6EED8"));
        // The controls are restored as well as the rendered style: font progress 28, brightness 40
        // and both radio choices.
        assertEquals(28, ((SeekBar) again.findViewById(R.id.reader_seek_font)).getProgress());
        assertEquals(40, ((SeekBar) again.findViewById(R.id.reader_seek_brightness)).getProgress());
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.reader_mode_slide)).isChecked());
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.reader_theme_sepia)).isChecked());
        assertEquals(0.4f, again.getWindow().getAttributes().screenBrightness, 0.001f);

        again.findViewById(R.id.reader_btn_settings).performClick();
        // Reset returns to 19px, line height 1.8, background #FCFAF2 and scroll mode; a negative
        // screenBrightness means the window follows the system brightness.
        again.findViewById(R.id.reader_reset_defaults).performClick();
        assertTrue(doc(again).contains("font-size:19.0px;line-height:1.8"));
        assertTrue(doc(again).contains("background:#FCFAF2"));
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.reader_mode_scroll)).isChecked());
        assertTrue(again.getWindow().getAttributes().screenBrightness < 0);
    }

    @Test
    public void lockedChapterOffersVipOrUnlocksForTodayWithRewardAd() throws Exception {
        // Work 204 has chapters 1 to 6 free, so row 6 (chapter 7) raises the unlock dialog instead
        // of opening the reader.
        signIn();
        ChapterDirectoryActivity dir = openDirectoryFromEditorPick(0);
        // 星海拾荒者第 7 章起需解锁
        row(dir, 6).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("本章需解锁后阅读，开通VIP全部章节免费看",
                ((TextView) dialog.findViewById(R.id.unlock_dialog_bubble_text)).getText().toString());
        // The VIP button opens VipActivity with "novel" as its source tab.
        dialog.findViewById(R.id.unlock_dialog_btn_vip).performClick();
        assertEquals("novel", follow(VipActivity.class).getIntent().getStringExtra("extra_source_tab"));

        // The ad button is only used after the ad SDK reports that it has started.
        waitUntil("ad sdk", GroMoreAds::isSdkStarted);
        row(dir, 6).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // The identity check asserts that the second tap produced a new dialog rather than the
        // earlier one.
        assertTrue(again != dialog && again.isShowing());
        again.findViewById(R.id.unlock_dialog_btn_ad).performClick();
        waitUntil("unlocked toast", () -> "解锁成功，今日可免费阅读本章".equals(toast()));
        ReaderPlaceholderActivity reader = follow(ReaderPlaceholderActivity.class);
        waitForChapter(reader, 204, 7, "第7章");
        // After the unlock, the directory row for chapter 7 no longer shows its lock chip.
        assertEquals(View.GONE, row(dir, 6).findViewById(R.id.chapter_row_lock_chip).getVisibility());
        // 服务端记下了今日解锁：目录接口里第 7 章不再上锁，第 8 章仍锁着
        JSONArray rows = ApiClient.get("content/novel_chapters?id=204&offset=6&limit=2&order=asc")
                .getJSONObject("data").getJSONArray("list");
        // Offset 6 and limit 2 in ascending order return chapters 7 and 8, so index 0 is the one
        // unlocked today and index 1 stays locked.
        assertEquals(0, rows.getJSONObject(0).getInt("is_locked"));
        assertEquals(1, rows.getJSONObject(1).getInt("is_locked"));
    }

    @Test
    public void longNovelPagesItsChapterListBothWaysAndItsReaderCatalog() {
        // 城市夜航：320 章（「都市」区块）；目录与阅读器目录每页 150 条，向下滚到底时取下一页
        ViewGroup sections = openNovelTab().requireView().findViewById(R.id.novel_category_sections);
        // Block index 1 is 都市, following the order checked in the home-tab test.
        waitUntil("sections", () -> sections.getChildCount() == 5);
        RecyclerView urban = sections.getChildAt(1).findViewById(R.id.novel_category_section_grid);
        waitUntil("urban block", () -> urban.findViewHolderForAdapterPosition(0) != null);
        assertEquals("城市夜航", visibleTexts(urban.findViewHolderForAdapterPosition(0).itemView).get(0));
        urban.findViewHolderForAdapterPosition(0).itemView.performClick();
        ChapterDirectoryActivity dir = follow(ChapterDirectoryActivity.class);
        RecyclerView list = dir.findViewById(R.id.chapter_list);
        // 150 行 + 加载脚
        waitUntil("first page", () -> list.getAdapter().getItemCount() == 151);
        assertEquals("全部章节（320）", ((TextView) dir.findViewById(R.id.chapter_all_count)).getText().toString());
        // Each scroll to the bottom fetches the next 150 chapters: 150 plus the footer gives 151,
        // 300 plus the footer gives 301, and the last 20 bring the count to 320 with no footer.
        scrollDown(list);
        waitUntil("second page", () -> list.getAdapter().getItemCount() == 301);
        scrollDown(list);
        waitUntil("last page, no footer", () -> list.getAdapter().getItemCount() == 320);
        assertTrue(rowText(dir, 319).startsWith("第320章"));

        // The reader's catalog pages on its own and has no footer row: 150 chapters, then 300
        // after one scroll.
        ReaderPlaceholderActivity reader = openReader(dir, 0);
        RecyclerView catalog = reader.findViewById(R.id.reader_catalog_list);
        // The first catalog page is already loaded before the panel is opened.
        waitUntil("catalog first page", () -> catalog.getAdapter().getItemCount() == 150);
        reader.findViewById(R.id.reader_btn_catalog).performClick();
        scrollDown(catalog);
        waitUntil("catalog second page", () -> catalog.getAdapter().getItemCount() == 300);

        // Switching to descending restarts paging from chapter 320; after the second page, row 299
        // holds chapter 320 − 299 = 21.
        dir.findViewById(R.id.chapter_sort_desc).performClick();
        waitUntil("descending first page", () -> list.getAdapter().getItemCount() == 151 && rowText(dir, 0).startsWith("第320章"));
        scrollDown(list);
        waitUntil("descending second page", () -> list.getAdapter().getItemCount() == 301);
        assertTrue(rowText(dir, 299).startsWith("第21章"));
    }

    // ---------------------------------------------------------------------------------------

    private NovelHomeFragment openNovelTab() {
        // The "extra_tab" value selects the novel tab; the wait needs the fragment tagged "novel"
        // to be a visible NovelHomeFragment before its view is used.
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
        // Waiting for the holder at i, and not just the item count, ensures the row to be tapped
        // is bound.
        waitUntil("editor picks", () -> editor.getAdapter().getItemCount() == 3
                && editor.findViewHolderForAdapterPosition(i) != null);
        editor.findViewHolderForAdapterPosition(i).itemView.performClick();
        ChapterDirectoryActivity dir = follow(ChapterDirectoryActivity.class);
        // row returns null until a real chapter row exists, so this waits for the list's first
        // page.
        waitUntil("chapter list", () -> row(dir, 0) != null);
        return dir;
    }

    /** 目录里点第 pos 行，进入阅读器。 */
    private ReaderPlaceholderActivity openReader(ChapterDirectoryActivity dir, int pos) {
        row(dir, pos).performClick();
        return follow(ReaderPlaceholderActivity.class);
    }

    /** 等阅读器显示第 no 章：标题（若给出）与 WebView 里载入的正文都与服务端一致。 */
    private void waitForChapter(ReaderPlaceholderActivity reader, long workId, int no, String title) {
        String first;
        try {
            // The expected text comes from the API: the first line of the chapter body with
            // ideographic spaces (U+3000) removed and trimmed, so leading full-width indentation
            // does not affect the match.
            String text = ApiClient.get("content/novel_chapter?id=" + workId + "&chapter_no=" + no)
                    .getJSONObject("data").getString("text");
            first = text.split("\n")[0].replace("\u3000", "").trim();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        TextView bar = reader.findViewById(R.id.reader_title);
        // startsWith lets a short title such as "第7章" match a bar that shows the full chapter
        // title.
        waitUntil("chapter " + no, () -> doc(reader).contains(first)
                && (title == null || bar.getText().toString().startsWith(title)));
    }

    /** WebView 最近一次 loadDataWithBaseURL 的文档。 */
    private static String doc(Activity reader) {
        // Reads Robolectric's record of the last loadDataWithBaseURL call; an empty string when
        // nothing has loaded makes the callers' contains checks fail instead of throwing.
        WebView web = reader.findViewById(R.id.reader_novel_web);
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL d = shadowOf(web).getLastLoadDataWithBaseURL();
        return d == null || d.data == null ? "" : d.data;
    }

    /** 像用户拖动滑块一样：设值并以 fromUser=true 通知监听。 */
    private static void drag(Activity a, int id, int progress) {
        SeekBar bar = a.findViewById(id);
        // setProgress reports fromUser=false to the listener; the explicit call below delivers the
        // same value with fromUser=true.
        bar.setProgress(progress);
        ((ShadowSeekBar) org.robolectric.shadow.api.Shadow.extract(bar)).getOnSeekBarChangeListener()
                .onProgressChanged(bar, progress, true);
    }

    /**
     * Returns the first visible text of each of the first n holders; an unbound holder throws, so
     * callers wait for the list to fill first.
     */
    private static List<String> titlesIn(RecyclerView rv, int n) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            out.add(visibleTexts(rv.findViewHolderForAdapterPosition(i).itemView).get(0));
        }
        return out;
    }

    /** 目录第 pos 行（排好版后）；未到齐时为 null。 */
    private static View row(Activity a, int pos) {
        RecyclerView rv = a.findViewById(R.id.chapter_list);
        // A first layout binds the rows that fit in 1920 pixels; a row farther down is scrolled to
        // and laid out again.
        layout(rv);
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(pos);
        if (vh == null) {
            rv.scrollToPosition(pos);
            layout(rv);
            vh = rv.findViewHolderForAdapterPosition(pos);
        }
        // A holder without chapter_row_title, such as the loading footer, counts as absent.
        return vh != null && vh.itemView.findViewById(R.id.chapter_row_title) != null ? vh.itemView : null;
    }

    /** 像用户向下滑动一样把列表从顶部滚到底（分页只在 dy > 0 时触发）。 */
    private static void scrollDown(RecyclerView rv) {
        // Starting from the top leaves room to move, so the scroll has a positive dy even when the
        // list was already at its bottom.
        rv.scrollToPosition(0);
        layout(rv);
        rv.scrollBy(0, 1_000_000);
    }

    private static String rowText(Activity a, int pos) {
        View r = row(a, pos);
        // An empty string instead of null lets the waits call startsWith without a null check.
        return r == null ? "" : ((TextView) r.findViewById(R.id.chapter_row_title)).getText().toString();
    }

    private static void layout(View v) {
        // Exact 1080×1920 specs give the view a definite size, so RecyclerView creates holders for
        // the rows in view.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** 最近一条提示（应用的 util.Toast 用自定义视图显示文字）。 */
    private static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // Empty when there is no toast, no custom view, or no toast_text inside it.
        TextView tv = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.toast_text);
        return tv == null ? "" : tv.getText().toString();
    }

    private static JSONArray favourites() throws Exception {
        // Reads the signed-in user's novel favourites from the API, not from the screen.
        return ApiClient.get("user/favorites?type=novel").getJSONObject("data").getJSONArray("list");
    }
}
