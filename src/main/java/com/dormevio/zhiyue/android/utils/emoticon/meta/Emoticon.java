package com.dormevio.zhiyue.android.utils.emoticon.meta;

/**
 * An emoticon: its text, written "[text]" in a message, and its picture.
 */
public class Emoticon {
	final String emoticon;
	final int resId;

	public Emoticon(String emoticon, int resId) {
		this.emoticon = emoticon;
		this.resId = resId;
	}

	public String getEmoticon() {
		return emoticon;
	}

	public int getResId() {
		return resId;
	}
}
