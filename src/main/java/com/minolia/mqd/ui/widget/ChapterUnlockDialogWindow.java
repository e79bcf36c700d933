/*
 * Static helpers that style the dialogs shared by the chapter unlock and paywall screens; callers
 * pass either the dialog or its inflated content root. The three helpers are independent. One
 * picks the header image from the stored gender preference. One turns off child clipping on a
 * MaterialCardView root so decorations can overhang the card. One registers a show listener that
 * dims the background and sizes the window. A Dialog holds a single OnShowListener, so setting
 * another listener after applyLightDimBehind replaces this one.
 */
package com.minolia.mqd.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;
import com.minolia.mqd.R;
import com.minolia.mqd.data.prefs.AppPreferences;

/**
 * 章节解锁/付费墙共用的 {@link android.app.Dialog} 窗口样式：
 * <ul>
 *   <li>头像切换（按同步到漫画 tab 的性别选择资源）；</li>
 *   <li>装饰元素允许溢出卡片轮廓（皇冠/头像悬浮）；</li>
 *   <li>背后整屏轻度遮罩（只压暗背景，不做半透明背板）。</li>
 * </ul>
 */
public final class ChapterUnlockDialogWindow {

    /** 遮罩透明度（越大背景越暗）。 */
    private static final float DIM_AMOUNT = 0.3f;

    /**
     * Private constructor; the class only offers static helpers.
     */
    private ChapterUnlockDialogWindow() {}

    /**
     * 按性别偏好切换解锁弹窗头像：性别值为 2 时用 {@code vip_gate_character_female}，
     * 其他用 {@code vip_gate_character_male}。找不到头像 {@link ImageView} 时跳过。
     */
    public static void bindHeaderHeroByGender(Context ctx, @NonNull View contentRoot) {
        ImageView hero = contentRoot.findViewById(R.id.unlock_dialog_header_hero);
        if (hero == null) {
            return;
        }
        // A new AppPreferences is built on every call; only the exact value 2 selects the female
        // image.
        int gender = new AppPreferences(ctx).getSyncedMeGenderForMangaTab();
        hero.setImageResource(gender == 2 ? R.drawable.vip_gate_character_female : R.drawable.vip_gate_character_male);
    }

    /**
     * 关闭 {@link MaterialCardView} 的子 View 裁剪，使头上的装饰物/头像可悬浮在
     * 卡片轮廓之上不被切断。布局不变，只放宽绘制区域，背景仍由 MaterialCardView 自身绘制。
     */
    public static void allowDecorAboveCardBody(@Nullable View contentRoot) {
        // instanceof is false for null, so a null root or a root that is not a card is left
        // untouched.
        if (contentRoot instanceof MaterialCardView) {
            MaterialCardView card = (MaterialCardView) contentRoot;
            // Both flags are needed: clipChildren lets children draw beyond their own bounds, and
            // clipToPadding lets them draw into the card's padding area.
            card.setClipChildren(false);
            card.setClipToPadding(false);
        }
    }

    /**
     * 遮罩极轻度变暗，不额外做半透明背板。
     *
     * <p>dim 需在弹窗显示时施加，这里给 dialog 安装 OnShowListener；
     * dialog 为空或窗口已不存在（{@code getWindow() == null}）时静默跳过。</p>
     */
    public static void applyLightDimBehind(@Nullable Dialog dialog) {
        if (dialog == null) {
            return;
        }
        dialog.setOnShowListener(d -> {
            if (!(d instanceof Dialog)) {
                return;
            }
            Window w = ((Dialog) d).getWindow();
            if (w == null) {
                return;
            }
            WindowManager.LayoutParams lp = w.getAttributes();
            // Editing the returned params alone has no effect; setAttributes pushes them back to
            // the window.
            lp.dimAmount = DIM_AMOUNT;
            w.setAttributes(lp);
            // Full width with wrapped height, so the card spans the screen horizontally and takes
            // only the height it needs.
            w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        });
    }
}
