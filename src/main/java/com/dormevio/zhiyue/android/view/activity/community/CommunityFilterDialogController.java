package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dormevio.zhiyue.android.api.provider.ContribProvider;

/**
 * The community's filter: all posts, the user's own, the news on them, the blocked users. Choosing
 * the kind shown loads it anew; another kind shows its list as last loaded.
 */
public class CommunityFilterDialogController {

	public interface OnSwitchListener {
		void onSwitch(ContribProvider.ContribType contribType, boolean isRemote);
	}

	/**
	 * FILTERS and NAMES share indexes: the chosen row's index picks both the kind and its label.
	 */
	static final ContribProvider.ContribType[] FILTERS = { ContribProvider.ContribType.ALL,
			ContribProvider.ContribType.MINE, ContribProvider.ContribType.ALL_MESSAGE,
			ContribProvider.ContribType.BLACK_LIST };
	static final String[] NAMES = { "全部", "我的发言", "我的消息", "黑名单" };

	final Activity activity;
	final OnSwitchListener listener;

	public CommunityFilterDialogController(Activity activity, OnSwitchListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void show(final ContribProvider.ContribType current) {
		new AlertDialog.Builder(activity).setItems(NAMES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only choosing the kind already shown loads from the server. Any other kind shows
				// its list as last loaded.
				listener.onSwitch(FILTERS[which], FILTERS[which] == current);
			}
		}).show();
	}

	/**
	 * The header title of a kind: the community's own title, or the filter's name.
	 */
	public static String mapFilterName(ContribProvider.ContribType contribType, String superTitle) {
		// Only MINE gets its own title, "我的发言". Every other kind keeps the community's title.
		return contribType == ContribProvider.ContribType.MINE ? NAMES[1] : superTitle;
	}
}
