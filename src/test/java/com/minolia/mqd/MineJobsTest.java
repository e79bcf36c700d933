/*
 * Robolectric tests that drive the mine tab of MainActivity and the screens it opens (collection,
 * history, customer service, feedback, about), checking them against server data. Each test signs
 * in, seeds server-side state through ApiClient (favourites, history, a VIP purchase), opens the
 * mine fragment with openMine, then clicks views and follows each started activity. Loading
 * happens off the main thread, so checks poll with waitUntil instead of asserting at once. The
 * list helpers lay RecyclerViews out at a fixed size so their view holders exist. Expected values
 * are read from the stub catalog file and the app's state file rather than repeated in the code.
 */
package com.minolia.mqd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.minolia.mqd.databinding.FragmentMineBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.ui.about.AboutActivity;
import com.minolia.mqd.ui.collection.CollectionActivity;
import com.minolia.mqd.ui.common.CustomerServiceActivity;
import com.minolia.mqd.ui.common.WebViewActivity;
import com.minolia.mqd.ui.detail.ChapterDirectoryActivity;
import com.minolia.mqd.ui.feedback.FeedbackActivity;
import com.minolia.mqd.ui.history.HistoryActivity;
import com.minolia.mqd.ui.main.MainActivity;
import com.minolia.mqd.ui.main.mine.MineFragment;
import com.minolia.mqd.ui.main.vod.VodPlayActivity;
import com.minolia.mqd.ui.order.OrdersActivity;
import com.minolia.mqd.ui.settings.SettingsActivity;
import com.minolia.mqd.ui.vip.VipActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class MineJobsTest extends AppTestBase {

    /** The Application fetches sys/config (contact text) on its own thread; let it settle first. */
    @Before
    public void settleStartUp() throws Exception {
        // Every live thread is scanned for the one named sys-config. If it has already ended or
        // was never started, the loop does nothing and the test goes on at once.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("sys-config".equals(t.getName())) {
                // The wait is capped at 20 seconds. A timeout raises no error, so a slow fetch can
                // still leave the contact text unset for the test that follows.
                t.join(20000);
            }
        }
    }

    @Test
    public void mineHeaderShowsDeviceNameVipBadgeAndExpiryLines() throws Exception {
        signIn();
        // All three groups are bought so that each of the three expiry lines is present in the
        // header.
        buyVip("comic,book,vod");
        // Expiry dates are read back from the server, so the expected text matches whatever dates
        // the purchase produced rather than fixed values.
        JSONObject map = ApiClient.get("vip/group_status").getJSONObject("data").getJSONObject("map");
        // The expected block joins one line per group in comic, book, vod order, with newlines and
        // no trailing newline. The header text must equal it exactly.
        String expiry = "漫画会员到期：" + map.getJSONObject("comic").getString("expired_at")
                + "\n小说会员到期：" + map.getJSONObject("book").getString("expired_at")
                + "\n短剧会员到期：" + map.getJSONObject("vod").getString("expired_at");

        FragmentMineBinding b = openMine();
        // The header fills the expiry text after an asynchronous load, so this polls instead of
        // reading once.
        waitUntil("expiry lines", () -> expiry.equals(b.mineVipExpire.getText().toString()));
        // Checked first so that the next assertion cannot pass with both sides empty.
        assertFalse(prefs().getDeviceDisplayId().isEmpty());
        assertEquals(prefs().getDeviceDisplayId(), b.mineLoginTitle.getText().toString());
        assertEquals("已登录", b.mineSubtitle.getText().toString());
        assertEquals(View.VISIBLE, b.mineNicknameVipBadge.getVisibility());
        assertEquals(View.VISIBLE, b.mineVipExpire.getVisibility());
        assertEquals("尊贵VIP会员", b.mineVipBannerTitle.getText().toString());
        assertEquals("立即续费", b.mineVipBannerBtn.getText().toString());
    }

    @Test
    public void mineRowsOpenTheirScreens() {
        signIn();
        FragmentMineBinding b = openMine();
        // No VIP was bought in this test, so the badge must stay hidden.
        assertEquals(View.GONE, b.mineNicknameVipBadge.getVisibility());
        // Each click is paired with follow for the expected activity class before the next row is
        // clicked, so a row that opens the wrong screen fails right there.
        b.mineRowCollection.performClick();
        follow(CollectionActivity.class);
        b.mineRowHistory.performClick();
        follow(HistoryActivity.class);
        b.mineQuickOrder.performClick();
        follow(OrdersActivity.class);
        b.mineQuickService.performClick();
        follow(CustomerServiceActivity.class);
        b.mineRowAbout.performClick();
        follow(AboutActivity.class);
        b.mineRowSettings.performClick();
        follow(SettingsActivity.class);
        b.mineVipBanner.performClick();
        follow(VipActivity.class);
    }

    @Test
    public void collectionListsPerTabOpensAndDeletesSelected() throws Exception {
        signIn();
        // Two manga, one novel and one drama are seeded, one for each tab, with the manga tab
        // holding two so that ordering and select-all can be checked.
        favourite("manga", 101);
        favourite("manga", 102);
        favourite("novel", 201);
        favourite("shortdrama", 301);
        openMine().mineRowCollection.performClick();
        CollectionActivity col = follow(CollectionActivity.class);
        RecyclerView list = col.findViewById(R.id.collection_list);
        TabLayout tabs = col.findViewById(R.id.collection_tabs);

        // Tab 0 lists manga, tab 1 novels and tab 2 dramas, and each wait expects its titles in
        // this exact order.
        waitUntil("manga favourites", () -> cellTitles(list).equals(Arrays.asList("雾港侦探社", "星途剑客")));
        tabs.getTabAt(1).select();
        waitUntil("novel favourites", () -> cellTitles(list).equals(Arrays.asList("九州问道录")));
        tabs.getTabAt(2).select();
        waitUntil("drama favourites", () -> cellTitles(list).equals(Arrays.asList("逆风翻盘的她")));
        tabs.getTabAt(0).select();
        // Going back to the first tab must bring both manga entries back after the other tabs were
        // shown.
        waitUntil("manga favourites again", () -> cellTitles(list).size() == 2);

        // opening one: manga → its chapter directory
        cell(list, 1).performClick();
        // Position 1 of the manga list is the second expected title, which the chapter directory
        // must receive as its title extra.
        ChapterDirectoryActivity dir = follow(ChapterDirectoryActivity.class);
        assertEquals("星途剑客", dir.getIntent().getStringExtra(ChapterDirectoryActivity.EXTRA_TITLE));

        // edit mode: select one, then all, delete after the confirm dialog
        TextView delete = col.findViewById(R.id.collection_delete);
        TextView selectAll = col.findViewById(R.id.collection_select_all);
        // Entering edit mode shows the bottom bar. The delete button stays disabled until a cell
        // is selected.
        col.findViewById(R.id.collection_edit).performClick();
        assertEquals(View.VISIBLE, col.findViewById(R.id.collection_bottom_bar).getVisibility());
        assertFalse(delete.isEnabled());
        // In edit mode a cell click toggles selection instead of opening the work. The delete
        // label counts the selection: one here, then two after select-all, which also flips that
        // button's label.
        cell(list, 0).performClick();
        assertEquals("删除（1）", delete.getText().toString());
        selectAll.performClick();
        assertEquals("删除（2）", delete.getText().toString());
        assertEquals("取消全选", selectAll.getText().toString());
        delete.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains("确定删除选中的2部作品吗？"));
        // Confirming deletes both selected works, which leaves the manga tab on its empty state.
        dialog.findViewById(R.id.dialog_collection_delete_confirm).performClick();
        waitUntil("empty manga favourites", () -> col.findViewById(R.id.collection_empty).getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.showedCustomToast("已删除", R.id.toast_text));
        assertEquals("还没有收藏的漫画，快去逛逛吧", ((TextView) col.findViewById(R.id.collection_empty)).getText().toString());
        // Server state is checked too: the manga favourites are gone while the novel favourite was
        // not touched by the delete.
        assertEquals(0, favourites("manga").length());
        assertEquals(1, favourites("novel").length());
    }

    @Test
    public void historyNewestFirstAndContinues() throws Exception {
        signIn();
        // Four entries are recorded in this order. The test name asks for newest first, and the
        // manga tab must show the two titles in the listed order.
        history("manga", 101, "第1话");
        history("manga", 102, "第2话");
        history("novel", 201, "第5章");
        history("shortdrama", 301, "第3集");
        openMine().mineRowHistory.performClick();
        HistoryActivity h = follow(HistoryActivity.class);
        RecyclerView list = h.findViewById(R.id.history_list);
        TabLayout tabs = h.findViewById(R.id.history_tabs);

        waitUntil("manga history", () -> rowTitles(list).equals(Arrays.asList("雾港侦探社", "星途剑客")));
        tabs.getTabAt(1).select();
        waitUntil("novel history", () -> rowTitles(list).equals(Arrays.asList("九州问道录")));
        cell(list, 0).performClick();
        ChapterDirectoryActivity dir = follow(ChapterDirectoryActivity.class);
        // A novel history row opens its chapter directory with work id 201 as the extra.
        assertEquals(201L, dir.getIntent().getLongExtra(ChapterDirectoryActivity.EXTRA_WORK_ID, 0));

        tabs.getTabAt(2).select();
        waitUntil("drama history", () -> rowTitles(list).equals(Arrays.asList("逆风翻盘的她")));
        cell(list, 0).performClick();
        VodPlayActivity play = follow(VodPlayActivity.class);
        assertEquals(301L, play.getIntent().getLongExtra("short_drama_id", 0));
        // The drama was recorded with chapter 第3集, and the player must be started at episode 3 for
        // drama 301.
        assertEquals(3, play.getIntent().getIntExtra("short_drama_start_episode", 0));
    }

    @Test
    public void customerServiceShowsContactAndFeedbackIsStored() throws Exception {
        signIn();
        openMine().mineQuickService.performClick();
        CustomerServiceActivity cs = follow(CustomerServiceActivity.class);
        assertEquals(catalogContact(),
                ((TextView) cs.findViewById(R.id.cs_contact_text)).getText().toString());
        cs.findViewById(R.id.cs_feedback).performClick();
        FeedbackActivity fb = follow(FeedbackActivity.class);
        TextView content = fb.findViewById(R.id.feedback_content);

        // too short: refused by the client, nothing sent
        content.setText("  太短了  ");
        fb.findViewById(R.id.feedback_submit).performClick();
        assertEquals("请至少输入10个字", toastText());

        // This text is long enough to pass the client check, so it is sent.
        String text = "阅读页夜间模式下字体偏暗，希望可以调节亮度";
        content.setText(text);
        fb.findViewById(R.id.feedback_submit).performClick();
        // The feedback screen finishes once the submit succeeds, so this waits for that before
        // checking the toast.
        waitUntil("submitted", fb::isFinishing);
        assertEquals("已提交", toastText());
        // The app's state file is read directly to confirm that exactly one feedback entry was
        // stored, holding this exact text.
        JSONArray stored = new JSONObject(new String(Files.readAllBytes(app.stateFile.toPath()), "UTF-8"))
                .getJSONArray("feedback");
        assertEquals(1, stored.length());
        assertEquals(text, stored.getJSONObject(0).getString("content"));
        // A positive user_id shows the entry was tied to the signed-in user.
        assertTrue(stored.getJSONObject(0).getInt("user_id") > 0);
    }

    @Test
    public void aboutShowsVersionAndLegalPagesWithContact() throws Exception {
        signIn();
        openMine().mineRowAbout.performClick();
        AboutActivity about = follow(AboutActivity.class);
        assertEquals("版本 1.0.2（2）", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        // The contact text is trimmed and its newlines become br tags, the form in which it is
        // expected inside the legal pages' contact paragraph.
        String contactBlock = catalogContact().trim().replace("\n", "<br>");

        // rows and titles are parallel arrays: index i pairs a row with the toolbar title its page
        // must show.
        int[] rows = {R.id.about_row_user_agreement, R.id.about_row_privacy, R.id.about_row_intro};
        String[] titles = {"用户协议", "隐私政策", "关于我们"};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            WebViewActivity web = follow(WebViewActivity.class);
            assertEquals(titles[i], ((TextView) web.findViewById(R.id.web_toolbar_title)).getText().toString());
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view))
                    .getLastLoadDataWithBaseURL();
            // These pages are loaded as HTML data, and the page must contain the contact block
            // inside its contact paragraph.
            assertTrue(page.data.contains("<p class=\"sub mq-legal-contact\">" + contactBlock + "</p>"));
        }
        // the copyright statement has no contact slot and loads as is
        about.findViewById(R.id.about_row_copyright).performClick();
        WebViewActivity web = follow(WebViewActivity.class);
        assertEquals("版权声明", ((TextView) web.findViewById(R.id.web_toolbar_title)).getText().toString());
        assertEquals("file:///android_asset/legal/copyright_statement.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * Launches MainActivity with the mine tab extra, waits until the fragment tagged mine is a
     * visible MineFragment, then binds the layout to that fragment's view.
     */
    private FragmentMineBinding openMine() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_TAB, "mine");
        MainActivity main = launch(MainActivity.class, i);
        waitUntil("mine tab", () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("mine");
            return f instanceof MineFragment && f.isVisible();
        });
        // requireView is safe to call here because the wait above ensured the fragment is visible.
        View root = main.getSupportFragmentManager().findFragmentByTag("mine").requireView();
        return FragmentMineBinding.bind(root);
    }

    /**
     * Adds one favourite through the API and fails the test unless the response code is 0.
     */
    private void favourite(String type, long id) throws Exception {
        assertEquals(0, ApiClient.postJson("user/favorites",
                new JSONObject().put("work_id", id).put("work_type", type).put("add", true)).getInt("code"));
    }

    /**
     * Returns the server's favourites list for one work type, used to check the effect of a
     * delete.
     */
    private JSONArray favourites(String type) throws Exception {
        return ApiClient.get("user/favorites?type=" + type).getJSONObject("data").getJSONArray("list");
    }

    /** As the reader / player record it. */
    private void history(String type, long id, String chapter) throws Exception {
        // Only the work id, type and chapter title carry values; the title, subtitle and cover are
        // sent empty.
        assertEquals(0, ApiClient.postJson("user/history", new JSONObject().put("work_id", id)
                .put("work_type", type).put("title", "").put("chapter_title", chapter)
                .put("subtitle_line", "").put("cover_url", "")).getInt("code"));
    }

    /**
     * A fixed 1080 by 1920 measure and layout pass makes the RecyclerView bind holders for the
     * rows that fit. Without it, findViewHolderForAdapterPosition can return null.
     */
    private static void layout(RecyclerView rv) {
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    private static View cell(RecyclerView rv, int pos) {
        layout(rv);
        // Throws a NullPointerException if the position was not laid out within the fixed size.
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static List<String> cellTitles(RecyclerView rv) {
        return titles(rv, R.id.collection_cell_title);
    }

    private static List<String> rowTitles(RecyclerView rv) {
        return titles(rv, R.id.history_title);
    }

    private static List<String> titles(RecyclerView rv, int titleId) {
        layout(rv);
        List<String> out = new ArrayList<>();
        // Rows whose holder was not laid out, or that lack the title view, are skipped, so the
        // result can be shorter than the adapter's item count.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(i);
            TextView t = vh != null ? vh.itemView.findViewById(titleId) : null;
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /** The text the app's custom toast (util/Toast) shows. */
    private static String toastText() {
        // Returns null when no toast has been shown. Otherwise it assumes the toast's custom view
        // has a toast_text child.
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** The contact text the server's sys/config gives (catalog.json sys_params). */
    private static String catalogContact() throws Exception {
        // The catalog path is relative to the working directory the tests run in.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/catalog.json")), "UTF-8"))
                .getJSONObject("sys_params").getString("contactCustomerServiceText");
    }
}
