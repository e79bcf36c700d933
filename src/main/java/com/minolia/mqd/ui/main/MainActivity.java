/*
 * Hosts the main screen, which keeps one lazily created fragment per bottom-navigation tab in a
 * shared container and swaps them with hide/show transactions instead of replacing them. The tab
 * comes from the nav bar or from the EXTRA_TAB intent string, and every switch re-applies the
 * status-bar top padding, which is zero for the novel and featured tabs. The featured tab shows
 * either its content fragment or a VIP gate, chosen from the stored token and comic VIP flag. A
 * background group-status fetch can flip that choice while the tab is still selected. On start and
 * resume a device session is requested on a worker thread, guarded so that only one attempt runs
 * at a time.
 */
package com.minolia.mqd.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.minolia.mqd.R;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.databinding.ActivityMainBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.net.DeviceAuthHelper;
import com.minolia.mqd.net.VipGroupStatusHelper;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.ui.main.manga.FeaturedTabFragment;
import com.minolia.mqd.ui.main.manga.GanhuoVipGateFragment;
import com.minolia.mqd.ui.main.manga.MangaHomeFragment;
import com.minolia.mqd.ui.main.mine.MineFragment;
import com.minolia.mqd.ui.main.novel.NovelHomeFragment;
import com.minolia.mqd.ui.main.shortdrama.ShortDramaHomeFragment;
import com.minolia.mqd.util.Toast;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 底部 Tab：漫画/短剧/我的通过把容器内容顶到状态栏下方保证header不被遮挡，小说/干货不加顶部 inset。
 */
public class MainActivity extends BaseActivity {

    /**
     * Read by resolveInitialTab, which recognises "novel", "manga", "short", "mine", "featured"
     * and "ganhuo"; any other value, or no extra, opens the manga tab.
     */
    public static final String EXTRA_TAB = "extra_tab";
    /**
     * At the task root, two back presses within this many milliseconds exit. A slower second press
     * only resets the timer and shows the hint again.
     */
    private static final long BACK_EXIT_INTERVAL_MS = 2000L;

    /**
     * Null until onCreate inflates it; the inset and reconcile helpers return early while it is
     * null.
     */
    private ActivityMainBinding binding;
    /**
     * Each tab fragment field stays null until that tab is first shown, or until
     * restoreFragmentsFromManager re-links an existing fragment by its tag.
     */
    private MangaHomeFragment mangaHomeFragment;
    private GanhuoVipGateFragment ganhuoVipGateFragment;
    /** 记录状态栏顶部 inset，切换 Tab 时按需应用到容器 */
    private int statusTopInset = 0;
    /**
     * Starts at 0, so the first back press at the root always falls outside the interval and only
     * shows the hint.
     */
    private long lastBackPressedAt = 0L;
    private NovelHomeFragment novelHomeFragment;
    private ShortDramaHomeFragment shortDramaHomeFragment;
    private FeaturedTabFragment featuredTabFragment;
    private MineFragment mineFragment;
    /**
     * True while a device-auth thread is running. That thread clears it when its blocking call
     * returns, so a later onResume can start another attempt.
     */
    private final AtomicBoolean deviceAuthStarted = new AtomicBoolean(false);

    /**
     * Installs the status-bar insets listener on whatever root is set. Each dispatch stores the
     * top inset and re-pads the container for the selected tab, and requesting insets right away
     * delivers a first value without waiting for a layout pass.
     */
    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            statusTopInset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            applyTopInsetForCurrentTab();
            return insets;
        });
        ViewCompat.requestApplyInsets(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any tab fragment is created here, so a stored token is already in ApiClient
        // when tabs are built.
        bootstrapDeviceSessionIfNeeded();
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // After recreation the fragment manager already holds the tab fragments under their tags.
        // Re-linking them stops switchFragment from adding second copies into the same container.
        restoreFragmentsFromManager();

        // Only bottom padding is set, equal to the navigation-bar height, so the nav items sit
        // above the system bar.
        ViewCompat.setOnApplyWindowInsetsListener(binding.mainBottomNav, (v, insets) -> {
            v.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(binding.mainBottomNav);

        binding.mainBottomNav.setOnItemSelectedListener(item -> {
            switchFragment(item.getItemId());
            return true;
        });

        // The initial tab is applied only on a fresh start; on recreation the restored fragments
        // and nav selection are left as they are.
        if (savedInstanceState == null) {
            int initialTab = resolveInitialTab(getIntent());
            binding.mainBottomNav.setSelectedItemId(initialTab);
            switchFragment(initialTab);
            applyTopInsetForTab(initialTab);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        retryDeviceSessionIfNeeded();
        if (binding != null) {
            int id = binding.mainBottomNav.getSelectedItemId();
            // Only the featured and novel tabs trigger a VIP group-status refresh on resume.
            if (id == R.id.nav_featured || id == R.id.nav_novel) {
                refreshGroupVipFromNetworkIfLoggedIn();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the intent lets later getIntent calls see the new extra. An intent without
        // EXTRA_TAB still switches, and it lands on manga.
        setIntent(intent);
        int tab = resolveInitialTab(intent);
        binding.mainBottomNav.setSelectedItemId(tab);
        switchFragment(tab);
        applyTopInsetForTab(tab);
    }

    @SuppressWarnings("ConstantConditions")
    private static int resolveInitialTab(Intent intent) {
        if (intent == null) {
            return R.id.nav_manga;
        }
        String tab = intent.getStringExtra(EXTRA_TAB);
        if ("novel".equals(tab)) {
            return R.id.nav_novel;
        }
        if ("manga".equals(tab)) {
            return R.id.nav_manga;
        }
        if ("short".equals(tab)) {
            return R.id.nav_short_drama;
        }
        if ("mine".equals(tab)) {
            return R.id.nav_mine;
        }
        if ("featured".equals(tab) || "ganhuo".equals(tab)) {
            return R.id.nav_featured;
        }
        return R.id.nav_manga;
    }

    /**
     * Builds one transaction that hides every added tab fragment, then adds the target on first
     * use or shows it. An id matching no branch leaves everything hidden, and the inset is applied
     * right after the commit is scheduled.
     */
    private void switchFragment(int itemId) {
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        hideAll(tx);
        if (itemId == R.id.nav_manga) {
            if (mangaHomeFragment == null) {
                mangaHomeFragment = new MangaHomeFragment();
                tx.add(R.id.main_container, mangaHomeFragment, "manga");
            } else {
                tx.show(mangaHomeFragment);
            }
        } else if (itemId == R.id.nav_featured) {
            // The gate decision is made again on every selection of this tab. The network refresh
            // started here can later swap the gate for the content through
            // reconcileFeaturedTabVisibility.
            AppPreferences p = new AppPreferences(this);
            if (shouldBlockGanhuoContent(p)) {
                if (ganhuoVipGateFragment == null) {
                    ganhuoVipGateFragment = new GanhuoVipGateFragment();
                    tx.add(R.id.main_container, ganhuoVipGateFragment, "ganhuo_gate");
                } else {
                    tx.show(ganhuoVipGateFragment);
                }
                if (featuredTabFragment != null && featuredTabFragment.isAdded()) {
                    tx.hide(featuredTabFragment);
                }
                refreshGroupVipFromNetworkIfLoggedIn();
            } else {
                if (featuredTabFragment == null) {
                    featuredTabFragment = new FeaturedTabFragment();
                    tx.add(R.id.main_container, featuredTabFragment, "featured_tab");
                } else {
                    tx.show(featuredTabFragment);
                }
                if (ganhuoVipGateFragment != null && ganhuoVipGateFragment.isAdded()) {
                    tx.hide(ganhuoVipGateFragment);
                }
            }
        } else if (itemId == R.id.nav_novel) {
            if (novelHomeFragment == null) {
                novelHomeFragment = new NovelHomeFragment();
                tx.add(R.id.main_container, novelHomeFragment, "novel");
            } else {
                tx.show(novelHomeFragment);
            }
        } else if (itemId == R.id.nav_short_drama) {
            if (shortDramaHomeFragment == null) {
                shortDramaHomeFragment = new ShortDramaHomeFragment();
                tx.add(R.id.main_container, shortDramaHomeFragment, "short_drama");
            } else {
                tx.show(shortDramaHomeFragment);
            }
        } else if (itemId == R.id.nav_mine) {
            if (mineFragment == null) {
                mineFragment = new MineFragment();
                tx.add(R.id.main_container, mineFragment, "mine");
            } else {
                tx.show(mineFragment);
            }
        }
        tx.commit();
        applyTopInsetForTab(itemId);
    }

    /**
     * The tags looked up here must match the tags used in the add calls. The instanceof checks
     * leave a field null when its tag is absent or holds another type.
     */
    private void restoreFragmentsFromManager() {
        androidx.fragment.app.Fragment mf = getSupportFragmentManager().findFragmentByTag("manga");
        if (mf instanceof MangaHomeFragment) {
            mangaHomeFragment = (MangaHomeFragment) mf;
        }
        androidx.fragment.app.Fragment ff = getSupportFragmentManager().findFragmentByTag("featured_tab");
        if (ff instanceof FeaturedTabFragment) {
            featuredTabFragment = (FeaturedTabFragment) ff;
        }
        androidx.fragment.app.Fragment gf = getSupportFragmentManager().findFragmentByTag("ganhuo_gate");
        if (gf instanceof GanhuoVipGateFragment) {
            ganhuoVipGateFragment = (GanhuoVipGateFragment) gf;
        }
        androidx.fragment.app.Fragment nf = getSupportFragmentManager().findFragmentByTag("novel");
        if (nf instanceof NovelHomeFragment) {
            novelHomeFragment = (NovelHomeFragment) nf;
        }
        androidx.fragment.app.Fragment drf = getSupportFragmentManager().findFragmentByTag("short_drama");
        if (drf instanceof ShortDramaHomeFragment) {
            shortDramaHomeFragment = (ShortDramaHomeFragment) drf;
        }
        androidx.fragment.app.Fragment mine = getSupportFragmentManager().findFragmentByTag("mine");
        if (mine instanceof MineFragment) {
            mineFragment = (MineFragment) mine;
        }
    }

    private void preWarmPrimaryTabs(int selectedItemId) {
        if (binding == null) {
            return;
        }
        // 延后到容器下一次消息循环再创建隐藏的小说/短剧页面。
        binding.mainContainer.post(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            boolean changed = false;
            if (novelHomeFragment == null) {
                novelHomeFragment = new NovelHomeFragment();
                tx.add(R.id.main_container, novelHomeFragment, "novel");
                tx.hide(novelHomeFragment);
                changed = true;
            }
            if (shortDramaHomeFragment == null) {
                shortDramaHomeFragment = new ShortDramaHomeFragment();
                tx.add(R.id.main_container, shortDramaHomeFragment, "short_drama");
                tx.hide(shortDramaHomeFragment);
                changed = true;
            }
            if (changed) {
                if (selectedItemId == R.id.nav_manga && mangaHomeFragment != null && mangaHomeFragment.isAdded()) {
                    tx.show(mangaHomeFragment);
                } else if (selectedItemId == R.id.nav_novel && novelHomeFragment != null && novelHomeFragment.isAdded()) {
                    tx.show(novelHomeFragment);
                } else if (selectedItemId == R.id.nav_short_drama && shortDramaHomeFragment != null && shortDramaHomeFragment.isAdded()) {
                    tx.show(shortDramaHomeFragment);
                } else if (selectedItemId == R.id.nav_mine && mineFragment != null && mineFragment.isAdded()) {
                    tx.show(mineFragment);
                } else if (selectedItemId == R.id.nav_featured && featuredTabFragment != null && featuredTabFragment.isAdded()) {
                    tx.show(featuredTabFragment);
                }
                tx.commit();
            }
        });
    }

    /**
     * 让一级Tab页面整体从状态栏下方开始绘制，避免被刘海/状态栏遮挡。
     */
    private void applyTopInsetForCurrentTab() {
        if (binding == null) {
            return;
        }
        applyTopInsetForTab(binding.mainBottomNav.getSelectedItemId());
    }

    private void applyTopInsetForTab(int itemId) {
        if (binding == null) {
            return;
        }
        // With statusTopInset at 96 px, the manga, short-drama and mine tabs get 96 px of top
        // padding and novel and featured get 0. The root padding is reset so that only the
        // container carries the inset.
        int inset = (itemId == R.id.nav_novel || itemId == R.id.nav_featured) ? 0 : statusTopInset;
        binding.getRoot().setPadding(0, 0, 0, 0);
        binding.mainContainer.setPadding(0, inset, 0, 0);
    }

    private void hideAll(FragmentTransaction tx) {
        if (mangaHomeFragment != null && mangaHomeFragment.isAdded()) {
            tx.hide(mangaHomeFragment);
        }
        if (novelHomeFragment != null && novelHomeFragment.isAdded()) {
            tx.hide(novelHomeFragment);
        }
        if (shortDramaHomeFragment != null && shortDramaHomeFragment.isAdded()) {
            tx.hide(shortDramaHomeFragment);
        }
        if (mineFragment != null && mineFragment.isAdded()) {
            tx.hide(mineFragment);
        }
        if (featuredTabFragment != null && featuredTabFragment.isAdded()) {
            tx.hide(featuredTabFragment);
        }
        if (ganhuoVipGateFragment != null && ganhuoVipGateFragment.isAdded()) {
            tx.hide(ganhuoVipGateFragment);
        }
    }

    /** 启动时：已有 token 则直接设置，否则补设备会话 */
    private void bootstrapDeviceSessionIfNeeded() {
        AppPreferences p = new AppPreferences(this);
        String token = p.getToken();
        if (!TextUtils.isEmpty(token)) {
            // A stored token means a logged-in user, so guest mode is cleared both in preferences
            // and in ApiClient before the token is set.
            p.setGuestMode(false);
            ApiClient.setGuestMode(false);
            ApiClient.setAuthToken(token);
            return;
        }
        startDeviceAuthWorker();
    }

    /**
     * Does nothing once a token is stored; otherwise the guard in startDeviceAuthWorker prevents a
     * second thread while one is running.
     */
    private void retryDeviceSessionIfNeeded() {
        AppPreferences p = new AppPreferences(this);
        String token = p.getToken();
        if (!TextUtils.isEmpty(token)) {
            return;
        }
        startDeviceAuthWorker();
    }

    private void startDeviceAuthWorker() {
        // The compare-and-set lets exactly one caller start a thread, and concurrent calls return
        // at once.
        if (!deviceAuthStarted.compareAndSet(false, true)) {
            return;
        }
        new Thread(() -> {
            boolean ok = DeviceAuthHelper.ensureDeviceSessionBlocking(this);
            // The flag is cleared before the result is checked, so a failed attempt can be retried
            // on the next resume.
            deviceAuthStarted.set(false);
            if (ok && !isFinishing()) {
                runOnUiThread(this::onDeviceSessionReady);
            }
        }, "main-device-auth").start();
    }

    /**
     * Re-invokes the mine fragment's onResume by hand so that it refreshes once the session
     * exists; the other tabs are not notified.
     */
    private void onDeviceSessionReady() {
        /* 设备会话就绪后，补一次“我的”页面的生命周期回调以刷新状态。 */
        if (mineFragment != null && mineFragment.isAdded()) {
            mineFragment.onResume();
        }
    }

    /**
     * The gate is shown if there is no token at all, or if there is a token but comic VIP is
     * inactive; content needs both a token and an active comic VIP.
     */
    private boolean shouldBlockGanhuoContent(AppPreferences preferences) {
        return TextUtils.isEmpty(preferences.getToken())
                || !preferences.isVipComicActive();
    }

    /**
     * 已登录时拉一次 group_status 并落盘；若当前仍在「干货」Tab，则重新校验显示内容。
     * 网络失败时仍沿用本地缓存。
     */
    private void refreshGroupVipFromNetworkIfLoggedIn() {
        // Returns at once when logged out. Otherwise the request runs on a new thread, and any
        // exception, including offline failure, ends it silently with the cached flags kept.
        final AppPreferences p = new AppPreferences(this);
        if (TextUtils.isEmpty(p.getToken())) {
            return;
        }
        new Thread(() -> {
            try {
                ApiClient.setAuthToken(p.getToken());
                JSONObject res = ApiClient.get("vip/group_status");
                // A missing code defaults to -1, so only an explicit 0 goes on to update
                // preferences.
                if (res.optInt("code", -1) != 0) {
                    return;
                }
                JSONObject data = res.optJSONObject("data");
                // A missing data or map object reaches the helper as null.
                JSONObject map = data != null ? data.optJSONObject("map") : null;
                VipGroupStatusHelper.applyGroupStatusMap(map, p);
                runOnUiThread(() -> {
                    // Reconciliation runs only while the activity is alive, before state is saved
                    // (commit after that throws IllegalStateException), and while featured is
                    // still the selected tab.
                    if (!isFinishing() && binding != null && !getSupportFragmentManager().isStateSaved()
                            && binding.mainBottomNav.getSelectedItemId() == R.id.nav_featured) {
                        reconcileFeaturedTabVisibility();
                    }
                });
            } catch (Exception ignored) {
                // 静默：离线时仍用本地缓存
            }
        }).start();
    }

    /**
     * Applies the same gate-or-content rule as switchFragment to the featured tab after the VIP
     * flags may have changed. It hides whichever of the two fragments is not wanted and adds the
     * wanted one if it does not exist yet.
     */
    private void reconcileFeaturedTabVisibility() {
        if (binding == null) {
            return;
        }
        if (binding.mainBottomNav.getSelectedItemId() != R.id.nav_featured) {
            return;
        }
        final AppPreferences p = new AppPreferences(this);
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        if (shouldBlockGanhuoContent(p)) {
            if (ganhuoVipGateFragment == null) {
                ganhuoVipGateFragment = new GanhuoVipGateFragment();
                tx.add(R.id.main_container, ganhuoVipGateFragment, "ganhuo_gate");
            } else if (ganhuoVipGateFragment.isAdded()) {
                tx.show(ganhuoVipGateFragment);
            }
            if (featuredTabFragment != null && featuredTabFragment.isAdded()) {
                tx.hide(featuredTabFragment);
            }
        } else {
            if (ganhuoVipGateFragment != null && ganhuoVipGateFragment.isAdded()) {
                tx.hide(ganhuoVipGateFragment);
            }
            if (featuredTabFragment == null) {
                featuredTabFragment = new FeaturedTabFragment();
                tx.add(R.id.main_container, featuredTabFragment, "featured_tab");
            } else if (featuredTabFragment.isAdded()) {
                tx.show(featuredTabFragment);
            }
        }
        tx.commit();
        // The featured tab always uses zero top padding, so this keeps the container padding
        // consistent after the swap.
        applyTopInsetForTab(R.id.nav_featured);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        // When other activities sit below this one in the task, back goes straight to them without
        // the double-press check.
        if (!isTaskRoot()) {
            super.onBackPressed();
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastBackPressedAt < BACK_EXIT_INTERVAL_MS) {
            super.onBackPressed();
            return;
        }
        // A first press, or one after the interval, records its time here; only a second press
        // within 2000 ms of it exits.
        lastBackPressedAt = now;
        Toast.makeText(this, "再按一次返回退出应用", Toast.LENGTH_SHORT).show();
    }
}
