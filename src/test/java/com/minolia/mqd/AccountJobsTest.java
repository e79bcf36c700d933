/*
 * Drives the account flows end to end under Robolectric against the test server set up by
 * AppTestBase. The flows are device sign-in, SMS and password login, password reset and change,
 * logout, profile editing, the gender guide, API-address changes and the ban dialogs. Each test
 * clicks through real activities and reads SMS codes from the server's printed output. waitUntil
 * runs the main looper until the asynchronous answers land. Results are checked through prefs,
 * toasts, started intents, the server's JSON state file or direct API calls. mainController holds
 * a MainActivity built outside launch, so closeMain must tear it down itself after each test.
 */
package com.minolia.mqd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.net.SessionHelper;
import com.minolia.mqd.ui.auth.AccountPasswordLoginActivity;
import com.minolia.mqd.ui.auth.ForgotPasswordActivity;
import com.minolia.mqd.ui.auth.LoginActivity;
import com.minolia.mqd.ui.guide.GenderGuideActivity;
import com.minolia.mqd.ui.main.MainActivity;
import com.minolia.mqd.ui.profile.EditProfileActivity;
import com.minolia.mqd.ui.settings.ChangePasswordActivity;
import com.minolia.mqd.ui.settings.SettingsActivity;
import com.minolia.mqd.ui.splash.SplashActivity;
import com.minolia.mqd.ui.vip.VipActivity;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends AppTestBase {
    private static final String PHONE = "13800138000";
    /**
     * Restriction text the server returns for a banned user. It is expected both in the
     * pending-message preference and in the dialogs.
     */
    private static final String BAN_MSG = "当前账号或设备已被限制使用，如有疑问请联系客服";

    /**
     * Set only by openMine. It stays null in tests that never open the Mine tab, which is why
     * closeMain checks it.
     */
    private ActivityController<MainActivity> mainController;

    @After
    public void closeMain() {
        if (mainController != null) {
            // Built directly through Robolectric rather than launch, so the base class's own
            // cleanup list does not include it.
            mainController.pause().stop().destroy();
        }
    }

    @Test
    public void laterStartWithStoredTokenRecordsAppLaunch() throws Exception {
        signIn();
        long uid = prefs().getUserId();
        // The launcher intent makes this a later start: signIn already stored a token before
        // Splash runs.
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), SplashActivity.class));
        // Splash moves on to the gender guide. started only checks the intent and does not create
        // the activity.
        started(GenderGuideActivity.class);
        JSONObject user = state().getJSONObject("users").getJSONObject(String.valueOf(uid));
        // The state file is read straight from disk. A count of exactly 1 shows the device sign-in
        // itself recorded no launch and this splash start recorded one.
        assertEquals(1, user.getInt("launch_count"));
    }

    @Test
    public void smsLoginFetchesProfile() {
        LoginActivity login = launch(LoginActivity.class, LoginActivity.intentForVipAfterLogin(app(), "mine"));
        type(login, R.id.login_phone, PHONE);
        login.findViewById(R.id.login_get_code).performClick();
        // Waiting for the success toast confirms the send request succeeded before the code is
        // read from server output.
        waitToast("验证码已发送");
        type(login, R.id.login_code, smsCode(PHONE, "login"));
        // The agreement box must be ticked; otherwise submit stops with "请先同意协议", as
        // loginFormsShowTheirOwnInputMessages shows.
        login.findViewById(R.id.login_agreement_check).performClick();
        login.findViewById(R.id.login_submit).performClick();
        // The login flow ends by starting VipActivity.
        started(VipActivity.class);
        assertFalse(prefs().getToken().isEmpty());
        // stored from user/me
        assertEquals(PHONE, prefs().getPhone());
        assertEquals("用户8000", prefs().getNickname());
    }

    @Test
    public void apiSettingsChangeBaseUrlThenContinueAsGuest() throws Exception {
        LoginActivity login = launch(LoginActivity.class, LoginActivity.intentForVipAfterLogin(app(), null));
        // the backend moves to another port: the stored address no longer answers
        String moved = restartServer(0, false);
        assertNotEquals(apiBase, moved);
        type(login, R.id.login_phone, PHONE);
        login.findViewById(R.id.login_get_code).performClick();
        // With the old address dead, the request fails and the app shows its network-error toast.
        waitToast("网络异常");

        login.findViewById(R.id.login_footer_settings).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText url = d.findViewById(R.id.dialog_api_url);
        // The dialog opens prefilled with the address the app currently uses, which is still the
        // old one.
        assertEquals(apiBase, url.getText().toString());
        url.setText(moved);
        d.findViewById(R.id.dialog_api_save).performClick();
        // Saving shows the saved toast and closes the dialog. The next request then goes to the
        // new address.
        assertEquals(app().getString(R.string.toast_api_saved), toast());
        assertFalse(d.isShowing());
        login.findViewById(R.id.login_get_code).performClick();
        waitToast("验证码已发送");
        assertNotNull(smsCode(PHONE, "login")); // printed by the moved server

        login.findViewById(R.id.login_agreement_check).performClick();
        // Guest entry also needs the agreement box ticked. It keeps no token and only sets guest
        // mode.
        login.findViewById(R.id.login_guest_submit).performClick();
        assertTrue(prefs().isGuestMode());
        assertEquals("", prefs().getToken());
        started(MainActivity.class);
    }

    @Test
    public void forgotPasswordResetThenPasswordLogin() throws Exception {
        // Binds PHONE to an account first, so the reset below finds a user for that number.
        phoneAccount();
        LoginActivity login = launch(LoginActivity.class, LoginActivity.intentForVipAfterLogin(app(), "mine"));
        login.findViewById(R.id.login_footer_account).performClick();
        // follow keeps each screen alive. ap is used again after the forgot-password screen
        // finishes.
        AccountPasswordLoginActivity ap = follow(AccountPasswordLoginActivity.class);
        ap.findViewById(R.id.ap_forgot).performClick();
        ForgotPasswordActivity fp = follow(ForgotPasswordActivity.class);
        type(fp, R.id.fp_phone, PHONE);
        fp.findViewById(R.id.fp_get_code).performClick();
        // The reset scene has its own code, matched separately from the login code in the server
        // output.
        type(fp, R.id.fp_code, smsCode(PHONE, "reset"));
        type(fp, R.id.fp_new_pwd, "secret88");
        fp.findViewById(R.id.fp_submit).performClick();
        waitToast("已重置，请使用新密码登录");
        // The reset screen closes itself on success and leaves the password login screen in ap to
        // continue.
        assertTrue(fp.isFinishing());

        type(ap, R.id.ap_account, PHONE);
        type(ap, R.id.ap_password, "secret88");
        ap.findViewById(R.id.ap_agreement_check).performClick();
        ap.findViewById(R.id.ap_submit).performClick();
        started(VipActivity.class);
        // Besides the session, a successful password login remembers the account for the next
        // password login.
        assertEquals(PHONE, prefs().getLastPasswordLoginAccount());
        assertEquals(PHONE, prefs().getPhone());
    }

    @Test
    public void passwordLoginAnsweredAfterTheScreenIsClosedKeepsTheSession() throws Exception {
        phoneAccountWithPassword("secret88");
        // Emptying the token means the non-empty token waited for below can only come from this
        // login's answer.
        prefs().setToken("");
        ActivityController<AccountPasswordLoginActivity> c =
                Robolectric.buildActivity(AccountPasswordLoginActivity.class).setup();
        AccountPasswordLoginActivity ap = c.get();
        type(ap, R.id.ap_account, PHONE);
        type(ap, R.id.ap_password, "secret88");
        ap.findViewById(R.id.ap_agreement_check).performClick();
        ap.findViewById(R.id.ap_submit).performClick();
        // The user leaves while the answer is on its way; it lands on the closed screen.
        long end = System.currentTimeMillis() + 10000;
        // Polls the request log (up to 10 s) until the login call has gone out. It then waits 300
        // ms more, so the answer is underway when the screen is destroyed.
        while (app.requests.stream().noneMatch(l -> l.contains("auth/password_login"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        // Destroys the screen first. waitUntil then runs the main looper, where the answer lands
        // with no live screen to receive it.
        c.pause().stop().destroy();
        waitUntil("stored session", () -> !prefs().getToken().isEmpty());
        assertEquals(PHONE, prefs().getLastPasswordLoginAccount());
    }

    @Test
    public void settingsChangePasswordRejectsWrongOldPassword() throws Exception {
        phoneAccountWithPassword("oldpass1");
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.settings_row_change_password).performClick();
        ChangePasswordActivity cp = follow(ChangePasswordActivity.class);
        type(cp, R.id.settings_old_pwd, "wrongpw1");
        type(cp, R.id.settings_new_pwd, "newpass1");
        cp.findViewById(R.id.settings_save).performClick();
        // The wrong old password is refused. The screen stays open with the new password still
        // typed, so the retry only corrects the old one.
        waitToast("原密码错误");
        type(cp, R.id.settings_old_pwd, "oldpass1");
        cp.findViewById(R.id.settings_save).performClick();
        waitToast(app().getString(R.string.toast_password_changed_success));
        // A successful change closes the screen.
        assertTrue(cp.isFinishing());
        // Checked against the server directly: the new password now logs in with code 0.
        assertEquals(0, ApiClient.postJson("auth/password_login",
                new JSONObject().put("account", PHONE).put("password", "newpass1")).getInt("code"));
    }

    @Test
    public void settingsLogoutClearsSessionAndReturnsToMain() {
        signIn();
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.settings_row_logout).performClick();
        // Logout happens only after the confirmation dialog's button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_logout_confirm).performClick();
        assertEquals("", prefs().getToken());
        assertEquals(0L, prefs().getUserId());
        assertEquals(app().getString(R.string.toast_logout_done), toast());
        assertTrue(settings.isFinishing());
        // Main is restarted with FLAG_ACTIVITY_CLEAR_TASK, so the back stack with Settings is
        // dropped.
        assertTrue((started(MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void editProfileNicknameShowsOnMineTab() throws Exception {
        phoneAccount();
        MainActivity main = openMine();
        // The Mine title shows the nickname from user/me for the phone account once the profile
        // load completes.
        waitUntil("nickname on Mine", () -> "用户8000".equals(text(main, R.id.mine_login_title)));
        main.findViewById(R.id.mine_login_title).performClick();
        // Paused as leaving the screen does, so the resume below plays the return to Mine. The
        // title is read right after resume, with no waiting.
        mainController.pause();
        EditProfileActivity edit = follow(EditProfileActivity.class);
        waitUntil("nickname field", () -> "用户8000".equals(text(edit, R.id.edit_nickname)));
        type(edit, R.id.edit_nickname, "追漫小达人");
        edit.findViewById(R.id.edit_save).performClick();
        waitToast("已保存");
        assertTrue(edit.isFinishing());
        mainController.resume();
        assertEquals("追漫小达人", text(main, R.id.mine_login_title));
        // The server also holds the new nickname, not just the local screen and prefs.
        assertEquals("追漫小达人", ApiClient.get("user/me").getJSONObject("data").getString("nickname"));
    }

    @Test
    public void genderGuidePicksGenderAndShowsCovers() throws Exception {
        signIn();
        // For this fresh device user, the post-auth route is the gender guide.
        Intent next = SessionHelper.intentAfterAuth(app());
        assertEquals(GenderGuideActivity.class.getName(), next.getComponent().getClassName());
        GenderGuideActivity guide = launch(GenderGuideActivity.class, next);
        RecyclerView rv = guide.findViewById(R.id.onboarding_comic_rv);
        // The covers load asynchronously. The first batch has exactly three, in a fixed order.
        waitUntil("three covers", () -> rv.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("星途剑客", "雾港侦探社", "云端甜品屋"), coverTitles(rv));

        guide.findViewById(R.id.onboarding_pick_female).performClick();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.onboarding_check_female).getVisibility());
        View refresh = guide.findViewById(R.id.onboarding_refresh_row);
        refresh.performClick();
        // The refresh row is disabled while a new batch loads and enabled again when it arrives.
        // Waiting for it to be enabled is therefore waiting for the batch.
        assertFalse(refresh.isEnabled());
        waitUntil("new batch", refresh::isEnabled);
        List<String> batch = coverTitles(rv);
        assertEquals(3, batch.size());
        // a random three of the featured works
        String featured = ApiClient.get("content/works?type=manga&section=featured&limit=100").getJSONObject("data").toString();
        // Each new title must appear as a "title" value in the featured works JSON; the list is
        // printed in the failure message.
        assertTrue(batch.toString(), batch.stream().allMatch(t -> featured.contains("\"title\":\"" + t + "\"")));

        guide.findViewById(R.id.onboarding_start_btn).performClick();
        started(MainActivity.class);
        // The female pick is stored on the server as gender 2, and the manga channel index
        // preference becomes 1.
        assertEquals(2, ApiClient.get("user/me").getJSONObject("data").getInt("gender"));
        assertEquals(1, prefs().getMangaChannelTabIndex());
    }

    @Test
    public void bannedDeviceSeesRestrictionDialogsOnLoginScreens() throws Exception {
        signIn();
        // signed out, as Settings' logout leaves the app; then the server bans the device's user
        prefs().clearSession();
        ApiClient.setAuthToken("");
        // Same port, so the app's stored address still works. Every user in the state file is
        // banned.
        restartServer(URI.create(apiBase).getPort(), true);

        // started as LoginPromptUi starts it: the device-session attempt gets the server's 403
        LoginActivity login = launch(LoginActivity.class, new Intent(app(), LoginActivity.class));
        // Starting the screen tries a device session. The server's refusal leaves the ban text
        // pending in prefs.
        waitUntil("pending risk message", () -> BAN_MSG.equals(prefs().getPendingRiskBlockMessage()));
        type(login, R.id.login_phone, PHONE);
        login.findViewById(R.id.login_get_code).performClick();
        // Asking for a code is refused too, this time with the login-denied dialog that carries
        // the message.
        waitUntil("login denied dialog", () -> dialogTexts().contains(app().getString(R.string.risk_block_login_denied_title)));
        assertTrue(String.join("|", dialogTexts()).contains(BAN_MSG));

        login.findViewById(R.id.login_footer_account).performClick();
        follow(AccountPasswordLoginActivity.class);
        waitUntil("restriction dialog", () -> dialogTexts().contains(app().getString(R.string.risk_block_dialog_title)));
        assertTrue(dialogTexts().contains(BAN_MSG));
        // Opening the password screen shows the pending message and clears it from prefs.
        assertEquals("", prefs().getPendingRiskBlockMessage());
    }

    @Test
    public void loginFormsShowTheirOwnInputMessages() {
        LoginActivity login = launch(LoginActivity.class, LoginActivity.intentForVipAfterLogin(app(), null));
        // Seven digits is too short. The get-code button answers with the phone hint instead of
        // sending.
        type(login, R.id.login_phone, "1380013");
        login.findViewById(R.id.login_get_code).performClick();
        assertEquals(app().getString(R.string.hint_phone), toast());
        // The agreement is checked before the fields, so the empty code is not yet reported.
        login.findViewById(R.id.login_submit).performClick();
        assertEquals("请先同意协议", toast());
        type(login, R.id.login_phone, PHONE);
        login.findViewById(R.id.login_agreement_check).performClick();
        login.findViewById(R.id.login_submit).performClick();
        // Once the agreement is ticked and the phone is valid, the missing code gives the fill-in
        // message.
        assertEquals("请填写手机号与验证码", toast());

        login.findViewById(R.id.login_footer_recover).performClick();
        ForgotPasswordActivity fp = follow(ForgotPasswordActivity.class);
        type(fp, R.id.fp_phone, PHONE);
        type(fp, R.id.fp_code, "123456");
        // With every field filled, the five-character password alone triggers the
        // complete-the-form message.
        type(fp, R.id.fp_new_pwd, "12345");
        fp.findViewById(R.id.fp_submit).performClick();
        assertEquals("请完整填写手机号、验证码与新密码", toast());
    }

    // ---- helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A device session whose user then binds the phone through sms/send + auth/sms_login. */
    private void phoneAccount() throws Exception {
        signIn();
        ApiClient.postJson("sms/send", new JSONObject().put("phone", PHONE).put("scene", "login"));
        // Code 0 must come back, so later steps can rely on PHONE being bound to the signed-in
        // user.
        assertEquals(0, ApiClient.postJson("auth/sms_login", new JSONObject().put("phone", PHONE)
                .put("code", smsCode(PHONE, "login"))).getInt("code"));
    }

    /** A phone account whose password is then set through sms/send + auth/reset_password. */
    private void phoneAccountWithPassword(String password) throws Exception {
        phoneAccount();
        ApiClient.postJson("sms/send", new JSONObject().put("phone", PHONE).put("scene", "reset"));
        assertEquals(0, ApiClient.postJson("auth/reset_password", new JSONObject().put("phone", PHONE)
                .put("code", smsCode(PHONE, "reset")).put("password", password)).getInt("code"));
    }

    /** The app's next startActivity, of the expected class (not created here). */
    private Intent started(Class<? extends Activity> expected) {
        // Peeks until a start exists, then getNextStartedActivity removes it. Each call therefore
        // consumes exactly one start.
        waitUntil("start of " + expected.getSimpleName(),
                () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private MainActivity openMine() {
        mainController = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra(MainActivity.EXTRA_TAB, "mine")).setup();
        MainActivity main = mainController.get();
        // The tab's views are built asynchronously. The settings row must exist and actually be
        // shown before it can be clicked.
        waitUntil("Mine tab", () -> main.findViewById(R.id.mine_row_settings) != null
                && main.findViewById(R.id.mine_row_settings).isShown());
        return main;
    }

    private SettingsActivity openSettings() {
        openMine().findViewById(R.id.mine_row_settings).performClick();
        return follow(SettingsActivity.class);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        CharSequence t = ((TextView) a.findViewById(id)).getText();
        // A null text becomes "", so the comparisons inside waitUntil never throw.
        return t == null ? "" : t.toString();
    }

    /** The text of the latest toast (util.Toast puts it into its own view). */
    private static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // Returns "" when there is no toast or it lacks the app's text view, so waitToast keeps
        // polling instead of failing.
        if (t == null || t.getView() == null) {
            return "";
        }
        TextView tv = t.getView().findViewById(R.id.toast_text);
        return tv == null ? "" : tv.getText().toString();
    }

    private void waitToast(String expected) {
        waitUntil("toast " + expected, () -> expected.equals(toast()));
    }

    private static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Empty when no dialog exists or the latest one has been dismissed, so waitUntil polls
        // until a dialog shows.
        return d == null || !d.isShowing() ? new ArrayList<>() : visibleTexts(d.getWindow().getDecorView());
    }

    private static List<String> coverTitles(RecyclerView rv) {
        // A fixed 1080×1920 measure and layout makes the RecyclerView bind a holder for each of
        // the covers. Without it findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            out.add(((TextView) h.itemView.findViewById(R.id.onboarding_comic_title)).getText().toString());
        }
        return out;
    }

    private JSONObject state() throws Exception {
        // Read fresh on each call, so it reflects whatever the server has written so far.
        return new JSONObject(new String(Files.readAllBytes(app.stateFile.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Stops the server, optionally bans every user in its state file (the server reads
     * {@code "banned": true}), and starts it again on the port (0 = a new one). Returns its API base.
     */
    private String restartServer(int port, boolean banUsers) throws Exception {
        JSONObject st = state();
        // waitFor blocks until the server process exits, so the banned state is written only after
        // the old server is gone.
        app.server.destroy();
        app.server.waitFor();
        if (banUsers) {
            JSONObject users = st.getJSONObject("users");
            for (Iterator<String> it = users.keys(); it.hasNext(); ) {
                users.getJSONObject(it.next()).put("banned", true);
            }
            Files.write(app.stateFile.toPath(), st.toString().getBytes(StandardCharsets.UTF_8));
        }
        return app.startServer(port);
    }
}
