/*
 * Keeps one user's AppCounts, loaded lazily, and a map of modified clips. When new counts arrive,
 * they are compared with the old ones, and the clips that changed are merged into that map.
 * Methods that take a userId switch or save state under that id. reset and setNewAppCounts call
 * onUserChanged when the id differs, reloading both fields from UserSettings. Every save writes
 * JSON back to UserSettings while the same lock is held.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;
import com.dormevio.zhiyue.android.model.meta.personal.UserMessageCount;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

/**
 * Keeps the current user's AppCounts and the map of modified clips, saving both as JSON in
 * UserSettings keyed by user id. Locks cover swapping, reading and changing the fields.
 */
public class AppCountsManager {
	final ZhiyueApi api;
	final UserSettings userSettings;
	String userId;
	AppCounts appCounts;
	Map<String, String> modifiedClips;

	/**
	 * Guards appCounts, modifiedClips and userId; writers take the write lock, and pure reads take
	 * the read lock.
	 */
	ReentrantReadWriteLock rwAppCountLocker = new ReentrantReadWriteLock();

	public AppCountsManager(ZhiyueApi api, UserSettings userSettings) {
		this.api = api;
		this.userSettings = userSettings;
		this.userId = userSettings.getUserId();
		// Only modified clips are loaded here; appCounts stays null until getAppCounts or
		// setNewAppCounts fills it.
		this.modifiedClips = getStoredModifiedClips(this.userId);
		if (this.modifiedClips == null)
			this.modifiedClips = new HashMap<String, String>();
	}

	public void reset(String userId) {
		if (!userId.equals(this.userId)) {
			onUserChanged(userId);
		}
	}

	/**
	 * Swaps in the stored counts and clips of the new user under the write lock, so readers never
	 * see one user's counts with another user's clips. A missing or unparsable clip map becomes an
	 * empty map, so later code can use modifiedClips without null checks.
	 */
	private void onUserChanged(String userId) {
		rwAppCountLocker.writeLock().lock();
		this.appCounts = getStoredAppCounts(userId);
		this.modifiedClips = getStoredModifiedClips(userId);
		if (this.modifiedClips == null)
			this.modifiedClips = new HashMap<String, String>();
		this.userId = userId;
		rwAppCountLocker.writeLock().unlock();
	}

	public void removeContriLabel(String userId) {
		try {
			rwAppCountLocker.writeLock().lock();
			if (appCounts != null) {
				MyFeedback contrib = appCounts.getContrib();
				contrib.setComment(0);
				contrib.setReply(0);
				contrib.setStar(0);
				this.storeAppCounts(userId);
			}
		} finally {
			rwAppCountLocker.writeLock().unlock();
		}
	}

	public void removeUserCenterComment(String userId) {
		try {
			rwAppCountLocker.writeLock().lock();
			if (appCounts != null) {
				UserMessageCount user = appCounts.getUser();
				if (user != null) {
					if (user.getComments() > 0) {
						user.setComments(0);
						this.storeAppCounts(userId);
					}
				}
			}
		} finally {
			rwAppCountLocker.writeLock().unlock();
		}
	}

	public void removeUserCenterMessage(String userId) {
		try {
			rwAppCountLocker.writeLock().lock();
			if (appCounts != null) {
				UserMessageCount user = appCounts.getUser();
				if (user != null) {
					if (user.getMessages() > 0) {
						user.setMessages(0);
						this.storeAppCounts(userId);
					}
				}
			}
		} finally {
			rwAppCountLocker.writeLock().unlock();
		}
	}

	public void removeUserCenterMsg(String userId) {
		try {
			rwAppCountLocker.writeLock().lock();
			if (appCounts != null) {
				UserMessageCount user = appCounts.getUser();
				if (user != null) {
					if (user.getMsg() > 0) {
						user.setMsg(0);
						this.storeAppCounts(userId);
					}
				}
			}
		} finally {
			rwAppCountLocker.writeLock().unlock();
		}
	}

	public void removeTask(String userId, String taskId) {
		try {
			rwAppCountLocker.writeLock().lock();
			if (appCounts != null && StringUtils.isNotBlank(taskId)) {
				Map<String, Integer> tasks = appCounts.getTasks();
				if (tasks != null) {
					tasks.remove(taskId);
					this.storeAppCounts(userId);
				}
			}
		} finally {
			rwAppCountLocker.writeLock().unlock();
		}
	}

	/**
	 * Other methods call this while holding the write lock; ReentrantReadWriteLock lets the
	 * write-lock holder also take the read lock, so this does not block. A JSON failure is printed
	 * and nothing is saved.
	 */
	public void storeAppCounts(String userId) {
		try {
			rwAppCountLocker.readLock().lock();
			String json = JsonWriter.writeValue(appCounts);
			userSettings.setAppCount(userId, json);
		} catch (JsonFormaterException e) {
			e.printStackTrace();
			return;
		} finally {
			rwAppCountLocker.readLock().unlock();
		}
	}

	/**
	 * The last chatting time is sent as a string, for example 1500 becomes "1500". A null response
	 * leaves the held counts and clips unchanged.
	 */
	public AppCounts reloadAppCounts(String userId) throws HttpException, DataParserException {
		long chatTime = userSettings.getLastChattingTime();
		AppCounts ac = api.getAppCounts("" + chatTime);
		if (ac != null) {
			setNewAppCounts(userId, ac);
		}
		return ac;
	}

	public boolean isClipModified(String clipId) {
		try {
			rwAppCountLocker.readLock().lock();
			return modifiedClips.containsKey(clipId);
		} finally {
			rwAppCountLocker.readLock().unlock();
		}
	}

	public void clearModifiedClip(String userId, String clipId) {
		try {
			rwAppCountLocker.writeLock().lock();
			modifiedClips.remove(clipId);
			storeModifiedClips(userId);
		} finally {
			rwAppCountLocker.writeLock().unlock();
		}
	}

	/**
	 * Returns 0 when there are no counts, no time map, no entry for clipId, or an entry that is
	 * not a number. For example, "1500" gives 1500 and "abc" gives 0.
	 */
	public long getOldClipUpdateTime(String clipId) {
		long oldTime = 0;
		if (appCounts != null && appCounts.getTime() != null) {
			String oldTimeStr = appCounts.getTime().get(clipId);
			if (oldTimeStr != null) {
				try {
					oldTime = Long.parseLong(oldTimeStr);
				} catch (Exception e) {

				}
			}
		}
		return oldTime;
	}

	public void updateClipTime(String userId, String clipId, String newTime) {
		try {
			rwAppCountLocker.writeLock().lock();
			// The new time is saved right away as the whole counts JSON, without going through
			// storeAppCounts.
			if (appCounts != null && appCounts.getTime() != null && appCounts.getTime().get(clipId) != newTime) {
				appCounts.getTime().put(clipId, newTime);
				try {
					String json = JsonWriter.writeValue(appCounts);
					userSettings.setAppCount(userId, json);
				} catch (JsonFormaterException e) {
					e.printStackTrace();
				}
			}
		} finally {
			rwAppCountLocker.writeLock().unlock();
		}
	}

	public void resetNewAppCounts(String userId, AppCounts ac) {
		setNewAppCounts(userId, ac);
	}

	/**
	 * The user switch happens first, so the old counts compared below belong to the user named by
	 * userId. When nothing is held in memory, the stored copy serves as the old counts. If neither
	 * exists, no clips are marked as modified.
	 */
	private void setNewAppCounts(String userId, AppCounts ac) {
		if (!userId.equals(this.userId)) {
			onUserChanged(userId);
		}
		try {
			rwAppCountLocker.writeLock().lock();

			AppCounts oldAppCounts;

			if (appCounts == null) {
				oldAppCounts = this.getStoredAppCounts(userId);
			} else {
				oldAppCounts = appCounts;
			}

			this.appCounts = ac;

			if (oldAppCounts != null) {
				// clipModified compares the new counts with the old ones; the result is merged
				// while the write lock is still held.
				Map<String, String> newModified = appCounts.clipModified(oldAppCounts);
				if (newModified != null && newModified.size() > 0) {
					megerModifiedClip(userId, newModified);
				}
			}

			try {
				String json = JsonWriter.writeValue(ac);
				userSettings.setAppCount(userId, json);
			} catch (JsonFormaterException e) {
				e.printStackTrace();
			}

			// The chatting time saved here is what reloadAppCounts sends on its next request.
			AppCounts.ChattingInfo cm = this.appCounts.getMp();
			if (cm != null) {
				userSettings.setLastChattingTime(cm.getTime());
			}
		} finally {
			rwAppCountLocker.writeLock().unlock();
		}
	}

	/**
	 * ReentrantReadWriteLock cannot upgrade a read lock to a write lock, so the read lock is
	 * released first. Then null is checked again under the write lock, because another thread may
	 * have loaded the counts in between.
	 */
	public AppCounts getAppCounts(String userId) {
		try {
			rwAppCountLocker.readLock().lock();
			if (appCounts != null) {
				return appCounts;
			}
		} finally {
			rwAppCountLocker.readLock().unlock();
		}
		try {
			rwAppCountLocker.writeLock().lock();
			if (appCounts == null) {
				appCounts = this.getStoredAppCounts(userId);
			}
			return appCounts;
		} finally {
			rwAppCountLocker.writeLock().unlock();
		}
	}

	/**
	 * Entries for existing clip ids are overwritten with the new value; the whole map is then
	 * saved for userId.
	 */
	private void megerModifiedClip(String userId, Map<String, String> newModified) {
		Set<Map.Entry<String, String>> set = newModified.entrySet();
		for (Map.Entry<String, String> entry : set) {
			modifiedClips.put(entry.getKey(), entry.getValue());
		}
		this.storeModifiedClips(userId);
	}

	private void storeModifiedClips(String userId) {
		ModifiedClips mc = new ModifiedClips();
		mc.setModifiedClips(modifiedClips);
		try {
			String json = JsonWriter.writeValue(mc);
			userSettings.setModifiedClips(userId, json);
		} catch (JsonFormaterException e) {
			e.printStackTrace();
		}
	}

	private Map<String, String> getStoredModifiedClips(String userId) {
		String value = userSettings.getModifiedClips(userId);
		if (StringUtils.isNotBlank(value)) {
			try {
				ModifiedClips mc = JsonParser.getValueEx(value, ModifiedClips.class);
				if (mc != null) {
					return mc.getModifiedClips();
				}
			} catch (DataParserException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private AppCounts getStoredAppCounts(String userId) {
		String cachedStr = userSettings.getAppCount(userId);
		if (StringUtils.isNotBlank(cachedStr)) {
			try {
				return JsonParser.getValueEx(cachedStr, AppCounts.class);
			} catch (DataParserException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Wrapper that JsonWriter and JsonParser turn to and from the stored string, so the clip map
	 * is saved as a single object.
	 */
	public static class ModifiedClips {
		Map<String, String> modifiedClips;

		public Map<String, String> getModifiedClips() {
			return modifiedClips;
		}

		public void setModifiedClips(Map<String, String> modifiedClips) {
			this.modifiedClips = modifiedClips;
		}
	}

}
