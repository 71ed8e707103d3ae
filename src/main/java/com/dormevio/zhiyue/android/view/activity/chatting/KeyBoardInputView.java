/*
 * Wraps the chat screen's text input bar: an edit field that takes emoticons, a send button, and
 * an emoticon panel that takes the soft keyboard's place. The open-emoticon button and the edit
 * field's focus and touch listeners keep the panel and the keyboard from showing together. Sending
 * only works after registerTextInputEvent is called. Both the send button and the keyboard's send
 * action then check the blocked state, trim the text and hand it to the caller's
 * TextMessagePoster.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextEdit;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

public class KeyBoardInputView {

	final View root;
	final ImageView switch2Voice;
	final ImageView openEmoticon;
	final EmoticonTextEdit editText;
	final Button postTextButton;
	final ImageButton addImageButton;

	final LinearLayout emoticonInputView;

	final InputMethodManager imm;

	/**
	 * Inserts the emoticon into the edit field through the emoticon fragment's helper.
	 */
	public void onEmojiconClicked(Emoticon emoticon) {
		EmotionInputFragment.input(editText, emoticon);
	}

	public void onEmoticonBackspaceClicked(View v) {
		EmotionInputFragment.backspace(editText);
	}

	public KeyBoardInputView(final View root, final LinearLayout emoticonInputView,
			final InputMethodManager imm) {
		this.root = root;

		this.imm = imm;

		this.emoticonInputView = emoticonInputView;
		switch2Voice = (ImageView) root.findViewById(R.id.btn_switch_to_voice);
		openEmoticon = (ImageView) root.findViewById(R.id.btn_open_emoticon);
		editText = (EmoticonTextEdit) root.findViewById(R.id.text);
		postTextButton = (Button) root.findViewById(R.id.post_comment);
		addImageButton = (ImageButton) root.findViewById(R.id.btn_add);

		openEmoticon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the panel also hides the keyboard; a second tap only hides the panel.
				if (emoticonInputView.getVisibility() == View.GONE) {
					emoticonInputView.setVisibility(View.VISIBLE);
					imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
				} else {
					emoticonInputView.setVisibility(View.GONE);
				}
			}
		});

		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both gaining and losing focus, so the panel closes either way.
				emoticonInputView.setVisibility(View.GONE);
			}
		});

		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				emoticonInputView.setVisibility(View.GONE);
				editText.requestFocus();
				// Returning false lets the edit field still handle the touch itself, placing the
				// cursor and raising the keyboard.
				return false;
			}
		});
	}

	/**
	 * 显示输入键盘
	 * 
	 * @param showKeyboard
	 *            是否显示弹出键盘
	 */
	public void show(boolean showKeyboard) {
		root.setVisibility(View.VISIBLE);
		if (showKeyboard) {
			editText.requestFocus();
			// Focus is requested first so the forced keyboard attaches to this field.
			imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		} else {
			editText.clearFocus();
			imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
		}
	}

	public void hide() {
		root.setVisibility(View.GONE);
		imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
		this.emoticonInputView.setVisibility(View.GONE);
	}

	public boolean hiding() {
		// Reflects only the bar's own visibility; the emoticon panel's state does not affect it.
		return root.getVisibility() == View.GONE;
	}

	public void setSwitch2VoiceListener(View.OnClickListener onClickListener) {
		switch2Voice.setOnClickListener(onClickListener);
	}

	public void registerTextInputEvent(final Context context,
			final User user, final TextMessagePoster poster) {
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// A blocked user's editor action is consumed without posting, as is the send button's.
				if (VenderLoader.checkBlocked(user, context)) {
					return true;
				}

				if (actionId == EditorInfo.IME_ACTION_SEND
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					// Returning tryPostText's result leaves an empty send unconsumed by this
					// listener.
					return tryPostText(context, poster);
				}
				return false;
			}
		});

		postTextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (VenderLoader.checkBlocked(user, context)) {
					return;
				}
				tryPostText(context, poster);
			}
		});
	}

	// Strips trailing newlines, keeping at least the first character
	private static String trimTail(String content) {
		// A single "\n" is kept as is. Example: "ab\n\n" gives "ab", and "\n\n" gives "\n" because the
		// loop stops at index 0.
		if (content.length() > 1) {
			if (content.endsWith("\n")) {
				int len = content.length();
				int i = len - 1;
				for (; i > 0 && content.charAt(i) == '\n'; i--) {
				}
				content = content.substring(0, i + 1);
			}
		}

		return content;
	}

	private boolean tryPostText(Context context, final TextMessagePoster poster) {
		String content = trimTail(editText.getText().toString());
		// Only trailing newlines are stripped, so text made of spaces still counts as content;
		// "hi\n" posts "hi".
		if (content.length() > 0) {
			if (poster != null) {
				poster.post(content);
			}
			// The field is cleared even when poster is null, in which case the text is dropped
			// without being posted.
			editText.setText("");
			return true;
		} else {
			Notice.notice(context, "内容不能为空");
			return false;
		}
	}

	public void setEditText(final String str) {
		editText.setText(str);
		// Moves the cursor to the end of the new text; str must not be null since its length is
		// read.
		editText.setSelection(str.length());
		editText.requestFocus();
	}

	public interface TextMessagePoster {
		public void post(String content);
	}
}
