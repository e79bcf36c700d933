/*
 * Gates favorite and collection features on a stored session: a SessionHelper check decides
 * whether to go ahead, and with no session a custom-layout dialog offers to open LoginActivity.
 * The boolean entry points tell the caller whether a prompt was shown, so true means the caller
 * should stop, while the Runnable entry points leave the decision to SessionHelper.runWithSession.
 * The Fragment overloads resolve the host activity and then do the same work.
 */
package com.minolia.mqd.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.minolia.mqd.R;
import com.minolia.mqd.net.SessionHelper;
import com.minolia.mqd.ui.collection.CollectionActivity;

/** 收藏等需登录场景：登录校验弹窗，确认后进入登录页 */
public final class LoginPromptUi {

    private LoginPromptUi() {}

    public static boolean needsLogin(Context context) {
        return !SessionHelper.hasSession(context);
    }

    /** 已登录：应用 Token 并返回 false；未登录：弹窗确认后进登录页，返回 true */
    public static boolean showFavoriteLoginDialog(AppCompatActivity activity) {
        // With a session present, the stored token is applied before returning false, so the
        // caller's follow-up work can use it.
        if (!needsLogin(activity)) {
            SessionHelper.applyTokenFromPrefs(activity);
            return false;
        }
        showLoginPromptDialog(activity, R.string.login_prompt_favorite_message);
        return true;
    }

    public static boolean showFavoriteLoginDialog(Fragment fragment) {
        // Returns false without prompting when the fragment is detached or its host is not an
        // AppCompatActivity, because the dialog needs that activity.
        if (!fragment.isAdded()) return false;
        if (!(fragment.requireActivity() instanceof AppCompatActivity)) return false;
        return showFavoriteLoginDialog((AppCompatActivity) fragment.requireActivity());
    }

    private static void showLoginPromptDialog(AppCompatActivity activity, int messageResId) {
        // Inflated without a parent because the dialog takes the view through setView.
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_login_prompt, null, false);
        TextView message = root.findViewById(R.id.dialog_login_prompt_message);
        message.setText(messageResId);

        androidx.appcompat.app.AlertDialog dialog =
                new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.Theme_Manqu_Dialog_Alert)
                        .setView(root)
                        .create();

        // Listeners are attached after create() so the lambdas can capture the dialog. Confirm
        // dismisses the dialog before starting LoginActivity.
        root.findViewById(R.id.dialog_login_prompt_cancel).setOnClickListener(v -> dialog.dismiss());
        root.findViewById(R.id.dialog_login_prompt_confirm).setOnClickListener(v -> {
            dialog.dismiss();
            activity.startActivity(new Intent(activity, LoginActivity.class));
        });

        dialog.show();
        // The window exists only after show(). Making its background transparent leaves only the
        // inflated layout's own background visible.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** 已登录则执行 action，未登录的处理交由 SessionHelper */
    public static void runFavoriteActionIfLoggedIn(AppCompatActivity activity, Runnable action) {
        SessionHelper.runWithSession(activity, action);
    }

    public static void runFavoriteActionIfLoggedIn(Fragment fragment, Runnable action) {
        SessionHelper.runWithSession(fragment, action);
    }

    /** 已登录打开收藏列表；Activity 场景下未登录的处理交由 SessionHelper */
    public static void openCollectionOrPrompt(Context context) {
        // A context that is not an AppCompatActivity cannot use the activity-based runWithSession,
        // so the collection opens only when a session exists and otherwise nothing happens.
        if (!(context instanceof AppCompatActivity)) {
            if (SessionHelper.hasSession(context)) {
                context.startActivity(new Intent(context, CollectionActivity.class));
            }
            return;
        }
        SessionHelper.runWithSession((AppCompatActivity) context,
                () -> context.startActivity(new Intent(context, CollectionActivity.class)));
    }
}
