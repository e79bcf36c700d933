/*
 * Guesses whether the app runs in an emulator from several signals: Build fields, system
 * properties read through reflection, the first lines of /proc/cpuinfo, emulator device and
 * library files, and product or manufacturer names. isLikelyEmulator tries the checks in order and
 * stops at the first hit, so the cheap Build string checks run before any file I/O. Each check
 * reports false when it cannot read its source, so unreadable evidence counts as not an emulator.
 */
package com.minolia.mqd.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 尽力识别常见 Android 模拟器 / 测试环境（非硬安全边界；无法覆盖所有 ROM 与伪装模拟器）。
 */
public final class EmulatorDetector {

    private EmulatorDetector() {
    }

    /**
     * A null context returns false without running any check; none of the checks read the context.
     */
    public static boolean isLikelyEmulator(@Nullable Context context) {
        if (context == null) {
            return false;
        }
        return checkBuildFingerprint()
                || checkSystemProperties()
                || checkProcCpuInfo()
                || checkEmulatorDevHints()
                || checkBlueStacksStyleProduct();
    }

    private static boolean checkBuildFingerprint() {
        // Null Build fields become an empty string so startsWith cannot throw.
        String fp = Build.FINGERPRINT != null ? Build.FINGERPRINT : "";
        // The fingerprint is matched by prefix, not by substring.
        if (fp.startsWith("generic") || fp.startsWith("unknown")) {
            return true;
        }
        String model = Build.MODEL != null ? Build.MODEL : "";
        // Needles must be lowercase, because containsLower lowercases only the haystack.
        if (containsLower(model, "google_sdk")
                || containsLower(model, "emulator")
                || containsLower(model, "android sdk built for x86")
                || containsLower(model, "sdk_gphone")) {
            return true;
        }
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        if (containsLower(manufacturer, "genymotion")) {
            return true;
        }
        String brand = Build.BRAND != null ? Build.BRAND : "";
        String device = Build.DEVICE != null ? Build.DEVICE : "";
        // Brand and device must both start with "generic", matched case-sensitively.
        if (brand.startsWith("generic") && device.startsWith("generic")) {
            return true;
        }
        String product = Build.PRODUCT != null ? Build.PRODUCT : "";
        // This is an exact match; the next block covers substrings.
        if ("google_sdk".equals(product)) {
            return true;
        }
        if (containsLower(product, "sdk_google")
                || containsLower(product, "sdk_x86")
                || containsLower(product, "sdk_gphone")
                || containsLower(product, "vbox86p")
                || containsLower(product, "emulator")
                || containsLower(product, "simulator")) {
            return true;
        }
        String hardware = Build.HARDWARE != null ? Build.HARDWARE : "";
        if (containsLower(hardware, "goldfish")
                || containsLower(hardware, "ranchu")
                || containsLower(hardware, "vbox86")
                || containsLower(hardware, "nox")
                || containsLower(hardware, "ttvm_x86")) {
            return true;
        }
        String board = Build.BOARD != null ? Build.BOARD.toLowerCase(Locale.ROOT) : "";
        if (board.contains("nox")) {
            return true;
        }
        String host = Build.HOST != null ? Build.HOST.toLowerCase(Locale.ROOT) : "";
        if (host.contains("droid4x")) {
            return true;
        }
        return false;
    }

    private static boolean checkSystemProperties() {
        // Only the value "1" after trimming counts.
        if ("1".equals(getSystemProperty("ro.kernel.qemu", "").trim())) {
            return true;
        }
        if ("1".equals(getSystemProperty("ro.boot.qemu", "").trim())) {
            return true;
        }
        String ro = getSystemProperty("ro.hardware", "");
        if (containsLower(ro, "goldfish")
                || containsLower(ro, "ranchu")
                || containsLower(ro, "vbox")
                || containsLower(ro, "nox")
                || "generic".equalsIgnoreCase(ro.trim())) {
            return true;
        }
        String boot = getSystemProperty("ro.boot.hardware.vm", "").trim();
        return "1".equals(boot) || "true".equalsIgnoreCase(boot);
    }

    /**
     * SystemProperties is a hidden platform class, so it is reached by reflection; any failure
     * returns the default.
     */
    private static String getSystemProperty(String key, String def) {
        try {
            Class<?> sp = Class.forName("android.os.SystemProperties");
            Method method = sp.getMethod("get", String.class, String.class);
            Object out = method.invoke(null, key, def);
            return out != null ? String.valueOf(out) : def;
        } catch (Throwable ignored) {
            return def;
        }
    }

    private static boolean checkProcCpuInfo() {
        File f = new File("/proc/cpuinfo");
        if (!f.canRead()) {
            return false;
        }
        // try-with-resources closes the reader on every exit, including the early returns.
        try (BufferedReader br = new BufferedReader(new FileReader(f), 4096)) {
            String line;
            int lines = 0;
            // 只检查前 80 行
            while ((line = br.readLine()) != null && lines++ < 80) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.contains("qemu")
                        || lower.contains("goldfish")
                        || lower.contains("ranchu")
                        || lower.contains("virtualbox")
                        || lower.contains("vmware")) {
                    return true;
                }
                // "kvm" counts only together with "common" or "processor" on the same line.
                if (lower.contains("kvm") && (lower.contains("common") || lower.contains("processor"))) {
                    return true;
                }
                if (lower.contains("common kvm processor") || lower.contains("common kvm")) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
            // An I/O error reports false.
            return false;
        }
        return false;
    }

    private static boolean checkEmulatorDevHints() {
        // Only the existence of these paths is checked; nothing is opened.
        if (new File("/dev/socket/qemud").exists()
                || new File("/dev/qemu_pipe").exists()) {
            return true;
        }
        if (new File("/system/lib/libc_malloc_debug_qemu.so").exists()) {
            return true;
        }
        return new File("/system/bin/qemu-props").exists();
    }

    private static boolean checkBlueStacksStyleProduct() {
        String m = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        if (containsLower(m, "bluestacks")) {
            return true;
        }
        String product = Build.PRODUCT != null ? Build.PRODUCT : "";
        // Also matches the substring "apps_player" in the product name.
        return containsLower(product, "bluestacks") || containsLower(product, "apps_player");
    }

    private static boolean containsLower(@Nullable String haystack, String needle) {
        if (TextUtils.isEmpty(haystack)) {
            return false;
        }
        // Locale.ROOT keeps the lowercasing the same whatever the device language is set to.
        return haystack.toLowerCase(Locale.ROOT).contains(needle);
    }
}
