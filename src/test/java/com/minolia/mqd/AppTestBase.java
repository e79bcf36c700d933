package com.minolia.mqd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.app.TestPayer;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.net.DeviceAuthHelper;
import com.minolia.mqd.net.UserProfileHelper;
import com.minolia.mqd.net.VipGroupStatusHelper;
import com.minolia.mqd.ui.main.MainActivity;
import com.minolia.mqd.ui.main.manga.MangaHomeFragment;
import com.minolia.mqd.ui.main.manga.MangaPageFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app as a phone would, against the replacement server in stubs/server that
 * {@link TestMqdApplication} starts on a free loopback port with a fresh state file before the app's
 * own start-up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected TestMqdApplication app;
    protected String apiBase;
    protected List<String> serverOut;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void useTheAppsServer() {
        app = (TestMqdApplication) RuntimeEnvironment.getApplication();
        apiBase = app.apiBase;
        serverOut = app.serverOut;
    }

    @After
    public void stopServer() throws InterruptedException {
        // Answers already on their way reach the screens while they are alive, not the next test.
        // (A screen the test already left may fail on such a late answer; the test is over by then.)
        Thread.sleep(300);
        try {
            ShadowLooper.idleMainLooper();
        } catch (RuntimeException ignored) {
        }
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (Throwable ignored) {
            }
        }
        if (app.server != null) {
            app.server.destroy();
        }
    }

    protected AppPreferences prefs() {
        return new AppPreferences(RuntimeEnvironment.getApplication());
    }

    /** A device session through the app's own DeviceAuthHelper, as SplashActivity and MainActivity make it. */
    protected void signIn() {
        assertTrue(DeviceAuthHelper.ensureDeviceSessionBlocking(RuntimeEnvironment.getApplication()));
    }

    /**
     * VIP of the given groups (e.g. "comic" or "comic,book,vod") only through a paid order: vip/order,
     * then the Alipay stand-in's payer pays, which notifies the server as the provider would. The
     * status is then synced the way BaseActivity syncs it.
     */
    protected void buyVip(String groupCodes) throws Exception {
        JSONArray prices = ApiClient.get("vip/group_prices").getJSONObject("data").getJSONArray("list");
        long id = 0;
        for (int i = 0; i < prices.length() && id == 0; i++) {
            if (prices.getJSONObject(i).optString("group_code").replace(" ", "").equals(groupCodes)) {
                id = prices.getJSONObject(i).getLong("id");
            }
        }
        assertTrue("no package for " + groupCodes, id > 0);
        JSONObject order = ApiClient.postJson("vip/order",
                new JSONObject().put("package", "group:" + id).put("channel", "alipay"));
        String orderStr = order.getJSONObject("data").getJSONObject("alipay").getString("order_str");
        TestPayer.setPays(true);
        try {
            assertEquals("9000", new PayTask(null).payV2(orderStr, false).get("resultStatus"));
        } finally {
            TestPayer.setPays(false);
        }
        // Answers the screens asked for before the purchase may still be on their way to the main
        // thread; let them land first, so the synced status below is the last word.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        UserProfileHelper.applyMe(ApiClient.get("user/me").optJSONObject("data"), prefs());
        VipGroupStatusHelper.applyGroupStatusMap(
                ApiClient.get("vip/group_status").getJSONObject("data").optJSONObject("map"), prefs());
    }

    /** Runs the main looper (and its clock) until the condition holds or 30 s of real time pass. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    protected void idleFor(Duration d) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(d);
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** Pauses, stops and destroys a screen the test launched, as leaving it does. */
    protected void close(Activity a) {
        for (ActivityController<?> c : controllers) {
            if (c.get() == a) {
                c.pause().stop().destroy();
            }
        }
    }

    /** Follows the next startActivity of the app into a created, resumed activity of the expected class. */
    protected <T extends Activity> T follow(Class<T> expected) {
        waitUntil("start of " + expected.getSimpleName(),
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return launch(expected, next);
    }

    /** MainActivity as other screens open it, on the tab named by its extra_tab extra. */
    protected MainActivity mainOnTab(String tab) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("extra_tab", tab);
        return launch(MainActivity.class, i);
    }

    /** The view of the manga tab's page with the given MangaPageFragment index (1 boys, 2 girls, 3 recent). */
    protected View channelPage(MainActivity main, int index) {
        waitUntil("manga tab", () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("manga");
            return f instanceof MangaHomeFragment && f.isVisible();
        });
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("manga");
        ViewPager2 pager = home.requireView().findViewById(R.id.manga_pager);
        pager.setCurrentItem(index - 1, false);
        View[] found = new View[1];
        waitUntil("manga page " + index, () -> {
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                if (f instanceof MangaPageFragment && f.getView() != null
                        && f.requireArguments().getInt("arg_index") == index) {
                    found[0] = f.getView();
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }


    /** The texts of the visible TextViews below a view, in layout order. */
    protected static List<String> visibleTexts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The last SMS code the server printed for the phone and scene. */
    protected String smsCode(String phone, String scene) {
        Pattern p = Pattern.compile("\\[sms\\] phone=" + phone + " scene=" + scene + " code=(\\d+)");
        waitUntil("sms code", () -> serverOut.stream().anyMatch(l -> p.matcher(l).find()));
        String code = null;
        for (String l : serverOut) {
            Matcher m = p.matcher(l);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }
}
