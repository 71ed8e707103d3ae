/*
 * Turns a set of navigation parameters into a MainMeta and opens the main frame with it through
 * MainActivityFactory, using the Context given at construction. reload and load share buildMeta:
 * reload passes no user id and then applies its isMain flag, while load passes a user id and keeps
 * the main flag false. Both hand the remote flag to the factory rather than storing it in the
 * meta.
 */
package com.dormevio.zhiyue.android.view.navigation.model;

import android.content.Context;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;

import java.util.List;

public class Reloader implements IReLoadableMainActivity {

	private static final String TAG = "GridMenuActivity";
	private final Context context;

	public Reloader(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void reload(CardLink.ShowType showType, String title, DataType dataType,
			String clipId, int sub, boolean lbs, boolean privated,
			boolean remote, List<ClipMeta.Tag> tags, boolean isMain) {
		// A null user id is passed, so a reloaded meta never carries a user id; setMain below then
		// replaces the false that buildMeta writes.
		MainMeta mainMeta = buildMeta(showType, title, dataType, clipId, sub,
				lbs, privated, remote, tags, null);
		mainMeta.setMain(isMain);
		MainActivityFactory.startMainFrameNotOnlyPush(context, mainMeta, remote);
	}

	public void load(CardLink.ShowType showType, String title, DataType dataType,
			String clipId, int sub, boolean lbs, boolean privated,
			boolean remote, List<ClipMeta.Tag> tags, String uid) {
		MainMeta mainMeta = buildMeta(showType, title, dataType, clipId, sub,
				lbs, privated, remote, tags, uid);
		MainActivityFactory.startMainFrameNotOnlyPush(context, mainMeta, remote);
	}

	/**
	 * Copies each argument onto a fresh MainMeta with main fixed to false; remote is accepted here
	 * but not written to the meta, and only four values are logged.
	 */
	protected MainMeta buildMeta(CardLink.ShowType showType, String title,
			DataType dataType, String clipId, int sub, boolean lbs,
			boolean privated, boolean remote, List<ClipMeta.Tag> tags, String uid) {
		Log.d(TAG, "title = " + title);
		Log.d(TAG, "showType = " + showType);
		Log.d(TAG, "dataType = " + dataType);
		Log.d(TAG, "clipId = " + clipId);
		MainMeta mainMeta = new MainMeta();
		mainMeta.setTitle(title);
		mainMeta.setDataType(dataType);
		mainMeta.setShowType(showType);
		mainMeta.setClipId(clipId);
		mainMeta.setSub(sub);
		mainMeta.setLbs(lbs);
		mainMeta.setMain(false);
		mainMeta.setPrivated(privated);
		mainMeta.setTags(tags);
		mainMeta.setUserId(uid);
		return mainMeta;
	}

}
