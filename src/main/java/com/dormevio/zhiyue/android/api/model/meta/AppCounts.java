package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.personal.UserMessageCount;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's badge counts: contribution feedback, account-centre messages, tasks, each clip's last
 * update time and the last chat time.
 */
public class AppCounts {

	/**
	 * The time of the newest chat message.
	 */
	public static class ChattingInfo {
		long time;

		public long getTime() {
			return time;
		}
	}

	MyFeedback contrib;
	UserMessageCount user;
	Map<String, Integer> tasks;
	Map<String, String> time;
	ChattingInfo mp;

	public MyFeedback getContrib() {
		return contrib;
	}

	public UserMessageCount getUser() {
		return user;
	}

	public Map<String, Integer> getTasks() {
		return tasks;
	}

	public Map<String, String> getTime() {
		return time;
	}

	public ChattingInfo getMp() {
		return mp;
	}

	/**
	 * The clips whose update time differs from old's, with their new time.
	 */
	public Map<String, String> clipModified(AppCounts old) {
		Map<String, String> modified = new HashMap<String, String>();
		// With no times yet the answer is an empty map, never null.
		if (time != null) {
			for (Map.Entry<String, String> entry : time.entrySet()) {
				// old itself must not be null; only its map may be.
				String oldTime = old.time == null ? null : old.time.get(entry.getKey());
				// A clip missing from old compares against null, so it counts as modified.
				// Example: time {a:5, b:7}, old.time {a:5, c:1} gives {b:7}; c, found only in old,
				// is not reported.
				if (!entry.getValue().equals(oldTime)) {
					modified.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return modified;
	}
}
