/*
 * Covers VIP buying from each entry point: the 干货 gate, the mine banner and button, and a locked
 * chapter's dialog. It goes through the VIP page's grouped plans and the pay page, checking Alipay
 * left unpaid or paid, WeChat missing and its entry activity's result, the orders list, and what
 * comic VIP changes for chapters and ads. Each test checks both the screens and the server state
 * read back with ApiClient. TestPayer.setPays is a static switch, so a test that turns paying on
 * must turn it off in a finally block.
 */
package com.minolia.mqd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.TestPayer;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.ui.detail.ChapterDirectoryActivity;
import com.minolia.mqd.ui.main.MainActivity;
import com.minolia.mqd.ui.main.manga.FeaturedTabFragment;
import com.minolia.mqd.ui.main.manga.GanhuoVipGateFragment;
import com.minolia.mqd.ui.order.OrdersActivity;
import com.minolia.mqd.ui.reader.ReaderPlaceholderActivity;
import com.minolia.mqd.ui.vip.PayOrderActivity;
import com.minolia.mqd.ui.vip.VipActivity;
import com.minolia.mqd.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class VipJobsTest extends AppTestBase {

    /** 干货 gate → VIP page: own name, per-group status, plans grouped 三合一 / 二合一 / 单个, confirm → pay page. */
    @Test
    public void vipPageFromGanhuoGateShowsStatusAndGroupedPlans() throws Exception {
        signIn();
        // Buying the vod group alone makes the status list read 短剧会员 已开通 with the other two groups
        // not opened. It also keeps the featured tab on its gate.
        buyVip("vod");
        // The nickname is set on the server before the VIP page loads, so the page's name line can
        // show it.
        ApiClient.postJson("user/profile", new JSONObject().put("nickname", "阿辰"));
        MainActivity main = mainOnTab("featured");
        Fragment gate = shownFragment(main, "ganhuo_gate");
        assertTrue(gate instanceof GanhuoVipGateFragment);
        gate.requireView().findViewById(R.id.ganhuo_gate_root).performClick();
        VipActivity vip = follow(VipActivity.class);
        ViewGroup price3 = vip.findViewById(R.id.vip_groups_price_3);
        ViewGroup price2 = vip.findViewById(R.id.vip_groups_price_2);
        ViewGroup price1 = vip.findViewById(R.id.vip_groups_price_1);
        ViewGroup groups = vip.findViewById(R.id.vip_groups);
        // The wait needs both the first price row filled and the status texts, because the plans
        // and the statuses arrive separately.
        waitUntil("plans and status", () -> price3.getChildCount() > 0
                && visibleTexts(groups).equals(Arrays.asList("漫画会员", "未开通", "小说会员", "未开通", "短剧会员", "已开通")));
        assertEquals("阿辰", text(vip, R.id.vip_user_name));
        ImageView avatar = vip.findViewById(R.id.vip_avatar);
        waitUntil("avatar", () -> avatar.getDrawable() != null);
        // 三合一 row always open; 二合一 open, 单个 collapsed until its title is tapped
        assertEquals(4, price3.getChildCount());
        assertEquals(2, price2.getChildCount());
        assertEquals(5, price1.getChildCount());
        // subList(1, 4) skips the card's first visible text and reads the name, the price and the
        // original price.
        assertEquals(Arrays.asList("三合一 月卡", "¥ 39.90", "原价:58.70"), visibleTexts(price3.getChildAt(0)).subList(1, 4));
        assertEquals("▼ 二合一会员", text(vip, R.id.vip_groups_price_title_2));
        assertEquals("▶ 单个会员", text(vip, R.id.vip_groups_price_title_1));
        assertFalse(price1.isShown());
        vip.findViewById(R.id.vip_groups_price_title_1).performClick();
        assertTrue(price1.isShown());
        // The first 单个 card becomes the chosen plan, replacing the default 三合一 one.
        price1.getChildAt(0).performClick();
        vip.findViewById(R.id.vip_confirm).performClick();
        PayOrderActivity pay = follow(PayOrderActivity.class);
        // The plan reaches the pay page as its package key, group:1. Its ¥19.90 is split into the
        // integer and decimal views.
        assertEquals("group:1", pay.getIntent().getStringExtra("package_key"));
        assertEquals("19", text(pay, R.id.pay_order_amount_int));
        assertEquals(".90", text(pay, R.id.pay_order_amount_dec));
    }

    /**
     * Mine banner → VIP → Alipay left unpaid (the harmless mistake): the app's own not-paid message, the order stays
     * pending, no VIP.
     */
    @Test
    public void alipayLeftUnpaidShowsNotPaidAndGrantsNothing() throws Exception {
        signIn();
        MainActivity main = mainOnTab("mine");
        View mine = shownFragment(main, "mine").requireView();
        mine.findViewById(R.id.mine_vip_banner).performClick();
        // With TestPayer not paying, as the application sets it at start, submitting ends in the
        // not-paid result.
        PayOrderActivity pay = payFromVipPage(follow(VipActivity.class));
        pay.findViewById(R.id.pay_order_submit).performClick();
        waitUntil("not-paid message", () -> toasts().contains("支付未完成（状态码：4000）\n支付未完成（支付服务替身）"));
        // After the failure, the submit button is enabled again and the pay page stays open, so
        // the user can retry.
        assertTrue(pay.findViewById(R.id.pay_order_submit).isEnabled());
        assertFalse(pay.isFinishing());
        JSONObject order = ApiClient.get("vip/orders").getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("pending", order.getString("pay_status"));
        // The order's title is the default plan's, the same first 三合一 card shown on the VIP page.
        assertEquals("三合一 月卡", order.getString("title"));
        assertEquals(0, ApiClient.get("user/me").getJSONObject("data").getJSONArray("vip_groups").length());
        assertFalse(prefs().isVipComicActive() || prefs().isVip());
    }

    /** A locked chapter's "go VIP" → pay with the payer paying: order paid by notification, VIP active, back to the chapters. */
    @Test
    public void alipayPaidFromLockedChapterActivatesVipAndReturnsToChapters() throws Exception {
        signIn();
        ChapterDirectoryActivity dir = openMangaDirectory(101L, "xingtu-jianke", "星途剑客");
        View locked = chapterRow(dir.findViewById(R.id.chapter_list), 11);
        assertTrue(locked.findViewById(R.id.chapter_row_lock_chip).isShown());
        locked.performClick();
        waitUntil("unlock dialog", () -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.unlock_dialog_btn_vip);
        assertEquals("开通VIP", ((TextView) dialog).getText().toString());
        dialog.performClick();
        PayOrderActivity pay = payFromVipPage(follow(VipActivity.class));
        // Paying is switched on only around the submit. The finally block switches it off even
        // when an assertion inside fails.
        TestPayer.setPays(true);
        try {
            pay.findViewById(R.id.pay_order_submit).performClick();
            // A successful payment leads back to the directory the VIP flow started from, still
            // for work 101.
            ChapterDirectoryActivity back = follow(ChapterDirectoryActivity.class);
            assertTrue(toasts().contains("支付成功"));
            assertEquals(101L, back.getIntent().getLongExtra("extra_work_id", -1));
            RecyclerView chapters = back.findViewById(R.id.chapter_list);
            waitUntil("chapters", () -> chapters.getAdapter().getItemCount() >= 11);
            assertFalse(chapterRow(chapters, 11).findViewById(R.id.chapter_row_lock_chip).isShown());
        } finally {
            TestPayer.setPays(false);
        }
        JSONObject me = ApiClient.get("user/me").getJSONObject("data");
        // Both server views must agree after payment: the user is VIP, and the comic group is
        // active.
        assertTrue(me.getBoolean("is_vip"));
        JSONObject map = ApiClient.get("vip/group_status").getJSONObject("data").getJSONObject("map");
        assertEquals("active", map.getJSONObject("comic").getString("state"));
        View mine = shownFragment(mainOnTab("mine"), "mine").requireView();
        // banner (user/me) and expiry lines (vip/group_status) arrive from two requests
        waitUntil("member banner", () -> "尊贵VIP会员".equals(text(mine, R.id.mine_vip_banner_title))
                && text(mine, R.id.mine_vip_expire).startsWith("漫画会员到期："));
    }

    /** WeChat: no WeChat app → the app's own message; WXPayEntryActivity forwards WeChat's errCode to the pay screen. */
    @Test
    public void wechatWithoutAppAndEntryActivityForwardsResult() throws Exception {
        signIn();
        View mine = shownFragment(mainOnTab("mine"), "mine").requireView();
        mine.findViewById(R.id.mine_vip_banner_btn).performClick();
        PayOrderActivity pay = payFromVipPage(follow(VipActivity.class));
        // The WeChat row replaces the default channel before submitting.
        pay.findViewById(R.id.pay_row_wechat).performClick();
        pay.findViewById(R.id.pay_order_submit).performClick();
        waitUntil("no WeChat message", () -> toasts().contains("无法唤起微信支付，请确认已安装微信"));
        JSONObject order = ApiClient.get("vip/orders").getJSONObject("data").getJSONArray("list").getJSONObject(0);
        // The server already holds a pending wechat order, even though WeChat could not be opened.
        assertEquals("wechat", order.getString("channel"));
        assertEquals("pending", order.getString("pay_status"));

        // What WeChat sends back to the entry activity after the user backs out of paying
        PayResp resp = new PayResp();
        // -2 is WeChat's user-cancelled error code.
        resp.errCode = -2;
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp";
        int sdkVersion = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        Intent fromWx = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        Activity entry = launch(WXPayEntryActivity.class, fromWx);
        // The entry activity finishes itself as soon as it has handled the result.
        assertTrue(entry.isFinishing());
        waitUntil("cancelled message", () -> toasts().contains("已取消支付"));
        // The cancelled result leaves the pay page ready to submit again.
        assertTrue(pay.findViewById(R.id.pay_order_submit).isEnabled());
    }

    /** Mine tab's orders entry: the user's orders with status, amount and time. */
    @Test
    public void ordersFromMineTabListStatusAmountAndTime() throws Exception {
        signIn();
        buyVip("comic");
        // A second order for group:6 is placed straight through the API without paying, giving one
        // paid order and one unpaid.
        ApiClient.postJson("vip/order", new JSONObject().put("package", "group:6").put("channel", "alipay"));
        View mine = shownFragment(mainOnTab("mine"), "mine").requireView();
        mine.findViewById(R.id.mine_quick_order).performClick();
        OrdersActivity orders = follow(OrdersActivity.class);
        RecyclerView list = orders.findViewById(R.id.orders_list);
        waitUntil("two orders", () -> list.getAdapter().getItemCount() == 2);
        JSONArray server = ApiClient.get("vip/orders").getJSONObject("data").getJSONArray("list");
        // The whole window is laid out so the list's view holders exist before they are read.
        layout(list);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            rows.add(visibleTexts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        List<List<String>> expected = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            JSONObject o = server.getJSONObject(i);
            // Each expected row follows the server's list order: the title, 已支付 only for "paid"
            // and 待支付 for any other status, the order number, the creation time, and the amount
            // after a yen sign.
            expected.add(Arrays.asList(o.getString("title"), "paid".equals(o.getString("pay_status")) ? "已支付" : "待支付",
                    "订单号：" + o.getString("order_no"), o.getString("created_at"), "¥" + o.getString("amount")));
        }
        assertEquals(expected, rows);
    }

    /** Comic VIP: the 干货 tab opens, a work opens without the half-screen ad, a paid chapter opens in the reader at once. */
    @Test
    public void comicVipOpensGanhuoAndPaidChapterWithoutAdOrUnlock() throws Exception {
        signIn();
        buyVip("comic");
        MainActivity main = mainOnTab("featured");
        Fragment ganhuo = shownFragment(main, "featured_tab");
        // With comic VIP, the featured tag holds FeaturedTabFragment, not the gate seen in the
        // first test.
        assertTrue(ganhuo instanceof FeaturedTabFragment);
        // The test waits for the ad SDK first, so an absent fullScreen log line below means no
        // full-screen ad was asked for, not that the SDK was still starting.
        waitUntil("ads SDK started", GroMoreAds::isSdkStarted);
        RecyclerView grid = ganhuo.requireView().findViewById(R.id.ganhuo_guess_grid);
        waitUntil("guess grid", () -> grid.getAdapter().getItemCount() > 0);
        layout(grid);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View item = grid.findViewHolderForAdapterPosition(i).itemView;
            if ("星途剑客".equals(text(item, R.id.item_title))) {
                item.performClick();
                break;
            }
        }
        ChapterDirectoryActivity dir = follow(ChapterDirectoryActivity.class);
        RecyclerView list = dir.findViewById(R.id.chapter_list);
        waitUntil("chapters", () -> list.getAdapter().getItemCount() >= 11);
        // chapter 11 of 30 is past the 10 free ones: no lock, no unlock dialog, no full-screen ad
        View row = chapterRow(list, 11);
        assertFalse(row.findViewById(R.id.chapter_row_lock_chip).isShown());
        row.performClick();
        ReaderPlaceholderActivity reader = follow(ReaderPlaceholderActivity.class);
        assertEquals(11, reader.getIntent().getIntExtra("extra_chapter_no", -1));
        // No dialog was shown at any point during the flow, not merely none at the end.
        assertNull(ShadowDialog.getLatestDialog());
        // Every log line under the GroMoreAds tag is checked; none may start with "fullScreen:".
        assertTrue(ShadowLog.getLogsForTag("GroMoreAds").stream().noneMatch(l -> l.msg.startsWith("fullScreen:")));
    }

    // ---------------------------------------------------------------------------------------------

    private Fragment shownFragment(MainActivity main, String tag) {
        // The fragment must be both added under the tag and visible. An added but hidden tab does
        // not count.
        waitUntil("fragment " + tag, () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.isVisible();
        });
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Confirms the VIP page's default plan (the first 三合一 card) once the plans are shown. */
    private PayOrderActivity payFromVipPage(VipActivity vip) {
        // The confirm button being enabled is the signal that the plans have arrived.
        waitUntil("plans", () -> vip.findViewById(R.id.vip_confirm).isEnabled());
        vip.findViewById(R.id.vip_confirm).performClick();
        return follow(PayOrderActivity.class);
    }

    private ChapterDirectoryActivity openMangaDirectory(long id, String comicId, String title) {
        MainActivity main = mainOnTab("manga");
        // The directory is opened directly from the manga tab through its own intent, skipping the
        // work's detail screen.
        ChapterDirectoryActivity.start(main,
                ChapterDirectoryActivity.intent(main, id, "manga", comicId, title, "目录", ""));
        ChapterDirectoryActivity dir = follow(ChapterDirectoryActivity.class);
        RecyclerView list = dir.findViewById(R.id.chapter_list);
        // At least 11 chapters are awaited so that chapterRow(…, 11) has a row to return.
        waitUntil("chapters", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 11);
        return dir;
    }

    private View chapterRow(RecyclerView list, int chapterNo) {
        // Chapter numbers start at 1 and adapter positions at 0, so chapter 11 is position 10. It
        // is scrolled into range and laid out before its holder is read.
        list.scrollToPosition(chapterNo - 1);
        layout(list);
        return list.findViewHolderForAdapterPosition(chapterNo - 1).itemView;
    }

    private List<String> toasts() {
        List<String> out = new ArrayList<>();
        // All toasts shown so far are read in order, not just the latest one. Toasts with no view
        // or no toast_text view are skipped.
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            TextView tv = t.getView() == null ? null : t.getView().findViewById(R.id.toast_text);
            if (tv != null) {
                out.add(tv.getText().toString());
            }
        }
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void layout(View v) {
        // Measuring from the root view lays out the parents together with the given view, at a
        // 1080x1920 screen.
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
