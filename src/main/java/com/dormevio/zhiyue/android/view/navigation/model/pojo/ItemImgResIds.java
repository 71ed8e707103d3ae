/*
 * Holds seven drawable resource ids, one per built-in system menu entry, fixed at construction and
 * read back unchanged through one getter each.
 */
package com.dormevio.zhiyue.android.view.navigation.model.pojo;

/**
 * The built-in pictures of the system menu items; 0 for none.
 */
public class ItemImgResIds {
	final int userFeed;
	final int myLiked;
	final int discuss;
	final int chatting;
	final int postnew;
	final int qr;
	final int order;

	/**
	 * All seven parameters are ints, so swapping two still compiles but shows a picture on the
	 * wrong menu entry; keep the order.
	 */
	public ItemImgResIds(int userFeed, int myLiked, int discuss, int chatting, int postnew, int qr, int order) {
		this.userFeed = userFeed;
		this.myLiked = myLiked;
		this.discuss = discuss;
		this.chatting = chatting;
		this.postnew = postnew;
		this.qr = qr;
		this.order = order;
	}

	public int getUserFeed() {
		return userFeed;
	}

	public int getMyLiked() {
		return myLiked;
	}

	public int getDiscuss() {
		return discuss;
	}

	public int getChatting() {
		return chatting;
	}

	public int getPostnew() {
		return postnew;
	}

	public int getQr() {
		return qr;
	}

	public int getOrder() {
		return order;
	}
}
