/*
 * Holds process-wide static settings with built-in defaults that applyRemoteParams overwrites from
 * a remote JSON object. Each JSON key that matches a static field name is parsed according to the
 * field's type via reflection and written in place, except adDebugLog. Keys that match nothing or
 * fail to parse are ignored and leave the current value. After that loop, fixed-name keys are
 * handled separately: the skipay alias, the two drama chapter counts, and a floor of 1 on both
 * feed ad intervals.
 */
package com.minolia.mqd.config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.Locale;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * App 侧可由远程参数覆盖的静态开关。
 */
public final class SysConfig {

    /** 调试开关 */
    public static boolean isDebug;

    /**
     * 广告 SDK 是否输出详细日志。
     * 不接受远程覆盖。
     */
    public static boolean adDebugLog = true;

    /**
     * 跳过支付；远程可经 {@code skipPay} 或 {@code skipay} 下发。
     */
    public static boolean skipPay = false;
    public static int test_sign;
    public static int dev_mock_pay;

    /** 性别模式 */
    public static int isGentderMode;
    /** 是否隐藏设置 */
    public static boolean isHidenSettings = false;
    /**
     * 推荐流广告：是否允许在 onNotifyDataSetChanged 时同步触发 Banner 重绑/重载（默认 true）。
     */
    public static boolean adAllowShowNotify = true;

    /**
     * 推荐流头部 BANNER 自动播放。
     */
    public static boolean homeBannerAutoplay = true;

    /**
     * 推荐流单飞：为开则 {@code refresh()} 在加载中不重入。
     */
    public static boolean homeSingleFlight = true;

    /**
     * 推荐流 Fragment {@code onResume} 时是否自动 {@code refresh()}。
     */
    public static boolean homeResumeAutoRefresh = true;

    // ====== 穿山甲（GroMore）====== 开屏 / 首页信息流 / 激励 / 全屏
    // 请改为后台真实 codeId。
    /** GroMore 应用 ID */
    public static String adCsjAppId = "YOUR_CSJ_APP_ID";
    /** 上传 GroMore 的应用名（与控台一致即可） */
    public static String adCsjAppName = "ManquLand";
    /** 开屏位 codeId */
    public static String adSplashCodeId = "YOUR_SPLASH_CODE_ID";
    /** 开屏拉取超时（建议 3000～5000） */
    public static int adSplashFetchTimeoutMs = 3500;
    /** 信息流位 codeId */
    public static String adFeedCodeId = "YOUR_FEED_CODE_ID";
    /** 信息流原生模版建议宽(dp) */
    public static int adFeedExpressWidthDp = 360;

    /** 信息流原生模版建议高(dp) */
    public static int adFeedExpressHeightDp = 0;

    /** 信息流：小说 Tab 每 N 组内容插入一条广告占位 */
    public static int novelFeedAdInterval = 6;

    /** 信息流：短剧 Tab 每 N 组内容插入一条广告占位 */
    public static int shortDramaFeedAdInterval = 9;
    /** 激励视频位 codeId */
    public static String adRewardCodeId = "YOUR_REWARD_CODE_ID";

    /** 服务端激励校验：奖励名称 */
    public static String adRewardServerName = "short_drama_unlock";

    /** 服务端激励校验：奖励数量 */
    public static int adRewardServerAmount = 1;

    /**
     * 是否启用 Gromore 激励服务端校验。
     */
    public static boolean adRewardServerVerifyEnabled = false;

    /** 全屏插屏位 codeId */
    public static String adInterstitialFullCodeId = "YOUR_INTERSTITIAL_FULL_CODE_ID";
    /** Banner 类型广告位 codeId */
    public static String adBannerCodeId = "YOUR_BANNER_CODE_ID";
    /** Banner 尺寸（px） */
    public static int adBannerWidthPx = 0;
    public static int adBannerHeightPx = 0;
    /** 半屏插屏位 codeId */
    public static String adInterstitialHalfCodeId = "YOUR_INTERSTITIAL_HALF_CODE_ID";

    /**
     * 展示用客服说明（可多行）。
     */
    public static String contactCustomerServiceText =
            "在线客服\nQQ：123456789（预留）\n邮箱：support@example.com";

    public static String vodShareApkUrl = "";

    /**
     * 短剧试看百分比。
     */
    public static int dramaTryseePercent = 10;

    /** 短剧集/视频默认 VIP 标记。 */
    public static boolean dramaEpisodeVip = false;

    /** 未登录用户短剧免费章节数（远程未下发/解析失败时兜底）。 */
    public static int guestDramaChapters = 3;

    /** 已登录用户短剧免费章节数（远程未下发/解析失败时兜底）。 */
    public static int userDramaChapters = 3;
    /**
     * 发送短信时是否打印调试信息（默认关闭）。
     */
    public static boolean smsDebug;

    /** 短剧是否刷新 */
    public static boolean refreshDramaOnResume = true;

    public static boolean shortDramaThumbTestFilterEnabled = true;

    private SysConfig() {
    }

    /**
     * 将远程 JSON 的键名映射到本类同名 static 字段（仅当 key 出现且可写）。
     * <ul>
     *   <li>{@code adDebugLog}：仅本地可配置，不接受远程覆盖。</li>
     * </ul>
     */
    public static void applyRemoteParams(@Nullable JSONObject params) {
        // A null object changes nothing, so every field keeps its current value.
        if (params == null) {
            return;
        }
        // Only keys spelled exactly like a field of this class take effect in this loop. Dotted
        // keys such as the drama chapter ones, and the skipay alias, find no field and are dropped
        // by the catch below.
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if ("adDebugLog".equals(key)) {
                continue;
            }
            // optString renders JSON numbers and booleans as text, so "skipPay": true and
            // "skipPay": "true" both arrive here as "true".
            String sval = params.optString(key, null);
            if (sval == null) {
                continue;
            }
            try {
                // getDeclaredField throws for names that are not fields of this class. The
                // Throwable catch swallows that and any parse error, so the field keeps its
                // previous value.
                Field f = SysConfig.class.getDeclaredField(key);
                if (!Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                Class<?> cls = f.getType();
                if (cls == boolean.class) {
                    String v = sval.trim().toLowerCase(Locale.ROOT);
                    // The text is trimmed and lower-cased first, and anything other than 1, true,
                    // yes, y or on sets false. For example, "ON" gives true, while "no" or "2"
                    // gives false.
                    f.setBoolean(null, v.equals("1") || v.equals("true") || v.equals("yes") || v.equals("y") || v.equals("on"));
                } else if (cls == int.class) {
                    // Non-integer text such as "3.5" makes parseInt throw, which leaves the field
                    // unchanged.
                    f.setInt(null, Integer.parseInt(sval.trim()));
                } else if (cls == double.class) {
                    f.setDouble(null, Double.parseDouble(sval.trim()));
                } else if (cls == String.class) {
                    // Ad identifier strings are trimmed and a blank value is skipped, so the
                    // existing value survives; e.g. " " sent for adSplashCodeId keeps the old id.
                    // Other string fields take the raw text, empty string included.
                    if (isGroMoreRemoteStringKey(key)) {
                        String t = sval.trim();
                        if (t.isEmpty()) {
                            continue;
                        }
                        f.set(null, t);
                    } else {
                        f.set(null, sval);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        // 兼容远程键 skipay，值为 "1"/"true"/"yes"/"y"/"on" 时开启
        try {
            // This runs after the main loop, so when both skipPay and skipay are sent, the skipay
            // value wins.
            String v = params.optString("skipay", null);
            if (v != null) {
                String t = v.trim().toLowerCase(Locale.ROOT);
                skipPay = t.equals("1") || t.equals("true") || t.equals("yes") || t.equals("y") || t.equals("on");
            }
        } catch (Throwable ignored) {
        }

        // 短剧免费章节数：远程下发（可选）。双 key：guest / user
        try {
            if (params.has("content.access.guest.drama_chapters")) {
                // optInt falls back to the current value when the entry is not numeric. The max
                // then keeps at least one free chapter, so a remote 0 or -2 becomes 1.
                int v = params.optInt("content.access.guest.drama_chapters", guestDramaChapters);
                guestDramaChapters = Math.max(1, v);
            }
            if (params.has("content.access.user.drama_chapters")) {
                int v = params.optInt("content.access.user.drama_chapters", userDramaChapters);
                userDramaChapters = Math.max(1, v);
            }
        } catch (Throwable ignored) {
        }

        try {
            // This is applied on every call, whether or not the intervals were sent, so a remote 0
            // or negative interval ends up as 1.
            shortDramaFeedAdInterval = Math.max(1, shortDramaFeedAdInterval);
            novelFeedAdInterval = Math.max(1, novelFeedAdInterval);
        } catch (Throwable ignored) {
        }
    }

    /** 远程下发时需去空白且不接受空值的 GroMore 字符串键 */
    private static boolean isGroMoreRemoteStringKey(String key) {
        if (key == null) {
            return false;
        }
        if ("adCsjAppId".equals(key) || "adCsjAppName".equals(key)) {
            return true;
        }
        if ("adRewardServerName".equals(key)) {
            return true;
        }
        // The naming pattern matches every ad slot id field, e.g. adSplashCodeId and
        // adBannerCodeId, while adSplashFetchTimeoutMs fails the suffix test.
        return key.startsWith("ad") && key.endsWith("CodeId");
    }
}
