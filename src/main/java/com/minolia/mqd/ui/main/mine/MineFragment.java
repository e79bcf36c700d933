/*
 * Builds the account screen: it fills the header, VIP banner and avatar from stored preferences,
 * refreshes that stored profile from the server on a background thread, and wires each row to open
 * its screen. Taps on the profile header, service, orders, collection and history first go through
 * showFullScreenInterstitialThen, which shows a full-screen video ad when the ad SDK has started
 * and navigates once the ad closes or fails. Each view creation and each resume redraws from
 * preferences, queues a profile fetch and tries one feed ad load. The fetch writes preferences and
 * vipExpireText, then posts a redraw to the UI thread.
 */
package com.minolia.mqd.ui.main.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.minolia.mqd.R;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.databinding.FragmentMineBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.net.SessionHelper;
import com.minolia.mqd.net.UserProfileHelper;
import com.minolia.mqd.net.VipGroupStatusHelper;
import com.minolia.mqd.ui.about.AboutActivity;
import com.minolia.mqd.ui.auth.LoginPromptUi;
import com.minolia.mqd.ui.common.CustomerServiceActivity;
import com.minolia.mqd.ui.history.HistoryActivity;
import com.minolia.mqd.ui.order.OrdersActivity;
import com.minolia.mqd.ui.settings.SettingsActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class MineFragment extends Fragment {

    /**
     * Non-null only between onCreateView and onDestroyView; the async callbacks below test it for
     * null before touching views.
     */
    private FragmentMineBinding binding;
    /**
     * A single thread runs the fetches one at a time in submission order, so the requests from
     * onViewCreated and the following onResume never overlap.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    /** Latest {@code user/me} vip_expire_text, replaced by the text built from group status when available. */
    private String vipExpireText = "";
    /** 信息流广告只加载并绑定一次；避免重复 onResume 叠出多张卡 */
    private boolean mineFeedAdLoaded;
    /**
     * True while a feed ad request is in flight, so a resume before the callback arrives does not
     * start a second load; each callback clears it.
     */
    private boolean mineFeedAdLoading;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        binding = FragmentMineBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One listener is shared by the four header views; openEditProfile needs an
        // AppCompatActivity, so any other host ignores the tap.
        View.OnClickListener openEditProfile = v -> {
            if (!(requireActivity() instanceof AppCompatActivity)) {
                return;
            }
            showFullScreenInterstitialThen(() ->
                    SessionHelper.openEditProfile((AppCompatActivity) requireActivity()));
        };
        binding.mineLoginTitle.setOnClickListener(openEditProfile);
        binding.mineAvatar.setOnClickListener(openEditProfile);
        binding.mineHeaderChevron.setOnClickListener(openEditProfile);
        binding.mineSubtitle.setOnClickListener(openEditProfile);

        binding.mineVipBanner.setOnClickListener(v -> openVipOrLogin());
        binding.mineVipBannerBtn.setOnClickListener(v -> openVipOrLogin());

        binding.mineQuickService.setOnClickListener(v -> {
            // The Intent is built before the ad, so the continuation only has to start it.
            Intent in = new Intent(requireContext(), CustomerServiceActivity.class);
            showFullScreenInterstitialThen(() -> startActivity(in));
        });
        binding.mineQuickOrder.setOnClickListener(v -> {
            Intent in = new Intent(requireContext(), OrdersActivity.class);
            showFullScreenInterstitialThen(() -> startActivity(in));
        });

        // Whether the collection opens is left to LoginPromptUi, after the ad has finished.
        binding.mineRowCollection.setOnClickListener(v ->
                showFullScreenInterstitialThen(() ->
                        LoginPromptUi.openCollectionOrPrompt(requireContext())));
        binding.mineRowHistory.setOnClickListener(v -> {
            Intent in = new Intent(requireContext(), HistoryActivity.class);
            showFullScreenInterstitialThen(() -> startActivity(in));
        });
        // About and Settings open directly, with no ad in front.
        binding.mineRowAbout.setOnClickListener(v ->
                startActivity(new Intent(requireContext(), AboutActivity.class)));
        binding.mineRowSettings.setOnClickListener(v ->
                startActivity(new Intent(requireContext(), SettingsActivity.class)));

        applyServiceCardOverlap();
        // The cached profile is drawn at once, and the network result redraws it later; onResume
        // repeats these three calls, and the loading flag keeps that repeat from loading a second
        // feed ad.
        refreshUserUi();
        fetchProfileFromApi();
        tryShowMineFeedAd();
    }

    /**
     * 先播全屏视频广告，关闭或失败后再执行后续操作；SDK 未启动时直接执行。
     */
    private void showFullScreenInterstitialThen(@NonNull Runnable continuation) {
        FragmentActivity act = getActivity();
        // If the fragment is detached or its activity is finishing, the continuation is dropped,
        // not run.
        if (act == null || !isAdded() || act.isFinishing()) {
            return;
        }
        // Without a started SDK there is no ad to wait for, so navigation happens immediately.
        if (!GroMoreAds.isSdkStarted()) {
            continuation.run();
            return;
        }
        // Guards the continuation so it runs at most once, even if more than one of the fail and
        // close callbacks fire for the same ad.
        final AtomicBoolean resumed = new AtomicBoolean(false);
        final Runnable resume =
                () -> {
                    // Checks again because the ad can close after the user has left this fragment.
                    if (!resumed.compareAndSet(false, true) || !isAdded()) {
                        return;
                    }
                    FragmentActivity a = getActivity();
                    if (a == null || a.isFinishing()) {
                        return;
                    }
                    continuation.run();
                };
        GroMoreAds.loadFullScreenVideo(
                act,
                false,
                new GroMoreAds.SimpleAdCallback() {
                    @Override
                    public void onLoadFail(int code, String message) {
                        // Every outcome is posted to the UI thread, because the continuation
                        // starts activities and touches fragment state.
                        act.runOnUiThread(resume);
                    }

                    @Override
                    public void onRenderFail(String message) {
                        act.runOnUiThread(resume);
                    }

                    @Override
                    public void onClosed() {
                        act.runOnUiThread(resume);
                    }

                    // Navigation waits for close or failure, so shown and click need no action.
                    @Override
                    public void onShown() {}

                    @Override
                    public void onClick() {}
                });
    }

    private void applyServiceCardOverlap() {
        // Both values come back in pixels; with gap 48 and overlap 72 the margin is round(-24) =
        // -24, a negative margin that pulls the card up over the header.
        float gap = getResources().getDimension(R.dimen.mine_section_gap);
        float overlap = getResources().getDimension(R.dimen.mine_header_overlap_service_card);
        /* 服务卡片上移 overlap，压在 header 底边上。 */
        View card = binding.mineServiceCard;
        ViewGroup.LayoutParams lpIn = card.getLayoutParams();
        // If the parent's layout params carry no margins, the card keeps its default position.
        if (!(lpIn instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) lpIn;
        lp.topMargin = Math.round(gap - overlap);
        card.setLayoutParams(lp);
    }

    private void fetchProfileFromApi() {
        AppPreferences p = new AppPreferences(requireContext());
        // Guests have no token, so no request is made and the screen keeps its guest state.
        if (TextUtils.isEmpty(p.getToken())) {
            return;
        }
        io.execute(() -> {
            try {
                JSONObject j = ApiClient.get("user/me");
                // A missing code reads as -1; any non-zero code aborts, leaving preferences and
                // the screen unchanged.
                if (j.optInt("code", -1) != 0) {
                    return;
                }
                JSONObject d = j.optJSONObject("data");
                UserProfileHelper.applyMe(d, p);
                // Reset from this response, or to empty when data is absent, so text from an
                // earlier fetch does not survive.
                vipExpireText = d != null ? d.optString("vip_expire_text", "") : "";
                // Group status has its own try, so a failure there still lets the redraw below
                // show the user/me results.
                try {
                    JSONObject g = ApiClient.get("vip/group_status");
                    if (g.optInt("code", -1) == 0) {
                        JSONObject gd = g.optJSONObject("data");
                        /* 状态表位于 {@code data.map}，不是 data 本身。 */
                        JSONObject map = gd != null ? gd.optJSONObject("map") : null;
                        VipGroupStatusHelper.applyGroupStatusMap(map, p);
                        String expireFromGroup = buildVipExpireTextFromStatusMap(map);
                        // The built text replaces the server text only when at least one
                        // membership is active with an expiry.
                        if (!TextUtils.isEmpty(expireFromGroup)) {
                            vipExpireText = expireFromGroup;
                        }
                    }
                } catch (Exception ignored) {
                }
                // isAdded is checked before requireActivity, which throws when detached; binding
                // is checked inside because the view can be destroyed before the posted task runs.
                if (isAdded()) {
                    requireActivity().runOnUiThread(() -> {
                        if (binding != null) {
                            refreshUserUi();
                        }
                    });
                }
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Keys and labels pair by index. With comic active and expired_at E, book missing and vod in
     * any other state, the result is the comic label, 到期：, then E; two active entries are joined
     * by a newline.
     */
    private String buildVipExpireTextFromStatusMap(JSONObject map) {
        if (map == null) {
            return "";
        }
        String[] keys = {"comic", "book", "vod"};
        String[] labels = {"漫画会员", "小说会员", "短剧会员"};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            JSONObject vm = map.optJSONObject(keys[i]);
            if (vm == null || !"active".equals(vm.optString("state", ""))) {
                continue;
            }
            String expiredAt = vm.optString("expired_at", "");
            if (TextUtils.isEmpty(expiredAt)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(labels[i]).append("到期：").append(expiredAt);
        }
        return sb.toString();
    }

    /**
     * Reads everything from preferences and writes views, so it needs the UI thread and a live
     * binding.
     */
    private void refreshUserUi() {
        AppPreferences p = new AppPreferences(requireContext());
        boolean logged = !TextUtils.isEmpty(p.getToken());
        String nickname = p.getNickname();
        String avatar = p.getAvatarUrl();
        String phone = p.getPhone();
        String deviceDisplayId = p.getDeviceDisplayId();

        boolean phoneNotBound = logged && TextUtils.isEmpty(phone);

        // A logged-in account with no phone and a device id shows that id as the title even when a
        // nickname is stored.
        if (logged && phoneNotBound && !TextUtils.isEmpty(deviceDisplayId)) {
            binding.mineLoginTitle.setText(deviceDisplayId);
            binding.mineSubtitle.setText(R.string.mine_logged_in);
        } else if (logged && nickname != null && !nickname.isEmpty()) {
            binding.mineLoginTitle.setText(nickname);
            binding.mineSubtitle.setText(R.string.edit_profile);
        } else if (logged) {
            binding.mineLoginTitle.setText(R.string.mine_logged_in);
            binding.mineSubtitle.setText(
                    TextUtils.isEmpty(deviceDisplayId) ? getString(R.string.edit_profile) : deviceDisplayId);
        } else {
            // Guest state.
            binding.mineLoginTitle.setText(R.string.action_login);
            binding.mineSubtitle.setText(R.string.mine_login_hint);
        }

        // The guest badge is hidden in every state.
        binding.mineGuestBadge.setVisibility(View.GONE);
        boolean isVip = p.isVip();
        binding.mineNicknameVipBadge.setVisibility(logged && isVip ? View.VISIBLE : View.GONE);
        if (logged && isVip) {
            binding.mineVipBannerTitle.setText(R.string.mine_vip_banner_title_member);
            binding.mineVipBannerSub.setText(R.string.mine_vip_banner_sub_member);
            binding.mineVipBannerBtn.setText(R.string.mine_vip_banner_btn_renew);
            long expiresAt = p.getVipExpiresAtSeconds();
            // Expiry source order: server or group text first, then stored seconds when positive,
            // else the line is hidden.
            if (!TextUtils.isEmpty(vipExpireText)) {
                binding.mineVipExpire.setVisibility(View.VISIBLE);
                binding.mineVipExpire.setText(vipExpireText);
            } else if (expiresAt > 0) {
                binding.mineVipExpire.setVisibility(View.VISIBLE);
                binding.mineVipExpire.setText(
                        getString(R.string.mine_vip_expire, formatVipExpireLabel(expiresAt)));
            } else {
                binding.mineVipExpire.setVisibility(View.GONE);
            }
        } else {
            binding.mineVipBannerTitle.setText(R.string.mine_vip_banner_title);
            binding.mineVipBannerSub.setText(R.string.mine_vip_banner_sub);
            binding.mineVipBannerBtn.setText(R.string.mine_vip_banner_btn);
            binding.mineVipExpire.setVisibility(View.GONE);
        }

        if (avatar != null && !avatar.isEmpty()) {
            // The default image shows as a placeholder while the remote avatar loads.
            Glide.with(this)
                    .load(avatar)
                    .placeholder(R.drawable.img_mine_avatar_default)
                    .circleCrop()
                    .into(binding.mineAvatar);
        } else {
            // The default is also loaded through Glide, so it gets the same circle crop and
            // replaces any earlier request on this view.
            Glide.with(this)
                    .load(R.drawable.img_mine_avatar_default)
                    .circleCrop()
                    .into(binding.mineAvatar);
        }
    }

    private void openVipOrLogin() {
        /* 直接跳转 VIP 页，不播广告。 */
        SessionHelper.openVip(requireContext(), "mine");
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserUi();
        fetchProfileFromApi();
        tryShowMineFeedAd();
    }

    /**
     * 加载一次信息流广告，渲染成功后放入页面卡片容器。
     */
    private void tryShowMineFeedAd() {
        // The callbacks below change views, so nothing is loaded without a live view.
        if (binding == null || !isAdded()) {
            return;
        }
        if (mineFeedAdLoaded || mineFeedAdLoading) {
            return;
        }
        // The flags stay untouched here, so a later resume tries again once the SDK has started.
        if (!GroMoreAds.isSdkStarted()) {
            return;
        }
        mineFeedAdLoading = true;
        GroMoreAds.loadFeedAd(
                requireActivity(),
                new GroMoreAds.FeedBinderCallback() {
                    @Override
                    public void onError(int code, String selfRenderMessage) {
                        // Clearing the flag without setting loaded lets the next resume retry.
                        mineFeedAdLoading = false;
                    }

                    @Override
                    public void onFeedRenderSuccess(TTFeedAd ad, View adView) {
                        mineFeedAdLoading = false;
                        // If the view is gone the ad is dropped and loaded stays false, so a new
                        // view can load one.
                        if (binding == null || !isAdded()) {
                            return;
                        }
                        mineFeedAdLoaded = true;
                        // The card radius is converted for this context before the ad view is
                        // wrapped in the page card.
                        int r =
                                GroMoreAds.contentGridCardRadiusPx(
                                        requireContext());
                        GroMoreAds.attachAdViewInPageCard(
                                binding.mineFeedAdContainer, adView, r);
                        binding.mineFeedAdContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFeedRenderFail(String selfRenderMessage) {
                        mineFeedAdLoading = false;
                    }
                });
    }

    /**
     * The seconds are multiplied by 1000 to give the milliseconds Date expects, then formatted in
     * the default time zone with a new formatter on each call.
     */
    private static String formatVipExpireLabel(long epochSeconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        return sdf.format(new Date(epochSeconds * 1000L));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated view has an empty container, so the feed ad may be attached again.
        mineFeedAdLoaded = false;
        // Nulling the binding tells pending fetch and ad callbacks to skip their view updates.
        binding = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停止后台请求线程
        io.shutdownNow();
    }
}
