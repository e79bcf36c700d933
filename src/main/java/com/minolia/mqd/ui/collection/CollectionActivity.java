/*
 * Shows the user's favorites in a three-column grid, with one tab each for manga, novel and short
 * drama, and lets the user select and remove entries in an edit mode. The selected tab sets
 * currentWorkType. That field drives the list request, which runs on a single background executor,
 * and it also picks how each row's cover is read. Results come back on the UI thread, where they
 * fill CollectionGridAdapter and switch between the list and the empty hint. The adapter holds the
 * edit-mode flag, and this activity mirrors it in the bottom bar, the edit button label and a
 * back-press callback. Deleting posts the selected ids with add=false and, on success, removes
 * them locally instead of reloading. A bottom banner ad is tried until one attempt finishes, and
 * while it is visible its height is added to the list's bottom padding.
 */
package com.minolia.mqd.ui.collection;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.tabs.TabLayout;
import com.minolia.mqd.R;
import com.minolia.mqd.ads.ContentVipAdGate;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.databinding.ActivityCollectionBinding;
import com.minolia.mqd.databinding.DialogCollectionDeleteConfirmBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.ui.auth.LoginPromptUi;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.ui.detail.ChapterDirectoryActivity;
import com.minolia.mqd.ui.main.vod.VodPlayActivity;
import com.minolia.mqd.ui.widget.GridSpacingDecoration;
import com.minolia.mqd.util.MangaCoverUrls;
import com.minolia.mqd.util.NovelCoverUrls;
import com.minolia.mqd.util.ShortDramaCoverUrls;
import com.minolia.mqd.util.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionActivity extends BaseActivity {

    /**
     * These strings are sent as the type query parameter and the work_type body field, and they
     * also choose the cover helper in coverForFavorite.
     */
    private static final String WORK_TYPE_MANGA = "manga";
    private static final String WORK_TYPE_NOVEL = "novel";
    private static final String WORK_TYPE_SHORT = "shortdrama";
    /**
     * TAB_TYPES and TAB_TITLES are parallel arrays: tab i shows TAB_TITLES[i] and loads
     * TAB_TYPES[i], so both must keep the same length and order.
     */
    private static final String[] TAB_TYPES = {WORK_TYPE_MANGA, WORK_TYPE_NOVEL, WORK_TYPE_SHORT};
    private static final int[] TAB_TITLES = {R.string.nav_manga, R.string.nav_novel, R.string.nav_short};

    /**
     * One thread runs list loads and deletes one after another in submission order; onDestroy
     * shuts it down.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private ActivityCollectionBinding binding;
    private CollectionGridAdapter adapter;
    /**
     * Starts as manga to match tab 0, which setupTabs selects first.
     */
    private String currentWorkType = WORK_TYPE_MANGA;
    /**
     * Stays disabled outside edit mode; while enabled, the system back gesture leaves edit mode
     * instead of finishing the screen.
     */
    private final OnBackPressedCallback editModeBackCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            exitEditMode();
        }
    };
    /**
     * loading blocks overlapping requests; loaded is set once any attempt finishes, success or
     * failure, and stops further attempts.
     */
    private boolean collectionBannerAdLoading;
    private boolean collectionBannerAdLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCollectionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Registered with this activity as lifecycle owner, so the dispatcher removes the callback
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, editModeBackCallback);

        adapter = new CollectionGridAdapter();
        // The span lookup gives the ad footer all 3 columns, so it fills a whole row, while each
        // favorite takes 1 of the 3.
        GridLayoutManager lm = new GridLayoutManager(this, 3);
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isFeedPosition(position) ? 3 : 1;
            }
        });
        binding.collectionList.setLayoutManager(lm);
        // Converts 8dp to pixels, for example 8 × 2.75 density = 22px between cells.
        int px = (int) (8 * getResources().getDisplayMetrics().density);
        binding.collectionList.addItemDecoration(new GridSpacingDecoration(3, px));
        binding.collectionList.setAdapter(adapter);
        binding.collectionList.setClipToPadding(false);
        // Called before any banner layout, so the padding it captures as the base does not yet
        // include the banner.
        applyCollectionListBottomInsetForFloatingBanner();
        // Routing uses currentWorkType at tap time: short dramas go through the full-screen ad
        // gate before the player opens, and novels and manga open the chapter directory.
        adapter.setOnItemOpenListener(item -> {
            if (WORK_TYPE_SHORT.equals(currentWorkType)) {
                ContentVipAdGate.runAfterFullScreenUnlessShortDramaVip(this, false, () ->
                        startActivity(VodPlayActivity.intent(
                                this,
                                item.workId,
                                item.title != null ? item.title : "",
                                item.tags != null ? item.tags : "",
                                1)));
                return;
            }
            if (WORK_TYPE_NOVEL.equals(currentWorkType)) {
                // Passes the novel type as a literal, which equals currentWorkType in this branch.
                ChapterDirectoryActivity.start(this, ChapterDirectoryActivity.intent(
                        this,
                        item.workId,
                        WORK_TYPE_NOVEL,
                        item.title != null ? item.title : "",
                        getString(R.string.chapter_directory_title),
                        item.coverUrl != null ? item.coverUrl : ""));
                return;
            }
            ChapterDirectoryActivity.start(this, ChapterDirectoryActivity.intent(
                    this,
                    item.workId,
                    currentWorkType,
                    item.title != null ? item.title : "",
                    getString(R.string.chapter_directory_title),
                    item.coverUrl != null ? item.coverUrl : ""));
        });
        // Each selection change relabels the select-all and delete buttons.
        adapter.setOnSelectionChangedListener(this::refreshSelectionUi);

        // The tab listener is attached only after the tabs are added, so selecting tab 0 during
        // setup does not trigger a load; the loadFavorites call at the end of onCreate does that
        // instead.
        setupTabs();

        // The header back button behaves like system back: it leaves edit mode first and finishes
        // only when not editing.
        binding.collectionBack.setOnClickListener(v -> {
            if (adapter.isEditMode()) {
                exitEditMode();
                return;
            }
            finish();
        });
        binding.collectionEdit.setOnClickListener(v -> {
            // Edit does nothing while the list holds no favorites.
            if (adapter.getItemCountForDisplay() == 0) {
                return;
            }
            if (adapter.isEditMode()) {
                exitEditMode();
            } else {
                enterEditMode();
            }
        });
        // Toggles between selecting everything and clearing every selection.
        binding.collectionSelectAll.setOnClickListener(v -> {
            if (adapter.isAllSelected()) {
                adapter.selectAll(false);
            } else {
                adapter.selectAll(true);
            }
        });
        binding.collectionDelete.setOnClickListener(v -> showDeleteConfirmDialog());

        GroMoreAds.applyStandardBottomBannerInsets(this, binding.collectionBannerAdContainer);
        tryShowCollectionBannerAd();

        // A signed-out user gets the empty state, a hidden edit button and a login prompt, and no
        // favorites request is made.
        if (LoginPromptUi.needsLogin(this)) {
            showEmptyState(true);
            binding.collectionEdit.setVisibility(View.GONE);
            LoginPromptUi.showFavoriteLoginDialog(this);
            return;
        }
        loadFavorites();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad SDK may have started after onCreate, so the feed footer and banner are retried on
        // every resume.
        adapter.refreshFeedFooterIfSdkReady();
        tryShowCollectionBannerAd();
    }

    /**
     * The original bottom padding is captured once. On every banner layout change, the padding
     * becomes base plus banner height while the banner is visible, for example 16 + 150 = 166px.
     * With clipToPadding off, the last rows can then scroll clear of the floating banner.
     */
    private void applyCollectionListBottomInsetForFloatingBanner() {
        int baseBottom = binding.collectionList.getPaddingBottom();
        binding.collectionBannerAdContainer.addOnLayoutChangeListener(
                (v, l, t, r, b, ol, ot, or, ob) -> {
                    int extra = binding.collectionBannerAdContainer.getVisibility() == View.VISIBLE
                            ? binding.collectionBannerAdContainer.getHeight()
                            : 0;
                    binding.collectionList.setPadding(
                            binding.collectionList.getPaddingLeft(),
                            binding.collectionList.getPaddingTop(),
                            binding.collectionList.getPaddingRight(),
                            baseBottom + extra);
                });
    }

    /**
     * Returning early when the SDK has not started leaves both flags unchanged, so a later
     * onResume can try again.
     */
    private void tryShowCollectionBannerAd() {
        if (binding == null || collectionBannerAdLoaded || collectionBannerAdLoading) {
            return;
        }
        if (!GroMoreAds.isSdkStarted()) {
            return;
        }
        collectionBannerAdLoading = true;
        GroMoreAds.loadBanner(this, binding.collectionBannerAdContainer, new GroMoreAds.SimpleAdCallback() {
            @Override
            public void onBannerViewReady() {
                // Callbacks may come off the main thread, so flag changes are posted to the UI
                // thread. requestLayout fires the layout listener, which then adds the banner
                // height to the padding.
                runOnUiThread(() -> {
                    finishCollectionBannerAttempt();
                    binding.collectionBannerAdContainer.requestLayout();
                });
            }

            @Override
            public void onLoadFail(int code, String message) {
                // Failures also count as finished, so a failed banner is not requested again while
                // this activity lives.
                runOnUiThread(() -> finishCollectionBannerAttempt());
            }

            @Override
            public void onRenderFail(String message) {
                runOnUiThread(() -> finishCollectionBannerAttempt());
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onClosed() {
            }

            @Override
            public void onShown() {
            }
        });
    }

    private void finishCollectionBannerAttempt() {
        collectionBannerAdLoading = false;
        collectionBannerAdLoaded = true;
    }

    private void setupTabs() {
        binding.collectionTabs.removeAllTabs();
        for (int i = 0; i < TAB_TITLES.length; i++) {
            TabLayout.Tab tab = binding.collectionTabs.newTab().setText(TAB_TITLES[i]);
            binding.collectionTabs.addTab(tab, i == 0);
        }
        // The first tab starts enlarged because the selection made in the loop happens before the
        // listener below exists.
        applyTabTextScale(0);
        binding.collectionTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                // Ignores positions outside TAB_TYPES, guarding the array lookup.
                if (pos < 0 || pos >= TAB_TYPES.length) {
                    return;
                }
                applyTabTextScale(pos);
                switchTab(TAB_TYPES[pos]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // No-op.
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting only reapplies the text scale; it does not reload.
                applyTabTextScale(tab.getPosition());
            }
        });
    }

    private void switchTab(String workType) {
        // Selecting the already-shown type is ignored; otherwise edit mode is left first, clearing
        // selections from the old list before the new type loads.
        if (workType == null || workType.equals(currentWorkType)) {
            return;
        }
        currentWorkType = workType;
        exitEditMode();
        loadFavorites();
    }

    /**
     * Rebuilds every tab label with a RelativeSizeSpan: 1.14× for the active tab (14sp shows as
     * about 16sp) and 1.0× for the others, which undoes any earlier enlargement.
     */
    private void applyTabTextScale(int activePos) {
        for (int i = 0; i < TAB_TITLES.length; i++) {
            TabLayout.Tab tab = binding.collectionTabs.getTabAt(i);
            if (tab == null) {
                continue;
            }
            String title = getString(TAB_TITLES[i]);
            SpannableString ss = new SpannableString(title);
            float scale = i == activePos ? 1.14f : 1.0f;
            ss.setSpan(new RelativeSizeSpan(scale), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tab.setText(ss);
        }
    }

    /**
     * Manga, like any type not matched here, uses the generic empty hint.
     */
    private void updateEmptyHintByType() {
        if (WORK_TYPE_NOVEL.equals(currentWorkType)) {
            binding.collectionEmpty.setText(R.string.collection_empty_hint_novel);
        } else if (WORK_TYPE_SHORT.equals(currentWorkType)) {
            binding.collectionEmpty.setText(R.string.collection_empty_hint_short);
        } else {
            binding.collectionEmpty.setText(R.string.collection_empty_hint);
        }
    }

    /**
     * Expects data.list in the response; a missing data or list yields an empty list and the empty
     * state, and null entries are skipped. A missing work_id reads as 0, which the adapter neither
     * opens nor deletes. Any exception, from the network or from parsing, shows a toast and leaves
     * the current list as it was.
     */
    private void loadFavorites() {
        io.execute(() -> {
            try {
                JSONObject resp = ApiClient.get("user/favorites?type=" + currentWorkType);
                JSONArray list = resp.optJSONObject("data") != null
                        ? resp.optJSONObject("data").optJSONArray("list")
                        : null;
                List<CollectionGridAdapter.Item> items = new ArrayList<>();
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject o = list.optJSONObject(i);
                        if (o == null) {
                            continue;
                        }
                        items.add(new CollectionGridAdapter.Item(
                                o.optLong("work_id"),
                                o.optString("title"),
                                o.optString("tags"),
                                coverForFavorite(o, currentWorkType)));
                    }
                }
                // Results are applied on the UI thread, where edit mode is left before the items
                // are replaced, and the edit button is hidden for an empty list.
                runOnUiThread(() -> {
                    exitEditMode();
                    adapter.setItems(items);
                    adapter.refreshFeedFooterIfSdkReady();
                    boolean empty = items.isEmpty();
                    updateEmptyHintByType();
                    showEmptyState(empty);
                    binding.collectionEdit.setVisibility(empty ? View.GONE : View.VISIBLE);
                });
            } catch (Exception e) {
                runOnUiThread(() -> Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * The list and the empty hint are never visible at the same time.
     */
    private void showEmptyState(boolean empty) {
        binding.collectionEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        binding.collectionList.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * Turns on the back callback and shows the bottom bar, then labels it for the current
     * selection.
     */
    private void enterEditMode() {
        adapter.setEditMode(true);
        editModeBackCallback.setEnabled(true);
        binding.collectionBottomBar.setVisibility(View.VISIBLE);
        binding.collectionEdit.setText(R.string.action_done);
        refreshSelectionUi();
    }

    /**
     * The adapter clears all selections here; refreshSelectionUi returns early outside edit mode,
     * and enterEditMode refreshes the labels again on the next entry.
     */
    private void exitEditMode() {
        adapter.setEditMode(false);
        editModeBackCallback.setEnabled(false);
        binding.collectionBottomBar.setVisibility(View.GONE);
        binding.collectionEdit.setText(R.string.action_edit);
        refreshSelectionUi();
    }

    /**
     * With nothing selected, delete is disabled and dimmed to 0.45 alpha; otherwise its label
     * carries the count, for example 3.
     */
    private void refreshSelectionUi() {
        if (!adapter.isEditMode()) {
            return;
        }
        if (adapter.isAllSelected()) {
            binding.collectionSelectAll.setText(R.string.collection_deselect_all);
        } else {
            binding.collectionSelectAll.setText(R.string.collection_select_all);
        }
        int count = adapter.getSelectedCount();
        if (count > 0) {
            binding.collectionDelete.setText(getString(R.string.collection_delete_with_count, count));
            binding.collectionDelete.setAlpha(1f);
            binding.collectionDelete.setEnabled(true);
        } else {
            binding.collectionDelete.setText(R.string.collection_delete);
            binding.collectionDelete.setAlpha(0.45f);
            binding.collectionDelete.setEnabled(false);
        }
    }

    /**
     * The dialog uses a custom layout showing the selected count. The window background is made
     * transparent after show(), so only the layout's own background is drawn.
     */
    private void showDeleteConfirmDialog() {
        int count = adapter.getSelectedCount();
        if (count == 0) {
            Toast.makeText(this, R.string.collection_none_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        DialogCollectionDeleteConfirmBinding dialogBinding =
                DialogCollectionDeleteConfirmBinding.inflate(getLayoutInflater());
        dialogBinding.dialogCollectionDeleteMessage.setText(getString(R.string.collection_delete_confirm, count));
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_Manqu_Dialog_Alert)
                .setView(dialogBinding.getRoot())
                .create();
        dialogBinding.dialogCollectionDeleteCancel.setOnClickListener(v -> dialog.dismiss());
        dialogBinding.dialogCollectionDeleteConfirm.setOnClickListener(v -> {
            dialog.dismiss();
            deleteSelected();
        });
        dialog.show();
        Window w = dialog.getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void deleteSelected() {
        // Only selected items with a positive workId are sent; if there are none, no request is
        // made.
        List<Long> workIds = adapter.getSelectedWorkIds();
        if (workIds.isEmpty()) {
            return;
        }
        // The type and ids are captured before the background task, so a tab switch while the
        // request runs cannot change what it deletes.
        final String workType = currentWorkType;
        // Sends a body such as {"work_type":"novel","add":false,"work_ids":[12,34]}.
        io.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("work_type", workType);
                body.put("add", false);
                JSONArray ids = new JSONArray();
                for (Long id : workIds) {
                    ids.put(id.longValue());
                }
                body.put("work_ids", ids);
                JSONObject resp = ApiClient.postJson("user/favorites", body);
                runOnUiThread(() -> {
                    // Only code 0 counts as success, and a missing code reads as -1. On success
                    // the ids are removed locally and the empty state, edit button and edit mode
                    // are updated; otherwise the server's msg is shown, or a fallback text.
                    if (resp.optInt("code", -1) == 0) {
                        Toast.makeText(this, R.string.collection_delete_done, Toast.LENGTH_SHORT).show();
                        adapter.removeByWorkIds(workIds);
                        boolean empty = adapter.getItemCountForDisplay() == 0;
                        updateEmptyHintByType();
                        showEmptyState(empty);
                        binding.collectionEdit.setVisibility(empty ? View.GONE : View.VISIBLE);
                        exitEditMode();
                    } else {
                        Toast.makeText(this, resp.optString("msg", "删除失败"), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                runOnUiThread(() -> Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a running load or delete and drops any queued ones.
        io.shutdownNow();
    }

    /**
     * Each known type reads its cover through its own helper; any other type falls back to the raw
     * cover_url field.
     */
    private static String coverForFavorite(JSONObject o, String workType) {
        if (WORK_TYPE_MANGA.equals(workType)) {
            return MangaCoverUrls.listCover(o);
        }
        if (WORK_TYPE_NOVEL.equals(workType)) {
            return NovelCoverUrls.listCover(o);
        }
        if (WORK_TYPE_SHORT.equals(workType)) {
            return ShortDramaCoverUrls.listCover(o);
        }
        return o.optString("cover_url");
    }
}
