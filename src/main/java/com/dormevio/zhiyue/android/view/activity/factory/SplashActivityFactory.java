package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.view.activity.SquareSplashActivity;

/**
 * Intents that start the current app through its splash and then open a screen of it.
 */
public class SplashActivityFactory {
	static final String DRAFT_TIME = "draftTime";

	/**
	 * The app, then its draft box on the draft.
	 */
	public static Intent buildIntentFromDraft(Context context, Draft draft) {
		// NEW_TASK lets a non-activity context start the splash. The running application's app id
		// tells the splash which app to open.
		return new Intent(context, SquareSplashActivity.class)
				.putExtra(SquareSplashActivityFactory.APP_ID,
						((ZhiyueApplication) context.getApplicationContext()).getAppId())
				.putExtra(DRAFT_TIME, draft.getPost_time()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * The post time of the draft to open after the splash; 0 for none.
	 */
	public static long getDraftTime(Intent intent) {
		return intent.getLongExtra(DRAFT_TIME, 0);
	}
}
