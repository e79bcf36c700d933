/*
 * Copies user/me data into AppPreferences, accepting several field spellings for avatar, VIP and
 * expiry, and clearing phone and avatar when they are absent. A gender of 1 or 2 marks the gender
 * guide done. The manga sub-tab is reset only when the gender differs from the last synced value,
 * so a tab index changed elsewhere survives repeated syncs with the same gender.
 */
package com.minolia.mqd.net;

import com.minolia.mqd.data.prefs.AppPreferences;

import org.json.JSONObject;

/** 将 user/me 的 data 写入偏好（VIP / 昵称等）。 */
public final class UserProfileHelper {
  private UserProfileHelper() {
  }

  public static void applyMe(JSONObject me, AppPreferences prefs) {
    if (me == null || prefs == null) {
      return;
    }
    String nickname = me.optString("nickname");
    // An empty nickname leaves the stored one unchanged, unlike phone and avatar, which get
    // cleared.
    if (!nickname.isEmpty()) {
      prefs.setNickname(nickname);
    }
    // 字段为 JSON null 时 optString 返回 "null"，按未绑定处理。
    String phone = me.optString("phone");
    if (me.has("phone") && me.isNull("phone")) {
      phone = "";
    }
    // A missing or null phone stores null.
    prefs.setPhone(phone.isEmpty() ? null : phone);
    // 展示用设备标识 device_display。
    String deviceDisplay = me.optString("device_display");
    if (!deviceDisplay.isEmpty()) {
      prefs.setDeviceDisplayId(deviceDisplay);
    }
    String avatar = me.optString("avatar");
    // Tries avatar, avatar_url, avatarUrl and profile_image in that order; the first non-empty
    // value wins, and if none is found the stored URL is cleared.
    if (avatar == null || avatar.isEmpty()) {
      avatar = me.optString("avatar_url");
    }
    if (avatar == null || avatar.isEmpty()) {
      avatar = me.optString("avatarUrl");
    }
    if (avatar == null || avatar.isEmpty()) {
      avatar = me.optString("profile_image");
    }
    if (avatar != null && !avatar.isEmpty()) {
      prefs.setAvatarUrl(avatar);
    } else {
      prefs.setAvatarUrl(null);
    }
    // Any one signal is enough; for example, vip_level 3 with is_vip false still yields true.
    boolean vip = me.optBoolean("is_vip", false)
        || me.optBoolean("vip", false)
        || me.optInt("vip_level", 0) > 0
        || me.optInt("isVip", 0) == 1
        || "1".equals(me.optString("is_vip"));
    prefs.setVip(vip);
    long vipExpiresAt = me.optLong("vip_expires_at", 0L);
    // Zero or negative counts as absent, and the camelCase field is then tried, itself defaulting
    // to 0.
    if (vipExpiresAt <= 0L) {
      // 回退到驼峰字段名。
      vipExpiresAt = me.optLong("vipExpiresAt", 0L);
    }
    prefs.setVipExpiresAtSeconds(vipExpiresAt);
    int genderInt = me.optInt("gender", 0);
    // Other values such as 0 leave the flag as it was; they never reset it.
    if (genderInt == 1 || genderInt == 2) {
      prefs.setGenderGuideDone(true);
    }
    // 仅当性别与上次同步到 Prefs 的值不一致时重设漫画子 Tab。
    boolean changed = !prefs.hasSyncedMeGenderForMangaTab()
        || prefs.getSyncedMeGenderForMangaTab() != genderInt;
    // Saved regardless of the result, so the next call compares against this gender.
    prefs.setSyncedMeGenderForMangaTab(genderInt);
    if (changed) {
      applyMangaSubTabFromGender(prefs, genderInt);
    }
  }

  /**
   * 漫画入口子 Tab 偏好索引：gender 为 2 时 1（女频），否则 0（男频）。
   */
  public static void applyMangaSubTabFromGender(AppPreferences prefs, int gender) {
    if (prefs == null) {
      return;
    }
    // For example, gender 2 gives index 1, while 0 or 1 gives index 0.
    prefs.setMangaChannelTabIndex(gender == 2 ? 1 : 0);
  }

}
