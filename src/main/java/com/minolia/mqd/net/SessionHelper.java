/*
 * Gates UI actions on having a session token. runWithSession runs the action at once when a token
 * is stored; otherwise it runs device login on a background thread. Back on the UI thread it then
 * runs the action with the token applied, or shows a failure toast. The VIP and edit-profile entry
 * points go through it, and intentAfterAuth picks the gender guide or the main screen after login.
 */
package com.minolia.mqd.net;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.minolia.mqd.R;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.ui.guide.GenderGuideActivity;
import com.minolia.mqd.ui.main.MainActivity;
import com.minolia.mqd.ui.profile.EditProfileActivity;
import com.minolia.mqd.ui.vip.VipActivity;
import com.minolia.mqd.util.Toast;

public final class SessionHelper {
  private SessionHelper() {
  }

  public static boolean hasSession(Context context) {
    // Any non-empty stored token counts as a session; it is not validated with the server.
    return !TextUtils.isEmpty(new AppPreferences(context).getToken());
  }

  public static void applyTokenFromPrefs(Context context) {
    AppPreferences prefs = new AppPreferences(context);
    String token = prefs.getToken();
    ApiClient.setGuestMode(false);
    prefs.setGuestMode(false);
    // A null token becomes "", which stops the Authorization header from being sent.
    ApiClient.setAuthToken(token == null ? "" : token);
  }

  public static Intent intentAfterAuth(Context context) {
    AppPreferences prefs = new AppPreferences(context);
    return prefs.shouldShowGenderGuideAfterLogin()
        ? new Intent(context, GenderGuideActivity.class)
        : new Intent(context, MainActivity.class);
  }

  public static void runWithSession(AppCompatActivity activity, Runnable action) {
    if (hasSession(activity)) {
      applyTokenFromPrefs(activity);
      action.run();
      return;
    }
    new Thread(() -> {
      boolean ok = DeviceAuthHelper.ensureDeviceSessionBlocking(activity);
      activity.runOnUiThread(() -> {
        // Nothing runs if the activity began finishing while login was in progress.
        if (activity.isFinishing()) {
          return;
        }
        // Also accepts a token that was saved by another path even when this login reported
        // failure.
        if (ok || hasSession(activity)) {
          applyTokenFromPrefs(activity);
          action.run();
        } else {
          Toast.makeText(activity, R.string.session_restore_failed, Toast.LENGTH_SHORT).show();
        }
      });
    }, "ensure-session").start();
  }

  public static void runWithSession(Fragment fragment, Runnable action) {
    // Detached fragments, or hosts that are not AppCompatActivity, silently do nothing.
    if (!fragment.isAdded()) {
      return;
    }
    if (!(fragment.requireActivity() instanceof AppCompatActivity)) {
      return;
    }
    runWithSession((AppCompatActivity) fragment.requireActivity(), action);
  }

  public static void openVip(Context context, String source) {
    String src = source == null ? "" : source;
    if (context instanceof AppCompatActivity) {
      runWithSession((AppCompatActivity) context, () ->
          context.startActivity(VipActivity.intent(context, src)));
      return;
    }
    // A non-activity context cannot trigger device login, so the VIP screen opens only with an
    // existing session and nothing happens otherwise.
    if (hasSession(context)) {
      context.startActivity(VipActivity.intent(context, src));
    }
  }

  public static void openEditProfile(AppCompatActivity activity) {
    runWithSession(activity, () ->
        activity.startActivity(new Intent(activity, EditProfileActivity.class)));
  }
}
