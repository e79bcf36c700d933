/*
 * Builds and shows the unlock dialog for locked short-drama playback, reusing the chapter-unlock
 * layout and choosing the bubble and ad-button text by whether the drama has one episode. The VIP
 * button closes the dialog and opens the VIP page through SessionHelper, attaching an optional
 * return target and work details. The ad button sends a logged-out user to VIP. If the ad SDK has
 * not started, it shows a toast and keeps the dialog open; otherwise it closes the dialog and
 * calls onWatchAdChosen. The dialog starts no ad itself; that is left to the listener.
 */
package com.minolia.mqd.ui.main.vod;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.minolia.mqd.R;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.net.SessionHelper;
import com.minolia.mqd.ui.vip.VipActivity;
import com.minolia.mqd.ui.widget.ChapterUnlockDialogWindow;
import com.minolia.mqd.util.Toast;

/**
 * 播放/选集未解锁时的短剧解锁弹窗：复用章节解锁布局（{@code dialog_chapter_unlock_options}），
 * 单集剧与多集剧使用不同文案；左侧去开通 VIP，右侧看广告解锁。
 */
public final class ShortDramaUnlockDialog {

    /** 跳转 VIP 页时附带的作品信息 */
    public static final class VipIntentExtras {
        /**
         * A workId of 0 or less means none of these extras are added to the VIP intent.
         */
        public final long workId;
        @Nullable
        public final String workType;
        @Nullable
        public final String mangaComicId;
        @Nullable
        public final String title;
        @Nullable
        public final String subtitle;
        @Nullable
        public final String coverUrl;

        public VipIntentExtras(long workId,
                               @Nullable String workType,
                               @Nullable String mangaComicId,
                               @Nullable String title,
                               @Nullable String subtitle,
                               @Nullable String coverUrl) {
            this.workId = workId;
            this.workType = workType;
            this.mangaComicId = mangaComicId;
            this.title = title;
            this.subtitle = subtitle;
            this.coverUrl = coverUrl;
        }
    }

    private ShortDramaUnlockDialog() {
    }

    public interface Listener {
        void onWatchAdChosen();

        void onDismissed();
    }

    public static void show(
            @NonNull Activity activity,
            int episodeCount,
            @Nullable String payReturnDest,
            @Nullable Listener listener) {
        // Same as the full overload but with no work details for the VIP page.
        show(activity, episodeCount, payReturnDest, null, listener);
    }

    public static void show(
            @NonNull Activity activity,
            int episodeCount,
            @Nullable String payReturnDest,
            @Nullable VipIntentExtras vipExtras,
            @Nullable Listener listener) {
        // Login state is read once, when the dialog opens; a login made while it is open is not
        // seen by the ad button.
        boolean loggedIn = !TextUtils.isEmpty(new AppPreferences(activity).getToken());
        boolean single = ShortDramaEpisodeAccess.isSingleEpisodeSeries(episodeCount);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View content = inflater.inflate(R.layout.dialog_chapter_unlock_options, null, false);
        ChapterUnlockDialogWindow.bindHeaderHeroByGender(activity, content);
        ChapterUnlockDialogWindow.allowDecorAboveCardBody(content);

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.Theme_Manqu_Dialog_Alert)
                .setView(content)
                .create();
        ChapterUnlockDialogWindow.applyLightDimBehind(dialog);
        dialog.setCanceledOnTouchOutside(true);
        // This fires on every dismissal, including those the buttons cause, so onDismissed alone
        // does not mean the user declined.
        dialog.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onDismissed();
            }
        });

        TextView bubble = content.findViewById(R.id.unlock_dialog_bubble_text);
        TextView btnVip = content.findViewById(R.id.unlock_dialog_btn_vip);
        View btnAdWrap = content.findViewById(R.id.unlock_dialog_btn_ad);
        TextView adPrefix = content.findViewById(R.id.unlock_dialog_btn_ad_prefix);
        TextView adSuffix = content.findViewById(R.id.unlock_dialog_btn_ad_suffix);

        bubble.setText(single
                ? R.string.short_drama_unlock_bubble_single
                : R.string.short_drama_unlock_bubble_multi);

        btnVip.setText(R.string.chapter_unlock_go_vip_btn);
        btnVip.setOnClickListener(v -> {
            dialog.dismiss();
            // A host that is not an AppCompatActivity only gets the dialog closed, because
            // SessionHelper.runWithSession needs an AppCompatActivity.
            if (!(activity instanceof AppCompatActivity)) {
                return;
            }
            SessionHelper.runWithSession((AppCompatActivity) activity, () -> {
                Intent intent = VipActivity.intent(activity, "short");
                if (payReturnDest != null) {
                    intent.putExtra("extra_pay_return_dest", payReturnDest);
                }
                // workType is added only when non-empty, but the other strings are added whenever
                // they are non-null, so an empty title is still sent.
                if (vipExtras != null && vipExtras.workId > 0) {
                    intent.putExtra("extra_work_id", vipExtras.workId);
                    if (!TextUtils.isEmpty(vipExtras.workType)) {
                        intent.putExtra("extra_work_type", vipExtras.workType);
                    }
                    if (vipExtras.mangaComicId != null) {
                        intent.putExtra("extra_manga_comic_id", vipExtras.mangaComicId);
                    }
                    if (vipExtras.title != null) {
                        intent.putExtra("extra_title", vipExtras.title);
                    }
                    if (vipExtras.subtitle != null) {
                        intent.putExtra("extra_subtitle", vipExtras.subtitle);
                    }
                    if (vipExtras.coverUrl != null) {
                        intent.putExtra("extra_cover_url", vipExtras.coverUrl);
                    }
                }
                activity.startActivity(intent);
            });
        });

        // The shared layout's ad button is forced visible here.
        btnAdWrap.setVisibility(View.VISIBLE);
        if (single) {
            adPrefix.setText(R.string.short_drama_unlock_watch_ad_prefix_single);
            adSuffix.setText(R.string.short_drama_unlock_watch_ad_suffix_single);
        } else {
            adPrefix.setText(R.string.short_drama_unlock_watch_ad_prefix_multi);
            adSuffix.setText(R.string.short_drama_unlock_watch_ad_suffix_multi);
        }

        btnAdWrap.setOnClickListener(v -> {
            // A logged-out user is sent to the VIP page instead of an ad, and only from an
            // AppCompatActivity host; otherwise the dialog just closes.
            if (!loggedIn) {
                dialog.dismiss();
                if (activity instanceof AppCompatActivity) {
                    SessionHelper.openVip(activity, "short");
                }
                return;
            }
            // The dialog stays open after the toast so the user can still choose VIP.
            if (!GroMoreAds.isSdkStarted()) {
                Toast.makeText(activity, R.string.chapter_reward_sdk_not_ready, Toast.LENGTH_SHORT).show();
                return;
            }
            dialog.dismiss();
            if (listener != null) {
                listener.onWatchAdChosen();
            }
        });

        dialog.show();
    }
}
