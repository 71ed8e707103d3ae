package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

/**
 * The current app's navigation clips, as the last user query gave them.
 */
public class AppClipManager {
	ClipMetaList appClips;

	/**
	 * Null until a user query has given the clips.
	 */
	public synchronized ClipMetaList getAppClips() {
		return appClips;
	}

	public synchronized void setAppClips(ClipMetaList appClips) {
		this.appClips = appClips;
	}

	/**
	 * Does nothing before the clips are set or when no clip has this id. Following is stored as 1
	 * or 0.
	 */
	public synchronized void setClipFollowing(String clipId, boolean following) {
		ClipMeta clip = appClips == null ? null : appClips.getClip(clipId);
		if (clip != null) {
			clip.setFollowing(following ? 1 : 0);
		}
	}
}
