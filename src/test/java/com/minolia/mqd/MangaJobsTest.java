/*
 * Exercises manga browsing under Robolectric against the test server. It covers the boys, girls
 * and recent channel pages, the rankings screen, and the chapter directory with sorting,
 * favourites and paging. It also covers the reader's pages, chapter moves and catalog,
 * locked-chapter unlocking, and the VIP-gated featured tab. Tests reach screens through mainOnTab,
 * channelPage and follow, then read the screen through the helpers at the end. Those helpers force
 * a 1080×1920 measure and layout so RecyclerView binds its rows before any text is read. Expected
 * titles, orders and counts are the server's seeded works, and every asynchronous load is covered
 * by waitUntil.
 */
package com.minolia.mqd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.ui.collection.CollectionActivity;
import com.minolia.mqd.ui.common.VodListActivity;
import com.minolia.mqd.ui.detail.ChapterDirectoryActivity;
import com.minolia.mqd.ui.main.MainActivity;
import com.minolia.mqd.ui.main.manga.BannerLoopPagerAdapter;
import com.minolia.mqd.ui.main.manga.FeaturedTabFragment;
import com.minolia.mqd.ui.main.manga.GanhuoVipGateFragment;
import com.minolia.mqd.ui.main.manga.MangaChannelGuessYouLikeCache;
import com.minolia.mqd.ui.main.manga.MangaHomeFragment;
import com.minolia.mqd.ui.main.manga.MangaPageFragment;
import com.minolia.mqd.ui.rank.RankingsActivity;
import com.minolia.mqd.ui.reader.ReaderPlaceholderActivity;
import com.minolia.mqd.ui.vip.VipActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MangaJobsTest extends AppTestBase {

    /** 男频 / 女频 / 干货 share one static 「猜你喜欢」 cache that outlives a test: start from nothing. */
    @Before
    public void freshGuessYouLikeCache() throws Exception {
        // Both reset methods are static and may not be public. They are called by reflection with
        // setAccessible, and invoke(null) needs no instance. Loading is cancelled before the
        // cached data is reset.
        for (String m : new String[] {"cancelLoadingFlag", "resetForNetworkRefresh"}) {
            Method reset = MangaChannelGuessYouLikeCache.class.getDeclaredMethod(m);
            reset.setAccessible(true);
            reset.invoke(null);
        }
    }

    @Test
    public void boysChannelShowsBannerGridsRanksGuessAndMoreList() {
        MainActivity main = mainOnTab("manga");
        View page = channelPage(main, 1);
        RecyclerView boutique = page.findViewById(R.id.manga_channel_grid);
        RecyclerView hot = page.findViewById(R.id.manga_channel_grid_second);
        RecyclerView ranks = page.findViewById(R.id.manga_channel_rank_list);
        RecyclerView guess = page.findViewById(R.id.manga_channel_guess_list);
        ViewPager2 banner = page.findViewById(R.id.manga_channel_banner_pager);
        // 男频 banners (3), boys works by rating / popularity / update, popular board top 4, a first page of 21 to guess
        waitUntil("channel data", () -> banner.getAdapter().getItemCount() > 0
                && titles(page, boutique, R.id.item_title).size() == 4
                && titles(page, ranks, R.id.rank_title).size() == 4
                && titles(page, guess, R.id.item_title).size() == 21
                && titles(page, page.findViewById(R.id.manga_channel_guess_grid), R.id.item_title).size() == 4);
        // The looping adapter's getItemCount need not equal the number of banners. getRealCount
        // gives the distinct count, 3 here.
        assertEquals(3, ((BannerLoopPagerAdapter) banner.getAdapter()).getRealCount());
        // ViewPager2's child 0 is its inner RecyclerView. The current item is the banner shown
        // first, and it opens work 102.
        itemAt(page, (RecyclerView) banner.getChildAt(0), banner.getCurrentItem()).performClick();
        ChapterDirectoryActivity bannerWork = follow(ChapterDirectoryActivity.class);
        assertEquals(102L, bannerWork.getIntent().getLongExtra(ChapterDirectoryActivity.EXTRA_WORK_ID, 0));
        assertEquals(Arrays.asList("龙骨荒原", "星途剑客", "雾港侦探社", "机甲少年团"), titles(page, boutique, R.id.item_title));
        assertEquals(Arrays.asList("星途剑客", "雾港侦探社", "龙骨荒原", "机甲少年团"), titles(page, hot, R.id.item_title));
        assertEquals(Arrays.asList("星途剑客", "雾港侦探社", "机甲少年团", "龙骨荒原"),
                titles(page, page.findViewById(R.id.manga_channel_guess_grid), R.id.item_title));
        assertEquals(Arrays.asList("星途剑客", "青丘狐缘", "雾港侦探社", "月下魔法学院"), titles(page, ranks, R.id.rank_title));
        // The finished board replaces the popular board in the same list and holds 3 works.
        page.findViewById(R.id.manga_channel_rank_tab_finished).performClick();
        waitUntil("finished board", () -> titles(page, ranks, R.id.rank_title).size() == 3);
        assertEquals(Arrays.asList("龙骨荒原", "云端甜品屋", "恋爱手账"), titles(page, ranks, R.id.rank_title));
        // scrolling to the bottom brings the other 12 of the 33 works and the end footer
        NestedScrollView scroll = page.findViewById(R.id.manga_channel_scroll);
        // Scrolling to the content's full height reaches the bottom. That loads the guess list's
        // second page: 21 + 12 = 33 works, and the footer switches to the no-more text.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        TextView footer = page.findViewById(R.id.manga_channel_guess_footer);
        waitUntil("guess second page", () -> titles(page, guess, R.id.item_title).size() == 33
                && main.getString(R.string.paging_no_more).equals(footer.getText().toString()));

        // 女频 has its own banners and works
        View girls = channelPage(main, 2);
        RecyclerView girlsPick = girls.findViewById(R.id.manga_channel_grid);
        ViewPager2 girlsBanner = girls.findViewById(R.id.manga_channel_banner_pager);
        waitUntil("girls channel", () -> titles(girls, girlsPick, R.id.item_title).size() == 4
                && ((BannerLoopPagerAdapter) girlsBanner.getAdapter()).getRealCount() == 2);
        assertEquals(Arrays.asList("青丘狐缘", "月下魔法学院", "云端甜品屋", "恋爱手账"), titles(girls, girlsPick, R.id.item_title));

        // 换一批 shows another batch of the grid; 更多 opens the paged list with its keyword filter
        layout(page);
        List<String> before = titles(page, boutique, R.id.item_title);
        // The shuffle and more buttons are looked up inside the grid's own view tree.
        boutique.findViewById(R.id.manga_grid_embed_shuffle).performClick();
        waitUntil("another batch", () -> titles(page, boutique, R.id.item_title).size() == 4
                && !titles(page, boutique, R.id.item_title).equals(before));
        boutique.findViewById(R.id.manga_grid_embed_more).performClick();
        VodListActivity more = follow(VodListActivity.class);
        RecyclerView list = more.findViewById(R.id.more_list);
        // The list screen takes its title from the section that opened it.
        assertEquals(main.getString(R.string.section_manga_boys_pick),
                ((TextView) more.findViewById(R.id.more_title)).getText().toString());
        // section=featured&variant=boutique: 30 of the 31 featured works, the last one once scrolled down
        waitUntil("more list", () -> list.getAdapter().getItemCount() == 30);
        // A scroll far past the end triggers the second page, taking the list from 30 to 31.
        list.scrollBy(0, 1_000_000);
        waitUntil("more list second page", () -> list.getAdapter().getItemCount() == 31);
        ((EditText) more.findViewById(R.id.more_search)).setText("狐");
        waitUntil("filtered", () -> titles(list, list, R.id.more_item_title).equals(Arrays.asList("青丘狐缘")));
    }

    @Test
    public void recentTabListsUpdatesAndFiltersByWeekday() {
        View page = channelPage(mainOnTab("manga"), 3);
        RecyclerView list = page.findViewById(R.id.manga_recent_list);
        // newest update first
        waitUntil("recent list", () -> titles(page, list, R.id.recent_title).size() == 20);
        assertEquals(Arrays.asList("星途剑客", "雾港侦探社", "青丘狐缘", "机甲少年团"),
                titles(page, list, R.id.recent_title).subList(0, 4));
        // today's weekday: only the work updated today (the others were updated 1-4, 12, 40, 75 and 80-152 days ago, no whole weeks)
        ViewGroup week = page.findViewById(R.id.manga_recent_week_strip);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). (d + 5) % 7 maps Monday 2 to 0 and
        // Sunday 1 to 6. For example, Wednesday 4 gives 9 % 7 = 2, the strip's third child.
        int today = (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7;
        week.getChildAt(today).performClick();
        waitUntil("weekday filter", () -> titles(page, list, R.id.recent_title).equals(Arrays.asList("星途剑客")));
    }

    @Test
    public void rankingsBoardsListTheServersOrder() {
        View page = channelPage(mainOnTab("manga"), 1);
        page.findViewById(R.id.manga_channel_rank_all).performClick();
        RankingsActivity rank = follow(RankingsActivity.class);
        RecyclerView sidebar = rank.findViewById(R.id.rank_sidebar);
        RecyclerView content = rank.findViewById(R.id.rank_content);
        View root = rank.getWindow().getDecorView();
        // One expected order per sidebar row, listed in the sidebar's order from the popular board
        // to the finished board, which has 3 works.
        String[][] boards = {
                {"星途剑客", "青丘狐缘", "雾港侦探社", "月下魔法学院", "龙骨荒原", "云端甜品屋", "机甲少年团", "恋爱手账"},
                {"月下魔法学院", "星途剑客", "青丘狐缘", "机甲少年团", "雾港侦探社", "云端甜品屋", "龙骨荒原", "恋爱手账"},
                {"青丘狐缘", "星途剑客", "月下魔法学院", "雾港侦探社", "机甲少年团", "龙骨荒原", "云端甜品屋", "恋爱手账"},
                {"星途剑客", "雾港侦探社", "青丘狐缘", "龙骨荒原", "月下魔法学院", "云端甜品屋", "机甲少年团", "恋爱手账"},
                {"龙骨荒原", "云端甜品屋", "恋爱手账"}};
        assertEquals(Arrays.asList("人气榜", "今日榜", "本周榜", "本月榜", "完结榜"), titles(root, sidebar, R.id.rank_sidebar_text));
        for (int b = 0; b < boards.length; b++) {
            // Each sidebar click reloads the content list. The wait ends only when the list equals
            // that board's whole expected order.
            itemAt(root, sidebar, b).performClick();
            List<String> want = Arrays.asList(boards[b]);
            waitUntil("board " + b, () -> titles(root, content, R.id.rank_item_title).equals(want));
        }
    }

    @Test
    public void chapterDirectoryShowsWorkSortsAndFavourites() {
        ChapterDirectoryActivity dir = openDirectoryFromBoysChannel("星途剑客");
        View root = dir.getWindow().getDecorView();
        RecyclerView chapters = dir.findViewById(R.id.chapter_list);
        assertEquals("星途剑客", text(dir, R.id.chapter_work_title));
        assertTrue(text(dir, R.id.chapter_summary).startsWith("简介：少年阿辰背着一柄断剑离开渔村"));
        // The header count and the chapter rows agree: 30 chapters, all loaded at once because 30
        // is below the 150-row page.
        assertEquals("全部章节（30）", text(dir, R.id.chapter_all_count));
        assertEquals(30, chapterCount(chapters));
        assertEquals("第1话 断剑出海", firstTitle(root, chapters));
        dir.findViewById(R.id.chapter_sort_desc).performClick();
        // Descending puts the last chapter, 30, first. Ascending restores chapter 1.
        waitUntil("descending", () -> "第30话 群星之门（续4）".equals(firstTitle(root, chapters)));
        dir.findViewById(R.id.chapter_sort_asc).performClick();
        waitUntil("ascending", () -> "第1话 断剑出海".equals(firstTitle(root, chapters)));

        dir.findViewById(R.id.chapter_favorite).performClick();
        // Only after the favourite toast is the Mine tab opened to see the work in the collection
        // list.
        waitUntil("favourite added", () -> "已加入收藏".equals(latestToast()));
        MainActivity main = mainOnTab("mine");
        waitUntil("mine tab", () -> main.findViewById(R.id.mine_row_collection) != null);
        main.findViewById(R.id.mine_row_collection).performClick();
        CollectionActivity fav = follow(CollectionActivity.class);
        RecyclerView grid = fav.findViewById(R.id.collection_list);
        View favRoot = fav.getWindow().getDecorView();
        waitUntil("favourite listed", () -> titles(favRoot, grid, R.id.collection_cell_title).contains("星途剑客"));

        // The directory screen is still alive behind the others. Clicking again removes the
        // favourite, and the server's list ends up empty.
        dir.findViewById(R.id.chapter_favorite).performClick();
        waitUntil("favourite removed", () -> "已取消收藏".equals(latestToast()));
        assertEquals(0, serverList("user/favorites?type=manga").length());
    }

    @Test
    public void readingAChapterShowsPagesMovesBetweenChaptersAndRecordsHistory() {
        ChapterDirectoryActivity dir = openDirectoryFromBoysChannel("星途剑客");
        // Position 0 is chapter 1, which is free, so the reader opens directly.
        itemAt(dir.getWindow().getDecorView(), dir.findViewById(R.id.chapter_list), 0).performClick();
        ReaderPlaceholderActivity reader = follow(ReaderPlaceholderActivity.class);
        RecyclerView pages = reader.findViewById(R.id.reader_manga_list);
        // 3 pages + the chapter-end block
        waitUntil("chapter 1 pages", () -> pages.getAdapter().getItemCount() == 4);
        assertEquals("第1话 断剑出海", text(reader, R.id.reader_title));
        assertEquals(reader.getString(R.string.reader_chapter_end),
                text(itemAt(reader.getWindow().getDecorView(), pages, 3), R.id.manga_chapter_end_label));
        // History is written asynchronously, so the server's history list is polled until it holds
        // this one entry.
        waitUntil("history recorded", () -> serverList("user/history?type=manga").length() == 1);
        assertEquals("星途剑客", serverList("user/history?type=manga").optJSONObject(0).optString("title"));

        RecyclerView catalog = reader.findViewById(R.id.reader_catalog_list);
        // The reader's catalog lists all 30 chapters of this work.
        waitUntil("catalog", () -> catalog.getAdapter().getItemCount() == 30);
        reader.findViewById(R.id.reader_btn_next).performClick();
        waitUntil("chapter 2", () -> text(reader, R.id.reader_title).equals("第2话 星图残页")
                && pages.getAdapter().getItemCount() == 4);
        reader.findViewById(R.id.reader_btn_prev).performClick();
        waitUntil("back to chapter 1", () -> text(reader, R.id.reader_title).equals("第1话 断剑出海")
                && pages.getAdapter().getItemCount() == 4);
        reader.findViewById(R.id.reader_btn_catalog).performClick();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.reader_catalog_panel).getVisibility());
        // Catalog position 4 is chapter 5. Choosing it loads that chapter and hides the catalog
        // panel.
        itemAt(reader.getWindow().getDecorView(), catalog, 4).performClick();
        waitUntil("chapter 5 from catalog", () -> text(reader, R.id.reader_title).equals("第5话 剑心初醒")
                && pages.getAdapter().getItemCount() == 4);
        assertEquals(View.GONE, reader.findViewById(R.id.reader_catalog_panel).getVisibility());
    }

    @Test
    public void lockedChapterUnlocksByRewardAdOrLeadsToVip() throws Exception {
        // The reward-ad unlock below is used only after GroMoreAds reports the SDK started.
        waitUntil("ad SDK started", GroMoreAds::isSdkStarted);
        ChapterDirectoryActivity dir = openDirectoryFromBoysChannel("星途剑客");
        View root = dir.getWindow().getDecorView();
        RecyclerView chapters = dir.findViewById(R.id.chapter_list);
        // chapters 1-10 are free
        itemAt(root, chapters, 10).performClick();
        // Position 10 is chapter 11, the first locked one, so an unlock dialog shows instead of
        // the reader.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.unlock_dialog_btn_ad).performClick();
        ReaderPlaceholderActivity reader = follow(ReaderPlaceholderActivity.class);
        // The unlock toast is already showing by the time the reader starts.
        assertEquals("解锁成功，今日可免费阅读本章", latestToast());
        RecyclerView pages = reader.findViewById(R.id.reader_manga_list);
        waitUntil("chapter 11 pages", () -> pages.getAdapter().getItemCount() == 4);
        assertEquals("第11话 剑心初醒（续）", text(reader, R.id.reader_title));

        // Position 11 is chapter 12, still locked, because the ad unlocked only chapter 11. Its
        // dialog offers VIP.
        itemAt(root, chapters, 11).performClick();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("开通VIP", ((TextView) second.findViewById(R.id.unlock_dialog_btn_vip)).getText().toString());
        second.findViewById(R.id.unlock_dialog_btn_vip).performClick();
        follow(VipActivity.class);
    }

    @Test
    public void ganhuoTabIsGatedForNonVipAndShowsFeaturedForComicVip() throws Exception {
        MainActivity main = mainOnTab("featured");
        // Without VIP, the featured tab shows the gate fragment, and tapping it leads to the VIP
        // screen.
        waitUntil("gate", () -> visible(main, "ganhuo_gate") instanceof GanhuoVipGateFragment);
        main.findViewById(R.id.ganhuo_gate_root).performClick();
        follow(VipActivity.class);

        // The first Main stays as it was. A second Main is opened after the purchase to show the
        // tab for a comic VIP.
        signIn();
        buyVip("comic");
        MainActivity vip = mainOnTab("featured");
        waitUntil("featured tab", () -> visible(vip, "featured_tab") instanceof FeaturedTabFragment);
        View tab = visible(vip, "featured_tab").requireView();
        ViewPager2 banner = tab.findViewById(R.id.ganhuo_banner_pager);
        RecyclerView season = tab.findViewById(R.id.manga_grid_featured);
        RecyclerView finished = tab.findViewById(R.id.manga_grid_hot);
        RecyclerView guess = tab.findViewById(R.id.ganhuo_guess_grid);
        // The season grid holds 6 works and the guess list's first page 21. The banner must also
        // have loaded.
        waitUntil("featured data", () -> banner.getAdapter().getItemCount() > 0
                && titles(tab, season, R.id.item_title).size() == 6
                && titles(tab, guess, R.id.item_title).size() == 21);
        assertEquals(4, ((BannerLoopPagerAdapter) banner.getAdapter()).getRealCount());
        // season = newest additions first; finished = highlight card + the rest
        assertEquals(Arrays.asList("月下魔法学院", "青丘狐缘", "星途剑客", "雾港侦探社", "云端甜品屋", "龙骨荒原"),
                titles(tab, season, R.id.item_title));
        assertEquals("云端甜品屋", text(tab, R.id.manga_finished_highlight_title));
        // The finished section shows one work on the highlight card and the remaining one in the
        // grid.
        assertEquals(Arrays.asList("龙骨荒原"), titles(tab, finished, R.id.item_title));
        NestedScrollView scroll = tab.findViewById(R.id.ganhuo_scroll);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        TextView footer = tab.findViewById(R.id.ganhuo_guess_footer);
        // Same paging as the boys channel: the bottom brings the guess list to 33 and the no-more
        // footer.
        waitUntil("guess second page", () -> titles(tab, guess, R.id.item_title).size() == 33
                && vip.getString(R.string.paging_no_more).equals(footer.getText().toString()));
    }

    @Test
    public void nextChapterMenuHidesOnReachingTheLastChapter() throws Exception {
        signIn();
        buyVip("comic");
        // This work has 16 chapters (the catalog count below). With comic VIP, opening them needs
        // no unlock.
        ChapterDirectoryActivity dir = openDirectoryFromBoysChannel("龙骨荒原");
        // Position 14 is chapter 15, the second-to-last.
        itemAt(dir.getWindow().getDecorView(), dir.findViewById(R.id.chapter_list), 14).performClick();
        ReaderPlaceholderActivity reader = follow(ReaderPlaceholderActivity.class);
        RecyclerView catalog = reader.findViewById(R.id.reader_catalog_list);
        // The next-chapter menu is visible on chapter 15. Clicking it opens chapter 16, after
        // which the menu is hidden.
        waitUntil("chapter 15 and catalog", () -> catalog.getAdapter().getItemCount() == 16
                && reader.findViewById(R.id.reader_menu).getVisibility() == View.VISIBLE);
        reader.findViewById(R.id.reader_menu).performClick();
        waitUntil("last chapter open", () -> text(reader, R.id.reader_title).startsWith("第16话"));
        waitUntil("next-chapter menu hidden", () -> reader.findViewById(R.id.reader_menu).getVisibility() == View.GONE);
    }

    @Test
    public void nextChapterAtTheLastChapterSaysSo() throws Exception {
        signIn();
        buyVip("comic");
        ChapterDirectoryActivity dir = openDirectoryFromBoysChannel("龙骨荒原");
        View root = dir.getWindow().getDecorView();
        RecyclerView chapters = dir.findViewById(R.id.chapter_list);
        // Position 15 is chapter 16, the last.
        itemAt(root, chapters, 15).performClick();
        ReaderPlaceholderActivity reader = follow(ReaderPlaceholderActivity.class);
        RecyclerView catalog = reader.findViewById(R.id.reader_catalog_list);
        // Four items means 3 pages plus the chapter-end block.
        waitUntil("last chapter open", () -> ((RecyclerView) reader.findViewById(R.id.reader_manga_list))
                .getAdapter().getItemCount() == 4 && catalog.getAdapter().getItemCount() == 16);
        reader.findViewById(R.id.reader_btn_next).performClick();
        // At the last chapter, next shows this toast and the title stays on chapter 16.
        waitUntil("last-chapter message", () -> "已经是最后一章了".equals(latestToast()));
        assertEquals("第16话 拾骨人（续3）", text(reader, R.id.reader_title));
    }

    @Test
    public void longWorkPagesItsChapterListBothWaysAndItsReaderCatalog() {
        // 青丘狐缘：320 话，目录与阅读器目录每页 150 条，滚到底部时向服务端要下一页
        View girls = channelPage(mainOnTab("manga"), 2);
        RecyclerView pick = girls.findViewById(R.id.manga_channel_grid);
        waitUntil("girls pick", () -> titles(girls, pick, R.id.item_title).contains("青丘狐缘"));
        // The title's index in the grid is used as its adapter position.
        itemAt(girls, pick, titles(girls, pick, R.id.item_title).indexOf("青丘狐缘")).performClick();
        ChapterDirectoryActivity dir = follow(ChapterDirectoryActivity.class);
        View root = dir.getWindow().getDecorView();
        RecyclerView chapters = dir.findViewById(R.id.chapter_list);
        // chapterCount leaves out the loading footer, so this counts only real rows of the first
        // 150-row page.
        waitUntil("first page", () -> chapterCount(chapters) == 150);
        assertEquals("全部章节（320）", text(dir, R.id.chapter_all_count));
        scrollToEnd(root, chapters);
        waitUntil("second page", () -> chapterCount(chapters) == 300);
        scrollToEnd(root, chapters);
        // last page: no loading footer any more
        waitUntil("third page", () -> chapters.getAdapter().getItemCount() == 320 && chapterCount(chapters) == 320);
        // Position 319 is the last of 320 rows.
        assertEquals("第320话 狐火（续53）", text(itemAt(root, chapters, 319), R.id.chapter_row_title));

        itemAt(root, chapters, 0).performClick();
        ReaderPlaceholderActivity reader = follow(ReaderPlaceholderActivity.class);
        RecyclerView catalog = reader.findViewById(R.id.reader_catalog_list);
        // The reader's catalog pages on its own, starting again at 150 rows.
        waitUntil("catalog first page", () -> catalog.getAdapter().getItemCount() == 150);
        // The panel is opened first so the catalog list is on screen when it is scrolled.
        reader.findViewById(R.id.reader_btn_catalog).performClick();
        scrollToEnd(reader.getWindow().getDecorView(), catalog);
        waitUntil("catalog second page", () -> catalog.getAdapter().getItemCount() == 300);

        // The directory is still alive behind the reader. Switching to descending reloads from the
        // first page, starting at chapter 320.
        dir.findViewById(R.id.chapter_sort_desc).performClick();
        waitUntil("descending first page", () -> chapterCount(chapters) == 150
                && "第320话 狐火（续53）".equals(firstTitle(root, chapters)));
        scrollToEnd(root, chapters);
        waitUntil("descending second page", () -> chapterCount(chapters) == 300);
        // Descending positions 0 to 299 hold chapters 320 down to 21 (320 − 299 = 21), so row 299
        // is chapter 21.
        assertEquals("第21话 百年之约（续3）", text(itemAt(root, chapters, 299), R.id.chapter_row_title));
    }

    /** Boys channel → boutique grid → the work's chapter directory with its chapters loaded. */
    private ChapterDirectoryActivity openDirectoryFromBoysChannel(String title) {
        View page = channelPage(mainOnTab("manga"), 1);
        RecyclerView boutique = page.findViewById(R.id.manga_channel_grid);
        waitUntil("boutique grid", () -> titles(page, boutique, R.id.item_title).contains(title));
        // Clicks the work's cell at its position in the boutique grid.
        itemAt(page, boutique, titles(page, boutique, R.id.item_title).indexOf(title)).performClick();
        ChapterDirectoryActivity dir = follow(ChapterDirectoryActivity.class);
        RecyclerView chapters = dir.findViewById(R.id.chapter_list);
        // Returns only once the directory has at least one chapter row.
        waitUntil("chapters", () -> chapterCount(chapters) > 0);
        return dir;
    }

    /** Chapter rows (the adapter may add a loading footer). */
    private static int chapterCount(RecyclerView chapters) {
        int n = 0;
        for (int i = 0; i < chapters.getAdapter().getItemCount(); i++) {
            // View type 0 is a chapter row. Any other type, such as the loading footer, is not
            // counted.
            if (chapters.getAdapter().getItemViewType(i) == 0) {
                n++;
            }
        }
        return n;
    }

    /** Scrolls the list down to its end, as a user's swipe does (paging listens for dy > 0). */
    private static void scrollToEnd(View root, RecyclerView rv) {
        // Laying out the first item gives the list bound children before scrolling. The scroll of
        // a million pixels then reaches the end, with the positive dy that paging listens for.
        itemAt(root, rv, 0);
        rv.scrollBy(0, 1_000_000);
    }

    private static String firstTitle(View root, RecyclerView rv) {
        return ((TextView) itemAt(root, rv, 0).findViewById(R.id.chapter_row_title)).getText().toString();
    }

    /** The item view at an adapter position, scrolled into view and laid out. */
    private static View itemAt(View root, RecyclerView rv, int pos) {
        // Scrolls to the position and lays the screen out so its holder exists. A missing holder
        // fails the test with the position.
        rv.scrollToPosition(pos);
        layout(root);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        assertTrue("no item at " + pos, h != null);
        return h.itemView;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The text of the app's latest toast (util.Toast puts it in a custom view). */
    private static String latestToast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null || t.getView() == null) {
            // Returns null rather than "". Callers compare with "text".equals(latestToast()), so a
            // missing toast just keeps them waiting.
            return null;
        }
        TextView tv = t.getView().findViewById(R.id.toast_text);
        return tv == null ? null : tv.getText().toString();
    }

    /** data.list of a GET on the server, with the app's session. */
    private static JSONArray serverList(String path) {
        try {
            // Wraps the JSON and network exceptions so this can be used inside waitUntil lambdas,
            // which cannot throw checked exceptions.
            return ApiClient.get(path).getJSONObject("data").getJSONArray("list");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The fragment of MainActivity with the tag, when it is shown. */
    private static Fragment visible(MainActivity main, String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        // Null when the fragment is missing or hidden, so the instanceof checks in waitUntil keep
        // failing until it is shown.
        return f != null && f.isVisible() ? f : null;
    }

    private static void layout(View v) {
        // Measures and lays out from the root view at 1080×1920, so the whole screen around the
        // list is laid out, not just the list.
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Texts of the given view id in each laid-out item of the list, in adapter order. */
    private static List<String> titles(View page, RecyclerView rv, int titleId) {
        layout(page);
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter<?> a = rv.getAdapter();
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            TextView t = h == null ? null : h.itemView.findViewById(titleId);
            // Skips positions with no bound holder and titles that are hidden or empty. The list
            // can therefore be shorter than the adapter's count until everything is laid out.
            if (t != null && t.getVisibility() == View.VISIBLE && t.length() > 0) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }
}
