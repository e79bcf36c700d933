/*
 * Runs the VIP purchase screen. It shows a user header, a row of membership groups with their open
 * status, and priced packages sorted into sections by how many memberships each combines, then
 * passes the chosen package to the pay-order screen. Every network call runs in turn on one
 * background executor and posts its result to the UI thread, where it replaces shared fields
 * (vipStatusMap, the render lists, the selection fields) and redraws. renderPriceItems and
 * renderPriceCards are filled in step across all three sections, so one global index, selectedPkg,
 * picks a package. The confirm button is enabled only after at least one price card has rendered.
 * onDestroy stops the executor and nulls binding, which several UI methods check before drawing.
 */
package com.minolia.mqd.ui.vip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.minolia.mqd.R;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.databinding.ActivityVipBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.net.SessionHelper;
import com.minolia.mqd.net.UserProfileHelper;
import com.minolia.mqd.net.VipGroupStatusHelper;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.ui.order.OrdersActivity;
import com.minolia.mqd.util.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipActivity extends BaseActivity {

    /** intent 额外字段：用户进入 VIP 页时所在的 tab。 */
    public static final String EXTRA_SOURCE_TAB = "extra_source_tab";
    /** 传给支付页的返回目标页面。 */
    public static final String EXTRA_PAY_RETURN_DEST = "extra_pay_return_dest";
    /**
     * Values for EXTRA_PAY_RETURN_DEST. Only chapter_directory and comic_detail make openPayOrder
     * forward extra work details to the pay screen.
     */
    public static final String PAY_RETURN_CHAPTER_DIRECTORY = "chapter_directory";
    public static final String PAY_RETURN_COMIC_DETAIL = "comic_detail";
    public static final String PAY_RETURN_READER = "reader";
    public static final String PAY_RETURN_VOD_PLAYER = "vod_player";

    /**
     * Card width and gap in dp are used both for each card's layout params and for the total row
     * width in renderPriceGroup, so the two must stay in step.
     */
    private static final int PRICE_CARD_WIDTH_DP = 118;
    private static final int PRICE_CARD_GAP_DP = 10;

    private ActivityVipBinding binding;
    /**
     * A single thread runs requests one at a time in submission order. onCreate queues groups,
     * prices and status in that order, after the profile request.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    /**
     * Once true, later group lists only refresh the status texts and do not rebuild the row.
     */
    private boolean vipGroupsRendered = false;
    /**
     * Gate checked by openPayOrder. It is set only when renderVipPriceGroups produced at least one
     * card.
     */
    private boolean vipPricesRendered = false;
    /**
     * Expansion state of the two-in-one and single sections. It lives in fields, so a re-render
     * keeps what the user toggled. The three-in-one section is always expanded.
     */
    private boolean expandTwoInOne = true;
    private boolean expandOneInOne = false;
    private final List<VipGroupInfo> vipPriceGroups = new ArrayList<>();
    /**
     * Index-aligned pair: entry i of renderPriceItems is the package drawn by card i. Both are
     * filled in section order three, two, one, and the index a card's click listener captures
     * relies on that alignment.
     */
    private final List<VipGroupInfo> renderPriceItems = new ArrayList<>();
    private final List<FrameLayout> renderPriceCards = new ArrayList<>();
    /**
     * Keyed by group code, for example "comic", "book" or "vod" as read by the header. It is
     * replaced whole on the UI thread after each status fetch.
     */
    private final Map<String, VipOpenStatus> vipStatusMap = new HashMap<>();
    private String selectedPackageKey = "";
    /**
     * Price of the selected package, split at the dot. The decimal part keeps its leading dot, for
     * example "19" and ".90".
     */
    private String selectedAmountMain = "";
    private String selectedAmountDec = ".00";
    /**
     * Index into renderPriceItems. It starts at 0 and survives a re-render while still in range.
     */
    private int selectedPkg;
    /** 开通会员入口时所在主 tab。 */
    private String sourceTab = "";
    /** 支付返回目标；未指定时为空串。 */
    private String payReturnDest = "";

    /**
     * One package parsed from vip/group_prices. periodCnt defaults to 1 and cheap is true only
     * when the server sends cheap == 1.
     */
    private static class VipGroupInfo {
        int id;
        String groupName;
        String groupCode;
        String period;
        int periodCnt;
        String price;
        String oldPrice;
        boolean cheap;
    }

    /**
     * Per-group entry from vip/group_status. Only state "active" counts as opened in
     * statusTextForCode.
     */
    private static class VipOpenStatus {
        String state;
        String expiredAt;
        String text;
    }

    /**
     * Sets only the source tab. Without EXTRA_PAY_RETURN_DEST, payReturnDest stays an empty string
     * and no work extras are forwarded.
     */
    public static Intent intent(Context ctx, String sourceTab) {
        Intent it = new Intent(ctx, VipActivity.class);
        it.putExtra(EXTRA_SOURCE_TAB, sourceTab);
        return it;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityVipBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // A missing extra becomes an empty string, so sourceTab is never null when it is passed on
        // to OrdersActivity or the pay screen.
        sourceTab = getIntent().getStringExtra(EXTRA_SOURCE_TAB) != null
                ? getIntent().getStringExtra(EXTRA_SOURCE_TAB) : "";

        String dest = getIntent().getStringExtra(EXTRA_PAY_RETURN_DEST);
        payReturnDest = (dest != null) ? dest : "";

        binding.vipAvatar.setOnClickListener(v -> openProfileOrLogin());
        binding.vipUserName.setOnClickListener(v -> openProfileOrLogin());
        binding.vipToolbarBack.setOnClickListener(v -> navigateBackToSource());
        binding.vipToolbarOrders.setOnClickListener(v -> startActivity(OrdersActivity.intent(this, sourceTab)));
        // Clears any cards already present in the three price rows before the first render. Each
        // row is null-checked.
        if (binding.vipGroupsPrice1 != null) {
            binding.vipGroupsPrice1.removeAllViews();
        }
        if (binding.vipGroupsPrice2 != null) {
            binding.vipGroupsPrice2.removeAllViews();
        }
        if (binding.vipGroupsPrice3 != null) {
            binding.vipGroupsPrice3.removeAllViews();
        }
        // Lets each horizontal price row keep its drag gesture inside a scrolling parent.
        setupHorizontalScrollTouch(binding.vipGroupsPriceScroll1);
        setupHorizontalScrollTouch(binding.vipGroupsPriceScroll2);
        setupHorizontalScrollTouch(binding.vipGroupsPriceScroll3);
        binding.vipConfirm.setOnClickListener(v -> openPayOrder());
        // Disabled until renderVipPriceGroups succeeds, so a tap before prices load does nothing.
        updateVipConfirmEnabled(false);

        // Draws the header from cached prefs at once, then queues the background refreshes, which
        // redraw it again when they finish.
        applyUserHeaderFromPrefs();
        fetchProfileFromApi();
        fetchVipGroups();
        fetchVipPrices();
        fetchVipGroupStatus();
    }

    @Override
    protected void onResume() {
        // On return to the screen, profile and membership status are fetched again. Groups and
        // prices are not.
        super.onResume();
        applyUserHeaderFromPrefs();
        fetchProfileFromApi();
        fetchVipGroupStatus();
    }

    private void openProfileOrLogin() {
        SessionHelper.openEditProfile(this);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        navigateBackToSource();
    }

    /**
     * 直接 finish 返回上一页。
     */
    private void navigateBackToSource() {
        finish();
    }

    private void applyUserHeaderFromPrefs() {
        // 页面销毁后（binding 已置空）才返回的请求不再刷新头部
        if (binding == null) {
            return;
        }
        AppPreferences prefs = new AppPreferences(this);
        // Counts as logged in when a token is stored. A nickname is shown only then; otherwise the
        // label falls back to the login string.
        boolean loggedIn = !TextUtils.isEmpty(prefs.getToken());
        String nick = prefs.getNickname();
        if (loggedIn && nick != null && !nick.isEmpty()) {
            binding.vipUserName.setText(nick);
        } else {
            binding.vipUserName.setText(R.string.action_login);
        }
        String url = prefs.getAvatarUrl();
        if (url != null && !url.isEmpty()) {
            Glide.with(this).load(url).placeholder(R.drawable.img_mine_avatar_default).circleCrop().into(binding.vipAvatar);
        } else {
            Glide.with(this).load(R.drawable.img_mine_avatar_default).circleCrop().into(binding.vipAvatar);
        }
        // These three header labels are tied to the fixed codes "comic", "book" and "vod" in
        // vipStatusMap.
        binding.vipMangaStatus.setText(statusTextForCode("comic"));
        binding.vipNovelStatus.setText(statusTextForCode("book"));
        binding.vipDramaStatus.setText(statusTextForCode("vod"));
        // 同步 vip_groups 中各会员的开通状态
        if (binding.vipGroups != null && binding.vipGroups.getChildCount() > 0) {
            updateVipGroupsStatus();
        }
    }

    private void fetchVipGroups() {
        // A non-zero code or any exception drops the result silently. A null list is passed on,
        // and renderVipGroups ignores it.
        io.execute(() -> {
            try {
                JSONObject res = ApiClient.get("vip/groups");
                if (res.optInt("code", -1) != 0) {
                    return;
                }
                JSONObject data = res.optJSONObject("data");
                JSONArray list = data != null ? data.optJSONArray("list") : null;
                runOnUiThread(() -> renderVipGroups(list));
            } catch (Exception ignored) {
            }
        });
    }

    private void fetchVipPrices() {
        io.execute(() -> {
            try {
                JSONObject res = ApiClient.get("vip/group_prices");
                if (res.optInt("code", -1) != 0) {
                    return;
                }
                JSONObject data = res.optJSONObject("data");
                JSONArray list = data != null ? data.optJSONArray("list") : null;
                // Unlike the groups fetch, a missing list stops here, so the price rows keep
                // whatever they showed before.
                if (list == null) {
                    return;
                }
                List<VipGroupInfo> parsed = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    VipGroupInfo info = new VipGroupInfo();
                    info.id = item.optInt("id", 0);
                    info.groupName = item.optString("group_name");
                    info.groupCode = item.optString("group_code");
                    info.period = item.optString("period");
                    info.periodCnt = item.optInt("period_cnt", 1);
                    info.price = item.optString("price");
                    info.oldPrice = item.optString("old_price");
                    info.cheap = item.optInt("cheap", 0) == 1;
                    parsed.add(info);
                }
                // The parsed list is built off the UI thread and handed over whole. Shared fields
                // are touched only inside the posted block.
                runOnUiThread(() -> renderVipPriceGroups(parsed));
            } catch (Exception ignored) {
            }
        });
    }

    private void fetchVipGroupStatus() {
        // Logged out: the map is cleared at once and the header redraws with every status as not
        // opened, with no request made.
        AppPreferences prefs = new AppPreferences(this);
        if (TextUtils.isEmpty(prefs.getToken())) {
            vipStatusMap.clear();
            runOnUiThread(this::applyUserHeaderFromPrefs);
            return;
        }
        io.execute(() -> {
            try {
                JSONObject res = ApiClient.get("vip/group_status");
                if (res.optInt("code", -1) != 0) {
                    return;
                }
                JSONObject data = res.optJSONObject("data");
                JSONObject map = data != null ? data.optJSONObject("map") : null;
                // A success reply with no map also clears statuses, and null is passed to
                // VipGroupStatusHelper for the stored prefs.
                if (map == null) {
                    runOnUiThread(() -> {
                        vipStatusMap.clear();
                        VipGroupStatusHelper.applyGroupStatusMap(null, new AppPreferences(this));
                        applyUserHeaderFromPrefs();
                    });
                    return;
                }
                Map<String, VipOpenStatus> next = new HashMap<>();
                // names() returns null for an empty JSON object. In that case next stays empty and
                // every status reads not opened.
                JSONArray names = map.names();
                if (names != null) {
                    for (int i = 0; i < names.length(); i++) {
                        String code = names.optString(i);
                        if (TextUtils.isEmpty(code)) {
                            continue;
                        }
                        JSONObject item = map.optJSONObject(code);
                        if (item == null) {
                            continue;
                        }
                        VipOpenStatus status = new VipOpenStatus();
                        status.state = item.optString("state");
                        status.expiredAt = item.optString("expired_at");
                        status.text = item.optString("text");
                        next.put(code, status);
                    }
                }
                // The raw map is handed to VipGroupStatusHelper along with prefs. The parsed copy
                // is what drives this screen's labels.
                JSONObject groupStatusSnapshot = map;
                runOnUiThread(() -> {
                    // Clear-then-putAll on the UI thread swaps in the new statuses before the
                    // header and group labels are redrawn.
                    vipStatusMap.clear();
                    vipStatusMap.putAll(next);
                    VipGroupStatusHelper.applyGroupStatusMap(groupStatusSnapshot, new AppPreferences(this));
                    applyUserHeaderFromPrefs();
                });
            } catch (Exception ignored) {
            }
        });
    }

    private void renderVipPriceGroups(List<VipGroupInfo> list) {
        // binding is null after onDestroy. A late price response then only tries to disable the
        // button and returns.
        if (binding == null || binding.vipGroupsPrice1 == null || binding.vipGroupsPrice2 == null || binding.vipGroupsPrice3 == null) {
            updateVipConfirmEnabled(false);
            return;
        }
        // An empty or missing list resets the selection and disables confirm. The rows and section
        // titles drawn earlier are not changed.
        if (list == null || list.isEmpty()) {
            vipPricesRendered = false;
            renderPriceItems.clear();
            renderPriceCards.clear();
            selectedPkg = 0;
            selectedPackageKey = "";
            selectedAmountMain = "";
            selectedAmountDec = ".00";
            updateVipConfirmEnabled(false);
            return;
        }

        vipPriceGroups.clear();
        vipPriceGroups.addAll(list);
        List<VipGroupInfo> threeCombo = new ArrayList<>();
        List<VipGroupInfo> twoCombo = new ArrayList<>();
        List<VipGroupInfo> singles = new ArrayList<>();
        for (VipGroupInfo item : vipPriceGroups) {
            // Sorts by member count, for example "comic,book,vod" goes to threeCombo, "comic/book"
            // to twoCombo, and an empty code to singles.
            int size = comboSize(item.groupCode);
            if (size >= 3) {
                threeCombo.add(item);
            } else if (size == 2) {
                twoCombo.add(item);
            } else {
                singles.add(item);
            }
        }

        renderPriceItems.clear();
        renderPriceCards.clear();
        // The call order fixes global indexes. For example, with 2 three-in-one and 3 two-in-one
        // packages, the two-in-one cards get indexes 2 to 4 and the first single gets 5.
        renderPriceGroup(threeCombo, binding.vipGroupsPriceTitle3, binding.vipGroupsPriceScroll3, binding.vipGroupsPrice3, true, true);
        renderPriceGroup(twoCombo, binding.vipGroupsPriceTitle2, binding.vipGroupsPriceScroll2, binding.vipGroupsPrice2, false, expandTwoInOne);
        renderPriceGroup(singles, binding.vipGroupsPriceTitle1, binding.vipGroupsPriceScroll1, binding.vipGroupsPrice1, false, expandOneInOne);
        if (renderPriceItems.isEmpty()) {
            vipPricesRendered = false;
            selectedPkg = 0;
            selectedPackageKey = "";
            selectedAmountMain = "";
            selectedAmountDec = ".00";
            updateVipConfirmEnabled(false);
            return;
        }

        // Only the two-in-one and single sections get a tap-to-toggle title. bindSectionToggle
        // skips any title hidden because its section is empty.
        bindSectionToggle(binding.vipGroupsPriceTitle2, binding.vipGroupsPriceScroll2, 2);
        bindSectionToggle(binding.vipGroupsPriceTitle1, binding.vipGroupsPriceScroll1, 1);

        // Keeps the previous choice when it still exists. For example, selectedPkg 6 with only 4
        // cards falls back to 0.
        if (selectedPkg >= renderPriceItems.size()) {
            selectedPkg = 0;
        }
        selectPackage(selectedPkg);
        vipPricesRendered = true;
        updateVipConfirmEnabled(true);
    }

    private void renderVipGroups(JSONArray groups) {
        if (binding == null || binding.vipGroups == null) {
            return;
        }
        // An empty or missing list keeps the current row unchanged.
        if (groups == null || groups.length() == 0) {
            return;
        }
        // On later calls only the status texts are refreshed, so a changed group list from the
        // server is not redrawn.
        if (vipGroupsRendered) {
            updateVipGroupsStatus();
            return;
        }

        binding.vipGroups.removeAllViews();

        for (int i = 0; i < groups.length(); i++) {
            JSONObject obj = groups.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            String name = obj.optString("group_name");
            String code = obj.optString("group_code");
            // optString returns an empty string for a missing key, so a blank name falls back to
            // the group code.
            if (name == null || name.trim().isEmpty()) {
                name = code;
            }

            FlexboxLayout item = new FlexboxLayout(this);
            item.setFlexDirection(FlexDirection.COLUMN);
            item.setJustifyContent(JustifyContent.CENTER);
            item.setAlignItems(AlignItems.CENTER);
            FlexboxLayout.LayoutParams itemLp = new FlexboxLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemLp.setFlexGrow(1f);
            item.setLayoutParams(itemLp);

            TextView tv1 = new TextView(this);
            tv1.setText(name);
            tv1.setTextColor(ContextCompat.getColor(this, R.color.manqu_text_hint));
            tv1.setTextSize(12);
            item.addView(tv1);

            TextView tv2 = new TextView(this);
            tv2.setText(statusTextForCode(code));
            tv2.setTextColor(ContextCompat.getColor(this, R.color.manqu_text_hint));
            tv2.setTextSize(13);
            tv2.setPadding(0, dp(4), 0, 0);
            // The "vip_group_status:" tag prefix plus the code lets updateVipGroupsStatus find and
            // refresh this label without rebuilding the row.
            tv2.setTag("vip_group_status:" + code);
            item.addView(tv2);

            binding.vipGroups.addView(item);
            // Adds a 1 by 32 dp divider between items but not after the last index.
            if (i != groups.length() - 1) {
                View divider = new View(this);
                FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(dp(1), dp(32));
                divider.setLayoutParams(lp);
                divider.setBackgroundColor(ContextCompat.getColor(this, R.color.manqu_divider));
                binding.vipGroups.addView(divider);
            }
        }
        vipGroupsRendered = true;
    }

    /**
     * Walks only FlexboxLayout children, which skips the dividers. It rewrites each TextView whose
     * tag has the status prefix, using the code after that prefix.
     */
    private void updateVipGroupsStatus() {
        if (binding.vipGroups == null) {
            return;
        }
        for (int i = 0; i < binding.vipGroups.getChildCount(); i++) {
            View v = binding.vipGroups.getChildAt(i);
            if (!(v instanceof FlexboxLayout)) {
                continue;
            }
            FlexboxLayout item = (FlexboxLayout) v;
            for (int j = 0; j < item.getChildCount(); j++) {
                View child = item.getChildAt(j);
                if (!(child instanceof TextView)) {
                    continue;
                }
                Object tag = child.getTag();
                if (!(tag instanceof String)) {
                    continue;
                }
                String t = (String) tag;
                if (!t.startsWith("vip_group_status:")) {
                    continue;
                }
                String code = t.substring("vip_group_status:".length());
                ((TextView) child).setText(statusTextForCode(code));
            }
        }
    }

    /**
     * An empty code, an unknown code or any state other than "active" all read as not opened.
     */
    private String statusTextForCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return getString(R.string.vip_not_opened);
        }
        VipOpenStatus status = vipStatusMap.get(code);
        if (status == null) {
            return getString(R.string.vip_not_opened);
        }
        if ("active".equals(status.state)) {
            return getString(R.string.vip_opened);
        }
        return getString(R.string.vip_not_opened);
    }

    private int dp(int v) {
        // Rounds to the nearest pixel. For example, density 2.75 × 118 = 324.5, plus 0.5 gives
        // 325.
        return (int) (getResources().getDisplayMetrics().density * v + 0.5f);
    }

    private void fetchProfileFromApi() {
        AppPreferences prefs = new AppPreferences(this);
        // Skipped when logged out. UserProfileHelper.applyMe writes into prefs on the background
        // thread, then the header is redrawn from prefs on the UI thread.
        if (TextUtils.isEmpty(prefs.getToken())) {
            return;
        }
        io.execute(() -> {
            try {
                JSONObject res = ApiClient.get("user/me");
                if (res.optInt("code", -1) != 0) {
                    return;
                }
                UserProfileHelper.applyMe(res.optJSONObject("data"), prefs);
                runOnUiThread(this::applyUserHeaderFromPrefs);
            } catch (Exception ignored) {
            }
        });
    }

    private void selectPackage(int idx) {
        // The index is stored before the empty check, so a call with no cards still records it for
        // the next render.
        selectedPkg = idx;
        if (renderPriceItems.isEmpty() || renderPriceCards.isEmpty()) {
            return;
        }
        int secondary = ContextCompat.getColor(this, R.color.manqu_text_secondary);
        int red = ContextCompat.getColor(this, R.color.manqu_vip_red);
        // Restyles every card. The chosen one gets the selected background, and its "price" text
        // turns red at 20sp while the others are 18sp in the secondary color. The price text is
        // searched for only when the card's first child is the content LinearLayout.
        for (int i = 0; i < renderPriceCards.size(); i++) {
            FrameLayout card = renderPriceCards.get(i);
            boolean selected = i == idx;
            card.setBackgroundResource(selected ? R.drawable.bg_vip_pkg_selected : R.drawable.bg_vip_pkg_normal);
            View child = card.getChildCount() > 0 ? card.getChildAt(0) : null;
            if (child instanceof LinearLayout) {
                LinearLayout contentLayout = (LinearLayout) child;
                for (int j = 0; j < contentLayout.getChildCount(); j++) {
                    View row = contentLayout.getChildAt(j);
                    if (!(row instanceof TextView)) {
                        continue;
                    }
                    Object tag = row.getTag();
                    if (!"price".equals(tag)) {
                        continue;
                    }
                    TextView priceTv = (TextView) row;
                    priceTv.setTextColor(selected ? red : secondary);
                    priceTv.setTextSize(selected ? 20f : 18f);
                }
            }
        }
        VipGroupInfo item = renderPriceItems.get(idx);
        // A positive id gives a key like "group:12". Otherwise the key is the group code, or the
        // period when the code is empty.
        if (item.id > 0) {
            selectedPackageKey = "group:" + item.id;
        } else {
            selectedPackageKey = !TextUtils.isEmpty(item.groupCode) ? item.groupCode : item.period;
        }
        // For example, price "19.90" gives main "19" and dec ".90". An empty price gives "0" and
        // ".00".
        selectedAmountMain = splitAmountMain(item.price);
        selectedAmountDec = splitAmountDec(item.price);
    }

    private void setupHorizontalScrollTouch(View sv) {
        if (sv == null) return;
        // On down or move, the parent is asked not to intercept, so a vertical scroller does not
        // take the horizontal drag. Up or cancel releases it. Returning false lets the scroll view
        // still handle the event.
        sv.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        });
    }

    private void renderPriceGroup(List<VipGroupInfo> list, TextView title, View scroll, FlexboxLayout row, boolean forceShow, boolean expandedByDefault) {
        // The row is emptied even when the section ends up hidden, so stale cards never stay
        // behind.
        row.removeAllViews();
        if (list.isEmpty()) {
            title.setVisibility(View.GONE);
            scroll.setVisibility(View.GONE);
            return;
        }
        title.setVisibility(View.VISIBLE);
        // A non-empty section shows its title. Its cards are visible when the section is forced
        // (three-in-one) or currently expanded.
        scroll.setVisibility((forceShow || expandedByDefault) ? View.VISIBLE : View.GONE);

        // Sizes the row for n cards and n−1 gaps. For example, 3 cards at density 2 give 3×236 +
        // 2×20 = 748 px.
        int totalWidthPx = list.size() * dp(PRICE_CARD_WIDTH_DP) + Math.max(0, list.size() - 1) * dp(PRICE_CARD_GAP_DP);
        ViewGroup.LayoutParams lp = row.getLayoutParams();
        if (lp != null) {
            lp.width = totalWidthPx;
            row.setLayoutParams(lp);
        }

        for (int i = 0; i < list.size(); i++) {
            VipGroupInfo item = list.get(i);
            // renderPriceItems.size() is read before the add, so the card's captured index equals
            // the position its item is about to take.
            FrameLayout card = buildPriceCard(item, renderPriceItems.size(), item.cheap);
            row.addView(card);
            renderPriceItems.add(item);
            renderPriceCards.add(card);
        }
    }

    /**
     * Rebinding on every render replaces the previous listener. The arrow shows the current expand
     * field, and a toggle flips that field, which the next renderPriceGroup call also reads.
     */
    private void bindSectionToggle(TextView title, View scroll, int section) {
        if (title == null || scroll == null) return;
        if (title.getVisibility() != View.VISIBLE) return;
        if (section == 2) {
            title.setText((expandTwoInOne ? "▼ " : "▶ ") + "二合一会员");
            title.setOnClickListener(v -> {
                expandTwoInOne = !expandTwoInOne;
                scroll.setVisibility(expandTwoInOne ? View.VISIBLE : View.GONE);
                title.setText((expandTwoInOne ? "▼ " : "▶ ") + "二合一会员");
            });
        } else if (section == 1) {
            title.setText((expandOneInOne ? "▼ " : "▶ ") + "单个会员");
            title.setOnClickListener(v -> {
                expandOneInOne = !expandOneInOne;
                scroll.setVisibility(expandOneInOne ? View.VISIBLE : View.GONE);
                title.setText((expandOneInOne ? "▼ " : "▶ ") + "单个会员");
            });
        }
    }

    private FrameLayout buildPriceCard(VipGroupInfo item, int idx, boolean cheap) {
        FrameLayout card = new FrameLayout(this);
        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(dp(PRICE_CARD_WIDTH_DP), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Zero shrink keeps every card at its fixed width, so a wide row scrolls instead of
        // squeezing the cards.
        lp.setFlexShrink(0f);
        lp.setMarginEnd(dp(PRICE_CARD_GAP_DP));
        card.setLayoutParams(lp);
        card.setMinimumHeight(dp(132));
        card.setPadding(dp(10), dp(10), dp(10), dp(10));

        TypedValue outValue = new TypedValue();
        // Uses the theme's selectable background as a foreground, so the card shows touch feedback
        // on top of its own background.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        card.setForeground(ContextCompat.getDrawable(this, outValue.resourceId));
        card.setOnClickListener(v -> selectPackage(idx));

        // A limited badge is pinned top-left for discounted packages. It is added before the
        // content, which then becomes the card's second child.
        if (cheap) {
            TextView tag = new TextView(this);
            FrameLayout.LayoutParams tagLp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.START | Gravity.TOP);
            tag.setLayoutParams(tagLp);
            tag.setBackgroundColor(ContextCompat.getColor(this, R.color.manqu_vip_red));
            tag.setPadding(dp(4), dp(2), dp(4), dp(2));
            tag.setText(getString(R.string.vip_badge_limited));
            tag.setTextColor(ContextCompat.getColor(this, R.color.manqu_bg_white));
            tag.setTextSize(10);
            card.addView(tag);
        }

        LinearLayout content = new LinearLayout(this);
        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        content.setLayoutParams(contentLp);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // The top padding leaves room above the name line for the badge.
        content.setPadding(0, dp(18), 0, 0);

        TextView line1 = new TextView(this);
        // Shows the group name, or a period label built by formatPeriod when the name is empty.
        line1.setText(!TextUtils.isEmpty(item.groupName) ? item.groupName : formatPeriod(item.period, item.periodCnt));
        line1.setTextColor(ContextCompat.getColor(this, R.color.manqu_text_primary));
        line1.setTextSize(11);
        line1.setGravity(Gravity.CENTER);
        line1.setLineSpacing(dp(2), 1f);
        line1.setTypeface(Typeface.DEFAULT_BOLD);
        content.addView(line1);

        TextView line2 = new TextView(this);
        // selectPackage finds this view by its "price" tag to recolor and resize it.
        line2.setTag("price");
        line2.setText(formatPrice(item.price));
        line2.setTextSize(18);
        line2.setTypeface(Typeface.DEFAULT_BOLD);
        line2.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams line2Lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        line2Lp.topMargin = dp(8);
        line2.setLayoutParams(line2Lp);
        content.addView(line2);

        TextView line3 = new TextView(this);
        line3.setText(formatOldPrice(item.oldPrice));
        line3.setTextColor(ContextCompat.getColor(this, R.color.manqu_text_hint));
        line3.setTextSize(11);
        LinearLayout.LayoutParams line3Lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        line3Lp.topMargin = dp(4);
        line3.setLayoutParams(line3Lp);
        content.addView(line3);

        card.addView(content);
        return card;
    }

    /** 按分隔符统计 group_code 中包含的会员类型数，至少为 1。 */
    private int comboSize(String code) {
        // Empty code counts as a single membership.
        if (TextUtils.isEmpty(code)) {
            return 1;
        }
        // Splits on ASCII or full-width commas, slashes and whitespace. For example, "comic, book"
        // gives two parts and a count of 2. Empty parts, such as one from a leading separator, are
        // not counted.
        String[] parts = code.split("[,，/\\s]+");
        int c = 0;
        for (String p : parts) {
            if (p == null) continue;
            if (!p.trim().isEmpty()) c++;
        }
        return Math.max(c, 1);
    }

    private void openPayOrder() {
        // A tap before prices are ready, or with no key or amount selected, shows a wait message
        // and disables confirm again.
        if (!vipPricesRendered || TextUtils.isEmpty(selectedPackageKey) || TextUtils.isEmpty(selectedAmountMain)) {
            Toast.makeText(this, "会员套餐加载中，请稍后重试", Toast.LENGTH_SHORT).show();
            updateVipConfirmEnabled(false);
            return;
        }
        Intent i = new Intent(this, PayOrderActivity.class);
        i.putExtra("amount_main", selectedAmountMain);
        i.putExtra("amount_dec", selectedAmountDec);
        i.putExtra("package_key", selectedPackageKey);
        // The amount parts, package key and return info travel as extras. The pay screen gets
        // sourceTab, with null turned into an empty string.
        i.putExtra("extra_pay_return_source_tab", sourceTab != null ? sourceTab : "");
        i.putExtra(EXTRA_PAY_RETURN_DEST, payReturnDest);
        // For the chapter-directory return, the work details this screen received are copied over.
        // A missing work id becomes -1.
        if (PAY_RETURN_CHAPTER_DIRECTORY.equals(payReturnDest)) {
            Intent pending = getIntent();
            i.putExtra("extra_work_id", pending.getLongExtra("extra_work_id", -1L));
            i.putExtra("extra_work_type", pending.getStringExtra("extra_work_type"));
            i.putExtra("extra_manga_comic_id", pending.getStringExtra("extra_manga_comic_id"));
            i.putExtra("extra_title", pending.getStringExtra("extra_title"));
            i.putExtra("extra_subtitle", pending.getStringExtra("extra_subtitle"));
            i.putExtra("extra_cover_url", pending.getStringExtra("extra_cover_url"));
        }
        // The comic-detail return forwards a smaller set, using extra_comic_id rather than
        // extra_manga_comic_id.
        if (PAY_RETURN_COMIC_DETAIL.equals(payReturnDest)) {
            Intent pending = getIntent();
            i.putExtra("extra_work_id", pending.getLongExtra("extra_work_id", -1L));
            i.putExtra("extra_comic_id", pending.getStringExtra("extra_comic_id"));
            i.putExtra("extra_title", pending.getStringExtra("extra_title"));
            i.putExtra("extra_cover_url", pending.getStringExtra("extra_cover_url"));
        }
        startActivity(i);
    }

    private void updateVipConfirmEnabled(boolean enabled) {
        if (binding == null || binding.vipConfirm == null) {
            return;
        }
        binding.vipConfirm.setEnabled(enabled);
        binding.vipConfirm.setClickable(enabled);
        // Disabled state is shown by dimming to 45% opacity as well as blocking clicks.
        binding.vipConfirm.setAlpha(enabled ? 1f : 0.45f);
    }

    /**
     * Maps period codes to Chinese units. For example, ("month", 3) gives "3个月", ("halfyear", 1)
     * gives "半年卡", an unknown period gives "1会员", and a count of 0 or less is treated as 1.
     */
    private String formatPeriod(String period, int periodCnt) {
        String unit;
        if ("day".equals(period)) {
            unit = "天";
        } else if ("week".equals(period)) {
            unit = "周";
        } else if ("month".equals(period)) {
            unit = "个月";
        } else if ("quarter".equals(period)) {
            unit = "季度";
        } else if ("halfyear".equals(period)) {
            unit = "半年";
        } else if ("year".equals(period)) {
            unit = "年";
        } else {
            unit = "会员";
        }
        int count = periodCnt > 0 ? periodCnt : 1;
        if ("halfyear".equals(period) && count == 1) {
            return "半年卡";
        }
        return count + unit;
    }

    private String formatPrice(String price) {
        // An empty price shows a dash in place of the amount. formatOldPrice does the same with
        // its own label.
        if (TextUtils.isEmpty(price)) {
            return "¥ -";
        }
        return "¥ " + price;
    }

    private String formatOldPrice(String oldPrice) {
        if (TextUtils.isEmpty(oldPrice)) {
            return "原价:-";
        }
        return "原价:" + oldPrice;
    }

    private String splitAmountMain(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return "0";
        }
        // Returns the part before the first dot. A string with no dot, or one starting with a dot
        // such as ".5", is returned whole.
        int dot = amount.indexOf('.');
        if (dot > 0) {
            return amount.substring(0, dot);
        }
        return amount;
    }

    private String splitAmountDec(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return ".00";
        }
        int dot = amount.indexOf('.');
        // Returns from the first dot on, dot included. For example, "8.5" gives ".5", and "99"
        // gives ".00".
        if (dot >= 0) {
            return amount.substring(dot);
        }
        return ".00";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts the running request and drops queued ones. binding is then
        // nulled, so UI callbacks that check it stop drawing.
        io.shutdownNow();
        binding = null;
    }
}
