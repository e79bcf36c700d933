/*
 * Shows a VIP order screen where the user picks Alipay or WeChat Pay, creates the order on the
 * server, and passes the returned parameters to the matching payment SDK. submitPay posts to
 * vip/order on the io executor, then on the UI thread it takes one of two paths. It either treats
 * the order as paid at once (skip or mock pay), or stores the order number in AppPreferences and
 * launches WeChat or Alipay. SDK outcomes arrive through the WeChat broadcast receiver, the Alipay
 * worker's callback or onResume, and the successful ones call pollOrderStatusThenFinish, which
 * asks vip/order_status until the order is paid and then navigates using the return-destination
 * extras. The volatile flags resumeShouldPollPendingOrder, isPollingOrderStatus and pollCancelled
 * are shared by these paths to decide when a poll starts, is refused or stops.
 */
package com.minolia.mqd.ui.vip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.minolia.mqd.R;
import com.minolia.mqd.config.SysConfig;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.databinding.ActivityPayOrderBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.net.DeviceAuthHelper;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.ui.detail.ChapterDirectoryActivity;
import com.minolia.mqd.ui.detail.ComicDetailActivity;
import com.minolia.mqd.ui.main.MainActivity;
import com.minolia.mqd.ui.main.vod.VodPlayActivity;
import com.minolia.mqd.ui.order.OrdersActivity;
import com.minolia.mqd.ui.reader.ReaderPlaceholderActivity;
import com.minolia.mqd.util.Toast;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every launching extra is optional: each one read here falls back to a default or an empty string
 * when missing.
 */
public class PayOrderActivity extends BaseActivity {

    private static final String TAG = "PayOrderActivity";
    /**
     * Integer part of the displayed price; a missing or empty value shows 129.
     */
    public static final String EXTRA_AMOUNT_MAIN = "amount_main";
    /**
     * Decimal part, shown as given with its own leading dot; only null falls back to .00, so an
     * empty string shows no decimals.
     */
    public static final String EXTRA_AMOUNT_DEC = "amount_dec";
    /**
     * Sent as the package field of vip/order; a missing or empty value becomes forever.
     */
    public static final String EXTRA_PACKAGE_KEY = "package_key";
    /**
     * A case-insensitive wechat preselects WeChat Pay; any other value, including none, preselects
     * Alipay.
     */
    public static final String EXTRA_CHANNEL = "channel";

    /** 支付成功后的返回目标 */
    public static final String EXTRA_PAY_RETURN_DEST = "extra_pay_return_dest";
    /**
     * Read only by navigateAfterPaySuccess, where novel and manga pair with reader, short pairs
     * with vod_player, and several tab names alone return to a MainActivity tab.
     */
    public static final String EXTRA_PAY_RETURN_SOURCE_TAB = "extra_pay_return_source_tab";

    /**
     * The receiver listens for this action only between onStart and onStop, and reads the result
     * from an int errCode extra.
     */
    private static final String ACTION_WX_PAY = "com.minolia.mqd.action.WX_PAY_RESULT";

    private ActivityPayOrderBinding binding;
    /**
     * Runs the vip/order request and the order-status loop; because it has a single thread, a
     * newly queued poll waits until any earlier task returns.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    /** 支付宝 {@code PayTask#payV2} 在此子线程执行 */
    private final ExecutorService paySdkIo = Executors.newSingleThreadExecutor();
    private IWXAPI wxApi;

    /**
     * Set when a poll starts and cleared when its loop exits or cancelOngoingPoll runs;
     * pollOrderStatusThenFinish returns at once while it is true.
     */
    private volatile boolean isPollingOrderStatus = false;
    /** Activity 销毁或用户放弃时置 true，停止轮询线程 */
    private volatile boolean pollCancelled = false;
    /** 仅在从微信 / 支付宝 SDK 返回 onResume 时再查订单 */
    private volatile boolean resumeShouldPollPendingOrder = false;

    /**
     * Clears resumeShouldPollPendingOrder before acting, so the onResume that follows the return
     * from WeChat does not start a second poll for the same result.
     */
    private final BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing errCode reads as -999 and so takes the generic failure branch.
            int code = intent.getIntExtra("errCode", -999);
            resumeShouldPollPendingOrder = false;
            // Code 0 asks the server for the order status instead of ending here; -2 is reported
            // as a cancel; every other code resets the screen and shows the code.
            if (code == 0) {
                pollOrderStatusThenFinish(getString(R.string.pay_query_after_wx));
            } else if (code == -2) {
                resetAfterPayUserCancelled();
                Toast.makeText(PayOrderActivity.this, R.string.pay_cancelled, Toast.LENGTH_SHORT).show();
            } else {
                resetAfterPayUserCancelled();
                Toast.makeText(PayOrderActivity.this, getString(R.string.pay_failed_code, code), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPayOrderBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The same app ID creates the API object and registers the app, which must happen before
        // launchWeChatPay calls sendReq.
        String appId = getString(R.string.wechat_app_id);
        wxApi = WXAPIFactory.createWXAPI(this, appId, true);
        wxApi.registerApp(appId);

        // Display only: submitPay sends just the package key and channel, never these amounts.
        String main = getIntent().getStringExtra(EXTRA_AMOUNT_MAIN);
        String dec = getIntent().getStringExtra(EXTRA_AMOUNT_DEC);
        if (main == null || main.isEmpty()) {
            main = "129";
        }
        if (dec == null) {
            dec = ".00";
        }
        binding.payOrderAmountInt.setText(main);
        binding.payOrderAmountDec.setText(dec);

        // Grey covers the prefix and red covers the next 5 characters, exactly the length of
        // 14:59, so a different literal needs a matching span end.
        String cdPrefix = getString(R.string.pay_countdown_prefix);
        SpannableString cd = new SpannableString(cdPrefix + "14:59");
        int grey = Color.parseColor("#999999");
        int red = Color.parseColor("#E53935");
        cd.setSpan(new ForegroundColorSpan(grey), 0, cdPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cd.setSpan(new ForegroundColorSpan(red), cdPrefix.length(), cdPrefix.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.payOrderCountdown.setText(cd);

        binding.payOrderBack.setOnClickListener(v -> finish());

        String ch = getIntent().getStringExtra(EXTRA_CHANNEL);
        if ("wechat".equalsIgnoreCase(ch)) {
            binding.payOrderWechat.setChecked(true);
            binding.payOrderAlipay.setChecked(false);
        } else {
            binding.payOrderAlipay.setChecked(true);
            binding.payOrderWechat.setChecked(false);
        }
        // Each of the four listeners checks one option and unchecks the other, keeping one
        // selected; submitPay reads only payOrderWechat to choose the channel.
        binding.payRowAlipay.setOnClickListener(v -> {
            binding.payOrderAlipay.setChecked(true);
            binding.payOrderWechat.setChecked(false);
        });
        binding.payRowWechat.setOnClickListener(v -> {
            binding.payOrderWechat.setChecked(true);
            binding.payOrderAlipay.setChecked(false);
        });
        binding.payOrderAlipay.setOnClickListener(v -> {
            binding.payOrderAlipay.setChecked(true);
            binding.payOrderWechat.setChecked(false);
        });
        binding.payOrderWechat.setOnClickListener(v -> {
            binding.payOrderWechat.setChecked(true);
            binding.payOrderAlipay.setChecked(false);
        });
        binding.payOrderSubmit.setOnClickListener(v -> submitPay());

        // Pushes any stored token into ApiClient early; submitPay does the same again before each
        // request.
        syncAuthFromPrefs();
        Log.e(TAG, "PayOrderActivity onCreate, test_sign=" + SysConfig.test_sign);
        // The APK signing SHA-1 is logged only when SysConfig.test_sign is 1.
        if (SysConfig.test_sign == 1) {
            Log.e(TAG, "apk_sign_sha1=" + getCurrentApkSigningSha1());
        }
    }

    @Override
    protected void onStart() {
        // Registering here and unregistering in onStop means a result broadcast sent while the
        // activity is stopped is not received; onResume then checks the order through
        // resumeShouldPollPendingOrder.
        super.onStart();
        IntentFilter filter = new IntentFilter(ACTION_WX_PAY);
        // From API 33, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from this app.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(wxPayReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wxPayReceiver, filter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; ignoring it lets onStop run even without a matching registration.
        try {
            unregisterReceiver(wxPayReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppPreferences prefs = new AppPreferences(this);
        // Polls only when a launch method set the flag and an order number is still pending; the
        // flag is cleared first, so a later resume does not poll again.
        if (resumeShouldPollPendingOrder && !TextUtils.isEmpty(prefs.getPayPendingOrderNo())) {
            resumeShouldPollPendingOrder = false;
            pollOrderStatusThenFinish(getString(R.string.pay_query_after_wx));
        }
    }

    private void syncAuthFromPrefs() {
        String token = new AppPreferences(this).getToken();
        // An empty token leaves ApiClient's current token and guest mode unchanged.
        if (!TextUtils.isEmpty(token)) {
            ApiClient.setAuthToken(token);
            ApiClient.setGuestMode(false);
        }
    }

    /**
     * Runs on the UI thread and can re-enter itself after obtaining a device session, either
     * because no token is stored or because the server answered 401.
     */
    private void submitPay() {
        Log.e(TAG, "submitPay clicked (ui thread), test_sign=" + SysConfig.test_sign);
        if (SysConfig.test_sign == 1) {
            Toast.makeText(this, "test_sign=1, begin submit", Toast.LENGTH_SHORT).show();
        }
        AppPreferences prefs = new AppPreferences(this);
        // With no token, the blocking device-session call runs on its own thread; only if it
        // succeeds and a token is then stored does submitPay run again on the UI thread. This call
        // does nothing else.
        if (TextUtils.isEmpty(prefs.getToken())) {
            new Thread(() -> {
                boolean ok = DeviceAuthHelper.ensureDeviceSessionBlocking(this);
                runOnUiThread(() -> {
                    if (!ok || TextUtils.isEmpty(new AppPreferences(this).getToken())) {
                        Toast.makeText(this, R.string.session_restore_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    syncAuthFromPrefs();
                    submitPay();
                });
            }, "pay-device-auth").start();
            return;
        }
        // Reads preferences again so the request carries the latest stored token.
        String refreshedToken = new AppPreferences(this).getToken();
        if (!TextUtils.isEmpty(refreshedToken)) {
            ApiClient.setAuthToken(refreshedToken);
            ApiClient.setGuestMode(false);
        }
        String channel = binding.payOrderWechat.isChecked() ? "wechat" : "alipay";
        String pkg = getIntent().getStringExtra(EXTRA_PACKAGE_KEY);
        if (pkg == null || pkg.isEmpty()) {
            pkg = "forever";
        }
        // Stops any earlier poll and drops the previous pending order before creating a new one,
        // so a late poll or onResume cannot act on the old order number.
        cancelOngoingPoll();
        prefs.clearPayPendingOrderNo();
        resumeShouldPollPendingOrder = false;
        // Stays disabled until the vip/order reply is handled; both the success and the exception
        // callbacks re-enable it first thing on the UI thread.
        binding.payOrderSubmit.setEnabled(false);
        final String channelFinal = channel;
        final String pkgFinal = pkg;
        final AppPreferences prefsFinal = prefs;

        io.execute(() -> {
            try {
                Log.i(TAG, "submitPay start, channel=" + channelFinal + ", test_sign=" + SysConfig.test_sign);
                // test_sign 开启时先请求服务端的支付宝签名调试信息并写入日志
                if ("alipay".equals(channelFinal) && SysConfig.test_sign == 1) {
                    requestAlipaySigningDebugAndLogcat();
                }
                JSONObject body = new JSONObject();
                body.put("package", pkgFinal);
                body.put("channel", channelFinal);
                // The result carries the HTTP status and raw text with the parsed body, so an
                // unparseable reply raises an exception naming both, which the outer catch shows.
                ApiClient.PostResult pr = ApiClient.postJsonWithHttp("vip/order", body);
                JSONObject root = pr.json;
                if (root == null) {
                    throw new JSONException(
                            "invalid json http=" + pr.httpStatus + " raw=" + pr.raw);
                }
                // A body without a numeric code reads as -1 and is shown as a failure with the
                // server's msg or a default text.
                int code = root.optInt("code", -1);
                runOnUiThread(() -> {
                    binding.payOrderSubmit.setEnabled(true);
                    // On 401 the stored session and ApiClient token are cleared, a fresh device
                    // session is obtained on a background thread, and submitPay runs again; if
                    // that fails, the server's msg is shown.
                    if (code == 401) {
                        prefsFinal.clearSession();
                        ApiClient.setAuthToken("");
                        new Thread(() -> {
                            boolean ok = DeviceAuthHelper.ensureDeviceSessionBlocking(this);
                            runOnUiThread(() -> {
                                if (!ok || TextUtils.isEmpty(new AppPreferences(this).getToken())) {
                                    Toast.makeText(this, root.optString("msg", "登录已失效"), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                syncAuthFromPrefs();
                                submitPay();
                            });
                        }, "pay-reauth").start();
                        return;
                    }
                    if (code != 0) {
                        Toast.makeText(this, root.optString("msg", "下单失败"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    JSONObject data = root.optJSONObject("data");
                    if (data == null) {
                        Toast.makeText(this, R.string.pay_bad_response, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // optString gives an empty string when order_no is missing.
                    String orderNo = data.optString("order_no");
                    // Three spellings of the skip flag are accepted, each parsed leniently by
                    // isTruthy; if any of them or SysConfig.skipPay is set, the order counts as
                    // paid with no SDK and no poll.
                    boolean skipPayLegacy = isTruthy(data.opt("skip_pay"))
                            || isTruthy(data.opt("skipPay"))
                            || isTruthy(data.opt("skipay"));
                    if (SysConfig.skipPay || skipPayLegacy) {
                        prefsFinal.clearPayPendingOrderNo();
                        Toast.makeText(this, R.string.pay_success, Toast.LENGTH_SHORT).show();
                        navigateAfterPaySuccess();
                        return;
                    }
                    // A dev_mock_pay order counts as paid only when the client's
                    // SysConfig.dev_mock_pay is 1; otherwise a rejection toast is shown and no
                    // payment is launched.
                    if (data.optBoolean("dev_mock_pay")) {
                        if (SysConfig.dev_mock_pay == 1) {
                            prefsFinal.clearPayPendingOrderNo();
                            Toast.makeText(this, R.string.pay_dev_mock_success, Toast.LENGTH_LONG).show();
                            navigateAfterPaySuccess();
                        } else {
                            Toast.makeText(this, R.string.pay_dev_mock_rejected_by_client, Toast.LENGTH_LONG).show();
                        }
                        return;
                    }
                    // Stored before any SDK starts so onResume and the poll can find the order
                    // after the user returns.
                    prefsFinal.setPayPendingOrderNo(orderNo);
                    try {
                        // wechat wins when both keys are present; for Alipay a missing object
                        // means an empty order string, which launchAlipayPay rejects, no sandbox
                        // and the env pre.
                        if (data.has("wechat")) {
                            launchWeChatPay(data.optJSONObject("wechat"));
                        } else if (data.has("alipay")) {
                            JSONObject ali = data.optJSONObject("alipay");
                            launchAlipayPay(
                                    ali != null ? ali.optString("order_str") : "",
                                    ali != null && ali.optBoolean("use_sandbox"),
                                    ali != null ? ali.optString("sandbox_client_env", "pre") : "pre");
                        } else {
                            Toast.makeText(this, R.string.pay_bad_response, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        resetAfterPayUserCancelled();
                        Toast.makeText(this, e.getMessage() != null ? e.getMessage() : getString(R.string.pay_bad_response), Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    binding.payOrderSubmit.setEnabled(true);
                    String msg = e.getMessage();
                    if (msg == null || msg.isEmpty()) {
                        msg = "网络异常";
                    }
                    // Long messages, such as one quoting a raw response body, are cut to 120
                    // characters plus an ellipsis.
                    if (msg.length() > 120) {
                        msg = msg.substring(0, 120) + "…";
                    }
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /** 宽松解析布尔值：支持 bool、数字与 "1"/"true"/"yes"/"y"/"on" 字符串 */
    private static boolean isTruthy(Object v) {
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        // intValue truncates, so 0.5 is false and 2 is true.
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        // Strings are trimmed and lowercased, so " YES " is true while "no", "0" and "" are false;
        // other objects are judged by their string form.
        String s = String.valueOf(v).trim().toLowerCase(Locale.ROOT);
        return "1".equals(s) || "true".equals(s) || "yes".equals(s) || "y".equals(s) || "on".equals(s);
    }

    /**
     * 请求服务端的支付宝签名调试信息并输出到 logcat。
     */
    private void requestAlipaySigningDebugAndLogcat() {
        try {
            // Runs on the io thread ahead of the order request; any failure is only logged, so the
            // order is still created.
            JSONObject resp = ApiClient.get("vip/alipay_debug_signing");
            Log.d(TAG, "alipay_debug_signing: " + resp.toString());
            Log.e(TAG, "alipay_debug_signing(echo): " + resp.toString());
        } catch (Exception e) {
            Log.e(TAG, "alipay_debug_signing request failed", e);
        }
    }

    /**
     * 获取当前安装 APK 的签名 SHA1。
     * 输出格式：A1:B2:...（大写、冒号分隔）。
     */
    private String getCurrentApkSigningSha1() {
        // Any Throwable, such as an unknown package or a digest error, becomes a sha1_error text
        // instead of propagating, since the result is only logged.
        try {
            PackageManager pm = getPackageManager();
            // From Android P, signingInfo is used: content signers when there are several,
            // otherwise the signing certificate history; in both cases the first entry is hashed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                if (pi.signingInfo == null) {
                    return "signingInfo=null";
                }
                Signature[] sigs;
                if (pi.signingInfo.hasMultipleSigners()) {
                    sigs = pi.signingInfo.getApkContentsSigners();
                } else {
                    sigs = pi.signingInfo.getSigningCertificateHistory();
                }
                if (sigs == null || sigs.length == 0) {
                    return "signature=empty";
                }
                return sha1HexColon(sigs[0].toByteArray());
            } else {
                // Before Android P, the first entry of the older signatures array is hashed.
                PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] sigs = pi.signatures;
                if (sigs == null || sigs.length == 0) {
                    return "signature=empty";
                }
                return sha1HexColon(sigs[0].toByteArray());
            }
        } catch (Throwable t) {
            return "sha1_error:" + t.getClass().getSimpleName() + ":" + (t.getMessage() == null ? "" : t.getMessage());
        }
    }

    /**
     * SHA-1 gives 20 bytes, so the result is 20 upper-case hex pairs joined by 19 colons; %02X
     * prints a negative byte such as -1 as FF.
     */
    private static String sha1HexColon(byte[] sigBytes) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] digest = md.digest(sigBytes);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", digest[i]));
        }
        return sb.toString();
    }

    /**
     * Copies the server's prepared fields into a PayReq, with a missing field becoming an empty
     * string. The resume flag is set before sendReq so a return through onResume polls. If sendReq
     * reports failure, the state is reset and the thrown message reaches submitPay's catch.
     */
    private void launchWeChatPay(JSONObject w) throws Exception {
        if (w == null) {
            throw new Exception("缺少 wechat 字段");
        }
        PayReq req = new PayReq();
        req.appId = w.optString("app_id");
        req.partnerId = w.optString("partner_id");
        req.prepayId = w.optString("prepay_id");
        req.packageValue = w.optString("package");
        req.nonceStr = w.optString("nonce_str");
        req.timeStamp = w.optString("time_stamp");
        req.sign = w.optString("sign");
        resumeShouldPollPendingOrder = true;
        boolean ok = wxApi.sendReq(req);
        if (!ok) {
            resetAfterPayUserCancelled();
            throw new Exception(getString(R.string.pay_wechat_launch_failed));
        }
    }

    private void launchAlipayPay(
            final String orderStr, final boolean useSandbox, final String sandboxClientEnvRaw) {
        if (orderStr == null || orderStr.isEmpty()) {
            resetAfterPayUserCancelled();
            Toast.makeText(this, R.string.pay_bad_response, Toast.LENGTH_SHORT).show();
            return;
        }
        resumeShouldPollPendingOrder = true;
        // A null value becomes pre; spaces are trimmed before the legacy comparison.
        final String sandboxClientEnv = sandboxClientEnvRaw != null ? sandboxClientEnvRaw.trim() : "pre";
        paySdkIo.execute(() -> {
            // - use_sandbox=false → ONLINE（正式）
            // - use_sandbox=true → sandbox_client_env=legacy 时 SANDBOX，否则 PRE_SANDBOX
            EnvUtils.setEnv(!useSandbox
                    ? EnvUtils.EnvEnum.ONLINE
                    : ("legacy".equalsIgnoreCase(sandboxClientEnv)
                    ? EnvUtils.EnvEnum.SANDBOX
                    : EnvUtils.EnvEnum.PRE_SANDBOX));
            PayTask task = new PayTask(this);
            Map<String, String> ret = task.payV2(orderStr, true);
            Log.e(TAG, "alipay payV2 raw=" + ret);
            // A null result map gives an empty status, which falls into the generic failure
            // branch.
            String status = ret != null ? ret.get("resultStatus") : "";
            String memo = ret != null && ret.get("memo") != null ? String.valueOf(ret.get("memo")).trim() : "";
            String result = ret != null && ret.get("result") != null ? String.valueOf(ret.get("result")).trim() : "";
            runOnUiThread(() -> {
                // 9000, 8000 and 6004 all lead to the server poll, leaving the final outcome to
                // vip/order_status; 6001 is shown as a cancel; any other status resets the screen
                // and shows the status with memo, or else result cut to 280 characters.
                if ("9000".equals(status)) {
                    pollOrderStatusThenFinish(getString(R.string.pay_query_after_alipay));
                } else if ("8000".equals(status)) {
                    pollOrderStatusThenFinish(getString(R.string.pay_query_after_alipay));
                } else if ("6004".equals(status)) {
                    pollOrderStatusThenFinish(getString(R.string.pay_query_after_alipay));
                } else if ("6001".equals(status)) {
                    resetAfterPayUserCancelled();
                    Toast.makeText(this, R.string.pay_cancelled, Toast.LENGTH_SHORT).show();
                } else {
                    resetAfterPayUserCancelled();
                    StringBuilder detail = new StringBuilder();
                    detail.append(getString(R.string.pay_alipay_result, status));
                    if (!memo.isEmpty()) {
                        detail.append('\n').append(memo);
                    } else if (!result.isEmpty()) {
                        String short1 = result.length() > 280 ? result.substring(0, 280) + "..." : result;
                        detail.append('\n').append(short1);
                    }
                    Toast.makeText(this, detail.toString(), Toast.LENGTH_LONG).show();
                }
            });
        });
    }

    /**
     * Returns the screen to a state where it can be submitted again: no resume poll, any poll told
     * to stop, pending order cleared and submit enabled. Cancels and failures both call it.
     */
    private void resetAfterPayUserCancelled() {
        resumeShouldPollPendingOrder = false;
        cancelOngoingPoll();
        new AppPreferences(this).clearPayPendingOrderNo();
        if (binding != null) {
            binding.payOrderSubmit.setEnabled(true);
        }
    }

    private void cancelOngoingPoll() {
        // Only sets flags; a running loop sees pollCancelled at the top of its next pass, so one
        // more request and sleep can still happen. Clearing isPollingOrderStatus lets a new poll
        // start at once.
        pollCancelled = true;
        isPollingOrderStatus = false;
    }

    /**
     * 支付成功后按返回目标跳转：分章目录、漫画详情、阅读器、短剧播放、主页对应标签，
     * 都不匹配时进入「我的订单」页。
     */
    private void navigateAfterPaySuccess() {
        // A missing destination becomes empty and falls through to the source-tab checks. For
        // example, reader with tab manga opens the reader, reader with tab mine opens MainActivity
        // on mine, and no extras at all opens OrdersActivity.
        String returnDest = getIntent().getStringExtra(EXTRA_PAY_RETURN_DEST);
        if (returnDest == null) {
            returnDest = "";
        }
        if ("chapter_directory".equals(returnDest)) {
            // Work extras are forwarded with defaults of id -1, type novel and empty strings for
            // the rest, plus the refresh flag.
            long wid = getIntent().getLongExtra("extra_work_id", -1L);
            String wtype = getIntent().getStringExtra("extra_work_type");
            String mangaComicId = getIntent().getStringExtra("extra_manga_comic_id");
            String title = getIntent().getStringExtra("extra_title");
            String subtitle = getIntent().getStringExtra("extra_subtitle");
            String coverUrl = getIntent().getStringExtra("extra_cover_url");
            Intent i = ChapterDirectoryActivity.intent(
                    this,
                    wid,
                    wtype != null && !wtype.isEmpty() ? wtype : "novel",
                    mangaComicId != null ? mangaComicId : "",
                    title != null ? title : "",
                    subtitle != null ? subtitle : "",
                    coverUrl != null ? coverUrl : "");
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("extra_refresh_after_vip_pay", true);
            ChapterDirectoryActivity.start(this, i);
            finish();
            return;
        }
        // Opens comic detail with its id, title and cover, without the refresh flag.
        if ("comic_detail".equals(returnDest)) {
            long wid = getIntent().getLongExtra("extra_work_id", -1L);
            String cid = getIntent().getStringExtra("extra_comic_id");
            String title = getIntent().getStringExtra("extra_title");
            String coverUrl = getIntent().getStringExtra("extra_cover_url");
            Intent i = ComicDetailActivity.intent(
                    this, wid, cid != null ? cid : "", title != null ? title : "", coverUrl != null ? coverUrl : "");
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return;
        }
        String sourceTab = getIntent().getStringExtra(EXTRA_PAY_RETURN_SOURCE_TAB);
        if (sourceTab == null) {
            sourceTab = "";
        }
        // Reader and player destinations count only with a matching source tab, and those
        // activities get just the refresh flag and the clear-top flags.
        if (("novel".equals(sourceTab) || "manga".equals(sourceTab)) && "reader".equals(returnDest)) {
            Intent i = new Intent(this, ReaderPlaceholderActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("extra_refresh_after_vip_pay", true);
            startActivity(i);
            finish();
            return;
        }
        if ("short".equals(sourceTab) && "vod_player".equals(returnDest)) {
            Intent i = new Intent(this, VodPlayActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("extra_refresh_after_vip_pay", true);
            startActivity(i);
            finish();
            return;
        }
        // 仅带 source_tab 时回到主页对应标签
        if ("novel".equals(sourceTab)
                || "manga".equals(sourceTab)
                || "short".equals(sourceTab)
                || "mine".equals(sourceTab)
                || "featured".equals(sourceTab)
                || "ganhuo".equals(sourceTab)) {
            Intent i = new Intent(this, MainActivity.class);
            // ganhuo and featured both open the featured tab.
            if ("featured".equals(sourceTab) || "ganhuo".equals(sourceTab)) {
                i.putExtra("extra_tab", "featured");
            } else {
                i.putExtra("extra_tab", sourceTab);
            }
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return;
        }
        // Any destination and tab not matched above opens the orders list.
        Intent i = new Intent(this, OrdersActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * 客户端轮询 {@code GET vip/order_status}，每秒一次，最多 45 次（约 45s）。
     */
    private void pollOrderStatusThenFinish(String toastHintAfterReturn) {
        // Refuses to start while a poll is marked active, and stops with a toast when no order
        // number is pending. Each pass asks once and sleeps one second after any answer other than
        // paid, so 45 passes take about 45 seconds plus request time.
        if (isPollingOrderStatus) {
            return;
        }
        // Resetting the cancel flag is what lets a poll started after cancelOngoingPoll run.
        pollCancelled = false;
        isPollingOrderStatus = true;
        final int MAX_TRIES = 45;
        final AppPreferences apPreferences = new AppPreferences(this);
        final String orderNo = apPreferences.getPayPendingOrderNo();
        if (orderNo.isEmpty()) {
            isPollingOrderStatus = false;
            Toast.makeText(this, R.string.pay_bad_response, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, toastHintAfterReturn, Toast.LENGTH_SHORT).show();
        io.execute(() -> {
            try {
                for (int i = 0; i < MAX_TRIES; i++) {
                    if (pollCancelled) {
                        isPollingOrderStatus = false;
                        return;
                    }
                    JSONObject res = ApiClient.get("vip/order_status?order_no=" + orderNo);
                    Log.d(TAG, "pollOrderStatus resp=" + res.toString());
                    // A non-zero code or any pay_status other than paid just waits and asks again.
                    if (res.optInt("code", -1) == 0) {
                        JSONObject data = res.optJSONObject("data");
                        if (data != null && "paid".equals(data.optString("pay_status"))) {
                            // The pending order is cleared on the worker before navigation, so a
                            // later onResume finds nothing to poll.
                            apPreferences.clearPayPendingOrderNo();
                            runOnUiThread(() -> {
                                Toast.makeText(this, R.string.pay_success, Toast.LENGTH_SHORT).show();
                                navigateAfterPaySuccess();
                            });
                            isPollingOrderStatus = false;
                            return;
                        }
                    }
                    Thread.sleep(1000L);
                }
                runOnUiThread(() -> {
                    // pollCancelled is checked again on the UI thread, so a poll stopped by a
                    // reset or onDestroy shows nothing.
                    if (!pollCancelled) {
                        Toast.makeText(this, R.string.pay_poll_timeout, Toast.LENGTH_LONG).show();
                        if (binding != null) {
                            binding.payOrderSubmit.setEnabled(true);
                        }
                    }
                });
                isPollingOrderStatus = false;
            } catch (InterruptedException e) {
                isPollingOrderStatus = false;
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                runOnUiThread(() -> {
                    if (!pollCancelled) {
                        Toast.makeText(this, R.string.pay_poll_timeout, Toast.LENGTH_LONG).show();
                        if (binding != null) {
                            binding.payOrderSubmit.setEnabled(true);
                        }
                    }
                });
                isPollingOrderStatus = false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The cancel flag is set before the executors stop, so a running loop and its posted
        // callbacks see it; shutdownNow then interrupts the workers and drops queued tasks.
        cancelOngoingPoll();
        super.onDestroy();
        io.shutdownNow();
        paySdkIo.shutdownNow();
    }
}
