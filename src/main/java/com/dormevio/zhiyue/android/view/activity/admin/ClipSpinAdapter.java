package com.dormevio.zhiyue.android.view.activity.admin;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * The rows of the post screen's clip spinner: the clip names in the platform's plain rows (the
 * inflater, resources and spinner handed in are not needed for them).
 */
public class ClipSpinAdapter extends ArrayAdapter<String> {

	public ClipSpinAdapter(Context context, int textViewResourceId, String[] clips, LayoutInflater inflater,
			Resources resources, Spinner spinner) {
		super(context, textViewResourceId, clips);
		// Only the open drop-down uses the platform row; the closed spinner uses
		// textViewResourceId.
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
