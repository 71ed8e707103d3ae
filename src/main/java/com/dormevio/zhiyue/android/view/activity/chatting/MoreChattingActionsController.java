/*
 * Shows a two-row action dialog for a chat and passes each row's tap to the Callback, acting as
 * the ActionDialog.Adapter that supplies the rows. start creates and shows the dialog, and it must
 * run before any row is tapped because the click handlers dismiss the dialog through the dialog
 * field.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.main.ActionDialog;

public class MoreChattingActionsController implements ActionDialog.Adapter {

	public interface Callback {
		void onRequestList(View comp);

		void onRequestClear(View comp);
	}

	ActionDialog dialog;
	Activity activity;
	LayoutInflater inflater;
	Callback callback;

	public MoreChattingActionsController(Activity activity, Callback callback) {
		this.activity = activity;
		inflater = activity.getLayoutInflater();
		this.callback = callback;
	}

	public void start() {
		dialog = ActionDialog.create(activity, this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public View getView(int position) {
		View view = inflater.inflate(R.layout.dialog_action_text, null);
		TextView textView = (TextView) view.findViewById(R.id.action_text);

		// Row 0 asks for the member list and row 1 for clearing; each calls the callback and then
		// dismisses the dialog. Any other position gets a row with no text set and no click
		// handler.
		switch (position) {
		case 0: {
			textView.setText(R.string.group_members);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onRequestList(v);
					dialog.dismiss();
				}
			});
		}
			break;
		case 1: {
			textView.setText(R.string.btn_clean_all);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onRequestClear(v);
					dialog.dismiss();
				}
			});
		}
			break;
		}
		return view;
	}

	@Override
	public int getCount() {
		// Matches the two cases handled in getView.
		return 2;
	}
}
