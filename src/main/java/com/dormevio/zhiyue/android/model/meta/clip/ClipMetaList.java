package com.dormevio.zhiyue.android.model.meta.clip;

import java.util.ArrayList;
import java.util.List;

/**
 * An app's navigation entries in order, with the app's navigation flags.
 */
public class ClipMetaList extends ArrayList<ClipMeta> {
	private static final long serialVersionUID = 1L;

	final boolean nav;
	final boolean fixNav;

	public ClipMetaList(List<ClipMeta> navi, boolean nav, boolean fixNav) {
		// The entries are copied, so later changes to navi do not show here.
		super(navi);
		this.nav = nav;
		this.fixNav = fixNav;
	}

	/**
	 * Null when no entry has this id.
	 */
	public ClipMeta getClip(String clipId) {
		for (ClipMeta clip : this) {
			// Every entry's id must be non-null; the first match wins.
			if (clip.getId().equals(clipId)) {
				return clip;
			}
		}
		return null;
	}

	/**
	 * The name of the entry with this id; null when no entry has it.
	 */
	public String getClipName(String clipId) {
		ClipMeta clip = getClip(clipId);
		return clip == null ? null : clip.getName();
	}

	/**
	 * True when the app takes no contributions: no entry is the community and no clip accepts them.
	 */
	public boolean isForbidContrib() {
		// An empty list counts as taking no contributions.
		for (ClipMeta clip : this) {
			// Example: one clip with contrib 1, or any community entry, gives false.
			if (clip.getContrib() != 0 || clip.getType() == ClipMeta.ColumnType.contrib.ordinal()) {
				return false;
			}
		}
		return true;
	}
}
