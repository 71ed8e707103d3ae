/*
 * Shows a small popup that lists the views an Adapter supplies, in order, with a thin divider
 * between neighbours, placed at the window's top-right corner. create builds the dialog in a fixed
 * order: it inflates the layout, installs it as content, attaches the adapter, fills the container
 * in start, then sets the window attributes in setMarginTop. The adapter is queried only during
 * create, so later changes to the adapter are not shown.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;

public class ActionDialog extends Dialog {

	/**
	 * getCount is read once per fill, and getView is then called for each index from 0 to count-1,
	 * in that order.
	 */
	public interface Adapter {
		public View getView(int position);

		public int getCount();
	}

	public abstract class Action {
		abstract boolean onClick(View v);
	}

	Adapter adapter;

	LayoutInflater inflater;

	public ActionDialog(Activity context, int theme) {
		super(context, theme);
	}

	ViewGroup root;
	ViewGroup contentRoot;

	public static ActionDialog create(Activity activity, Adapter adapter) {
		ActionDialog dialog = new ActionDialog(activity,
				com.dormevio.zhiyue.android.R.style.common_dialog);
		dialog.inflater = activity.getLayoutInflater();
		dialog.root = (ViewGroup) dialog.inflater.inflate(
				R.layout.dialog_clip_action, null);
		dialog.contentRoot = (ViewGroup) dialog.root
				.findViewById(R.id.root);
		dialog.setContentView(dialog.root);
		dialog.adapter = adapter;
		dialog.start();
		dialog.setMarginTop();
		return dialog;
	}

	/**
	 * Requests a wrap-content window anchored top-right; with TOP gravity, y is a pixel offset
	 * down from the top edge, here 60.
	 */
	public void setMarginTop() {
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmlp.gravity = Gravity.RIGHT | Gravity.TOP;
		wmlp.y = 60;
	}

	private void start() {
		if (root != null) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) root.getContext()
					.getSystemService(Context.WINDOW_SERVICE);

			windowManager.getDefaultDisplay().getMetrics(dm);

			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				View view = adapter.getView(i);
				contentRoot.addView(view);

				// Dividers go only between rows: with three rows the order is row 0, divider, row
				// 1, divider, row 2; one row gets no divider, and zero rows add nothing.
				if (i != count - 1)
					contentRoot.addView(createSpliter(dm));
				// Both measure specs are 0, which is UNSPECIFIED, so the container is measured
				// with no size limit after each addition.
				contentRoot.measure(0, 0);
				
			}
		}
	}

	private View getIconView() {
		View view = inflater.inflate(R.layout.dialog_action_icon, null);
		return view;
	}

	private ImageView createSpliter(DisplayMetrics dm) {
		ImageView image = new ImageView(getContext());
		ViewGroup.LayoutParams params = image.getLayoutParams();

		// One density-independent pixel truncated to whole pixels: density 1.5 gives 1 and density
		// 3 gives 3.
		int heigth = (int) (1 * dm.density);
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					heigth);
			image.setLayoutParams(params);
		} else {
			params.width = ViewGroup.LayoutParams.FILL_PARENT;
			params.height = heigth;
		}

		image.setImageResource(R.color.comment_filter_border);

		return image;
	}
}
