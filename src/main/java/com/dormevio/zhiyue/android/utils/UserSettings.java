package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.util.Map;
import java.util.UUID;

/**
 * The app's saved settings, some of them per user, kept in shared preferences.
 */
public class UserSettings {
	final SharedPreferences preferences;

	public UserSettings(Context context) {
		preferences = context.getSharedPreferences("user_settings", Context.MODE_PRIVATE);
	}

	/**
	 * The id the server knows this device by, made on first use.
	 */
	public String getDeviceId() {
		String deviceId = preferences.getString("device_id", null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			preferences.edit().putString("device_id", deviceId).commit();
		}
		return deviceId;
	}

	public String getUserId() {
		return preferences.getString("user_id", null);
	}

	public void setUserId(String userId) {
		preferences.edit().putString("user_id", userId).commit();
	}

	public String getAppCount(String userId) {
		return preferences.getString("app_count_" + userId, null);
	}

	public void setAppCount(String userId, String json) {
		preferences.edit().putString("app_count_" + userId, json).commit();
	}

	public String getModifiedClips(String userId) {
		return preferences.getString("modified_clips_" + userId, null);
	}

	public void setModifiedClips(String userId, String json) {
		preferences.edit().putString("modified_clips_" + userId, json).commit();
	}

	public long getLastChattingTime() {
		return preferences.getLong("last_chatting_time", 0);
	}

	public void setLastChattingTime(long time) {
		preferences.edit().putLong("last_chatting_time", time).commit();
	}

	/**
	 * What the user last gave when ordering (JSON text of field name to value), as the server keeps
	 * it.
	 */
	public String getOrderUserData(String userId) {
		return preferences.getString("order_user_data_" + userId, null);
	}

	public void setOrderUserData(String userId, String data) {
		preferences.edit().putString("order_user_data_" + userId, data).commit();
	}

	/**
	 * The user's order data as field name to value; null when there is none or it cannot be read.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getOrderUserDataMap(String userId) {
		try {
			return JsonParser.getValueEx(getOrderUserData(userId), Map.class);
		} catch (DataParserException e) {
			return null;
		}
	}

	/**
	 * The user's unsent description, "" for none.
	 */
	public String getUserDesc(String userId) {
		return preferences.getString("user_desc_" + userId, "");
	}

	public void setUserDesc(String userId, String desc) {
		preferences.edit().putString("user_desc_" + userId, desc).commit();
	}

	/**
	 * The id the first push service last gave, as committed to the server; "" for none.
	 */
	public String getLastBaiduCid() {
		return preferences.getString("last_baidu_cid", "");
	}

	public void setLastBaiduCid(String cid) {
		preferences.edit().putString("last_baidu_cid", cid).commit();
	}

	/**
	 * The id the other push service last gave, as committed to the server; "" for none.
	 */
	public String getLastCid() {
		return preferences.getString("last_cid", "");
	}

	public void setLastCid(String cid) {
		preferences.edit().putString("last_cid", cid).commit();
	}

	/**
	 * A notice setting of the user: "switch" (notices at all), "night" (none at night), "msg",
	 * "reply", "sys" (new messages, comment replies, system notices); all on but "night".
	 */
	public boolean getBoolNoticeSetting(String userId, String key) {
		return preferences.getBoolean("notice_" + key + "_" + userId, !"night".equals(key));
	}

	/**
	 * The clip the user last posted to; null for none.
	 */
	public String getLastPublishClip(String userId) {
		return preferences.getString("last_publish_clip_" + userId, null);
	}

	public void setLastPublishClip(String userId, String clipId) {
		preferences.edit().putString("last_publish_clip_" + userId, clipId).commit();
	}
}
