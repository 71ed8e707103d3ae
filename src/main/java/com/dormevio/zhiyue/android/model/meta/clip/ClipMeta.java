package com.dormevio.zhiyue.android.model.meta.clip;

import java.io.Serializable;

/**
 * One entry of an app's navigation: an ordinary clip of articles, or a system column (its type,
 * a ColumnType ordinal), with its pictures and whether the user follows it.
 */
public class ClipMeta {

	public enum SubType {
		/**
		 * Each ordinal is the sub value it stands for.
		 */
		NO_SUB, SUB
	}

	public enum ColumnType {
		/**
		 * Types are compared by ordinal, so this order must not change.
		 */
		normal, feed, user, contrib, chatting, post, qr, order
	}

	/**
	 * A tag of a clip's articles.
	 */
	public static class Tag implements Serializable {
		private static final long serialVersionUID = 1L;
	}

	String id;
	String name;
	int type;
	int sub;
	int contrib;
	int showType;
	String image;
	String icon;
	int following;

	/**
	 * Unknown values are NO_SUB.
	 */
	public static SubType toSubType(int sub) {
		// Example: 1 gives SUB; 0, 2 and any negative value give NO_SUB.
		return sub > 0 && sub < SubType.values().length ? SubType.values()[sub] : SubType.NO_SUB;
	}

	/**
	 * Only ordinary clips are defined by the app's users; the other column types are the system's.
	 */
	public static boolean userDefinedType(ColumnType type) {
		return type == ColumnType.normal;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getSub() {
		return sub;
	}

	public int getContrib() {
		return contrib;
	}

	public int getShowType() {
		return showType;
	}

	public String getImage() {
		return image;
	}

	public String getIcon() {
		return icon;
	}

	public int getFollowing() {
		return following;
	}

	public void setFollowing(int following) {
		this.following = following;
	}
}
