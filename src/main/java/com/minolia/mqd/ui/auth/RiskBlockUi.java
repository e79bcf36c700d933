/*
 * Shows restriction notices. A one-shot message queued in AppPreferences is displayed once and
 * then cleared, and a login denial joins a fixed body with an optional reason.
 */
package com.minolia.mqd.ui.auth;

import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.minolia.mqd.R;
import com.minolia.mqd.data.prefs.AppPreferences;

public final class RiskBlockUi {

    private RiskBlockUi() {}

    /** 若有待展示的风控文案，弹出展示后清除（一次性） */
    public static void showPendingRestrictionDialog(AppCompatActivity activity, AppPreferences prefs) {
        String message = prefs.getPendingRiskBlockMessage();
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Clearing before the dialog is built means a later call finds nothing and shows no second
        // copy.
        prefs.clearPendingRiskBlockMessage();
        new AlertDialog.Builder(activity, R.style.Theme_Manqu_Dialog_Alert)
                .setTitle(R.string.risk_block_dialog_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false)
                .show();
    }

    public static void showLoginForbiddenDialog(AppCompatActivity activity, String reason) {
        String body = activity.getString(R.string.risk_block_login_denied_body);
        // For example, reason "R" gives the fixed body, a blank line, then "R". A null or empty
        // reason leaves the body unchanged.
        if (!TextUtils.isEmpty(reason)) {
            body = body + "\n\n" + reason;
        }
        new AlertDialog.Builder(activity, R.style.Theme_Manqu_Dialog_Alert)
                .setTitle(R.string.risk_block_login_denied_title)
                .setMessage(body)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
