/*
 * Drives the short-drama tab and its player through real screens against the server whose request
 * log the application keeps. It covers the home grid with paging, chips, search and banner, the
 * full list screen, episode playback with the picker and swipes, locked episodes with their unlock
 * dialogs, and the like, favourite, share and history calls. Each test signs in and opens the tab
 * with openShortTab, or opens a drama with openFromGrid. It then clicks views directly and checks
 * both the screen text and the request lines. Because requested matches substrings, URL assertions
 * depend on the exact parameter order the app writes.
 */
package com.minolia.mqd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.ui.common.VodListActivity;
import com.minolia.mqd.ui.main.MainActivity;
import com.minolia.mqd.ui.main.shortdrama.ShortDramaHomeFragment;
import com.minolia.mqd.ui.main.vod.VodGridWithFeedAdapter;
import com.minolia.mqd.ui.main.vod.VodPlayActivity;
import com.minolia.mqd.ui.vip.VipActivity;

import java.lang.reflect.Field;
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

public class ShortDramaJobsTest extends AppTestBase {

    /**
     * Runs before every test so the first page of each test really goes to the server. Without it,
     * a later test could show the previous test's grid, and the limit=48 request check would fail.
     */
    @Before
    public void freshHome() throws Exception {
        // The tab keeps its last list, banner and filters in a static cache that outlives a test.
        Field cache = ShortDramaHomeFragment.class.getDeclaredField("sHomeCache");
        // setAccessible lets the reflective write reach a non-public field. Passing null as the
        // target works only because the field is static.
        cache.setAccessible(true);
        cache.set(null, null);
    }

    /**
     * One walk through the whole home tab in a fixed order: paging, then chip filter, then search,
     * then banner, then the more screen. Each step sees the state the previous one left.
     */
    @Test
    public void tabFiltersGridByCategoryAndKeywordRotatesBannerAndOpensMore() {
        ShortDramaHomeFragment home = openShortTab();
        View root = home.requireView();
        // These are the first six cards as laid out at 1080x1920, in the order the server returns
        // for order=latest.
        assertEquals(Arrays.asList("外卖小哥是大佬", "宫墙柳", "午夜来电", "逆风翻盘的她", "甜蜜契约", "江湖小厨娘"),
                gridTitles(home).subList(0, 6));
        // first page asks for 48 of the 50; scrolling to the end fetches the next 18 (the last 2) and says no more
        assertTrue(requested("/api/content/drama_list?limit=48&order=latest"));
        NestedScrollView scroll = root.findViewById(R.id.short_drama_scroll);
        // Scrolling to the full height of the content puts the view at its bottom. That is what
        // triggers the next page: 48 plus the last 2 gives the 50 awaited next.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        waitUntil("second page", () -> dramaCount(home) == 50);
        // A second scroll to the bottom, with nothing left to fetch, must leave the footer visible
        // with its no-more text.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        TextView end = root.findViewById(R.id.short_drama_load_more_text);
        waitUntil("end of the list", () -> end.isShown() && "没有更多了".equals(end.getText().toString()));
        assertTrue(requested("/api/content/drama_list?limit=18&order=latest&offset=48"));

        LinearLayout chips = root.findViewById(R.id.short_drama_chips_dynamic);
        // The chips are created at run time inside this container, so their texts come from the
        // filter data, not the layout file.
        assertEquals(Arrays.asList("都市", "古装", "甜宠", "悬疑", "逆袭"), visibleTexts(chips));
        // Index 1 is 古装. The grid then holds exactly the two dramas of that category.
        chips.getChildAt(1).performClick();
        waitUntil("古装 dramas", () -> gridTitles(home).equals(Arrays.asList("宫墙柳", "江湖小厨娘")));

        EditText search = root.findViewById(R.id.short_drama_search);
        // The search text is set and the IME search action is fired by hand. Typing alone is not
        // what starts the search here.
        search.setText("小");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // 外卖小哥是大佬 is not in the 古装 result above, yet appears here. So the keyword search is not
        // narrowed by the chip chosen before it.
        waitUntil("search results", () -> gridTitles(home).equals(Arrays.asList("外卖小哥是大佬", "江湖小厨娘")));

        TextView bannerTitle = root.findViewById(R.id.short_drama_banner_title);
        assertEquals("逆风翻盘的她", bannerTitle.getText().toString());
        // The right arrow moves the banner one item on, from 逆风翻盘的她 to 宫墙柳.
        root.findViewById(R.id.short_drama_banner_right_arrow).performClick();
        waitUntil("second banner", () -> "宫墙柳".equals(bannerTitle.getText().toString()));

        root.findViewById(R.id.short_drama_more).performClick();
        VodListActivity more = follow(VodListActivity.class);
        RecyclerView list = more.findViewById(R.id.more_list);
        // The more screen pages by 30 starting at offset 0, so its first load shows 30 of the 50
        // dramas.
        waitUntil("more list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 30);
        assertTrue(requested("/api/content/drama_list?limit=30&offset=0"));
        // scrolling down near the end asks for the rest; at the end nothing more is asked for
        list.scrollBy(0, 1_000_000);
        // The second page brings 20 more (30 + 20 = 50), fewer than the 30 asked for.
        waitUntil("more list second page", () -> list.getAdapter().getItemCount() == 50);
        assertTrue(requested("/api/content/drama_list?limit=30&offset=30"));
        list.scrollBy(0, 1_000_000);
        // One idle second gives any further page request time to reach the log before its absence
        // is asserted.
        idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(50, list.getAdapter().getItemCount());
        assertFalse(requested("/api/content/drama_list?limit=30&offset=50"));
    }

    /**
     * Plays from the banner, then switches episodes twice: once from the picker sheet and once by
     * an upward swipe.
     */
    @Test
    public void bannerPlaysEpisodeThroughAdFilterWithPickerAndNextEpisode() {
        ShortDramaHomeFragment home = openShortTab();
        // tap the cover banner (逆风翻盘的她, 20 episodes)
        home.requireView().findViewById(R.id.short_drama_banner).performClick();
        VodPlayActivity play = follow(VodPlayActivity.class);
        // The test waits for seg1, a later segment, then confirms the playlist and seg0 were
        // requested too.
        waitUntil("segments of episode 1", () -> requested("/media/drama/301/1/seg1.ts"));
        assertTrue(requested("/media/drama/301/1/index.m3u8"));
        assertTrue(requested("/media/drama/301/1/seg0.ts"));
        // the ad-marked part was cut from the playlist before ExoPlayer saw it
        assertFalse(requested("adjump"));
        TextView title = play.findViewById(R.id.vod_title);
        TextView episode = play.findViewById(R.id.vod_subtitle);
        assertEquals("逆风翻盘的她", title.getText().toString());
        assertEquals("第1集", episode.getText().toString());

        play.findViewById(R.id.vod_choose_episode).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The sheet's total line must agree with the banner drama's 20 episodes.
        assertEquals("已完结 共20集", ((TextView) sheet.findViewById(R.id.vod_episode_total)).getText().toString());
        episodeCell(sheet, "2").performClick();
        // Both conditions are needed: the subtitle must change and the sheet must close after the
        // pick.
        waitUntil("episode 2", () -> "第2集".equals(episode.getText().toString()) && !sheet.isShowing());
        View playerView = play.findViewById(R.id.vod_player_view);
        // The test treats a player view alpha back at 1 as the end of the switch, before it looks
        // for episode 2's segments.
        waitUntil("episode 2 switched", () -> playerView.getAlpha() == 1f);
        waitUntil("episode 2 playing", () -> requested("/media/drama/301/2/seg0.ts"));

        swipe(play, 900, 300); // up: next episode
        waitUntil("episode 3", () -> "第3集".equals(episode.getText().toString()));
        waitUntil("segments of episode 3", () -> requested("/media/drama/301/3/seg0.ts"));
    }

    /**
     * Episode 4 of drama 302 is locked. One dialog's VIP button leads to the VIP screen; a second
     * attempt unlocks the episode with a reward ad.
     */
    @Test
    public void pastFreeEpisodesUnlockDialogOffersVipAndRewardAdUnlocksForToday() {
        VodPlayActivity play = openFromGrid("宫墙柳", 302);
        TextView episode = play.findViewById(R.id.vod_subtitle);
        play.findViewById(R.id.vod_choose_episode).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The number text sits inside the cell, and its parent holds the whole cell. The visible
        // texts of a locked cell are its number and a VIP badge.
        View cell4 = (View) episodeCell(sheet, "4").getParent();
        assertEquals(Arrays.asList("4", "VIP"), visibleTexts(cell4));
        episodeCell(sheet, "4").performClick();
        Dialog unlock = waitForDialogWith(R.id.unlock_dialog_btn_vip);
        assertEquals("本集需解锁后观看，开通VIP全集免费看",
                ((TextView) unlock.findViewById(R.id.unlock_dialog_bubble_text)).getText().toString());
        // Tapping a locked episode opens the dialog without switching: the subtitle stays on
        // episode 1.
        assertEquals("第1集", episode.getText().toString());
        unlock.findViewById(R.id.unlock_dialog_btn_vip).performClick();
        follow(VipActivity.class);

        // The test waits for the ad SDK before taking the reward-ad path, so the ad button has a
        // started SDK behind it.
        waitUntil("ad SDK started by the application", GroMoreAds::isSdkStarted);
        play.findViewById(R.id.vod_choose_episode).performClick();
        episodeCell(ShadowDialog.getLatestDialog(), "4").performClick();
        // The dialog is awaited by its ad button's id, so a dialog left over from the first
        // attempt does not satisfy the wait.
        Dialog again = waitForDialogWith(R.id.unlock_dialog_btn_ad);
        again.findViewById(R.id.unlock_dialog_btn_ad).performClick();
        waitUntil("unlocked toast", () -> "解锁成功，今日可免费观看".equals(latestToast()));
        waitUntil("episode 4", () -> "第4集".equals(episode.getText().toString()));
        // After the unlock, the preference for drama 302, episode 4, reports it unlocked for
        // today.
        assertTrue(prefs().isShortDramaRewardUnlockedToday(302, 4));
    }

    /**
     * For drama 302, episodes 1 to 3 are free and 4 is locked. Natural ends of episodes 1 and 3
     * are forced with the +30 s button.
     */
    @Test
    public void episodeEndPlaysOnIntoAFreeEpisodeButStopsAtALockedOne() throws Exception {
        VodPlayActivity play = openFromGrid("宫墙柳", 302);
        TextView episode = play.findViewById(R.id.vod_subtitle);
        View forward = play.findViewById(R.id.vod_skip_forward);
        waitUntil("episode 1 playing", () -> requested("/media/drama/302/1/seg0.ts"));
        // +30 s runs the free episode 1 to its end: the free episode 2 plays on
        forward.performClick();
        waitUntil("episode 2", () -> "第2集".equals(episode.getText().toString())
                && play.findViewById(R.id.vod_player_view).getAlpha() == 1f);
        waitUntil("episode 2 playing", () -> requested("/media/drama/302/2/seg0.ts"));

        // Episode 3 opens from the picker with no dialog, which shows it is free.
        play.findViewById(R.id.vod_choose_episode).performClick();
        episodeCell(ShadowDialog.getLatestDialog(), "3").performClick();
        waitUntil("episode 3 playing", () -> "第3集".equals(episode.getText().toString())
                && play.findViewById(R.id.vod_player_view).getAlpha() == 1f && requested("/media/drama/302/3/seg0.ts"));
        // the end of episode 3 leads into the locked episode 4: the unlock dialog, not episode 4
        forward.performClick();
        Dialog unlock = waitForDialogWith(R.id.unlock_dialog_btn_vip);
        // Two idle seconds show that nothing moves on while the dialog is up. The subtitle stays
        // on episode 3 and the dialog stays shown.
        idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(unlock.isShowing());
        assertEquals("第3集", episode.getText().toString());
        Player player = ((PlayerView) play.findViewById(R.id.vod_player_view)).getPlayer();
        // Media item indexes start at 0, so index 2 is episode 3: the player has not gone on to
        // episode 4 and is paused.
        assertEquals(2, player.getCurrentMediaItemIndex());
        assertFalse(player.isPlaying());
        // The server's newest history entry must also name episode 3.
        JSONObject last = ApiClient.get("user/history?type=shortdrama").getJSONObject("data")
                .getJSONArray("list").getJSONObject(0);
        assertEquals("第3集", last.getString("chapter_title"));
    }

    /**
     * Drama 304 has a single episode, whose subtitle shows 全集 instead of an episode number.
     */
    @Test
    public void singleEpisodeDramaStopsAtPreviewLimitUntilThreeRewardAds() {
        VodPlayActivity play = openFromGrid("午夜来电", 304);
        assertEquals("全集", ((TextView) play.findViewById(R.id.vod_subtitle)).getText().toString());
        // playing on past 10 % of the single episode stops at the paywall
        Dialog paywall = waitForDialogWith(R.id.unlock_dialog_bubble_text);
        assertEquals("本剧需解锁后观看，看3次广告今日免费畅看",
                ((TextView) paywall.findViewById(R.id.unlock_dialog_bubble_text)).getText().toString());
        // The ad button holds two visible texts, the ad count and what it unlocks, in that order.
        assertEquals(Arrays.asList("看3次广告", "今日免费看全剧"),
                visibleTexts(paywall.findViewById(R.id.unlock_dialog_btn_ad)));
        waitUntil("ad SDK started by the application", GroMoreAds::isSdkStarted);
        paywall.findViewById(R.id.unlock_dialog_btn_ad).performClick();
        waitUntil("unlocked toast", () -> "解锁成功，今日可免费观看".equals(latestToast()));
        // This unlock is kept per drama for the day, unlike the per-episode unlock checked for
        // drama 302.
        assertTrue(prefs().isShortDramaDailyPlaybackUnlockedToday(304));
    }

    /**
     * Each action is checked on screen and on the server. The final skip forward also shows that a
     * 12 s episode ends into the next one.
     */
    @Test
    public void likeFavouriteShareSpeedSkipAndHistoryReachTheServer() throws Exception {
        VodPlayActivity play = openFromGrid("甜蜜契约", 303);
        TextView likes = play.findViewById(R.id.vod_count_like);
        TextView favs = play.findViewById(R.id.vod_count_fav);
        TextView shares = play.findViewById(R.id.vod_count_share);
        // The taps wait for the drama's mine-state request, so they act on the state loaded from
        // the server.
        waitUntil("mine state", () -> requested("/api/user/short_drama_mine?work_id=303"));

        play.findViewById(R.id.vod_btn_like).performClick();
        // The expected figures are the counts after a single tap each: 2101 likes, 641 favourites
        // and, after sharing, 131 shares.
        waitUntil("like count", () -> "2101".equals(likes.getText().toString()));
        play.findViewById(R.id.vod_btn_fav).performClick();
        waitUntil("favourite count", () -> "641".equals(favs.getText().toString()));
        play.findViewById(R.id.vod_btn_share).performClick();
        // Sharing starts a chooser that wraps an ACTION_SEND intent, read back here from its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("甜蜜契约 · ") && text.endsWith(apiBase.replace("/api/", "") + "/app.apk"));
        waitUntil("share count", () -> "131".equals(shares.getText().toString()));
        JSONArray favList = ApiClient.get("user/favorites?type=shortdrama").getJSONObject("data").getJSONArray("list");
        assertEquals("甜蜜契约", favList.getJSONObject(0).getString("title"));

        // The logged request line carries the method, so this matches only a POST to the history
        // endpoint.
        waitUntil("watch history", () -> requested("POST /api/user/history"));
        JSONObject last = ApiClient.get("user/history?type=shortdrama").getJSONObject("data")
                .getJSONArray("list").getJSONObject(0);
        assertEquals("甜蜜契约", last.getString("title"));
        assertEquals("第1集", last.getString("chapter_title"));

        TextView speed = play.findViewById(R.id.vod_speed);
        assertEquals("1.0x", speed.getText().toString());
        speed.performClick();
        // One tap moves the speed from 1.0x to the next step, 1.25x.
        assertEquals("1.25x", speed.getText().toString());
        TextView position = play.findViewById(androidx.media3.ui.R.id.exo_position);
        // exo_position is the media3 controller's position text. It must leave 00:00 before the
        // rewind can be seen to return there.
        waitUntil("some playback", () -> !"00:00".equals(position.getText().toString()));
        play.findViewById(R.id.vod_skip_rewind).performClick();
        waitUntil("back to the start", () -> "00:00".equals(position.getText().toString()));
        // 30 s forward is past the end of this 12 s episode: the player goes on to the next one
        play.findViewById(R.id.vod_skip_forward).performClick();
        TextView episode = play.findViewById(R.id.vod_subtitle);
        waitUntil("episode 2", () -> "第2集".equals(episode.getText().toString()));
    }

    @Test
    public void swipingBackOnFirstEpisodeSaysItIsTheFirst() {
        VodPlayActivity play = openFromGrid("江湖小厨娘", 306);
        // A downward swipe on episode 1 has nowhere to go: the app only shows a toast and keeps
        // the subtitle.
        swipe(play, 300, 900); // down: previous episode
        assertEquals("已经是第一集了", latestToast());
        assertEquals("第1集", ((TextView) play.findViewById(R.id.vod_subtitle)).getText().toString());
    }

    @Test
    public void closingTheScreenDuringAnEpisodeSwitchDoesNotCrash() {
        VodPlayActivity play = openFromGrid("江湖小厨娘", 306);
        swipe(play, 900, 300); // up: next episode
        // The subtitle changes as soon as the swipe ends, with no wait, while the slide animation
        // is still running.
        assertEquals("第2集", ((TextView) play.findViewById(R.id.vod_subtitle)).getText().toString());
        // Closing at this point leaves the switch unfinished. The idle second then lets pending
        // work run against the closed screen, and the test passes if nothing throws.
        close(play); // before the slide ends
        idleFor(java.time.Duration.ofSeconds(1));
    }

    // ------------------------------------------------------------------------------------------

    private ShortDramaHomeFragment openShortTab() {
        // The tab is opened through MainActivity's EXTRA_TAB extra with the value "short". Its
        // fragment is then looked up by the tag "short_drama".
        signIn();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_TAB, "short");
        MainActivity main = launch(MainActivity.class, i);
        // A one-element array holds the result, because the lambda cannot assign a local variable.
        ShortDramaHomeFragment[] home = new ShortDramaHomeFragment[1];
        waitUntil("short drama tab", () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("short_drama");
            home[0] = f instanceof ShortDramaHomeFragment && f.isVisible() ? (ShortDramaHomeFragment) f : null;
            return home[0] != null;
        });
        // 48 is the first page size, so the tab is returned only after that page has loaded.
        waitUntil("drama grid", () -> dramaCount(home[0]) == 48);
        return home[0];
    }

    private static int dramaCount(ShortDramaHomeFragment home) {
        RecyclerView rv = home.requireView().findViewById(R.id.short_drama_recycler);
        // The cast assumes the grid uses VodGridWithFeedAdapter. The count comes from
        // getDataCount, not from getItemCount.
        return ((VodGridWithFeedAdapter) rv.getAdapter()).getDataCount();
    }

    /**
     * Only cards already attached to the grid are searched, so the title must be among those on
     * screen; if several match, the last one wins. The id must be that drama's id, because the
     * wait looks for its episode 1 playlist.
     */
    private VodPlayActivity openFromGrid(String title, long id) {
        ShortDramaHomeFragment home = openShortTab();
        RecyclerView rv = home.requireView().findViewById(R.id.short_drama_recycler);
        View card = null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.short_drama_title);
            if (t != null && title.equals(t.getText().toString())) {
                card = rv.getChildAt(i);
            }
        }
        assertNotNull(title, card);
        card.performClick();
        VodPlayActivity play = follow(VodPlayActivity.class);
        waitUntil("playlist of " + title, () -> requested("/media/drama/" + id + "/1/index.m3u8"));
        return play;
    }

    private List<String> gridTitles(ShortDramaHomeFragment home) {
        RecyclerView rv = home.requireView().findViewById(R.id.short_drama_recycler);
        // The forced measure and layout at 1080x1920 make the children reflect the adapter's
        // latest data. Only cards that fit that area are read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.short_drama_title);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    private static String latestToast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private boolean requested(String part) {
        // Every line the server has logged so far is matched as a substring, so a short part can
        // match more than one kind of request.
        return app.requests.stream().anyMatch(l -> l.contains(part));
    }

    /** The number cell of an episode in the picker sheet. */
    private static View episodeCell(Dialog sheet, String no) {
        // Cells are read after a forced 1080x1920 layout, so only numbers laid out in that area
        // can be found. Otherwise the AssertionError below is thrown.
        RecyclerView rv = sheet.findViewById(R.id.vod_episode_list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.vod_episode_item_text);
            if (no.equals(t.getText().toString())) {
                return t;
            }
        }
        throw new AssertionError("no episode cell " + no);
    }

    private Dialog waitForDialogWith(int viewId) {
        // The dialog must be the latest one, showing, and contain the given view. An older dialog
        // with the same view does not count once a newer one exists.
        waitUntil("dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(viewId) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** A fling on the player, as a finger would make it. */
    private static void swipe(VodPlayActivity play, float fromY, float toY) {
        View v = play.findViewById(R.id.vod_player_view);
        // The player view's own touch listener is called directly, so this works only when one is
        // set on the view.
        View.OnTouchListener l = shadowOf(v).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        l.onTouch(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, fromY, 0));
        // Four moves, 10 ms apart, each cover a quarter of the distance. For 900 to 300 they land
        // at 750, 600, 450 and 300, and the finger lifts at 50 ms.
        for (int k = 1; k <= 4; k++) {
            l.onTouch(v, MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, 500,
                    fromY + (toY - fromY) * k / 4, 0));
        }
        l.onTouch(v, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 500, toY, 0));
    }
}
