// Stand-in for the Alipay (支付宝) payment SDK, which no package registry serves: a billing
// stand-in with no Alipay app behind it. By default every payment ends unpaid (resultStatus
// "4000"). Only code among the tests can make the payer pay (payerPays); payV2 then acts like the
// provider after a successful payment: it sends the asynchronous notification to the order's
// notify_url and answers "9000".
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** 仅测试代码可置 true：付款方完成支付。应用内无任何代码设置它。 */
    static volatile boolean payerPays;

    private static final int TIMEOUT_MS = 15_000;

    public PayTask(Activity activity) {
    }

    /** 在子线程调用（会发起网络请求） */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // showLoading is ignored and no payment screen appears; the real payV2 opens Alipay's
        // payment UI and blocks until the payer finishes.
        if (!payerPays) {
            return unpaid();
        }
        Map<String, String> order = parseQuery(orderInfo);
        String notifyUrl = order.get("notify_url");
        if (notifyUrl == null || notifyUrl.isEmpty() || !notifyPaid(notifyUrl, order)) {
            return unpaid();
        }
        Map<String, String> ret = new HashMap<>();
        ret.put("resultStatus", "9000");
        ret.put("memo", "");
        // The real result holds the gateway's signed response; this one echoes the order string
        // back.
        ret.put("result", orderInfo);
        return ret;
    }

    private static Map<String, String> unpaid() {
        Map<String, String> ret = new HashMap<>();
        ret.put("resultStatus", "4000");
        ret.put("memo", "支付未完成（支付服务替身）");
        ret.put("result", "");
        return ret;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> out = new HashMap<>();
        if (query == null) {
            return out;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq >= 0 ? pair.substring(0, eq) : pair;
            String v = eq >= 0 ? pair.substring(eq + 1) : "";
            try {
                out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
            }
        }
        return out;
    }

    /** 异步通知：TRADE_SUCCESS，订单号、金额、签名原样回传；2xx 视为送达 */
    private static boolean notifyPaid(String notifyUrl, Map<String, String> order) {
        HttpURLConnection conn = null;
        try {
            // Alipay's own notifications carry more fields and Alipay's signature; this body has
            // four, with the order's own sign passed back.
            String body = "out_trade_no=" + enc(order.get("out_trade_no"))
                    + "&total_amount=" + enc(order.get("total_amount"))
                    + "&trade_status=TRADE_SUCCESS"
                    + "&sign=" + enc(order.get("sign"));
            byte[] bytes = body.getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(bytes);
            }
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String enc(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s != null ? s : "", "UTF-8");
    }
}
