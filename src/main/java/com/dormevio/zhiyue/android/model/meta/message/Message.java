package com.dormevio.zhiyue.android.model.meta.message;

/**
 * A message of the user's message centre: a system message, or another user's comment that can be
 * answered (its article and comment).
 */
public class Message {

	/**
	 * The kinds of message, by the type's value (the push types' numbering); max_invalid stands for
	 * every type the app does not know.
	 */
	public enum MessageType {
		/**
		 * A new type must go before max_invalid, which stays last.
		 */
		article, chatting, system, comment_reply, max_invalid
	}

	int type;
	String fromId;
	String fromName;
	String avatar;
	String text;
	String articleId;
	String commentId;

	public MessageType getEnumType() {
		// Example: 2 gives system; 4, 7 or -1 give max_invalid.
		return type >= 0 && type < MessageType.max_invalid.ordinal() ? MessageType.values()[type]
				: MessageType.max_invalid;
	}

	public int getType() {
		return type;
	}

	public String getFromId() {
		return fromId;
	}

	public String getFromName() {
		return fromName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getText() {
		return text;
	}

	public String getArticleId() {
		return articleId;
	}

	public String getCommentId() {
		return commentId;
	}
}
