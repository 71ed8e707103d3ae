/*
 * Static input and backspace edit an EmoticonTextEdit's Editable directly. onCreateView builds the
 * grid from EmoticonEncode's array and passes taps to the hosting activity only when it implements
 * the matching listener, so the activity is the one that calls input or backspace. The grid
 * adapter and the click handler read the same emoticons array, so a grid position always indexes
 * the emoticon shown in that cell.
 */
package com.dormevio.zhiyue.android.utils.emoticon.input;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonEncode;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextEdit;

/**
 * The emoticon panel: a grid of EmoticonEncode's emoticons and a backspace; its activity gets the
 * taps (OnEmoticonClickedListener, OnEmoticonBackspaceClickedListener) and writes them into its
 * text field with input and backspace.
 */
public class EmotionInputFragment extends Fragment {

	public interface OnEmoticonClickedListener {
		void onEmojiconClicked(Emoticon emoticon);
	}

	public interface OnEmoticonBackspaceClickedListener {
		void onEmoticonBackspaceClicked(View v);
	}

	/**
	 * Puts the emoticon's text in place of the selection.
	 */
	public static void input(EmoticonTextEdit editText, Emoticon emoticon) {
		// getSelectionStart and getSelectionEnd are -1 when there is no cursor, and clamping to 0
		// then inserts at the start of the text. Ordering the two ends handles a backwards
		// selection, e.g. start 5 and end 2 replace characters 2 to 5.
		int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
		int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
		editText.getText().replace(start, end, "[" + emoticon.getEmoticon() + "]");
	}

	/**
	 * Deletes the selection, else the emoticon or the character before the cursor.
	 */
	public static void backspace(EmoticonTextEdit editText) {
		Editable text = editText.getText();
		int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
		int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
		if (start == end && end > 0) {
			// With no selection, an emoticon ending at the cursor is deleted whole. For
			// "hi[smile]" with the cursor at 9, if "smile" is in EmoticonEncode's table,
			// emoticonStart gives 2 and characters 2 to 9 are removed; otherwise only the one
			// character before the cursor goes.
			int emoticon = EmoticonTextEdit.emoticonStart(text, end);
			start = emoticon >= 0 ? emoticon : end - 1;
		}
		// A cursor at 0 or a missing selection (-1 on both ends) fails this check, so nothing is
		// deleted.
		if (start >= 0 && start < end) {
			text.delete(start, end);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emoticon_input, container, false);
		// Fetched once per view; getCount, getView and onItemClick all index this one array, so
		// counts and positions stay in step.
		final Emoticon[] emoticons = EmoticonEncode.getEmoticons();
		// Pixel size of each grid cell, applied through the layout params below.
		final int size = getResources().getDimensionPixelSize(R.dimen.emoticon_size);
		GridView grid = view.findViewById(R.id.grid);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return emoticons.length;
			}

			@Override
			public Object getItem(int position) {
				return emoticons[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled cell when the grid offers one; cells come only from this
				// adapter, so the cast holds.
				ImageView image = convertView == null ? new ImageView(getActivity()) : (ImageView) convertView;
				image.setLayoutParams(new GridView.LayoutParams(size, size));
				image.setImageResource(emoticons[position].getResId());
				return image;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// instanceof is false for a null activity or one without the listener, so the tap
				// is then ignored.
				if (getActivity() instanceof OnEmoticonClickedListener) {
					((OnEmoticonClickedListener) getActivity()).onEmojiconClicked(emoticons[position]);
				}
			}
		});
		view.findViewById(R.id.backspace).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same guard as the grid: an activity without the listener gets no backspace
				// event.
				if (getActivity() instanceof OnEmoticonBackspaceClickedListener) {
					((OnEmoticonBackspaceClickedListener) getActivity()).onEmoticonBackspaceClicked(v);
				}
			}
		});
		return view;
	}
}
