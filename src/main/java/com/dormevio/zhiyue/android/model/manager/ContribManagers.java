package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.meta.contrib.BlockedUser;
import com.dormevio.zhiyue.android.model.meta.contrib.BlockedUsers;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The community's posts loaded so far, one list per kind, and the users the current user blocks,
 * page by page. A loaded list is replaced by a new one, never changed off the main thread.
 */
public class ContribManagers {
	final ZhiyueApi api;
	final UserManager userManager;
	final int maxArticleImageWidthPixels;
	final Map<ContribProvider.ContribType, ContribList> contribLists = new HashMap<ContribProvider.ContribType, ContribList>();
	List<BlockedUser> blockedUsers;
	String blockedNext;

	public ContribManagers(ZhiyueApi api, UserManager userManager, int maxArticleImageWidthPixels) {
		this.api = api;
		this.userManager = userManager;
		this.maxArticleImageWidthPixels = maxArticleImageWidthPixels;
	}

	/**
	 * The list of this kind loaded last; null when none was loaded.
	 */
	public synchronized ContribList getContribList(ContribProvider.ContribType type) {
		return contribLists.get(type);
	}

	/**
	 * Loads the first page of the kind (for a user's posts: the user's) as its new list.
	 */
	public ContribList loadNew(ContribProvider.ContribType type, String userId,
			ContentProviderTemplateMethod.ExcuteType excuteType) throws Exception {
		// The server call runs outside the lock, so readers are not held up; only the swap into
		// the map is locked.
		ContribList list = new ContribList(api.getContribs(type, userId, null, excuteType),
				maxArticleImageWidthPixels);
		synchronized (this) {
			contribLists.put(type, list);
		}
		return list;
	}

	/**
	 * The page after the list of this kind; the caller adds it to the list on the main thread.
	 */
	public ContribWithUserBvo loadMore(ContribProvider.ContribType type, String userId) throws Exception {
		// A list of this kind must have been loaded first, because getContribList returns null
		// otherwise.
		return api.getContribs(type, userId, getContribList(type).getNext(),
				ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY);
	}

	/**
	 * The blocked users loaded so far; null when none were loaded.
	 */
	public synchronized List<BlockedUser> getBlockedUser() {
		return blockedUsers;
	}

	public synchronized boolean hasMoreBlockedUser() {
		// Null means nothing was loaded yet and "-1" means the end; both mean no more.
		return blockedNext != null && !"-1".equals(blockedNext);
	}

	public List<BlockedUser> queryNewBlockedUsers(ContentProviderTemplateMethod.ExcuteType excuteType)
			throws Exception {
		// Fetched outside the lock; a null cursor asks for the first page.
		BlockedUsers page = api.getBlockedUsers(userManager.getUserId(), null, excuteType);
		synchronized (this) {
			// Copied into a new list, so a list handed out earlier is never changed.
			blockedUsers = new ArrayList<BlockedUser>(page.getItems());
			blockedNext = page.getNext();
			return blockedUsers;
		}
	}

	public List<BlockedUser> queryMoreBlockedUsers() throws Exception {
		BlockedUsers page = api.getBlockedUsers(userManager.getUserId(), blockedNext,
				ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY);
		synchronized (this) {
			// queryNewBlockedUsers must have run first. A new list is swapped in, so lists already
			// returned stay as they were.
			List<BlockedUser> users = new ArrayList<BlockedUser>(blockedUsers);
			users.addAll(page.getItems());
			blockedUsers = users;
			blockedNext = page.getNext();
			return blockedUsers;
		}
	}

	/**
	 * The user was blocked: their posts leave the lists, and the blocked users are loaded again
	 * when next shown. Unblocked: they leave the blocked users. Runs on the main thread.
	 */
	public synchronized void onBlockChanged(String userId, boolean blocked) {
		if (blocked) {
			for (ContribList list : contribLists.values()) {
				list.removeContribByUser(userId);
			}
			// Set to null instead of edited, so the next showing reloads the blocked users with
			// the new one among them.
			blockedUsers = null;
		} else if (blockedUsers != null) {
			// A new filtered list replaces the old one, so earlier callers' lists are not changed.
			// Every blocked user needs a non-null id.
			List<BlockedUser> users = new ArrayList<BlockedUser>();
			for (BlockedUser user : blockedUsers) {
				if (!user.getUserId().equals(userId)) {
					users.add(user);
				}
			}
			blockedUsers = users;
		}
	}
}
