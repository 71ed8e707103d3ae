package com.dormevio.zhiyue.android.utils.emoticon.meta;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dormevio.zhiyue.android.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text field that shows each emoticon of its text ("[text]" of EmoticonEncode's table) as its
 * picture; the text itself stays as written.
 */
public class EmoticonTextEdit extends EditText {
	static final Pattern EMOTICON = Pattern.compile("\\[([^\\[\\]]+)\\]");

	public EmoticonTextEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showEmoticons(getContext(), s);
			}
		});
	}

	/**
	 * The text with its emoticons shown as pictures.
	 */
	public static Spannable decode(Context context, String text) {
		SpannableString spannable = new SpannableString(text);
		showEmoticons(context, spannable);
		return spannable;
	}

	static void showEmoticons(Context context, Spannable text) {
		for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
			text.removeSpan(span);
		}
		int size = context.getResources().getDimensionPixelSize(R.dimen.emoticon_size);
		Matcher matcher = EMOTICON.matcher(text);
		while (matcher.find()) {
			Emoticon emoticon = EmoticonEncode.getEmoticon(matcher.group(1));
			if (emoticon != null) {
				text.setSpan(new ImageSpan(EmoticonEncode.getEmoticonDrawable(context, emoticon.getResId(), size)),
						matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * Where the emoticon that ends at end begins, or -1 when none ends there.
	 */
	public static int emoticonStart(CharSequence text, int end) {
		Matcher matcher = EMOTICON.matcher(text.subSequence(0, end));
		int start = -1;
		while (matcher.find()) {
			if (matcher.end() == end && EmoticonEncode.getEmoticon(matcher.group(1)) != null) {
				start = matcher.start();
			}
		}
		return start;
	}
}
