/*
 * Opens the main frame for a result: the meta comes from the inherited buildMeta, and the started
 * screen reports back to this activity under requestCode.
 */
package com.dormevio.zhiyue.android.view.navigation.model;

import android.app.Activity;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;

import java.util.List;

/**
 * A Reloader that opens the main frame for a result.
 */
public class ReloaderEx extends Reloader {
	/**
	 * Kept as well as passed to super, because startMainFrameForResult needs the activity that
	 * will receive the result.
	 */
	final Activity activity;

	public ReloaderEx(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public void loadForResult(CardLink.ShowType showType, String title, DataType dataType, String clipId,
			int sub, boolean lbs, boolean privated, boolean remote, List<ClipMeta.Tag> tags, String uid,
			int requestCode) {
		// remote goes both into the built meta and to the factory call as its own argument.
		MainActivityFactory.startMainFrameForResult(activity,
				buildMeta(showType, title, dataType, clipId, sub, lbs, privated, remote, tags, uid), remote,
				requestCode);
	}
}
