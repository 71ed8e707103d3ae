/*
 * Controls an inline reply box. show() makes the container visible, records which comment and
 * article the reply targets, pre-fills a reply prefix with the commenter's name and raises the
 * soft keyboard. clear() empties the field, forgets both ids, hides the keyboard and hides the
 * container. getText() returns the whole field, prefix included.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessage;

public class CommentReservedView {

	InputMethodManager imm;
	private EditText commentEdit;
	private View parent;
	private String commentId;
	private String articleId;

	public CommentReservedView(InputMethodManager imm, View parent) {
		this.imm = imm;
		// The edit field must exist under parent with id text; it is looked up once here.
		commentEdit = (EditText) parent.findViewById(R.id.text);
		this.parent = parent;
	}

	public String getText() {
		return commentEdit.getText().toString();
	}

	public String getCommentId() {
		return commentId;
	}

	private void setText(String text) {
		commentEdit.setText(text);
	}

	public void clear() {
		setText("");
		commentEdit.setSelection(0);
		commentId = null;
		articleId = null;

		imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
		parent.setVisibility(View.GONE);
	}

	public void show(CommentMessage commentMessage) {
		parent.setVisibility(View.VISIBLE);
		// Concatenating with an empty string turns each id into a string whatever its type; for
		// example, 42 becomes "42".
		commentId = "" + commentMessage.getCommentId();
		articleId = "" + commentMessage.getArticleId();

		String hint = "回复 " + commentMessage.getDisplayName() + "：";

		setText(hint);
		// The cursor goes after the prefix so typing continues the reply.
		commentEdit.setSelection(hint.length());
		commentEdit.requestFocus();

		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public String getArticleId() {
		return articleId;
	}
}
