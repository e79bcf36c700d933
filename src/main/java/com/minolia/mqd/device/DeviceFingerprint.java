/*
 * Builds a versioned device fingerprint: the three identifiers, with nulls taken as empty strings,
 * are joined after a "v1|" prefix with "|" separators and hashed with SHA-256 into lowercase hex.
 */
package com.minolia.mqd.device;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 明文 {@code v1|} + clientDeviceId + "|" + clientAndroidId + "|" + clientOaid，SHA-256 十六进制小写。
 */
public final class DeviceFingerprint {

  private DeviceFingerprint() {
  }

  public static String sha256HexV1(String deviceId, String androidId, String oaid) {
    // For example, deviceId "a", androidId null and oaid "c" give the text "v1|a||c", so an absent
    // middle value still keeps its slot.
    String s = "v1|"
        + (deviceId == null ? "" : deviceId)
        + "|"
        + (androidId == null ? "" : androidId)
        + "|"
        + (oaid == null ? "" : oaid);
    return sha256Hex(s);
  }

  static String sha256Hex(String utf8) {
    try {
      String text = utf8 == null ? "" : utf8;
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      byte[] dig = md.digest(text.getBytes(StandardCharsets.UTF_8));
      StringBuilder sb = new StringBuilder(dig.length * 2);
      for (byte b : dig) {
        // Each byte becomes exactly two hex digits, so the digest yields 64 characters.
        sb.append(String.format(Locale.ROOT, "%02x", b));
      }
      return sb.toString();
    } catch (NoSuchAlgorithmException e) {
      // An empty result is trimmed to empty by ApiClient.setDeviceFingerprintHex, so no
      // fingerprint header is sent.
      return "";
    }
  }
}
