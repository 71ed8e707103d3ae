package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * The app's question dialog: a title, a message, a button that confirms and one that cancels;
 * either closes it.
 */
public class CuttDialog {

	public interface ConfirmCallback {
		/**
		 * The confirm button was pressed.
		 */
		void onClick(View view);
	}

	/**
	 * The dialog is already showing when it is returned. callback may be null.
	 */
	public static Dialog createConfirmDialog(Activity activity, LayoutInflater inflater, String title,
			String message, String okText, final ConfirmCallback callback) {
		final Dialog dialog = new Dialog(activity, R.style.common_dialog);
		// With a null root, the layout's own root params are dropped, and the dialog's content
		// view gets its own.
		View view = inflater.inflate(R.layout.cutt_dialog, null);
		((TextView) view.findViewById(R.id.dialog_title)).setText(title);
		((TextView) view.findViewById(R.id.dialog_message)).setText(message);
		Button ok = (Button) view.findViewById(R.id.dialog_ok);
		ok.setText(okText);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the callback runs, so the dialog is closed even if the callback
				// throws.
				dialog.dismiss();
				if (callback != null) {
					callback.onClick(v);
				}
			}
		});
		view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
		return dialog;
	}

	/**
	 * The question whether to delete, confirmed by its delete button.
	 */
	public static Dialog createDeleteDialog(Activity activity, LayoutInflater inflater, String title,
			String message, ConfirmCallback callback) {
		// Only the button text differs: it is the delete string.
		return createConfirmDialog(activity, inflater, title, message, activity.getString(R.string.delete), callback);
	}
}
